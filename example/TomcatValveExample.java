package example;

import com.esri.arcgis.portal.util.TomcatValve;

import java.io.IOException;
import java.nio.file.Files;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;

/**
 * Plays the host's part for TomcatValve: embedded Tomcat on loopback, one context whose servlet
 * answers a short text, and the valve in the host's pipeline.
 * Run: java -cp ... example/TomcatValveExample.java PORT
 */
public class TomcatValveExample {

	public static void main(String[] args) throws Exception {
		// The port is the first argument. Port 0 lets Tomcat pick a free one, and the next line
		// reports the port actually bound.
		Tomcat tomcat = start(Integer.parseInt(args[0]));
		System.out.println("Listening on http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/");
		tomcat.getServer().await();
	}

	public static Tomcat start(int port) throws Exception {
		Tomcat tomcat = new Tomcat();
		// Tomcat needs a base directory for its work files.
		tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
		tomcat.setPort(port);
		// Binds to loopback only, so the server cannot be reached from other hosts.
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		// An empty path makes this the root context. It has no document base.
		Context context = tomcat.addContext("", null);
		Tomcat.addServlet(context, "hello", new HttpServlet() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
				response.setContentType("text/plain");
				response.getWriter().println("Hello through the valve");
			}
		});
		context.addServletMappingDecoded("/", "hello");
		// The valve must be added before start, at host level, so it sees requests for every
		// context.
		tomcat.getHost().getPipeline().addValve(new TomcatValve());
		tomcat.start();
		return tomcat;
	}
}
