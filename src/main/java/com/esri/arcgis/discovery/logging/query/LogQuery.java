package com.esri.arcgis.discovery.logging.query;

/**
 * A query over the log files.
 */
public class LogQuery
{
	/**
	 * The context a query runs in.
	 */
	public static class LogQueryContextDefault
	{
	}
}
