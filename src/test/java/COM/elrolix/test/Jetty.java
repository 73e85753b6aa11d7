package COM.elrolix.test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.EventListener;
import java.util.List;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.Servlet;

import org.apache.commons.codec.binary.Base64;
import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.jsp.JettyJspServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.util.component.AbstractLifeCycle;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/** Test helper: a web application in embedded Jetty on 127.0.0.1, and a small HTTP client. */
public class Jetty implements AutoCloseable {
	public final Server server = new Server();
	public final ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);

	public Jetty(String contextPath) {
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		// Port 0 lets the system pick a free port when the server starts.
		connector.setPort(0);
		server.addConnector(connector);
		context.setContextPath(contextPath);
		server.setHandler(context);
	}

	public Jetty servlet(Servlet servlet, String pathSpec, String... initParams) {
		ServletHolder holder = new ServletHolder(servlet);
		// initParams are read as name and value pairs; a trailing name without a value is ignored,
		// so ("a","1","b") sets only a=1.
		for (int c = 0; c + 1 < initParams.length; c += 2) holder.setInitParameter(initParams[c], initParams[c + 1]);
		context.addServlet(holder, pathSpec);
		return this;
	}

	public Jetty filter(Filter filter, String pathSpec, String... initParams) {
		FilterHolder holder = new FilterHolder(filter);
		for (int c = 0; c + 1 < initParams.length; c += 2) holder.setInitParameter(initParams[c], initParams[c + 1]);
		// The filter runs only for requests arriving from clients, not for forwards or includes.
		context.addFilter(holder, pathSpec, EnumSet.of(DispatcherType.REQUEST));
		return this;
	}

	public Jetty listener(EventListener listener) {
		context.addEventListener(listener);
		return this;
	}

	/** Serves JSP pages and static files from the folder. */
	public Jetty jsp(File base) {
		context.setResourceBase(base.getAbsolutePath());
		// Jasper looks up an InstanceManager under this attribute to create page instances, and
		// compiles pages in the folder given by the tempdir attribute.
		context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
		try {
			context.setAttribute("javax.servlet.context.tempdir", java.nio.file.Files.createTempDirectory("jsp").toFile());
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		context.setClassLoader(Jetty.class.getClassLoader());
		// The bean starts with the context and runs the Jasper initializer on the context's
		// servlet context.
		context.addBean(new JspStarter(), true);
		ServletHolder holder = new ServletHolder("jsp", JettyJspServlet.class);
		holder.setInitOrder(0);
		context.addServlet(holder, "*.jsp");
		return this;
	}

	private class JspStarter extends AbstractLifeCycle implements ServletContextHandler.ServletContainerInitializerCaller {
		@Override
		protected void doStart() throws Exception {
			new JettyJasperInitializer().onStartup(null, context.getServletContext());
			super.doStart();
		}
	}

	public Jetty start() throws Exception {
		server.start();
		return this;
	}

	public String url(String path) {
		return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort()
				+ context.getContextPath().replaceAll("/$", "") + path;
	}

	public void close() throws Exception {
		server.stop();
	}

	/** An HTTP answer. */
	public static class Response {
		public final int status;
		public final Map<String, List<String>> headers;
		public final String body;

		Response(int status, Map<String, List<String>> headers, String body) {
			this.status = status;
			this.headers = headers;
			this.body = body;
		}

		/** The session cookie the response sets, as "name=value", or null. */
		public String cookie() {
			String set = header("Set-Cookie");
			// Keeps the part before the first semicolon, so "id=abc; Path=/" gives "id=abc"; only
			// the first Set-Cookie value is read.
			return set == null ? null : set.split(";")[0];
		}

		public String header(String name) {
			for (Map.Entry<String, List<String>> e : headers.entrySet())
				if (name.equalsIgnoreCase(e.getKey())) return e.getValue().get(0);
			return null;
		}
	}

	/** Sends a request; headers are name and value pairs; body may be null. Redirects are not followed. */
	public static Response request(String method, String url, byte[] body, String... headers) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Redirects come back unchanged, so a caller can check a 302 and the cookie it sets.
		conn.setInstanceFollowRedirects(false);
		conn.setRequestMethod(method);
		for (int c = 0; c + 1 < headers.length; c += 2) conn.setRequestProperty(headers[c], headers[c + 1]);
		if (body != null) {
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) { out.write(body); }
		}
		int status = conn.getResponseCode();
		// getInputStream throws on error statuses, so a 401 or 500 body is read from the error
		// stream, which can be null when there is no body.
		InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		if (in != null) {
			byte[] chunk = new byte[4096];
			for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
			in.close();
		}
		return new Response(status, conn.getHeaderFields(), new String(buf.toByteArray(), StandardCharsets.UTF_8));
	}

	/** The Authorization header value that HTTP Basic sends for "user:password". */
	public static String basic(String userPass) {
		return "Basic " + Base64.encodeBase64String(userPass.getBytes(StandardCharsets.UTF_8));
	}

	public static Response get(String url, String... headers) throws Exception {
		return request("GET", url, null, headers);
	}

	public static Response post(String url, String contentType, String body, String... headers) throws Exception {
		// Content-Type comes first and the caller's pairs follow, so every POST states its body
		// type.
		String[] all = new String[headers.length + 2];
		all[0] = "Content-Type";
		all[1] = contentType;
		System.arraycopy(headers, 0, all, 2, headers.length);
		return request("POST", url, body.getBytes(StandardCharsets.UTF_8), all);
	}
}
