package com.esri.arcgis.discovery.logging.impl;

import com.esri.arcgis.discovery.logging.Level;
import com.esri.arcgis.discovery.logging.LogConfig;

public interface LogServiceMXBean {
	/**
	 * @return The configuration object currently used to configure this Log
	 *         Service
	 */
	LogConfig getConfiguration();

	/**
	 * @return Start time in milliseconds of this Log Service
	 */
	long getStartupTime();

	/**
	 * @return The timestamp of the start time of this Log Service
	 */
	String getStartupTimestamp();

	/**
	 * Reconfigures the Log Service
	 * 
	 * @param logConfig The log configuration for the Log Service
	 */
	void configure(LogConfig logConfig);

	/**
	 * Writes a log entry
	 * 
	 * @param logMsg The log message
	 * @return The log level
	 */
	Level log(LogMessage logMsg);

	/**
	 * Stops writing the current log
	 */
	void stop();

	/**
	 * Resets the current log
	 * 
	 * @throws Exception
	 */
	void resetCurrentLog() throws Exception;
}
