/*
 * Tests JSONUtil on four areas: conversions between JSON objects or arrays and maps, lists and
 * strings; its two merges; and typed property getters with fallbacks. Two helpers support the
 * tests. One builds an object from alternating keys and values, and the other lists an object's
 * keys in iteration order for the merge tests to compare.
 */
package com.esri.arcgis.discovery.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class JSONUtilTest {

	/**
	 * Arguments alternate key, value, key, value.
	 */
	private static JSONObject object(String... keysAndValues) {
		JSONObject object = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			object.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return object;
	}

	/**
	 * Collects the keys in the order the object yields them.
	 */
	private static List<String> keys(JSONObject object) {
		List<String> keys = new ArrayList<String>();
		object.keys().forEachRemaining(keys::add);
		return keys;
	}

	@Test
	void toMapReadsTheTopLevelEntries() {
		assertEquals(Map.of("a", "1", "b", "2"), JSONUtil.toMap(new JSONObject("{\"a\":\"1\",\"b\":\"2\"}")));
		// A null object yields an empty map, not null.
		assertTrue(JSONUtil.toMap(null).isEmpty());
	}

	@Test
	void mergesSortTheKeysOrKeepTheirOrderAndTheSecondObjectWins() {
		JSONObject first = object("b", "1", "a", "1");
		JSONObject second = object("c", "2", "a", "2");

		JSONObject sorted = JSONUtil.mergeJSON(first, second);
		// mergeJSON sorts the keys of both objects: "b","a" and "c","a" give a, b, c, and "a"
		// takes the second object's "2".
		assertEquals(List.of("a", "b", "c"), keys(sorted));
		assertEquals("2", sorted.getString("a"));

		JSONObject ordered = JSONUtil.mergeJsonOrdered(first, second);
		// mergeJsonOrdered keeps the first object's key order, then adds the keys that are new in
		// the second; shared keys still take the second object's value.
		assertEquals(List.of("b", "a", "c"), keys(ordered));
		assertEquals("2", ordered.getString("a"));

		// A null second object to mergeJSON gives null, and so does a null first object to
		// mergeJsonOrdered.
		assertNull(JSONUtil.mergeJSON(new JSONObject(), null));
		assertNull(JSONUtil.mergeJsonOrdered(null, new JSONObject()));
	}

	@Test
	void arraysConvertToAndFromStrings() {
		// Entries are trimmed, and empty, blank or null ones are dropped, so these five entries
		// give "a" and "b".
		JSONArray array = JSONUtil.convertStringArrayToJsonArray(new String[] { " a ", "", "  ", null, "b" });
		assertEquals(List.of("a", "b"), JSONUtil.fromStringJsonArray(array));
		assertNull(JSONUtil.convertStringArrayToJsonArray(null));
		assertTrue(JSONUtil.fromStringJsonArray(null).isEmpty());
		assertEquals(List.of("x", "y"), JSONUtil.fromStringJsonArray(JSONUtil.toStringJsonArray(List.of("x", "y"))));

		array.put(3);
		// A non-string entry such as 3 is written in its text form.
		assertEquals("a,b,3", JSONUtil.formatArray(array, ","));
		assertEquals("a,b,3,", JSONUtil.formatArray(array, ";"));
		// A null array formats as an empty string.
		assertEquals("", JSONUtil.formatArray(null, ","));
	}

	@Test
	void propertiesFallBackToDefaultsForMissingKeys() {
		JSONObject object = new JSONObject("{\"n\":5,\"flag\":true,\"s\":\"text\"}");
		assertEquals(5, JSONUtil.getIntProperty(object, "n"));
		assertTrue(JSONUtil.getBooleanProperty(object, "flag"));
		assertEquals("text", JSONUtil.getStringProperty(object, "s"));
		// Missing keys give -1, false and an empty string.
		assertEquals(-1, JSONUtil.getIntProperty(object, "missing"));
		assertFalse(JSONUtil.getBooleanProperty(object, "missing"));
		assertEquals("", JSONUtil.getStringProperty(object, "missing"));
	}
}
