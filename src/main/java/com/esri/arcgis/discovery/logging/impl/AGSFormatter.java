package com.esri.arcgis.discovery.logging.impl;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/** Creates a formatter for the String messages passed in */
public class AGSFormatter extends Formatter {

    @Override
    public String format(LogRecord record) {
        // Returns the message text exactly as given, with no level, timestamp, added newline or
        // parameter substitution.
        return record.getMessage();
    }

}
