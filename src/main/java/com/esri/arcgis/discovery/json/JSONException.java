package com.esri.arcgis.discovery.json;

/**
 * Thrown when JSON text cannot be read or written.
 */
public class JSONException extends org.json.JSONException
{
  private static final long serialVersionUID = 1L;

  public JSONException(String message)
  {
    super(message);
  }

  /**
   * Wraps I/O and reflection failures so callers catch a single type.
   */
  public JSONException(Throwable cause)
  {
    super(cause);
  }
}
