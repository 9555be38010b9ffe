/*
 * Runs a JMX connector server for the platform MBean server on top of an RMI registry, and
 * registers or removes a LogService MBean there. start picks a free port, reuses a registry
 * already answering on that port or creates one, and then starts the connector with an
 * authenticator in its environment. stop undoes start using the registry and connectorServer
 * fields that start sets, so it only has effect after start. getJMXConnector is the static client
 * side: it connects to the same service URL with credentials and returns null on any failure.
 */
package com.esri.arcgis.discovery.util;

import com.esri.arcgis.discovery.logging.LogConfig;
import com.esri.arcgis.discovery.logging.impl.LogService;
import com.esri.arcgis.portal.util.RMIUtil;

import java.lang.management.ManagementFactory;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

/*******************************************************************************
 * This class is responsible for starting and stopping an embedded JMX connector
 * server backed by an RMI registry, as well as registering and unregistering
 * the LogService MBean on the platform MBean server.
 *
 *******************************************************************************/

public class JMXServerController 
{

	private static final int DEFAULT_PORT = 7099;	

	/**
	 * Holds either a stub to a registry found running or one created here; stop treats the two
	 * cases differently.
	 */
	private Registry registry = null;
	private JMXConnectorServer connectorServer = null;

	public void start()
	{
		try 
		{
			// The port must be chosen and the registry bound before the connector server is
			// created, since the connector relies on the registry being reachable.
			bindRegistry(findAvailablePort());
			JMXServiceURL localhost = getServiceUrl();
			MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
			Map<String, AGSAuthenticator> env = new HashMap<String, AGSAuthenticator>();
			env.put(strings[7], new AGSAuthenticator(true));
			connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(localhost, env, mbs);
			connectorServer.start();
		} 
		catch (Exception e) 
		{
			// Every checked or unchecked failure during startup surfaces as a single unchecked
			// exception, with the cause kept.
			throw new RuntimeException(strings[6], e);
		}
	}
	
	public void stop() throws Exception 
	{
		if (connectorServer != null) connectorServer.stop();
		try
		{
			// Unexporting a stub obtained through getRegistry throws NoSuchObjectException,
			// because that registry was not exported in this JVM.
			if (registry != null) UnicastRemoteObject.unexportObject(registry, true);
		}
		catch (NoSuchObjectException notCreatedHere)
		{
			// a registry found already running is left to its owner
		}
	}
	
	/*
	 * Registers the LogService custom MBean on the platform MBean server.
	 */
	public void createLogService(LogConfig config) throws Exception
	{	
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		LogService logService = new LogService();
		// A null config leaves the LogService with whatever settings its constructor gives it.
		if ( config != null )
		{
			logService.configure(config);
		}
		// Registering a second time under the same ObjectName makes registerMBean throw, so this
		// is meant to run once per registration.
		mbs.registerMBean(logService, new ObjectName(LogService.class.getName() + strings[12]));
	}
	
	public void destroyLogService() throws Exception
	{
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		ObjectName name = new ObjectName(LogService.class.getName() + strings[3]);
		LogService.getLogServiceMXBean().stop();
		mbs.unregisterMBean(name);
	}

	public static JMXConnector getJMXConnector()
	{
		try
		{
			JMXServiceURL serviceURL = getServiceUrl();
			Map<String, Object> env = new HashMap<String, Object>();
			env.put(strings[4], new AGSAuthenticator(false).getCredentials());
			env.put(strings[5], 10000L);
			return JMXConnectorFactory.connect(serviceURL, env);
		}
		catch(Exception e)
		{
			// Callers must check for null, because connection, URL and credential errors are all
			// swallowed here.
			return null;
		}
	}
	
	private static JMXServiceURL getServiceUrl() throws Exception 
	{
    	return new JMXServiceURL(strings[8]);
	}
	
	private static int readConfiguredPort() throws Exception
	{
    	Properties props = RMIUtil.readRMIProperties();
    	if ( props.containsKey(strings[0]))
		{
			return Integer.parseInt(props.getProperty(strings[2]));
		}
    	throw new Exception(strings[1]);
	}
	
	private void bindRegistry(int discoveryPort) throws Exception
	{
   		try 
   		{
   			// getRegistry only builds a stub without contacting anything, so list() forces a real
   			// remote call to prove a registry is listening.
   			registry = LocateRegistry.getRegistry(discoveryPort);
   			// Was the registry created already? Issue list to test
			registry.list();
		} 
   		catch (RemoteException anyError) 
   		{
 			// Any RemoteException, including a refused connection, is taken to mean no registry
 			// exists, so one is created and exported in this JVM.
 			registry = LocateRegistry.createRegistry(discoveryPort);
		} 
	}
	
	private static int findAvailablePort() throws Exception
	{
    	int firstPort = DEFAULT_PORT;
    	Properties props = RMIUtil.readRMIProperties();
    	// The port is written back when no port was configured or when the configured one was
    	// busy. Example: no key, 7099 and 7100 taken, so it returns 7101 and writes it; configured
    	// 8000 free, so it returns 8000 and writes nothing.
    	boolean update = true;
    	if ( props.containsKey(strings[11]))
		{
    	    firstPort = Integer.parseInt(props.getProperty(strings[9]));
    	    update = false;
		}
    	int firstAvailablePort = firstPort;
		// Probing goes upward one port at a time with no upper bound, so it stops only when IPUtil
		// reports a port free.
		while (!IPUtil.isPortAvailable(firstAvailablePort)) 
		{
			firstAvailablePort++;
			update = true;
		}
		if (update) RMIUtil.writePortToRMIProperties(strings[10], firstAvailablePort);
		return firstAvailablePort;
	}

    private static final String[] strings;
    private static final String extraString;
    
    /**
     * Runs once at class initialization, so strings is filled before any constructor or static
     * method reads it.
     */
    static
    {
        extraString = decode("");
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++)
        {
            decoded[i] = decode(encoded[i]);
        }
        strings = decoded;
    }

    // XOR-decodes an obfuscated string literal with a rolling five-value key
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        int k = 0;
        while (k < chars.length)
        {
            int key;
            // The key repeats every five characters, so the character at index 7 is XORed with the
            // value for index 2, which is 79.
            switch (k % 5)
            {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 21;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[k] = (char) (chars[k] ^ key);
            k++;
        }
        return new String(chars).intern();
    }
}
