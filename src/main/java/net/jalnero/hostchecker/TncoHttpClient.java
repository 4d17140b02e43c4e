package net.jalnero.hostchecker;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public final class TncoHttpClient
{
	private static final String logPrefix = "TNCoHTTP: ";
	private String host = null;
	private String preauthCookie = null;
	private String signinCookie = null;
	private String sessionCookieTail = null;
	private int connId = 0;
	private long interval = 0;
	private boolean sessionOk = false;
	private int fileIndex = 2;
	private String userAgent;
	
	
	// ===================================================================
	// ====================            CTORS       =======================
	// ===================================================================

	/** Store the IVE host, the cookies and the user agent to use for updates. */
	public TncoHttpClient( String ivehost, String preauthCookie, String userAgent, String signinCookie )
	{
		host = ivehost;
		this.preauthCookie = preauthCookie;
		this.userAgent = userAgent;
		this.signinCookie = signinCookie;		
	}

	// --------------------------  parseResponse  ----------------------------
	/** Process the response to the update tnchcupdate.cgi request.
	 */
	private void parseResponse( BufferedReader r, ByteArrayOutputStream out )
	{
		try
		{
			// Skip the first line, then read connId.
			String line = r.readLine();
			line = r.readLine();
			if( line.startsWith( "connId=" ) )
			{
				int receivedId = Integer.parseInt( line.substring(7) );
				if( ( connId == 0 ) ||
				    ( receivedId == 0 ) ||
				    ( receivedId == connId ) )
				{
					connId = receivedId;
					/* Read the message and write it to 'out'. */
					line = r.readLine();
				
					if( line.startsWith( "msg=" ) )
					{
						String id = "";
						line = line.substring(4);
						while( (line != null) && (line.length() > 0) )
						{
							id += line;
							line = r.readLine();
						}
						
						if(id.length() > 0)
						{
							byte[] respData = Codec.decode(id);
							out.write(respData);
							Util.logHexDump( out.toByteArray() );
						}

						line = r.readLine();
						if( line.startsWith( "interval=" ) )
						{
							/* This is an interval at which the next update is expected. */
							interval = Long.parseLong( line.substring(9) );
							Util.logInfo( logPrefix + "periodic check interval " + interval + " min." ); 
						}						
						line = r.readLine();
						if( line.startsWith( "SESSION=" ) )
						{
							sessionOk = line.substring(8).equals( "OK" );
							Util.logInfo( logPrefix + "last session status `" + line.substring(8) + "'" );
						}						
						
						return;
					}
				}
			}
			/* Something didn't match. */
			Util.logInfo( logPrefix + "invalid response from tnchcupdate.cgi: " + line );
			throw new Exception("Invalid response from TNCS");
		}
		catch(Throwable t)
		{
			throw sneakyThrow( t );
		}                                        
	}

	// --------------------------  isSessionOk  ----------------------------
	private boolean isSessionOk( )
	{
		return sessionOk;
	}

	// --------------------------  loadTestResponse  ----------------------------
	private byte[] loadTestResponse( )
	{
		byte[] fileContent = null;
		try
		{
			String fileName = "/homes/devuser/eac" + fileIndex;
			File file = new File( fileName );
			if( file.exists() ) 
			{
				fileContent = new byte[(int)file.length()];
				FileInputStream fis = new FileInputStream( file );
				fis.read( fileContent );
				fis.close();
				fileIndex++;			
			}
			else
			{
				System.out.println( "Could not find file" );
				fileContent = null;
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		if( fileContent != null )
		{
			Util.logInfo( logPrefix + "received response = " );
			Util.logHexDump( fileContent );			
		}
		if( fileContent == null )
			fileContent = new byte[0];

		return fileContent;		
	}
	
	// --------------------------  sendUpdate  ----------------------------
	/** Post the given TNC message to tnchcupdate.cgi, keep any new DSPREAUTH
	 * cookie and, on HTTP 200, parse the response into 'out'.
	 * @return	The HTTP response code. */
	public final int sendUpdate( byte[] tncmsg, ByteArrayOutputStream out, boolean firstPacket )
	throws IOException
	{
		int accessCode = 0;

		Util.logInfo( logPrefix + "sending update = " );
		Util.logHexDump( tncmsg );                        

		// Encode the TNC message.
		String encodedTnc;
		encodedTnc = Codec.encode( tncmsg );

		// Create a connection to the IVE.
		String baseUrl = "https://" + host + "/dana-na/hc/tnchcupdate.cgi";
		Util.logInfo( logPrefix + "opening connection to " + baseUrl );
		URL url = new URL( baseUrl );
		HttpsURLConnection cxn = (HttpsURLConnection)url.openConnection();


		// Add headers
		cxn.setDoOutput( true );
		cxn.setDoInput( true );
		cxn.setRequestProperty( "Cookie", "DSPREAUTH=" + preauthCookie + ";DSSIGNIN=" + signinCookie );
		if (userAgent.length() > 0)
		{
			cxn.setRequestProperty( "User-Agent", userAgent );
		}
		Util.logConnection( cxn );
		
		/* Now connect. */
		cxn.connect( );
		
		// Prepare the POST.
		OutputStream sink = cxn.getOutputStream( );
		PrintWriter pw = new PrintWriter( sink );
		Util.logInfo( logPrefix + "sending update..." );
		pw.print( "connId=" );
		pw.print( connId );
		pw.print( ";" );
		pw.print( "msg=" );
		pw.print( encodedTnc );
		pw.print( ";" );
		// Send the special flag if we are sending the "firsttime".
		if( firstPacket )
		{
			pw.print( "firsttime=1;" );
		}
		pw.close( );
		
	
		// HTTP response codes, headers, etc. 
		String hName;
		String hValue;
		int hNum = 1;
		int semicolon;
		while( true )
		{
			// Read headers sent by server.
			hName = cxn.getHeaderFieldKey( hNum );
			if( hName == null )
			{
				break;
			}
			hValue = cxn.getHeaderField( hNum );
		
			// If there's a preauth cookie, save it.
			if( hName.equalsIgnoreCase( "Set-Cookie" ) )
			{  
				// Cookie should look like "DSPREAUTH=myval; path=/;domain=mydom"
				if( hValue.startsWith( "DSPREAUTH=" ) )
				{
					semicolon = hValue.indexOf( ';' );
					if( semicolon < 0 )
					{
						semicolon = hValue.length();
					}
					preauthCookie = hValue.substring( 10, semicolon );
					sessionCookieTail = hValue.substring( semicolon );
					Util.logInfo( logPrefix + "received response DSPREAUTH = <hidden>" + sessionCookieTail );
				}
			}
			hNum++;
		}
	
		accessCode = cxn.getResponseCode();
		Util.logInfo( logPrefix + "received response code = " + accessCode );
		// Read the response from the server.
		if( accessCode == HttpsURLConnection.HTTP_OK )
		{
			InputStream source = cxn.getInputStream();
			BufferedReader tnchc_reader = new BufferedReader( new InputStreamReader( source ) );
	
			try
			{
				parseResponse( tnchc_reader, out );
			}
			finally
			{
				tnchc_reader.close();
			}
		} 

		return accessCode;
	}

	/** Return the preauth cookie, as last received from the server.
	 */
	public final String getPreauthCookie( ) 
	{ 
		return this.preauthCookie; 
	}

	/** Set the preauth cookie to send with the next update.
	 */
	public final void setPreauthCookie( String preauthCookie ) 
	{ 
		this.preauthCookie = preauthCookie; 
	}

	/**
	 * Return whether a connection id has been assigned.
	 */
	public final boolean isConnected()
	{
		return connId != 0;
	}
	/**
	 * Return the periodic check interval in minutes.
	 */
	public final long getInterval()
	{
		return interval;
	}

	/** Rethrow the given throwable without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
	{
		throw (T) thrown;
	}

}
