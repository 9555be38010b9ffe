package com.esri.arcgis.discovery.util;

import java.io.File;

/**
 * Finds the folders of an installation. The home folder is the value of the system property
 * {@value #HOME_PROPERTY}, or the working directory; the other folders lie in it.
 */
public class PathFinder {
    public static final String HOME_PROPERTY = "discovery.home";

    /**
     * @return the home folder, ending with a separator
     */
    public static String getArcGISHomeDir() {
        // A relative home property is resolved against the working directory, so every folder
        // returned here is absolute.
        String home = new File(System.getProperty(HOME_PROPERTY, System.getProperty("user.dir"))).getAbsolutePath();
        // Callers append folder names directly, so a separator is added only when the path lacks
        // one.
        return home.endsWith(File.separator) ? home : home + File.separator;
    }

    public static String getFrameworkDir() {
        return getArcGISHomeDir() + "framework";
    }

    public static String getEtcDir(boolean create) {
        return getDir("etc", create);
    }

    public static String getPidsDir(boolean create) {
        return getDir("pids", create);
    }

    public static String getRuntimeDir(boolean create) {
        return getDir("runtime", create);
    }

    public static String getDefaultLogHomeDir() {
        return getArcGISHomeDir() + "logs";
    }

    /**
     * @return the path with both kinds of slash turned into this system's separator
     */
    public static String toNativePath(String path) {
        // Example: "a/b\c" becomes "a\b\c" on Windows and "a/b/c" elsewhere.
        return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
    }

    /**
     * With create set, missing parent folders are made too; the path is returned whether or not
     * the folder exists afterwards.
     */
    private static String getDir(String name, boolean create) {
        File dir = new File(getArcGISHomeDir() + name);
        if (create) {
            dir.mkdirs();
        }
        return dir.getPath();
    }
}
