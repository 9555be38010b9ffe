/*
 * Contract for items that supply an integer value together with a message string.
 */
package com.esri.arcgis.discovery.logging;

public interface LogCode{
	int value();
	String message();
}
