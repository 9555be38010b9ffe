package com.esri.arcgis.discovery.json;

/**
 * A JSON array whose nested objects are handed back as this package's {@link JSONObject}.
 */
public class JSONArray extends org.json.JSONArray
{
  public JSONArray()
  {
    super();
  }

  JSONArray(org.json.JSONArray array)
  {
    super(array);
  }

  /**
   * Nested objects come back as this package's JSONObject, converted when needed.
   */
  @Override
  public JSONObject getJSONObject(int index) throws JSONException
  {
    return JSONObject.of(super.getJSONObject(index));
  }
}
