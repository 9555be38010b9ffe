/*
 * Checks that JSONWriter refuses three things: a key outside an object, an array end inside an
 * object, and nesting past twenty levels.
 */
package com.esri.arcgis.discovery.json;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringWriter;

import org.junit.jupiter.api.Test;

class JSONWriterTest {

	@Test
	void misplacedKeysAndScopesAndDeepNestingAreRefused() {
		assertThrows(JSONException.class, () -> new JSONWriter(new StringWriter()).key("a"));
		assertThrows(JSONException.class, () -> new JSONWriter(new StringWriter()).object().endArray());

		JSONWriter deep = new JSONWriter(new StringWriter());
		for (int i = 0; i < 20; i++) {
			deep.array();
		}
		// Twenty nested arrays are accepted; opening the twenty-first throws.
		assertThrows(JSONException.class, deep::array);
	}
}
