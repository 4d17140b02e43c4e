package net.jalnero.hostchecker;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Waits for the login timeout, then asks the IVE whether a user session exists.
 */
public final class LoginTimeoutThread extends Thread
{
	private static String logPrefix = "LoginTimeoutThread: ";
	private SessionHandler owner = null;
	private long timeoutMinutes = 0;
	public boolean running = false;
	
	/**
	 * Store "owner" and the timeout value in private member variables for future reference.
	 *	
	 * @param handler	The session handler.
	 * @param timeoutMinutes	The login timeout in minutes.
	 */	
	LoginTimeoutThread( SessionHandler handler, long timeoutMinutes )
	{
		this.owner = handler;
		this.timeoutMinutes = timeoutMinutes;
	}

	/**
	 * Return the timeout associated with this class.
	 * @return	Timeout value in minutes.
	 */
	public final long getTimeoutMinutes()
	{
		return timeoutMinutes;
	}
	
	/**
	 * Return the status of this timeout class.
	 * @return	Value of 'running' class property, indicating whether timeout is still in effect.
	 */
	public final boolean isRunning()
	{
		return running;
	}
	
	/** 
	 * When the timeout expires and no session is active yet, poll the IVE for a user session.
	 * If the user has logged in, notify the owner; otherwise stop Host Checker.
	 * 
	 * An interruption is only logged.
	 */
	public final void run()
	{
		Util.logInfo( logPrefix + "sleeping for " + this.timeoutMinutes + " minute(s)" );
		running = true;

		try
		{
			Thread.sleep( 60 * 1000 * timeoutMinutes );
			// Timeout expired
			if( ! owner.isSessionActive() )
			{
				Util.logInfo( logPrefix + "login timeout expired; check IVE for a user session" );
				String baseUrl = "https://" + owner.getHost() + "/dana-na/hc/hcupdate.cgi?query=checkusersession";
				Util.logInfo( logPrefix + "opening connection to " + baseUrl );
				URL url = new URL( baseUrl );
				HttpsURLConnection cxn = (HttpsURLConnection)url.openConnection();
				cxn.setRequestProperty( "Cookie", "DSPREAUTH=" + owner.getPreauthCookie() );
				cxn.connect( );
				int code = cxn.getResponseCode( );

				if( code == HttpsURLConnection.HTTP_OK)
				{
					Util.logInfo( logPrefix + "response from IVE = 200: user has logged in" );
					owner.onLoginSuccess();
				}
				else
				{
					Util.logInfo( logPrefix + "response from IVE = " + code + "; user has not logged in; stopping Host Checker" );
					owner.stopHostChecker();
				}
			}
			else
			{
				Util.logInfo( logPrefix + "login timeout expired; SESSION:OK previously returned by hcupdate.cgi" );
			}
		}
		catch( InterruptedException e )
		{
			Util.logInfo( logPrefix + "interrupted" );
		}
		catch( Exception e )
		{
			Util.logException( e );
		}
		
		running = false;
	}
}
