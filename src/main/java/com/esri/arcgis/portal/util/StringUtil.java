package com.esri.arcgis.portal.util;

import java.util.Locale;

/**
 * This class provides the methods to normalize the case of strings independently of the default locale.
 */
public class StringUtil {

	/**
	 * The case a string is normalized to.
	 */
	public enum NormalizationType {
		UPPER, LOWER
	}

	public static final NormalizationType UPPER = NormalizationType.UPPER;
	public static final NormalizationType LOWER = NormalizationType.LOWER;

	public static boolean b = false;

	/**
	 * Changes the case of the string in a fixed locale.
	 *
	 * @param value the string, may be <code>null</code>.
	 * @param type the case to change to.
	 * @return the string in that case, or <code>null</code> for <code>null</code>.
	 */
	public static String normalize(String value, NormalizationType type) {
		// Null passes through, so callers can normalize optional values without checking first.
		if (value == null) {
			return null;
		}
		// A fixed locale gives the same result on every host. Any type other than UPPER, including
		// null, lowercases.
		return type == NormalizationType.UPPER ? value.toUpperCase(Locale.ENGLISH) : value.toLowerCase(Locale.ENGLISH);
	}
}
