package net.jalnero.gtc.media;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.Map;

import net.jalnero.gtc.ave.log.ScanLog;
import net.jalnero.gtc.ave.search.MediaScanner;

/**
*	Used to persist information about the scanned media.
*
*/
public final class MediaMapStore
{
	/**
	* Name of the file to persist data.
	*/
	private static final String FILE_NAME = "mediaMap";
	
	/**
	* Version of the stored map. A stored map with another version is discarded.
	*/
	// we are currently on version 1
	private static final String VERSION = "1";
	
	/**
	* Loads the map file and initializes MediaScanner. Tries to clean up map file if it is compromised.
	* 
	* @param context The application context. <b>NOT NULL</b>
	*/
	public static void load( Context context )
	{
		// Never throws. Only a record whose version equals VERSION reaches MediaScanner. A version
		// mismatch or an unresolvable class clears both the in-memory hashes and the file. A
		// missing, corrupted or unreadable file is only logged and leaves the hashes untouched.
		FileInputStream input = null;
		try
		{
			input = context.openFileInput( FILE_NAME );
			MediaMapRecord map = (MediaMapRecord)new ObjectInputStream( input ).readObject();
			
			// Changing VERSION makes every file written under the old value get discarded on the
			// next load.
			if( map.getVersion().equals( VERSION ) )
				MediaScanner.setHashes( map.getMap() );
			else
			{
				try
				{
					// A failure to clear is logged, not thrown, so callers of load never see an
					// exception.
					clear( context );
				}
				catch( IOException ee )
				{
					ScanLog.logError( ee.getMessage() );
				}
			}
		}
		catch( FileNotFoundException e )
		{
			// This is expected before the first save, because save writes nothing while the hash
			// map is empty.
			ScanLog.logError( "Media map doesn't exist or hasn't been created." );
		}
		catch( StreamCorruptedException e )
		{
			ScanLog.logError( "Media map is corrupted!" );
		}
		catch( IOException e )
		{
			ScanLog.logError( "Could not read media map!" );
		}
		catch( ClassNotFoundException e )
		{
			// The stored class can no longer be resolved, so the file is handled like a version
			// mismatch.
			try
			{
				clear( context );
			}
			catch( IOException ee )
			{
				ScanLog.logError( ee.getMessage() );
			}
		}
		finally
		{
			if( input != null )
			{
				try
				{
					input.close();
				}
				catch( IOException e )
				{
					ScanLog.logError( "Could not read media map!" );
				}
			}
		}
	}
	
	/**
	* Persists MediaScanner's information and writes it out.
	* 
	* @param context The application context. <b>NOT NULL</b>
	*/
	public static void save( Context context )
	{		
		Map hashes = MediaScanner.getHashes();
		
		// An empty map writes nothing, so a file from an earlier save stays as it was.
		if( ! hashes.isEmpty() )
		{
			FileOutputStream output = null;
			try
			{
				// MODE_PRIVATE replaces any earlier contents instead of appending to them.
				output = context.openFileOutput( FILE_NAME, Context.MODE_PRIVATE );
				ObjectOutputStream objects = new ObjectOutputStream( output );
				// set the map and the current version
				MediaMapRecord map = new MediaMapRecord( VERSION, hashes );
				objects.writeObject( map );
				
				objects.flush();
				objects.close();
			}
			catch( FileNotFoundException e )
			{
				ScanLog.logError( "Media map was not created successfuly." );
			}
			catch( IOException e )
			{
				ScanLog.logError( "Could not write to media map!" );
			}
			finally
			{
				if( output != null )
				{
					try
					{
						output.close();
					}
					catch( IOException e )
					{
						ScanLog.logError( "Could not write to media map!" );
					}
				}
			}
		}
	}

	/**
	* Clears all media hashes and removes the <em>mediaMap</em> file.
	* 
	* @param context The application context. <b>NOT NULL</b>
	* @throws IOException if the map file cannot be opened or removed
	*/
	public static void clear( Context context )
	throws IOException
	{	
		// The hashes are cleared before any file work, so memory is emptied even when this method
		// throws.
		try
		{
			// clear in-memory stuff
			MediaScanner.getHashes().clear();
			
			// clobber the file if it can be written
			context.openFileOutput( FILE_NAME, Context.MODE_PRIVATE ).close();
		}
		catch( FileNotFoundException e )
		{
			// This message reaches the log through the catch blocks in load.
			throw new FileNotFoundException( "Media map doesn't exist or hasn't been created." );
		}
		
		// remove the file when done
		if( ! context.deleteFile( FILE_NAME ) )
			throw new IOException( "Could not remove map file." );
	}
	
	/**
	 * Returns 0 when the file is absent and -1 when its size cannot be read.
	 */
	private static long fileSize( Context context )
	{
		long size = 0;
		
		try
		{
			size = context.openFileInput( FILE_NAME ).getChannel().size();
		}
		catch( FileNotFoundException e ) { }
		catch( IOException e )
		{
			ScanLog.logError( "Media map doesn't exist or hasn't been created." );
			size = -1;
		}
		
		return size;
	}
}
