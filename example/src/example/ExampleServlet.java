package example;

import com.adventnet.dfs.DFSClient;
import com.adventnet.ds.DataSourceBean;
import com.adventnet.ds.ResultSetHandler;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.zoho.zfs.DirectFileAPI;
import com.zoho.zfs.FileAPI;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * What a user's app does: the request parameter "action" reads or writes a file, opens a URL or
 * sends a mail, runs SQL through DataSourceBean or uses the file stores, so that the app
 * firewall's aspects check (or learn) each access. Settings (system properties): example.jdbc.url,
 * example.store.dir (the file stores' folder).
 */
public class ExampleServlet extends HttpServlet
{
	private static final long serialVersionUID = 1L;

	private DataSourceBean dataSource;
	private Path store;

	@Override
	public void init() throws ServletException
	{
		dataSource = new DataSourceBean(System.getProperty("example.jdbc.url", "jdbc:h2:mem:example;DB_CLOSE_DELAY=-1"));
		store = Paths.get(System.getProperty("example.store.dir", System.getProperty("java.io.tmpdir") + "/example-store"));
		try
		{
			dataSource.executeUpdate("CREATE TABLE IF NOT EXISTS Orders(id INT, item VARCHAR(50))", null);
			dataSource.executeUpdate("CREATE TABLE IF NOT EXISTS AppFirewallRule(id INT)", null);
		}
		catch(SQLException e)
		{
			throw new ServletException(e);
		}
	}

	/**
	 * Counts the rows of a query.
	 */
	public static class CountHandler implements ResultSetHandler
	{
		@Override
		public Object handle(ResultSet resultSet) throws SQLException
		{
			int rows = 0;
			while(resultSet.next())
			{
				rows++;
			}
			return rows;
		}
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		String action = request.getParameter("action");
		String target = request.getParameter("target");
		String result;
		try
		{
		switch(String.valueOf(action))
		{
			case "query":
				result = "rows " + dataSource.executeQuery(CountHandler.class, target, null);
				break;
			case "update":
				result = "updated " + dataSource.executeUpdate(target, null);
				break;
			case "zfs":
				new DirectFileAPI(store).addDFile(target, "zfs");
				result = new DirectFileAPI(store).getDFile(target);
				break;
			case "zfsdelete":
				result = "deleted " + new FileAPI(store).deleteFile(target);
				break;
			case "dfs":
				new DFSClient(store).write(target, "dfs");
				result = new DFSClient(store).read(target);
				break;
			case "read":
				result = readFile(target);
				break;
			case "write":
				result = writeFile(target, request.getParameter("text"));
				break;
			case "url":
				result = openURL(target);
				break;
			case "httpclient":
				result = executeHttpClient(target);
				break;
			case "mail":
				result = sendMail(target);
				break;
			default:
				result = "unknown action";
		}
		}
		catch(SQLException | ReflectiveOperationException e)
		{
			result = "failed: " + e.getMessage();
		}
		SecurityRequestWrapper wrapper = (SecurityRequestWrapper) request.getAttribute(SecurityRequestWrapper.class.getName());
		response.setContentType("text/plain");
		response.getWriter().println(result);
		response.getWriter().println("rule=" + (wrapper == null ? null : wrapper.getURLActionRule()));
		response.getWriter().println("trace=" + (wrapper == null ? null : wrapper.requestTrace.traceList));
	}

	public String readFile(String path) throws IOException
	{
		try(InputStream in = new FileInputStream(path))
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public String writeFile(String path, String text) throws IOException
	{
		try(OutputStream out = new FileOutputStream(path))
		{
			out.write(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
		}
		return "written";
	}

	public String openURL(String url) throws IOException
	{
		try(InputStream in = new URL(url).openStream())
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public String executeHttpClient(String url) throws IOException
	{
		GetMethod method = new GetMethod(url);
		try
		{
			return "status " + new HttpClient().executeMethod(method);
		}
		finally
		{
			method.releaseConnection();
		}
	}

	/**
	 * target is host:port of the SMTP server.
	 */
	public String sendMail(String target)
	{
		Properties properties = new Properties();
		properties.put("mail.smtp.host", target.split(":")[0]);
		properties.put("mail.smtp.port", target.split(":")[1]);
		properties.put("mail.smtp.connectiontimeout", "2000");
		try
		{
			MimeMessage message = new MimeMessage(Session.getInstance(properties));
			message.setFrom(new InternetAddress("app@localhost"));
			message.setRecipient(Message.RecipientType.TO, new InternetAddress("user@localhost"));
			message.setSubject("example");
			message.setText("example");
			Transport.send(message);
			return "mail sent";
		}
		catch(MessagingException e)
		{
			return "mail not sent: " + e.getMessage();
		}
	}
}
