package com.esri.arcgis.discovery.util;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

/**
 * JSONUtil for JSONArray and JSONObject conversion.
 * 
 * {@link JSONUtil#toMap(JSONObject)} converts the top-level entries of a {@link JSONObject} to a {@link Map} object. 
 * All the values in the map are read as a {@link String}.
 * {@link JSONUtil#getIntProperty(JSONObject,String)} returns the int value of the specified key, 
 * or -1 if the key is not present in JSONObject. 
 * {@link JSONUtil#getBooleanProperty(JSONObject,String)} returns the boolean value of the specified key, 
 * or false if the key is not present in JSONObject. 
 * {@link JSONUtil#getStringProperty(JSONObject,String)} returns the string value of the specified key, 
 * or an empty string if the key is not present in JSONObject. 
 * {@link JSONUtil#toObjMap(JSONObject)} takes in a {@link JSONObject} and converts it to a {@link Map} where values are of 
 * type {@link Object}. This method doesn't perform any recursion on the JSONObject values.
 * {@link JSONUtil#toOrderedMap(JSONObject)} takes in a {@link JSONObject} and converts it to a {@link Map} where values are of 
 * type {@link Object}. This method doesn't perform any recursion on the JSONObject values.
 * 
 * {@link JSONUtil#toStringJsonArray(Collection)} performs JSONArray conversion.
 * {@link JSONUtil#fromStringJsonArray(JSONArray)} performs JSONArray conversion.
 * 
 * {@link JSONUtil#formatArray(JSONArray, String)} returns the JSONArray values as a comma separated string.
 * 
 * {@link JSONUtil#mergeJSON(JSONObject, JSONObject)} merges two JSONObject's. This operation is lossy because of the nature
 * of a map.
 * 
 * {@link JSONUtil#convertStringArrayToJsonArray(String[])} performs JSONArray conversion.
 */
public final class JSONUtil 
{

    /**
     * Generates a Map<String key, String value> object from a JSON object.
     * @param jsonObj
     * @return Map<String, String>
     */
    public static Map<String, String> toMap(JSONObject jsonObj) 
    {
    	Map<String, String> map = new HashMap<String, String>();
    	if ( jsonObj == null ) 
    	{
    		return map;
    	}
    	@SuppressWarnings("unchecked")
    	Iterator<String> keys = jsonObj.keys();
    	while( keys.hasNext() ) 
    	{
    		String next = keys.next();
    		map.put(next, jsonObj.getString(next));
    	}
    	return map;
    }

    /**
     * Converts a collection of strings to a JSONArray of strings.
     * @param keys
     * @return JSONArray
     */
    public static JSONArray toStringJsonArray(Collection<? extends String> keys)
    {
    	if ( keys == null ) 
    	{
    		return new JSONArray();
    	}
    	JSONArray jsonArray = new JSONArray();
    	Iterator<? extends String> keysIter = keys.iterator();
    	while (keysIter.hasNext()) 
    	{
    		jsonArray.put(keysIter.next());
    	}
    	return jsonArray;
	}
    
    /**
     * Converts a JSONArray to a collection of strings.
     * @param rolesArr
     * @return Collection of Strings
     * @exception exceptions from the JSONArray's getString(i) method
     */
    public static Collection<String> fromStringJsonArray(JSONArray rolesArr)
    {
    	if ( rolesArr == null ) 
    	{
    		return Collections.emptyList();
    	}
    	int rolesArrSize = rolesArr.length();
    	Collection<String> roles = new LinkedList<String>();
    	for( int i = 0; i < rolesArrSize; i++ )
    	{
    		roles.add(rolesArr.getString(i));
    	}
    	return roles;
    }
    
    /**
     * Returns the JSONArray values joined with commas; the trailing comma is dropped
     * when the result ends with the given string.
     * 
     * @param jsonArray
     * @return String
     */
    public static String formatArray(JSONArray jsonArray, String pStrRemoveFromEnd)
    {
    	String str = "";
    	for(int idx = 0; jsonArray != null && idx < jsonArray.length(); idx++)
    	{
    		str += jsonArray.get(idx) + ",";
    	}
    	if(str.length() > 0 && str.endsWith(pStrRemoveFromEnd))
    	{
    		str = str.substring(0, str.length() - 1);
    	}
    	return str;
    }
    
