package com.esri.arcgis.discovery;

/**
 * The kind of data a {@link WebResponse} holds.
 */
public enum WebResponseDataType
{
	/**
	 * BINARY is the only data type defined.
	 */
	BINARY
}
