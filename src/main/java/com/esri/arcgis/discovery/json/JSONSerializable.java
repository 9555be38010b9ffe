package com.esri.arcgis.discovery.json;

/**
 * An object that can represent itself as a {@link JSONObject}.
 */
public interface JSONSerializable
{
  /**
   * Implementations choose the fields; LogConfig writes only three.
   */
  JSONObject toJSON();
}
