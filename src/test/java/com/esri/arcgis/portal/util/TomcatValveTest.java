/*
 * Starts the example Tomcat on a free port, sends one request, and checks that the valve passed
 * the answer through and left a pid file named after this process.
 */
package com.esri.arcgis.portal.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.arcgis.discovery.util.PathFinder;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import example.TomcatValveExample;

class TomcatValveTest {

	@BeforeAll
	static void emptyThePidsFolderBeforeTheValveLoads() {
		// Runs before the server starts, so a pid file found later was written by this test;
		// listFiles gives null when the folder is absent.
		File[] pidFiles = new File(PathFinder.getPidsDir(false)).listFiles();
		if (pidFiles != null) {
			for (File pidFile : pidFiles) {
				pidFile.delete();
			}
		}
	}

	@Test
	void answerPassesThroughTheValveWhichWroteItsPidFile() throws Exception {
		// Port 0 picks any free port, read back from the connector.
		Tomcat tomcat = TomcatValveExample.start(0);
		try {
			URI uri = URI.create("http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/");
			HttpResponse<String> response = HttpClient.newHttpClient()
					.send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofString());
			assertEquals(200, response.statusCode());
			assertEquals("Hello through the valve", response.body().trim());
			assertTrue(new File(PathFinder.getPidsDir(false), ProcessUtil.getProcessID()).exists());
		} finally {
			tomcat.stop();
			tomcat.destroy();
		}
	}
}
