package com.esri.arcgis.discovery;

/**
 * The target a discovery request is sent to.
 */
public enum RequestTarget
{
	/**
	 * WEB is the only target defined.
	 */
	WEB
}
