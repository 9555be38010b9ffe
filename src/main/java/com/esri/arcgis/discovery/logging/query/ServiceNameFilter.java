/*
 * Filters directory listings by service name: each file name is split with ServiceNameBuilder and
 * accepted only when its second part equals the stored second part, ignoring case.
 */
package com.esri.arcgis.discovery.logging.query;

import com.esri.arcgis.discovery.util.ServiceNameBuilder;

import java.io.File;
import java.io.FilenameFilter;

class ServiceNameFilter implements FilenameFilter {
	final String[] serviceNameParts;
	final LogQuery.LogQueryContextDefault context;

	ServiceNameFilter(LogQuery.LogQueryContextDefault context, String[] serviceNameParts) {
		this.context = context;
		this.serviceNameParts = serviceNameParts;
	}

	@Override
	public boolean accept(File dir, String name) {
		String[] fileNameParts = ServiceNameBuilder
				.splitClassicFQServiceName(name);
		// Both arrays need at least two elements, otherwise indexing [1] throws.
		if (this.serviceNameParts[1].equalsIgnoreCase(fileNameParts[1])) {
			return true;
		}
		return false;
	}
}
