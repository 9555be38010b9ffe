package com.esri.arcgis.discovery;

/**
 *  This class stores the version info. 
 *
 */
public final class Version {
	/**
	 * Major version number.
	 */
	public static final int MAJOR_VERSION = 10;
	/**
	 * Minor version number.
	 */
	public static final int MINOR_VERSION = 1;
	/**
	 * Revision number.
	 */
	public static final int REVISION = 0;
	/**
	 * Build number.
	 */
	public static final int BUILD_NUMBER = 0;
	/**
	 * Code Version.
	 */
	public static final String VERSION = "";
	
	/**
	 * Build Version.
	 */
	public static final String BUILD = String.valueOf(BUILD_NUMBER);
	
	/**
	 * Release Version. 
	 */
	public static final String RELEASE_VERSION = "";
	
	
	private static final String[] strings = {
		decode(""),
		decode("")
	};
	
	private Version() {	}
	
	// Restores a string stored in XOR-masked form
	private static String decode(String masked)
	{
		int[] key = { 105, 41, 41, 76, 46 };
		char[] chars = masked.toCharArray();
		for(int i = 0; i < chars.length; i++)
		{
			chars[i] = (char) (chars[i] ^ key[i % 5]);
		}
		return new String(chars).intern();
	}
	
	/**
	 * Prints the version information.
	 * @param args command line arguments.
	 */
	public static void main(String[] args) 
	{
		System.out.println(strings[1]);
		System.out.println(strings[0] + BUILD);
	}
}
