/*
 * Plain holder for a handshake outcome: messages, status code, details, and a delay defaulting to
 * 4.
 */
package net.jalnero.hostchecker;

public final class TncHandshakeResult
{
	private static final String logPrefix = "TncHandshakeResult: ";
	public StringBuffer messages = new StringBuffer( );
	public int statusCode = 0;
	public long delay = 4;
	public String details = new String( );
	
	public TncHandshakeResult( ) { } 
};
