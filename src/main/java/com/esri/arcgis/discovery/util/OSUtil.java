/*
 * Reports whether os.name starts with "windows", compared in lower case independent of the default
 * locale.
 */
package com.esri.arcgis.discovery.util;

import com.esri.arcgis.portal.util.StringUtil;

public class OSUtil {

    public static boolean isWindows() {
        return StringUtil.normalize(System.getProperty("os.name"), StringUtil.LOWER).startsWith("windows");
    }
}
