/*
 * Converts between epoch milliseconds and text timestamps in the pattern below, always interpreted
 * in the system default time zone.
 */
package com.esri.arcgis.discovery.util;

import java.text.ParseException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;

/**
 * Formats and parses log timestamps; safe to share across threads.
 */
public class ConcurrentDateFormat {
    /**
     * DateTimeFormatter is immutable, so this one instance can be shared by all threads; the comma
     * separates seconds from milliseconds.
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss,SSS");

    public String format(Date date) {
        return format(date.getTime());
    }

    public String format(long millis) {
        // The millisecond part is kept, e.g. 1500 millis past a whole minute prints seconds "01"
        // and fraction ",500".
        return FORMATTER.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()));
    }

    public long parseToMillis(String text) throws ParseException {
        try {
            // At zone transitions atZone takes the earlier offset in an overlap and moves forward
            // across a gap, so a round trip there can differ by the transition length.
            return LocalDateTime.parse(text, FORMATTER).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (DateTimeParseException e) {
            // Rewrapped as ParseException, keeping the text and the index where parsing stopped.
            throw new ParseException(text, e.getErrorIndex());
        }
    }
}
