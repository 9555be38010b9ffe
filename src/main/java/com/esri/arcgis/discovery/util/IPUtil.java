package com.esri.arcgis.discovery.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;

public class IPUtil {

    /**
     * @return the fully qualified name of the local host
     */
    public static String getFQLocalHost() throws UnknownHostException {
        return InetAddress.getLocalHost().getCanonicalHostName();
    }

    /**
     * @return true when a server socket can be bound to the port
     */
    public static boolean isPortAvailable(int port) {
        // Binds on all interfaces and closes at once; another process may take the port before the
        // caller binds it.
        try (ServerSocket socket = new ServerSocket(port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
