package com.esri.arcgis.portal.admin.core.site;

/**
 * Holds the state of the site that the admin utilities share.
 */
public class SiteManager
{
    /**
     * Public, writable by any class, and false until something sets it.
     */
    public static boolean F = false;
}
