/*
 * Tests LogMessage time text and its string form. DATE_FORMATTER output must parse back to the
 * very same milliseconds, so the formatter keeps the millisecond part; text that cannot be read
 * gives 0.
 */
package com.esri.arcgis.discovery.logging.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.arcgis.discovery.logging.Level;

import org.junit.jupiter.api.Test;

class LogMessageTest {

	@Test
	void formattedTimeReadsBack() {
		long millis = 1765500000123L;
		assertEquals(millis, LogMessage.timeFromFormattedString(LogMessage.DATE_FORMATTER.format(millis)));
		assertEquals(0, LogMessage.timeFromFormattedString("not a time"));
		// getTime returns the constructor's time already formatted.
		assertEquals(LogMessage.DATE_FORMATTER.format(millis), new LogMessage(millis).getTime());
	}

	@Test
	void textCarriesWhatWasSet() {
		LogMessage message = new LogMessage();
		message.setLevel(Level.WARNING);
		message.setCode(7001);
		message.setSource("Admin");
		message.setMessage("Disk full");
		String text = message.toString();
		// toString must carry every field that was set, whatever their order.
		assertTrue(text.contains("WARNING"));
		assertTrue(text.contains("7001"));
		assertTrue(text.contains("Admin"));
		assertTrue(text.contains("Disk full"));
		assertEquals(Level.WARNING, message.getLevel());
	}
}
