package com.esri.arcgis.discovery.logging;

import java.util.Locale;

/**
 * The levels of the library's log messages, from the most to the least severe.
 */
public enum Level
{
	SEVERE,
	WARNING,
	INFO,
	FINE,
	VERBOSE,
	DEBUG,
	OFF;

	/**
	 * @return the level with the given name, in any case
	 */
	public static Level parse(String name)
	{
		// Unlike valueOf, case is ignored. Locale.ENGLISH keeps the case mapping stable under any
		// default locale. Unknown names throw IllegalArgumentException.
		return valueOf(name.toUpperCase(Locale.ENGLISH));
	}
}
