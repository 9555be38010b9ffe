/*
 * Defines twelve fixed log codes, each pairing a number with the key of its message in a resource
 * bundle. Every code hands numbering, parameters and message formatting to its own LogCodeImpl.
 * The constants are shared, so parameters go onto a fresh copy rather than onto the constant.
 */
package com.esri.arcgis.discovery;

import com.esri.arcgis.discovery.logging.LogCode;
import com.esri.arcgis.discovery.logging.impl.LogCodeImpl;

import java.util.ResourceBundle;

/**
 * The log codes of the discovery library; their messages live in the CommonMessages bundle.
 */
public final class CommonLogCode implements LogCode
{
	/**
	 * Base name passed to ResourceBundle.getBundle, which picks the variant for the default
	 * locale.
	 */
	private static final String BUNDLE = "com.esri.arcgis.discovery.CommonMessages";

	public static final CommonLogCode STORE_IN_USE_ERR       = new CommonLogCode(9001, "STORE_IN_USE_ERR");
	public static final CommonLogCode LOCK_WAIT_TIME_EXPIRED = new CommonLogCode(9002, "LOCK_WAIT_TIME_EXPIRED");
	public static final CommonLogCode LOCK_CONFLICT_INFO     = new CommonLogCode(9003, "LOCK_CONFLICT_INFO");
	public static final CommonLogCode FOLDER_IN_USE          = new CommonLogCode(9004, "FOLDER_IN_USE");
	public static final CommonLogCode EXP_TIME_POS_MSG       = new CommonLogCode(9005, "EXP_TIME_POS_MSG");
	public static final CommonLogCode JMX_CONNECTION_FAILED  = new CommonLogCode(9006, "JMX_CONNECTION_FAILED");
	public static final CommonLogCode RANGE_INVAILD          = new CommonLogCode(9007, "RANGE_INVAILD");
	public static final CommonLogCode DECRYPT_FAIL           = new CommonLogCode(9008, "DECRYPT_FAIL");
	public static final CommonLogCode INVALID_SVC_NAME       = new CommonLogCode(9009, "INVALID_SVC_NAME");
	public static final CommonLogCode INVALID_FOLDER_NAME    = new CommonLogCode(9010, "INVALID_FOLDER_NAME");
	public static final CommonLogCode EMPTY_NAME             = new CommonLogCode(9011, "EMPTY_NAME");
	public static final CommonLogCode ILLEGAL_CHAR_IN_NAME   = new CommonLogCode(9012, "ILLEGAL_CHAR_IN_NAME");

	private final String key;
	private final LogCodeImpl code;

	/**
	 * Private, so only the constants and params create instances; the key is kept so a copy can be
	 * built with the same key.
	 */
	private CommonLogCode(int value, String key)
	{
		this.key = key;
		code = new LogCodeImpl(value, key);
	}

	/**
	 * @return a copy of this code that formats its message with the given params
	 */
	public CommonLogCode params(Object... params)
	{
		// The copy gets its own LogCodeImpl, so the params below land on it and leave the shared
		// constant untouched; e.g. FOLDER_IN_USE.params("x") does not change FOLDER_IN_USE.
		CommonLogCode withParams = new CommonLogCode(code.value(), key);
		withParams.code.params(params);
		return withParams;
	}

	public int value()
	{
		return code.value();
	}

	public String message()
	{
		// The bundle is looked up on each call; getBundle throws MissingResourceException when no
		// bundle of this name can be found.
		return code.message(ResourceBundle.getBundle(BUNDLE));
	}
}
