package com.esri.arcgis.portal.util;

import java.rmi.Naming;

/**
 * This class provides methods to deal with the Java RMI (Remote Method Invocation) technology.
 */
public class RMIUtil {
	private static final String prefix = "";

	/**
	 * Find whether the RMI (Remote Method Invocation) Registry is running on the specified port.
	 *
	 * @param port
	 *            An integer representing the port where the RMI Registry is expected to be / is deployed already.
	 * @return A boolean value, <code>true</code> if there is an registry running on the specified port. <code>false</code> otherwise.
	 */
	public synchronized static boolean isRMIRegistryRunning(int port) {
		try {
			if (IPUtil.isPortAvailable(port))
				return false;
			else {
				Naming.list(prefix + port + "");
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}
}
