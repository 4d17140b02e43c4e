package net.jalnero.junos.pulse.android.core;

/**
 * Version String Comparison Utility
 *
 */
public final class VersionUtil
{
	private final static int LESS = -1;
	private final static int EQUAL = 0;
	private final static int GREATER = 1;
	
    private static final int[] ZERO_VERSION_PARTS = { 0, 0, 0 };
    private static final String[] ZERO_VERSION_STRINGS = { "0", "0", "0" };

    /**
     * Returns true if two strings are equal. Returns false if one or both are null.
     */
    public static boolean isSameString(String versionA, String versionB) 
    {
        return versionB != null ? versionB.equals(versionA) : false;
    }

    
    /**
     * Get actual parts of passed version in array of int.
     * 
     * @param version
     *            sample : 8.2.3
     * @return int array, sample : { 8, 2, 3 }
     */
    private static int[] parseVersion(String version) 
    {
        final int versionParts[] = version == null ? ZERO_VERSION_PARTS 
                : new int[getParts(version).length];
        
        int index = 0;
        for (String versionPart : getParts(version)) 
         {
         	versionParts[index++] = Integer.parseInt(versionPart);
         }
        
        return versionParts;
    }

    /**
     * Splits version string into its dot-separated parts
     * 
     * @param version
     *            string
     * @return String array of the parts of version, or "0", "0", "0" for null
     */
    private static String[] getParts(String version)
    {
        return (version == null ? ZERO_VERSION_STRINGS : version.split("\\."));
    }

    
    /**
     * Compares two version strings for release versions.
     * It is assumed that version strings comprises of decimal integers.
     * 
     * @param versionA
     * @param versionB
     * @return a number less than zero if the version represented by versionA is older than the version represented by versionB;
     *   zero if the two have identical versions; and a number greater than zero if the version represented by versionA
     *   is newer than the version represented by versionB.
     */
    private static int compareVersions(String versionA, String versionB) 
    {
        int[] versionPartsA = parseVersion(versionA); 
        int[] versionPartsB = parseVersion(versionB); 
        int comparableLen = (versionPartsA.length > versionPartsB.length) ? versionPartsA.length
                															: versionPartsB.length;
        int result = -2;
        for (int i = 0; i < comparableLen && result < -1; i++)
        {
        	// compare same index of both version parts, missing parts count as zero
            int partA = (i < versionPartsA.length) ? versionPartsA[i] : 0;
            int partB = (i < versionPartsB.length) ? versionPartsB[i] : 0;
            if (partA < partB) 
            {
                result = LESS;
            }
            else if (partA > partB) 
            {
                result = GREATER;
            }
        }
        
        return (result < -1) ? EQUAL : result;
    }

    /**
     * Check if versionA is strictly newer than versionB
     * @param versionA
     * @param versionB
     * @return true if versionA is newer than versionB
     */
    private static boolean isNewerThan(String versionA, String versionB)
    {
    	return (compareVersions(versionA, versionB) == GREATER);
    }

    /**
     * Check if versionA is strictly older than versionB
     * 
     * @param versionA
     * @param versionB
     * @return true if versionA is older than versionB
     */
    private static boolean isOlderThan(String versionA, String versionB) 
    {
    	return (compareVersions(versionA, versionB) == LESS); 	
    }
    
}
