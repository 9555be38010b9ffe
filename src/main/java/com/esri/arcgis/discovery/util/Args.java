package com.esri.arcgis.discovery.util;

/**
 * Checks the arguments handed to a method.
 */
public class Args {

    /**
     * @throws IllegalArgumentException when any of the arguments is null
     */
    public static void checkForNull(Object... args) {
        // A null varargs array itself is reported as argument 0.
        if (args == null) {
            throw new IllegalArgumentException("argument 0 is null");
        }
        // Stops at the first null, so only that index is reported.
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null) {
                throw new IllegalArgumentException("argument " + i + " is null");
            }
        }
    }
}
