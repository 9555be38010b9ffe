/*
 * Times intervals with System.currentTimeMillis or System.nanoTime and keeps a list of labelled
 * results. Start and stop must use the same clock, because every reading is the raw stopTime minus
 * startTime. storeElapsedTime saves the current interval with a message for later printing or
 * averaging, and reset clears both the times and the list.
 */
package com.esri.arcgis.discovery.util;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class Stopwatch {
    private long startTime = 0, stopTime = 0;
    private ArrayList <StoredValue> entries = new ArrayList <StoredValue> ();

    // Lookup strings, stored XOR-masked
    private static final String[] STRINGS = {
            unmask(""), unmask("")
    };

    private static String unmask(String masked) {
        int[] key = {21, 72, 112, 121, 100};
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        return new String(chars).intern();
    }

    public void startMillis() {
        // Zeroing stopTime means that reading before a stop gives a negative value instead of a
        // stale interval.
        stopTime = 0;
        startTime = System.currentTimeMillis();
    }

    public void stopMillis() {stopTime = System.currentTimeMillis();}
    public void startNano() {
        stopTime = 0;
        startTime = System.nanoTime();
    }
    public void stopNano() {stopTime = System.nanoTime();}

//  reset the current instance of stopwatch to defaults
    public void reset() {
        startTime = 0;
        stopTime = 0;
        entries.clear();
    }
//  return elapsed time in nanoseconds/ milliseconds
    public long elapsedTime() {
        return stopTime - startTime;
    }

    public String prettyElapsedTime() {
        // Treats the difference as milliseconds, so only the millis methods give a correct value;
        // for example, 125000 ms shows 2 minutes, because toMinutes truncates.
        long elapsedMs = stopTime - startTime;
        return elapsedMs + STRINGS[1] + TimeUnit.MILLISECONDS.toMinutes(elapsedMs) + STRINGS[0];
    }

    public void printElapsedTime(String text) {
        System.out.println(text + " " + (stopTime - startTime) + "");
    }

    public void storeElapsedTime(String msg) {
        StoredValue val = new StoredValue();
        val.msg = msg;
        // Saves a copy of the current difference, so later start or stop calls do not change it.
        val.elapsedTime = stopTime - startTime;
        entries.add(val);
    }

    public void printStoredValues() {
        System.out.println();
        for (StoredValue val : entries)
            System.out.println(val.msg + " " + val.elapsedTime + "");
    }

//  returns the average of the stored time values in milliseconds / nanoseconds
    public double avgOfStoredValues() {
        // An empty list returns 0 to avoid dividing by zero.
        if(entries.size() == 0) return 0;
        long sum = 0;
        long sz = entries.size();
        for(StoredValue val : entries) {
            sum = sum + val.elapsedTime;
        }
        // Dividing as a double keeps the fraction; for example, 10, 20 and 25 average to 18.33.
        return (double)sum/sz;
    }

//  POJO to store message and elapsedTime together
    private class StoredValue {
        protected String msg;
        protected long elapsedTime;
    }

}
