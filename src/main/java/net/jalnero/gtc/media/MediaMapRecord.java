package net.jalnero.gtc.media;

import java.io.Serializable;
import java.util.Map;

/**
*	Data stored in the map file.
*
*/
final class MediaMapRecord
implements Serializable
{
	/**
	* Version of the map structure.
	*/
	private final String version;
	
	/**
	* The stored media map.
	*/
	private final Map map;
	
	/**
	* Creates a new record.
	* 
	* @param version Version of the map structure.
	* @param map The media map to store.
	*/
	public MediaMapRecord( final String version, final Map map )
	{
		// load calls equals on this value, so the version must be non-null.
		this.version = version;
		// Serialization writes the map's entries, so every key and value must be Serializable.
		this.map = map;
	}
	
	/**
	* Gets the version of this record.
	* 
	* @return This record's version.
	*/
	final String getVersion()
	{
		return this.version;
	}
	
	/**
	* Gets the media map.
	* 
	* @return This record's map.
	*/
	final Map getMap()
	{
		return this.map;
	}
}
