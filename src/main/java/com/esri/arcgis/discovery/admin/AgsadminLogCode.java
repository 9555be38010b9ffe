package com.esri.arcgis.discovery.admin;

import com.esri.arcgis.discovery.logging.LogCode;
import com.esri.arcgis.discovery.logging.impl.LogCodeImpl;

import java.util.ResourceBundle;

/**
 * The log codes of the admin utilities; their messages live in the AgsadminMessages bundle.
 */
public final class AgsadminLogCode implements LogCode
{
    /**
     * The bundle is looked up again on every message() call.
     */
    private static final String BUNDLE = "com.esri.arcgis.discovery.admin.AgsadminMessages";

    /**
     * These values start at 9101, apart from the 9001 range of CommonLogCode.
     */
    public static final AgsadminLogCode DC_LIB_LOAD_ERROR   = new AgsadminLogCode(9101, "DC_LIB_LOAD_ERROR");
    public static final AgsadminLogCode DC_LOOKUP_FAILED    = new AgsadminLogCode(9102, "DC_LOOKUP_FAILED");
    public static final AgsadminLogCode DC_ATTR_LOOKUP_FAIL = new AgsadminLogCode(9103, "DC_ATTR_LOOKUP_FAIL");

    private final String key;
    private final LogCodeImpl code;

    private AgsadminLogCode(int value, String key)
    {
        this.key = key;
        code = new LogCodeImpl(value, key);
    }

    /**
     * @return a copy of this code that formats its message with the given params
     */
    public AgsadminLogCode params(Object... params)
    {
        // The copy keeps the shared constants unchanged. Only the new instance receives the
        // params.
        AgsadminLogCode withParams = new AgsadminLogCode(code.value(), key);
        withParams.code.params(params);
        return withParams;
    }

    public int value()
    {
        return code.value();
    }

    public String message()
    {
        return code.message(ResourceBundle.getBundle(BUNDLE));
    }
}
