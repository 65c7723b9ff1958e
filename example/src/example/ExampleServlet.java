/*
 * Runs a test app whose service method branches on the action parameter. Each branch reaches one
 * kind of access: SQL through DataSourceBean or the relational API bean, the file-store clients,
 * plain file reads and writes, outbound URL fetches, or SMTP mail. This lets the firewall's checks
 * see every kind. init builds the data source, the store folder and the interceptor-configured
 * bean, and all requests then share them. SQL and outbound URLs pass RASP validators built from
 * the context's RASPConfiguration before they run, and again on error or after the response. Each
 * answer is plain text: the action's result, then the request wrapper's URL action rule and trace.
 */
package example;

import com.adventnet.dfs.DFSClient;
import com.adventnet.ds.DataSourceBean;
import com.adventnet.ds.ResultSetHandler;
import com.adventnet.iam.security.SecurityFilterProperties;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.interceptor.LastPersistenceInterceptor;
import com.zoho.security.appfirewall.interceptor.DBInterceptor;
import com.zoho.security.ds.UserPermission;
import com.zoho.security.ds.db.RelationalAPIBeanImpl;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.zoho.security.agent.WAFContext;
import com.zoho.security.core.type.def.HttpRequestDefinition;
import com.zoho.security.core.type.def.HttpResponseDefinition;
import com.zoho.security.rasp.RASPConfiguration;
import com.zoho.security.rasp.error.RASPException;
import com.zoho.security.rasp.sqlinjection.SQLInjectionPolicyValidator;
import com.zoho.security.rasp.ssrf.SSRFPolicyValidator;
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
import java.util.Collections;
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
 * firewall's aspects check (or learn) each access. Its SQL and outbound URLs are checked by the
 * RASP validators first; a URL target without a host is taken on this server. Settings (system
 * properties): example.jdbc.url, example.store.dir (the file stores' folder).
 */
public class ExampleServlet extends HttpServlet
{
	private static final long serialVersionUID = 1L;

	/**
	 * Set once in init and then used by every request through runSQL.
	 */
	private DataSourceBean dataSource;
	/**
	 * Folder handed to DirectFileAPI, FileAPI and DFSClient by the zfs, zfsdelete and dfs actions.
	 */
	private Path store;
	/**
	 * Relational API bean whose statements pass through the interceptors listed in init; used by
	 * the beanquery and beaninsert actions.
	 */
	private RelationalAPIBeanImpl relationalBean;

	@Override
	public void init() throws ServletException
	{
		// Without example.jdbc.url an in-memory H2 database is used; DB_CLOSE_DELAY=-1 keeps it
		// open while the JVM runs, so the tables made below outlive each connection.
		dataSource = new DataSourceBean(System.getProperty("example.jdbc.url", "jdbc:h2:mem:example;DB_CLOSE_DELAY=-1"));
		// Built by string concatenation, so a java.io.tmpdir of /tmp gives /tmp/example-store.
		store = Paths.get(System.getProperty("example.store.dir", System.getProperty("java.io.tmpdir") + "/example-store"));
		try
		{
			// IF NOT EXISTS lets init run again against the same database without failing.
			dataSource.executeUpdate("CREATE TABLE IF NOT EXISTS Orders(id INT, item VARCHAR(50))", null);
			// Created next to Orders so that the query, insert and delete actions can name either
			// table as target.
			dataSource.executeUpdate("CREATE TABLE IF NOT EXISTS AppFirewallRule(id INT)", null);
			// the relational API bean, its calls checked by the app firewall's DBInterceptor
			DataObject beanConfiguration = new DataObject();
			// One BeanInterceptor row per class, added in array order: DBInterceptor first, then
			// LastPersistenceInterceptor.
			for(Class<?> interceptor : new Class<?>[]{DBInterceptor.class, LastPersistenceInterceptor.class})
			{
				Row row = new Row("BeanInterceptor");
				row.set("CLASSNAME", interceptor.getName());
				beanConfiguration.addRow(row);
			}
			relationalBean = new RelationalAPIBeanImpl();
			// The bean is configured with the rows above before it runs its first statement below.
			relationalBean.initialize(beanConfiguration);
			// Same DDL as the data source ran, this time through the bean and so through its
			// interceptors.
			relationalBean.execute("CREATE TABLE IF NOT EXISTS Orders(id INT, item VARCHAR(50))");
		}
		catch(Exception e)
		{
			// Any setup failure, checked or not, fails servlet init and keeps the cause.
			throw new ServletException(e);
		}
	}

	/**
	 * Counts the rows of a query.
	 */
	public static class CountHandler implements ResultSetHandler
	{
		/**
		 * Walks the whole result set and returns the count as an Integer; an empty result gives 0.
		 */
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

	/**
	 * Every HTTP method reaches this override. Depending on action, target is spliced into SQL or
	 * used as a file path, store key, URL or host:port.
	 */
	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		String action = request.getParameter("action");
		String target = request.getParameter("target");
		String result;
		try
		{
			// String.valueOf turns a missing action into the text null, which falls to the default
			// case instead of throwing a NullPointerException from a switch on null.
			switch(String.valueOf(action))
			{
				case "query":
					// runSQL sees the SELECT prefix and counts rows, so a table with three rows
					// answers rows 3.
					result = "rows " + runSQL(request, "SELECT * FROM " + target, null);
					break;
				case "insert":
					// id and item go as bind values, so only the table name comes from target.
					result = "updated " + runSQL(request, "INSERT INTO " + target + " VALUES(?, ?)", new Object[]{request.getParameter("id"), request.getParameter("item")});
					break;
				case "delete":
					result = "updated " + runSQL(request, "DELETE FROM " + target + " WHERE id = ?", new Object[]{request.getParameter("id")});
					break;
				case "find":
					// the WHERE clause is built from the id parameter, as an unsafe app does
					result = "rows " + runSQL(request, "SELECT * FROM Orders WHERE id=" + request.getParameter("id"), null);
					break;
				case "beanquery":
					// The count CountHandler returns is dropped; the answer only names the target.
					relationalBean.executeQuery(CountHandler.class, "SELECT * FROM " + target);
					result = "queried " + target;
					break;
				case "beaninsert":
					result = "updated " + relationalBean.executeUpdate("INSERT INTO " + target + " VALUES(?, ?)", request.getParameter("id"), request.getParameter("item"));
					break;
				case "permission":
					// A missing or non-numeric user or dataspace makes Long.parseLong throw
					// NumberFormatException, which is not among the types caught below and so
					// leaves service.
					UserPermission permission = new UserPermission(Long.parseLong(request.getParameter("user")), Long.parseLong(request.getParameter("dataspace")), target);
					permission.updateCredentials();
					// The access control list may be null, so its principals are read only when it
					// is present.
					result = "principals " + permission.getPrincipals() + " acl " + (permission.getAccessControlList() == null ? null : permission.getAccessControlList().getAllowedPrincipals());
					break;
				case "zfs":
					// Two separate DirectFileAPI instances over the same store folder: the first
					// adds the entry, the second reads it back as the answer.
					new DirectFileAPI(store).addDFile(target, "zfs");
					result = new DirectFileAPI(store).getDFile(target);
					break;
				case "zfsdelete":
					result = "deleted " + new FileAPI(store).deleteFile(target);
					break;
				case "dfs":
					// As with zfs: one DFSClient writes under target and a second one over the
					// same folder reads it back.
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
					result = openURL(request, target);
					break;
				case "httpclient":
					result = executeHttpClient(request, target);
					break;
				case "mail":
					result = sendMail(target);
					break;
				default:
					result = "unknown action";
			}
		}
		catch(SQLException | ReflectiveOperationException | DataAccessException e)
		{
			result = "failed: " + e.getMessage();
		}
		catch(RASPException e)
		{
			response.sendError(HttpServletResponse.SC_FORBIDDEN, e.getErrorCode().toString());
			return;
		}
		// Looked up as a request attribute keyed by the wrapper's class name; when none is stored
		// there, both lines below print null.
		SecurityRequestWrapper wrapper = (SecurityRequestWrapper) request.getAttribute(SecurityRequestWrapper.class.getName());
		response.setContentType("text/plain");
		response.getWriter().println(result);
		response.getWriter().println("rule=" + (wrapper == null ? null : wrapper.getURLActionRule()));
		response.getWriter().println("trace=" + (wrapper == null ? null : wrapper.requestTrace.traceList));
	}

	public String readFile(String path) throws IOException
	{
		// Reads the whole file into memory and decodes it as UTF-8. An IOException, such as
		// FileNotFoundException, is not caught in service and propagates out of it.
		try(InputStream in = new FileInputStream(path))
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public String writeFile(String path, String text) throws IOException
	{
		try(OutputStream out = new FileOutputStream(path))
		{
			// A missing text parameter writes the four characters null, and FileOutputStream
			// truncates an existing file before writing.
			out.write(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
		}
		return "written";
	}

	private static RASPConfiguration rasp(HttpServletRequest request)
	{
		// Looked up afresh on each call. It needs a SecurityFilterProperties registered in
		// FILTER_INSTANCES for the request's context.
		return SecurityFilterProperties.getInstance(request).getRASPConfiguration();
	}

	/**
	 * Runs a query (counting its rows) or an update, after the SQL injection check.
	 */
	public Object runSQL(HttpServletRequest request, String sql, Object[] values) throws SQLException, ReflectiveOperationException, RASPException
	{
		// A fresh validator per statement, given the context's SQL injection policies and the full
		// statement text.
		SQLInjectionPolicyValidator validator = new SQLInjectionPolicyValidator(new WAFContext(), rasp(request).getSqlInjectionPolicies(), sql, rasp(request));
		// Runs before the database sees the SQL; a refusal throws RASPException and nothing is
		// executed.
		validator.validateBeforeExecution();
		try
		{
			// Case-sensitive prefix test: text starting with SELECT goes to executeQuery with
			// CountHandler, and any other text, lower-case select included, goes to executeUpdate.
			return sql.startsWith("SELECT") ? dataSource.executeQuery(CountHandler.class, sql, values) : dataSource.executeUpdate(sql, values);
		}
		catch(SQLException e)
		{
			// The validator sees the database error first; the original SQLException is rethrown
			// unless validateOnError throws its own exception.
			validator.validateOnError(e);
			throw e;
		}
	}

	private static SSRFPolicyValidator ssrfValidator(HttpServletRequest request, HttpRequestDefinition outbound)
	{
		// Validator for one outbound request, built from the context's SSRF policies.
		return new SSRFPolicyValidator(new WAFContext(), rasp(request).getSsrfPolicies(), outbound, rasp(request));
	}

	public String openURL(HttpServletRequest request, String target) throws IOException, RASPException
	{
		URL url = new URL(new URL(request.getRequestURL().toString()), target);
		// The check sees the resolved absolute URL, not the raw target parameter.
		SSRFPolicyValidator validator = ssrfValidator(request, new HttpRequestDefinition(url.toString(), null));
		validator.validateBeforeExecution();
		try(InputStream in = url.openStream())
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		catch(IOException e)
		{
			// Any IOException from opening or reading the stream reaches the validator before it
			// is rethrown.
			validator.validateOnError(e);
			throw e;
		}
	}

	public String executeHttpClient(HttpServletRequest request, String target) throws IOException, RASPException
	{
		// Same resolution against the request URL as openURL; the definition is kept so its
		// response can be filled in below.
		HttpRequestDefinition outbound = new HttpRequestDefinition(new URL(new URL(request.getRequestURL().toString()), target).toString(), null);
		SSRFPolicyValidator validator = ssrfValidator(request, outbound);
		validator.validateBeforeExecution();
		GetMethod method = new GetMethod(outbound.getURL());
		// Redirects are not followed, so a redirect's Location header is handed to the validator
		// instead of being fetched.
		method.setFollowRedirects(false);
		try
		{
			int status = new HttpClient().executeMethod(method);
			// A missing Location header gives a null location and so a null header map in the
			// response definition.
			String location = method.getResponseHeader("Location") == null ? null : method.getResponseHeader("Location").getValue();
			outbound.setResponse(new HttpResponseDefinition(status, location == null ? null : Collections.singletonMap("Location", location)));
			// Runs once the status and Location are known; a refusal here throws RASPException
			// after the request has already been sent.
			validator.validateAfterExecution();
			return "status " + status;
		}
		catch(IOException e)
		{
			validator.validateOnError(e);
			throw e;
		}
		finally
		{
			// Runs on success and on failure, returning the connection whichever way the call
			// ends.
			method.releaseConnection();
		}
	}

	/**
	 * target is host:port of the SMTP server.
	 */
	public String sendMail(String target)
	{
		Properties properties = new Properties();
		// target must hold a colon: localhost:25 gives host localhost and port 25, while text
		// without one leaves split with a single element and the port lookup throws
		// ArrayIndexOutOfBoundsException.
		properties.put("mail.smtp.host", target.split(":")[0]);
		properties.put("mail.smtp.port", target.split(":")[1]);
		// 2000 ms connect timeout, so an unreachable server fails the action quickly.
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
			// Mail failures are reported in the answer text instead of being thrown.
			return "mail not sent: " + e.getMessage();
		}
	}
}
