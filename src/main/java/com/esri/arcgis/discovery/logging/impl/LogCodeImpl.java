package com.esri.arcgis.discovery.logging.impl;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/** A log code: a numeric value plus a resource key and optional parameters for building the message **/
public class LogCodeImpl {
	
	protected String		message = null;
	protected Object[]		params  = null;
	protected int			value   = 0;
	protected String		key     = null;

	public LogCodeImpl(int value, String key) {
		this.value = value;
		this.key = key;
	}

	public void params(Object... params) {
		this.params = params;		
	}
	
	public int value(){
		return value;
	}

	/** To construct the string message from the message key using the appropriate localized resources
	 *  If formatting fails, the key followed by the String params is returned instead
	 * @param  resourceBundle - ResourceBundle containing the messages
	 * @return - the internal string message in the current locale format
	 */
	public String message(ResourceBundle resourceBundle) {
		
		// A missing resource key or a malformed pattern lands in the fallback below instead of
		// propagating.
		try {
			message =  MessageFormat.format(resourceBundle.getString(key), params);
			return message;
		} catch (Exception e) {
			// The space is always appended, so with no usable params the result is "KEY " with a
			// trailing space.
			StringBuilder fallBackMsg = new StringBuilder(key);  		// Key followed by concat'd params of type String or primitive
			fallBackMsg.append(" ");
			if (params!=null) {
				for (Object param: params) {
					try {
						// Strings are joined with no separator, so params "a","b" give "KEY ab".
						if (param instanceof String)
							fallBackMsg.append(param);
						else {
							// primitives arrive boxed; a null element is left out
							if (param instanceof Number || param instanceof Boolean || param instanceof Character)
								fallBackMsg.append(param);
						}
					} catch (Exception ee) {
						throw ee;
					}
				}
			}
			return fallBackMsg.toString();
		}
	}
}
