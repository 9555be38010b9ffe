package com.esri.arcgis.discovery.json;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object built on org.json's. Objects created empty or from a map keep their keys
 * in the order they were put; nested objects and arrays are handed back as this package's types.
 */
public class JSONObject extends org.json.JSONObject
{
  public JSONObject()
  {
    super();
    keepInsertionOrder();
  }

  /**
   * Objects parsed from text keep org.json's own key order, since keepInsertionOrder is not called
   * here.
   */
  public JSONObject(String source) throws JSONException
  {
    super(source);
  }

  public JSONObject(Map<?, ?> map)
  {
    this();
    for (Map.Entry<?, ?> entry : map.entrySet()) {
      // Null values are dropped, so their keys are absent from the result.
      if (entry.getValue() != null) {
        put(String.valueOf(entry.getKey()), wrap(entry.getValue()));
      }
    }
  }

  @Override
  public int getInt(String key) throws JSONException
  {
    try {
      return super.getInt(key);
    } catch (org.json.JSONException e) {
      // Rethrown as this package's type so callers of getInt can catch it. Only the message is
      // kept.
      throw new JSONException(e.getMessage());
    }
  }

  @Override
  public JSONArray optJSONArray(String key)
  {
    org.json.JSONArray array = super.optJSONArray(key);
    // A plain org.json array is wrapped in this package's type; null stays null.
    return (array == null || array instanceof JSONArray) ? (JSONArray) array : new JSONArray(array);
  }

  @Override
  public JSONObject optJSONObject(String key)
  {
    return of(super.optJSONObject(key));
  }

  static JSONObject of(org.json.JSONObject object)
  {
    // A plain org.json object is rebuilt from toMap through the map constructor. The result is a
    // separate object with insertion order.
    return (object == null || object instanceof JSONObject) ? (JSONObject) object : new JSONObject(object.toMap());
  }

  // org.json keeps its entries in a HashMap; an insertion-ordered map takes its place
  private void keepInsertionOrder()
  {
    try {
      // This relies on org.json naming its private field map. A library that renames it makes
      // every empty construction throw JSONException.
      Field field = org.json.JSONObject.class.getDeclaredField("map");
      field.setAccessible(true);
      field.set(this, new LinkedHashMap<String, Object>());
    } catch (ReflectiveOperationException e) {
      throw new JSONException(e);
    }
  }
}
