/*
 * Tests ETagUtil stamps, which are stored per name in a folder. Writing returns a stamp that reads
 * back, equality is checked against the stored stamp, and a name that was never written has none.
 */
package com.esri.arcgis.discovery.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ETagUtilTest {

	@TempDir
	File dir;

	@Test
	void writtenStampReadsBackAndComparesEqual() throws Exception {
		assertFalse(ETagUtil.eTagExists(dir.getPath(), "item"));
		long stamp = ETagUtil.writeETag(dir.getPath(), "item");
		assertEquals(stamp, ETagUtil.readETag(dir.getPath(), "item"));
		assertTrue(ETagUtil.areETagsEqual(dir.getPath(), "item", stamp));
		// Any other value, even one just one higher, does not match.
		assertFalse(ETagUtil.areETagsEqual(dir.getPath(), "item", stamp + 1));
		// "other" was never written, so no stamp can match it.
		assertFalse(ETagUtil.areETagsEqual(dir.getPath(), "other", stamp));
		assertTrue(ETagUtil.eTagExists(dir.getPath(), "item"));
	}
}
