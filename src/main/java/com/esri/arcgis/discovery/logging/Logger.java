/*
 * Sends debug-level messages to the service bean obtained from LogService, and drops them when no
 * bean is available.
 */
package com.esri.arcgis.discovery.logging;

import com.esri.arcgis.discovery.logging.impl.LogMessage;
import com.esri.arcgis.discovery.logging.impl.LogService;
import com.esri.arcgis.discovery.logging.impl.LogServiceMXBean;
import com.esri.arcgis.discovery.util.ExceptionUtil;

/**
 * Writes debug messages to the log service, when one answers.
 */
public class Logger
{
	public void debug(String message)
	{
		// Looked up on every call; a null result means the message is discarded without any error.
		LogServiceMXBean logService = LogService.getLogServiceMXBean();
		if (logService != null) {
			LogMessage logMessage = new LogMessage();
			logMessage.setLevel(Level.DEBUG);
			logMessage.setMessage(message);
			logService.log(logMessage);
		}
	}

	public void debug(Throwable throwable)
	{
		debug(ExceptionUtil.getExceptionString(throwable));
	}
}
