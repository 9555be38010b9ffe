package com.esri.arcgis.discovery.logging.impl;

import com.esri.arcgis.discovery.logging.LogConfig;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

public class LogServiceLoader {
	/**
	 * Creates and registers a new Log Service for the Discovery Library
	 * 
	 * @param logConfig The configuration for the Log Service
	 * @throws Exception
	 */
	public static void createLogService(LogConfig logConfig) throws Exception {
		MBeanServer beanServer = ManagementFactory.getPlatformMBeanServer();
		LogService logService = new LogService();
		try {
			if (logConfig != null) {
				logService.configure(logConfig);
			}
		} catch (Exception ex) {
			throw ex;
		}
		beanServer.registerMBean(logService, new ObjectName(LogService.class
				.getName() + strings[1]));
	}

	/**
	 * Stops and unregisters the Log Service currently registered for the
	 * Discovery Library
	 * 
	 * @throws Exception
	 */
	public static void destroyLogService() throws Exception {
		MBeanServer beanServer = ManagementFactory.getPlatformMBeanServer();
		ObjectName objectName = new ObjectName(LogService.class.getName()
				+ strings[0]);
		LogServiceMXBean logServiceMXBean = LogService.getLogServiceMXBean();
		try {
			if (logServiceMXBean != null) {
				logServiceMXBean.stop();
			}
		} catch (Exception ex) {
			throw ex;
		}
		beanServer.unregisterMBean(objectName);
	}

	private static final String[] strings;
	static {
		/*
		 * The object name suffixes are stored encoded; each character is
		 * XORed with a repeating five-value key.
		 */
		String[] s = { "", "" };
		for (int k = 0; k < s.length; k++) {
			char[] cs = s[k].toCharArray();
			int i = 0;
			while (i < cs.length) {
				int n;
				switch (i % 5) {
				case 0:
					n = 0x2d;
					break;
				case 1:
					n = 0x3f;
					break;
				case 2:
					n = 0x15;
					break;
				case 3:
					n = 0x39;
					break;
				default:
					n = 0x0a;
					break;
				}
				cs[i] = (char) (cs[i] ^ n);
				i++;
			}
			s[k] = new String(cs).intern();
		}
		strings = s;
	}
}
