/*
 * Tests LogCodeImpl.message against an in-memory bundle that holds one pattern. When the code's
 * key is in the bundle, the set parameters fill the pattern's numbered places. When it is not, the
 * result is the key, a space, and the parameters joined with no separator.
 */
package com.esri.arcgis.discovery.logging.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ListResourceBundle;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

class LogCodeImplTest {

	private static final ResourceBundle BUNDLE = new ListResourceBundle() {
		@Override
		protected Object[][] getContents() {
			return new Object[][] { { "GREETING", "Hello {0}, you are {1}" } };
		}
	};

	@Test
	void messageFormatsTheBundlePatternOrFallsBackToKeyAndParams() {
		LogCodeImpl greeting = new LogCodeImpl(1, "GREETING");
		greeting.params("Ann", 30);
		assertEquals("Hello Ann, you are 30", greeting.message(BUNDLE));

		LogCodeImpl missing = new LogCodeImpl(2, "MISSING");
		missing.params("a", 5, "b");
		// "MISSING", then " ", then "a", "5" and "b" give "MISSING a5b".
		assertEquals("MISSING a5b", missing.message(BUNDLE));
	}
}
