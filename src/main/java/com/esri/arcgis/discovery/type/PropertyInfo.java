package com.esri.arcgis.discovery.type;

/**
 * Describes an object property of a {@link TypeInfo}.
 */
public class PropertyInfo {
}
