/*
 * Captures standard output while Version.main runs and checks for exactly two lines, the second
 * ending with Version.BUILD.
 */
package com.esri.arcgis.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.jupiter.api.Test;

class VersionTest {

	@Test
	void printsTwoLinesTheSecondEndingWithTheBuild() {
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			Version.main(new String[0]);
		} finally {
			// Restored in finally, so later tests print to the real output even when main throws.
			System.setOut(stdout);
		}
		// lines() splits on \n, \r or \r\n, so the line count holds on every platform.
		List<String> lines = out.toString().lines().toList();
		assertEquals(2, lines.size());
		assertTrue(lines.get(1).endsWith(Version.BUILD));
	}
}
