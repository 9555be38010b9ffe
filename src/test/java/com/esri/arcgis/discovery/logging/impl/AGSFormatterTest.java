/*
 * Shows that AGSFormatter.format returns the record's message text unchanged, without filling
 * "{0}" from the record's parameters.
 */
package com.esri.arcgis.discovery.logging.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;

class AGSFormatterTest {

	@Test
	void givesTheRecordsMessageAsItIs() {
		LogRecord record = new LogRecord(Level.SEVERE, "<Msg>{0}</Msg>");
		record.setParameters(new Object[] { "ignored" });
		assertEquals("<Msg>{0}</Msg>", new AGSFormatter().format(record));
	}
}
