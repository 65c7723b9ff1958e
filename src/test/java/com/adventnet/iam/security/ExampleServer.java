/*
 * Runs the example servlets behind SecurityFilter in an embedded Jetty server for tests. It writes
 * the given security.xml into a WEB-INF folder under base, then adds a role filter, SecurityFilter
 * with the given init parameters, and two servlets. startExample instead starts the app from
 * example/jetty.xml on a rewritten copy of example/WEB-INF. The static url and get helpers build
 * localhost URLs from the first connector's port and return a GET as "status body". close stops
 * the server, so tests use it in try-with-resources.
 */
package com.adventnet.iam.security;

import example.ExampleServlet;
import example.NotificationServlet;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import java.io.File;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.xml.XmlConfiguration;

/**
 * Test helper: the example servlet behind SecurityFilter in Jetty, on a WEB-INF folder of the
 * test's own making.
 */
public class ExampleServer implements AutoCloseable
{
	public final Path webInf;
	/**
	 * Port 0 lets the system pick a free port. url reads the real port back from the first
	 * connector once the server has started.
	 */
	private final Server server = new Server(0);

	public ExampleServer(Path base, String securityXml, Map<String, String> initParams) throws Exception
	{
		this(base, "/", securityXml, initParams);
	}

	public ExampleServer(Path base, String contextPath, String securityXml, Map<String, String> initParams) throws Exception
	{
		// createDirectories does not fail when WEB-INF already exists, and writeString replaces an
		// existing security.xml. The file lands under base, which is set as the resource base
		// below.
		webInf = Files.createDirectories(base.resolve("WEB-INF"));
		Files.writeString(webInf.resolve("security.xml"), securityXml);
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath(contextPath);
		context.setResourceBase(base.toString());
		// the container's login, as tests need it: the roles of the header X-Test-Roles
		context.addFilter(new FilterHolder((request, response, chain) -> chain.doFilter(new HttpServletRequestWrapper((HttpServletRequest) request) {
			@Override
			public boolean isUserInRole(String role)
			{
				// String.valueOf turns a missing header into "null" instead of throwing. contains
				// matches substrings, so the header "admin,user" makes both isUserInRole("user")
				// and isUserInRole("admin") true.
				return String.valueOf(getHeader("X-Test-Roles")).contains(role);
			}
		}, response)), "/*", EnumSet.of(DispatcherType.REQUEST));
		// The role wrapper was added first with the same mapping, so it runs before
		// SecurityFilter, and SecurityFilter receives the wrapped request.
		FilterHolder filter = new FilterHolder(SecurityFilter.class);
		filter.setInitParameters(initParams);
		context.addFilter(filter, "/*", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(ExampleServlet.class, "/app");
		context.addServlet(NotificationServlet.class, "/appsense/notification");
		server.setHandler(context);
		// Startup failures, such as SecurityFilter refusing its init parameters, come out of the
		// constructor from here.
		server.start();
	}

	public String url(String path)
	{
		return url(server, path);
	}

	public static String url(Server server, String path)
	{
		return "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + path;
	}

	/**
	 * The example web app started as the README starts it (example/jetty.xml), on a copy of
	 * example/WEB-INF in dir whose texts are replaced, given as pairs of from and to.
	 */
	public static Server startExample(Path dir, String... fromTo) throws Exception
	{
		Path webInf = Files.createDirectories(dir.resolve("WEB-INF"));
		// Each copied file gets every pair applied in order, and later pairs see the output of
		// earlier ones. fromTo needs an even length, or the last index overflows.
		for(File file : new File("example/WEB-INF").listFiles())
		{
			String text = Files.readString(file.toPath());
			for(int i = 0; i < fromTo.length; i += 2)
			{
				text = text.replace(fromTo[i], fromTo[i + 1]);
			}
			Files.writeString(webInf.resolve(file.getName()), text);
		}
		XmlConfiguration configuration = new XmlConfiguration(Resource.newResource(new File("example/jetty.xml")));
		// These properties are set before configure, so the XML can refer to them. Port "0" again
		// means a free port, which url(server, path) reads back.
		configuration.getProperties().put("port", "0");
		configuration.getProperties().put("example.dir", dir.toString());
		Server server = (Server) configuration.configure();
		server.start();
		return server;
	}

	/**
	 * The status and the body of a GET, as "status body".
	 */
	public static String get(String url, String... headers) throws Exception
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		for(int i = 0; i < headers.length; i += 2)
		{
			// headers are name and value pairs, like fromTo.
			connection.setRequestProperty(headers[i], headers[i + 1]);
		}
		int status = connection.getResponseCode();
		// HttpURLConnection throws from getInputStream for error statuses, so those read the error
		// stream. That stream can be null, which gives "404 " with an empty body.
		try(InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream())
		{
			return status + " " + (in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	public String get(String path, String query) throws Exception
	{
		// Only spaces are escaped here. Callers must encode any other special characters in the
		// query themselves.
		return get(url(path) + "?" + query.replace(" ", "%20"));
	}

	@Override
	public void close() throws Exception
	{
		server.stop();
	}
}
