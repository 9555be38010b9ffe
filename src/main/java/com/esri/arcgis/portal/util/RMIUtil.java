package com.esri.arcgis.portal.util;

import com.esri.arcgis.discovery.util.IPUtil;
import com.esri.arcgis.discovery.util.PathFinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.Naming;
import java.util.Properties;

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

	/**
	 * Reads the RMI properties of this installation.
	 *
	 * @return The properties; empty when there are none yet.
	 * @throws Exception
	 *             - Exception if the properties file cannot be read.
	 */
	public synchronized static Properties readRMIProperties() throws Exception {
		Properties props = new Properties();
		File file = getRMIPropertiesFile();
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				props.load(in);
			}
		}
		return props;
	}

	/**
	 * Records a port under the key in the RMI properties of this installation.
	 *
	 * @param key
	 *            The property name.
	 * @param port
	 *            The port to record.
	 * @throws Exception
	 *             - Exception if the properties file cannot be written.
	 */
	public synchronized static void writePortToRMIProperties(String key, int port) throws Exception {
		Properties props = readRMIProperties();
		props.setProperty(key, String.valueOf(port));
		try (OutputStream out = new FileOutputStream(getRMIPropertiesFile())) {
			props.store(out, null);
		}
	}

	private static File getRMIPropertiesFile() {
		return new File(PathFinder.getEtcDir(true), "rmi.properties");
	}
}
