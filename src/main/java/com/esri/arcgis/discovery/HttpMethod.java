package com.esri.arcgis.discovery;

/**
 * The HTTP method of a {@link WebRequest}.
 */
public enum HttpMethod
{
	/**
	 * The two methods a WebRequest can use.
	 */
	GET,
	POST
}
