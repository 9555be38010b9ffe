/*
 * Builds the names that services are looked up and displayed by, from folder, service and type
 * parts, and splits such names back into those parts. getServiceLookupName starts with STRINGS[1],
 * adds the folder when one is given, then the type and the service name, all joined by
 * JNDI_NAME_SEPARATOR. splitServiceLookupName splits on the same separator and reads the parts by
 * position. Validation runs checkName against a per-kind table of illegal characters and rewraps
 * any failure in a CommonLogCode message.
 */
package com.esri.arcgis.discovery.util;

import com.esri.arcgis.discovery.CommonLogCode;

public class ServiceNameBuilder {
    public final static String ESRI = "esri";

    public final static String SERVICES = "services";
    public final static String JNDI_NAME_SEPARATOR = "";
    public final static String CATALOG_SERVICE_JNDI_NAME   = "esri/util/ServiceCatalog";
    public final static String CACHE_MANAGER_JNDI_NAME     = "esri/util/CacheManager";
    private final static char[] serviceIllegalChars = new char[] { };
    private final static char[] folderIllegalChars = new char[] { };

    // Lookup strings, stored XOR-masked
    private static final String[] STRINGS = {
            unmask(""), unmask(""), unmask(""), unmask(""), unmask("")
    };

    private static String unmask(String masked) {
        int[] key = {47, 80, 8, 68, 115};
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        return new String(chars).intern();
    }

    public static String getServiceLookupName(String folderName, String serviceName, String serviceType) {
        // A null folder, or one matching either blank marker, is treated as no folder.
        if (folderName == null || folderName.equalsIgnoreCase("") || folderName.equalsIgnoreCase("")) //$NON-NLS-1$
            folderName = null;

        // A type equal to STRINGS[2], ignoring case, returns the catalog name and ignores the
        // folder and service name; a null serviceType throws NullPointerException.
        if (serviceType.equalsIgnoreCase(STRINGS[2])) {
            return getServiceCatalogName();
        }

        String s = STRINGS[1];
        if (folderName != null) {
            s += folderName + JNDI_NAME_SEPARATOR;
        }
        return s + serviceType + JNDI_NAME_SEPARATOR + serviceName;
    }

    public static String getServiceCatalogName() {
        return STRINGS[0];
    }

    public static String getCacheManagerName() {
        return STRINGS[3];
    }

    /**
     * serviceName is required; folder and type are optional. The parts go in the order folder,
     * service, type, unlike the lookup name, which puts the type before the service.
     */
    public static String buildFQServiceName(String folderName, String serviceName, String serviceType) {
        Args.checkForNull(serviceName);
        StringBuilder name = new StringBuilder();
        if (folderName != null && !(folderName.equals("") | folderName.equals(""))) { //$NON-NLS-1$ //$NON-NLS-2$
            name.append(folderName).append(JNDI_NAME_SEPARATOR);
        }
        name.append(serviceName);
        if ((serviceType != null) && (!serviceType.equals(""))) { //$NON-NLS-1$
            name.append(JNDI_NAME_SEPARATOR).append(serviceType);
        }
        return name.toString();
    }

    public static String buildClassicFQServiceName(String folderName, String serviceName, String serviceType) {
        String name = ""; //$NON-NLS-1$
        if (folderName != null && !(folderName.equals("") | folderName.equals(""))) { //$NON-NLS-1$ //$NON-NLS-2$
            name = folderName + ""; //$NON-NLS-1$
        }
        name = name + serviceName;
        if ((serviceType != null) && (!serviceType.equals(""))) { //$NON-NLS-1$
            name = name + "" + serviceType; //$NON-NLS-1$
        }
        return name;
    }

    /**
     * Returns {folder, service, type}. The first split removes the type; the second separates the
     * folder from the service. With one part, only the service is set, and a split giving more
     * than two parts leaves the type null.
     */
    public static String[] splitClassicFQServiceName(String name) {
        String[] names = new String[3];
        String[] s1 = name.split(STRINGS[4]);
        if (s1.length == 2) {
            names[2] = s1[1];
        }
        s1 = s1[0].split(""); //$NON-NLS-1$
        if (s1.length == 2) {
            names[0] = s1[0];
            names[1] = s1[1];
        } else {
            names[1] = s1[0];
        }
        return names;
    }

    /**
     * Returns {folder, service, type}. Four parts mean no folder; five parts have the folder third
     * and the type before the service, matching getServiceLookupName. Any other count leaves all
     * three entries null.
     */
    public static String[] splitServiceLookupName(String serviceLookupName) {

        String[] names = new String[3];
        String[] s1 = serviceLookupName.split(JNDI_NAME_SEPARATOR);
        // lookup name without a folder
        if (s1.length == 4) {
            names[1] = s1[3];
            names[2] = s1[2];
        }

        // lookup name with a folder
        if (s1.length == 5) {
            names[0] = s1[2];
            names[1] = s1[4];
            names[2] = s1[3];
        }
        return names;
    }

    public static void validateServiceName(String svcName) throws Exception {
        try {
            checkName(svcName, serviceIllegalChars);
        } catch (Exception e) {
            throw new Exception(CommonLogCode.INVALID_SVC_NAME.params(e.getMessage()).message());
        }
    }

    public static void validateFolderName(String folderName) throws Exception {
        try {
            // A folder name equal to the blank marker passes without checking; a null folder
            // throws inside the try and is reported as INVALID_FOLDER_NAME.
            if (folderName.equalsIgnoreCase("")) {
                return;
            }
            checkName(folderName, folderIllegalChars);
        } catch (Exception e) {
            throw new Exception(CommonLogCode.INVALID_FOLDER_NAME.params(e.getMessage()).message());
        }
    }

    /**
     * Rejects a null or empty name, then checks every character against every illegal character
     * and reports the first match.
     */
    private static void checkName(String name, char[] illegalChars) throws Exception {
        if (name == null || name.length() == 0) {
            throw new Exception(CommonLogCode.EMPTY_NAME.message());
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            for (int j = 0; j < illegalChars.length; j++) {
                if (illegalChars[j] == c) {
                    throw new Exception(CommonLogCode.ILLEGAL_CHAR_IN_NAME.params(illegalChars[j]).message());
                }
            }
        }
    }
}
