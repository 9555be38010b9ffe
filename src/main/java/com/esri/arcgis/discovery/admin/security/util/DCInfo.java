package com.esri.arcgis.discovery.admin.security.util;

/**
 * The domain controller information that {@link DCUtil} collects.
 */
public class DCInfo
{
    /**
     * Filled by getDCInfo. ldapURL is null when the directory search returns no entry.
     */
    public String name;
    public String address;
    public String siteName;
    public String forestName;
    public String ldapURL;
}
