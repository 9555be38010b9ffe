/*
 * Dumps each live thread's name, followed by its stack frames on tab-indented "at" lines.
 */
package com.esri.arcgis.discovery.util;

import java.util.Map;

public class ThreadUtil {

    /**
     * @return the name and stack of every live thread
     */
    public static String getStackTraceForAllThreads() {
        StringBuilder sb = new StringBuilder();
        // The map is a snapshot; threads come in no set order, and a thread's stack array can be
        // empty.
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            sb.append(entry.getKey().getName()).append('\n');
            for (StackTraceElement element : entry.getValue()) {
                sb.append("\tat ").append(element).append('\n');
            }
        }
        return sb.toString();
    }
}
