/*
 * Starts an embedded Jetty server bound to loopback that serves the example web application with
 * annotation scanning turned on. start builds, configures and starts the server, then returns it
 * while it is running; main reads the port, starts the server, prints where to open it and then
 * waits for it.
 */
package COM.elrolix.example;

import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Runs the example web application in embedded Jetty on 127.0.0.1 (port: system property
 * example.port, 8080 by default) at /example, against the server stand-in with example/standin.txt.
 */
public class ExampleLauncher {
	public static Server start(int port) throws Exception {
		// The property is only set when it is missing, so a value given with -D on the command
		// line wins.
		if (System.getProperty("fmeserver.standin") == null)
			System.setProperty("fmeserver.standin", "example/standin.txt");
		Server server = new Server(new InetSocketAddress("127.0.0.1", port));
		// Annotation scanning is added to the server's default configuration list ahead of
		// jetty-web.xml processing, so annotated servlets and filters in the web application are
		// found.
		Configuration.ClassList.setServerDefault(server).addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
				"org.eclipse.jetty.annotations.AnnotationConfiguration");
		WebAppContext webapp = new WebAppContext("example/webapp", "/example");
		// Parent-first class loading means the web application resolves classes from the
		// launcher's class path before its own.
		webapp.setParentLoaderPriority(true);
		// Only class folders and the apache-jsp jar are scanned among the container's jars.
		webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/classes/.*|.*/apache-jsp-[^/]*\\.jar$");
		// With this set, server.start() throws when the web application fails to deploy instead of
		// running without it.
		webapp.setThrowUnavailableOnStartupException(true);
		server.setHandler(webapp);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.getInteger("example.port", 8080);
		Server server = start(port);
		System.out.println("Example running: open http://127.0.0.1:" + port + "/example/ and log in as admin / adminpw");
		// Blocks the main thread until the server stops.
		server.join();
	}
}
