package net.jalnero.hostchecker;

import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;

/** Collection of static utility methods, many of which forward to the installed Logger.
 */
public final class Util
{
	/**	Logger used by most routines in this class.
	 */
	public static Logger logger = null;

	/**	@return	Always 0.
	 */
	public static int getDefaultInt() { return 0; }

	/**	Convert a string into an int, with the given default value returned on failure.
	 * @param value			The value to be parsed.
	 * @param paramName	A string identifying this parameter.
	 * @return	The integer represented by 'value', unless value is blank or invalid,
	 * in which case the function returns the given default.
	 */
	public static int parseIntOrDefault(String value, String paramName, int defaultVal)
	{
		int paramValue = defaultVal;

		if (Util.isBlank(value)) {
			Util.logInfo("Using default for " + paramName + "=" + defaultVal);
		} else {
			try {
				paramValue = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				Util.logWarning("Invalid value for " + paramName +
					"=" + value + "; expected integer; using default = " + paramValue);
			}
		}

		return paramValue;
	}

	/**	Convert a string into a long, 0 on invalid input.
	 * @param value			The value to be parsed.
	 * @param paramName	A string identifying this parameter.
	 * @return	The long represented by 'value', unless value is blank or invalid,
	 * in which case the function returns zero.
	 */
	public static long parseLongOrDefault(String value, String paramName)
	{
		long paramValue = 0;

		if (Util.isBlank(value)) {
			Util.logInfo("Using default for " + paramName + "=0");
		} else {
			try {
				paramValue = Long.parseLong(value);
			} catch (NumberFormatException e) {
				Util.logWarning("Invalid value for " + paramName +
					"=" + value + "; expected long integer; using default = " + paramValue);
			}
		}

		return paramValue;
	}

	public static void logException(Exception e) { if (logger != null) logger.logException(e); }
	public static void logWarning(String message) { if (logger != null) logger.logWarning(message); }
	public static void logConnection(HttpsURLConnection cxn) { if (logger != null) logger.logConnection(cxn); }
	public static void logHexDump(byte[] data) 
	{
		int dataLength = data.length;
		
		char currentStr[] = new char[66];
		int location = 0;
		int displayedCount = 0;
		while( dataLength != 0 )
		{
			for( int i = 0; i < currentStr.length; i++ )
				currentStr[i] = ' ';
				
			/* Calculate how many bytes we are going to write. */
			location = 0;
			int charCount =0;
			int allowed = 16;
			if( dataLength <= allowed )
			{
				charCount = dataLength;
			}
			else
			{
				charCount = allowed;
			}
						
			for( int i = 0; i < charCount; i++ )
			{
				int currChar = (int) data[i+displayedCount];
				
				currentStr[location++] = Character.forDigit((currChar & 0xF0) >>> 4, 16);
				currentStr[location++] = Character.forDigit((currChar & 0x0F), 16);
				location++;
			}
						
			location = 50;
			for( int i = 0; i < charCount; i++ )
			{
				byte currChar = data[i+displayedCount];
 				if( currChar >= 0x20 && currChar < 0x80 )
					currentStr[location++] = (char) currChar;
				else
					currentStr[location++] = '.';
			}
			
			dataLength -= charCount;
			String outString = String.valueOf(currentStr);
			Util.logInfo( outString );									
			
			displayedCount += charCount;
		}		
	}
	
	public static void doNothing( ) { }
	public static void logInfo(String message) { if (logger != null) logger.logInfo(message); }

	/**	@return	Always null.
	 */
	public static String getDefaultString()
	{
		return null;
	}

	/**	Returns true if the given string is null or zero-length.
	 */
	public static boolean isBlank(String value)
	{
		return ((value == null) || (value.length() == 0));
	}

	/**	Return a Properties object initialized from the given string, which should be a semicolon-
	 * delimited list of simple <name>=<value> pairs.
	 */
	public static Properties parseProperties(String data)
	{
		Properties props = new Properties( );
		int start = 0;

		while( start < data.length( ) )
		{
			// For each iteration, find the first occurence of '=' and ';' after 'start',
			// then extract the keyword starting at 'start' and ending at the '=' position and trim whitespace.
			// Then read from the '=' to the ';' and rinse & repeat.
			int equalsPos = data.indexOf( '=', start ); 
			int semicolonPos = data.indexOf( ';', start );    
									
			if( (equalsPos != -1) && ((semicolonPos == -1) || (equalsPos < semicolonPos)) )
			{
				String name = data.substring( start, equalsPos ).trim( );     
				String value;
				equalsPos++;
				if( semicolonPos != -1 )
				{
					value = data.substring( equalsPos, semicolonPos ).trim( );
					start = semicolonPos + 1;
				}
				else
				{
					/* This is when we didn't find ";".*/
					value = data.substring( equalsPos, data.length() ).trim( );
					start = data.length( );
				}
				/* Set the value into the properties array.*/
				props.setProperty( name, value );                
			}
			else if( semicolonPos != -1 ) 
				start = semicolonPos + 1;
			else 
				start = data.length( );
		}
		return props;
	}
	
    public static boolean isDebugEnabled() 
    { 
    	return false;
    }
	
    public static boolean isVerbose( )
    {
    	return false;
    }
    
	public static boolean isSilent()
	{
		return false;
	}

	/**	Platform name reported by the logger.
	 * @return	A String containing name of the platform.
	 */
	public static String getPlatform() { return logger != null ? logger.getPlatform() : null; }

	/**	Return the SSL protocol supported by the platform.
	 * @return	The SSL protocol to use.
	 */
	public static String getSslProtocol() { return logger != null ? logger.getSslProtocol() : null; }

	/**	Get an instance of a platform-dependent termination handler.
	 * @return	The stoppable object.
	 */
	public static Stoppable getStopHandler() { return logger != null ? logger.getStopHandler() : null; }
}