    /**
     * Generates a JSONArray object from the trimmed, non-blank entries of the input string array.
     * @param strArray
     * @return JSONArray
     */
    public static JSONArray convertStringArrayToJsonArray(String[] strArray)
    {
    	if ( strArray == null ) 
    	{
    		return null;
    	}
    	JSONArray jsonArray = new JSONArray();
    	for (String str: strArray)
    	{
    		if(str != null && str.trim().length() > 0)
    		{
    			jsonArray.put(str.trim());
    		}
    	}
    	return jsonArray;
    }

    /**
     * Merges the two input JSONObjects. The merged map is sorted by key, and
     * values of the second object override those of the first.
     * @param jsonObj1
     * @param jsonObj2
     * @return JSONObject
     */
    public static JSONObject mergeJSON(JSONObject jsonObj1, JSONObject jsonObj2) 
    {
    	if ( ((jsonObj1 == null) || (jsonObj1.length() == 0)) && ((jsonObj2 == null) || (jsonObj2.length() == 0)) )
    	{
    		return null;
    	}
    	Map<String, Object> map1 = toObjMap(jsonObj1);
    	Map<String, Object> map2 = toObjMap(jsonObj2);
    	Set<Entry<String, Object>> m2Entries = map2.entrySet();
		for( Entry<String, Object> m2Entry : m2Entries) 
		{
	    	map1.put(m2Entry.getKey(), m2Entry.getValue());
		}
		return new JSONObject(map1);
    }

    /**
     * These boolean, int and string methods read the value of a key
     * from a JSONObject and return a default value when the key is absent.
     * 
     * @param jsonObject
     * @param key
     */
    public static boolean getBooleanProperty(JSONObject jsonObject, String key)
    {
    	if( jsonObject.has(key) )
    	{
    		return jsonObject.getBoolean(key);
    	}
    	return false;
    }

    public static int getIntProperty( JSONObject jsonObject, String key ) 
    {
    	if( jsonObject.has(key) ) 
    	{
    		return jsonObject.getInt(key);
    	}
    	return -1;
    }
    
    public static String getStringProperty( JSONObject jsonObject, String key ) 
    {
    	if( jsonObject.has(key) ) 
    	{
    		return jsonObject.getString(key);
    	}
    	return "";
    }    
    
    /**
     * Generates a new single object from the input JSONObjects.
     * The merged map keeps insertion order: the keys of the first object, then the new keys
     * of the second; values of the second object override those of the first.
     * @param jsonObj1
     * @param jsonObj2
     * @return JSONObject
     */
    public static JSONObject mergeJsonOrdered(JSONObject jsonObj1, JSONObject jsonObj2) 
    {
    	if ( ((jsonObj1 == null) || (jsonObj1.length() == 0)) && ((jsonObj2 == null) || (jsonObj2.length() == 0)) ) 
    	{
    		return null;
    	}
    	Map<String, Object> map1 = toOrderedMap(jsonObj1);
    	Map<String, Object> map2 = toOrderedMap(jsonObj2);
    	map1.putAll(map2);
		return new JSONObject(map1);
    }

	/**
	 * Generates a key-sorted Map<String key, Object value> object from a JSON object.
	 * @param jsonObj
	 * @return Map<String, Object>
	 */
	public static Map<String, Object> toObjMap(JSONObject jsonObj) 
	{
		Map<String, Object> map = new TreeMap<String, Object>();
		if ( jsonObj == null ) 
		{
			return map;
		}
		@SuppressWarnings("unchecked")
		Iterator<String> keys = jsonObj.keys();
		while( keys.hasNext() ) 
		{
			String next = keys.next();
			map.put(next, jsonObj.get(next));
		}
		return map;
	}

	/**
	 * Generates an insertion-ordered Map<String key, Object value> object from a JSON object.
	 * @param jsonObj
	 * @return Map<String, Object>
	 */
	public static Map<String, Object> toOrderedMap(JSONObject jsonObj) 
	{
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		if ( jsonObj == null ) 
		{
			return map;
		}
		@SuppressWarnings("unchecked")
		Iterator<String> keys = jsonObj.keys();
		while( keys.hasNext() ) 
		{
			String next = keys.next();
			map.put(next, jsonObj.get(next));
		}
		return map;
	}
    
    private JSONUtil(){}
}
