/*
 * Two tests of the data-store layer. The first reads users from a JSON file, sets an access list
 * for resource doc and a permission callback, then asks the example server for the principals of
 * each request's user; outside a request the principal is the system user. The second runs against
 * MariaDB through MySQL Connector/J and first checks the firewall's table rules on bean calls. It
 * then builds a RelationalAPI bean over the chain DBInterceptor, RecordingInterceptor and
 * LastPersistenceInterceptor. It checks which persistence request each statement becomes, that a
 * refusal in the chain reaches the caller, and that the metadata calls give back their connection.
 */
package com.zoho.security.ds;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Query;
import com.adventnet.iam.security.ExampleServer;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.interceptor.LastPersistenceInterceptor;
import com.adventnet.persistence.interceptor.PersistenceInterceptor;
import com.adventnet.persistence.interceptor.PersistenceRequest;
import com.zoho.security.appfirewall.interceptor.DBInterceptor;
import com.zoho.security.ds.db.RelationalAPIBeanImpl;
import com.zoho.security.ds.rule.AccessControlList;
import com.zoho.security.ds.rule.DSAccessControlConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class UserPermissionTest
{
	@Test
	public void principalsOfTheRequestsUserForADataspaceResource(@TempDir Path dir) throws Exception
	{
		// User 1 has ticket t1, org 77 and group 5. User 2 has ticket t2 and zaid 900 and is a
		// client-portal user.
		System.setProperty("iam.users.file", Files.writeString(dir.resolve("users.json"), "[{\"zuid\":\"1\",\"email\":\"a@x\",\"ticket\":\"t1\",\"org\":\"77\",\"groups\":[\"5\"]},"
				+ "{\"zuid\":\"2\",\"email\":\"p@x\",\"ticket\":\"t2\",\"zaid\":\"900\",\"clientPortal\":true}]").toString());
		// The access list for doc holds the current user and the Admin role.
		DSAccessControlConfig.setAccessControl("doc", new AccessControlList(List.of("CURRENT_USER", "ROLE:Admin")));
		// Grants only when the resource is "shared"; calling equals on the literal also covers a
		// null resource.
		DSAccessControlConfig.setUserPermissionAPIImpl((request, user, dataspace, resource) -> "shared".equals(resource));
		String security = "<security><url path=\"/app\" roles=\"Admin,Support\"/></security>";
		try(ExampleServer app = new ExampleServer(dir, security, Map.of("service-name", "svc", "authentication-provider", "example.ExampleAuthenticationProvider")))
		{
			// With no ticket, the request's user is public, and only the first line of the
			// response is compared.
			assertEquals("200 principals [PUBLIC_USER] acl [CURRENT_USER, ROLE:Admin]", app.get("/app", "action=permission&user=1&dataspace=1&target=doc").split("\n")[0]);
			assertTrue(app.get("/app", "action=permission&user=2&dataspace=3&target=900&ticket=t2").contains("principals [CLIENT_PORTAL_USER]"));
			// This request also sends the header X-Test-Roles with Admin, and the principals then
			// include the role, the group as ZGID:5 and the org as ZOID:77.
			String own = ExampleServer.get(app.url("/app?action=permission&user=1&dataspace=1&target=doc&ticket=t1"), "X-Test-Roles", "Admin");
			assertTrue(own.contains("principals [CURRENT_USER, ROLE:Admin, AUTH_USER, ZGID:5, ZOID:77]"), own);
			assertTrue(app.get("/app", "action=permission&user=1&dataspace=9&target=77&ticket=t1").contains("principals [CURRENT_USER, AUTH_USER"));
			// Resource "shared" makes the callback return true, which gives SHARED_USER in place
			// of CURRENT_USER.
			assertTrue(app.get("/app", "action=permission&user=1&dataspace=9&target=shared&ticket=t1").contains("principals [SHARED_USER, AUTH_USER"));
		}
		// Built outside any request, so updatePrincipals yields only SYSTEM_USER.
		UserPermission background = new UserPermission(1, 1, "doc");
		background.updatePrincipals();
		assertEquals(List.of("SYSTEM_USER"), background.getPrincipals());
	}

	@Test
	public void beanCallsPassTheInterceptorChain(@TempDir Path dir) throws Exception
	{
		// the MariaDB that .ci/run starts, through MySQL Connector/J
		System.setProperty("relational.api.jdbc.url", System.getProperty("relational.api.jdbc.url", "jdbc:mysql://localhost:3306/zsec?user=zsec&password=zsec"));
		// Reads of Orders are allowed only when not through direct SQL, so the bean query passes
		// and the bean insert is refused.
		String rules = "<security><url path=\"/app\"><table name=\"Orders\" direct-sql=\"false\" read=\"true\"/></url></security>";
		try(ExampleServer app = new ExampleServer(dir, rules, Map.of("service-name", "svc", "appfirewall-mode", "controlling")))
		{
			assertTrue(app.get("/app", "action=beanquery&target=Orders").startsWith("200 queried Orders"));
			assertTrue(app.get("/app", "action=beaninsert&target=Orders&id=1&item=pen").contains("DB_ACCESS_NOT_ALLOWED"));
		}
		DataObject configuration = new DataObject();
		// One BeanInterceptor row per class, added in the order DBInterceptor,
		// RecordingInterceptor, LastPersistenceInterceptor.
		for(Class<?> interceptor : new Class<?>[]{DBInterceptor.class, RecordingInterceptor.class, LastPersistenceInterceptor.class})
		{
			Row row = new Row("BeanInterceptor");
			row.set("CLASSNAME", interceptor.getName());
			configuration.addRow(row);
		}
		RelationalAPIBeanImpl bean = new RelationalAPIBeanImpl();
		bean.initialize(configuration);
		bean.execute("DROP TABLE IF EXISTS Items");
		bean.execute("CREATE TABLE Items(id INT)");
		assertEquals(1, bean.executeUpdate("INSERT INTO Items VALUES(?)", 7));
		assertTrue(bean.getTables(null).contains("Items"));
		// A MERGE statement is not classified as any known operation and fails with
		// UNKNOWN_OPERATION.
		RuntimeException unknown = assertThrows(RuntimeException.class, () -> bean.executeUpdate("MERGE INTO Items KEY(id) VALUES(8)"));
		assertEquals("UNKNOWN_OPERATION", unknown.getMessage());

		// The setup statements above also passed the chain, so SEEN is cleared to record only what
		// follows.
		RecordingInterceptor.SEEN.clear();
		try(Connection connection = RelationalAPI.getInstance().getConnection())
		{
			PreparedStatement select = connection.prepareStatement("SELECT id FROM Items WHERE id = ?");
			select.setInt(1, 7);
			// The casts pick between the two executeQuery overloads, which a bare null could not
			// do.
			assertEquals(List.of(Map.of("id", 7)), bean.executeQuery(select, (List) null).getRows());
			assertEquals(1, bean.executeQuery(select, (Query) null).getRows().size());
			PreparedStatement update = connection.prepareStatement("UPDATE Items SET id = 8 WHERE id = 7");
			assertEquals(1, bean.executeUpdate(update));
			assertArrayEquals(new int[]{1, 1}, bean.executeBatch(connection.prepareStatement("SELECT 1"), new String[]{"INSERT INTO Items VALUES(9)", "DELETE FROM Items WHERE id = 8"}));
			// The two selects become retrieve requests and the update a modify request. The
			// batch's insert and delete become create and delete requests, with nothing recorded
			// for its SELECT 1 statement.
			assertEquals(List.of("RetrievePersistenceRequest", "RetrievePersistenceRequest", "ModifyPersistenceRequest", "CreatePersistenceRequest", "DeletePersistenceRequest"), RecordingInterceptor.SEEN);

			// The refusal is a static flag and is turned back off right after, so the DELETE never
			// runs. Id 7 became 8, 9 was inserted and 8 deleted, so only 9 remains.
			RecordingInterceptor.refuse = true;
			assertThrows(DataAccessException.class, () -> bean.executeUpdate(connection.prepareStatement("DELETE FROM Items")));
			RecordingInterceptor.refuse = false;
			assertEquals(List.of(Map.of("id", 9)), bean.executeQuery(connection.prepareStatement("SELECT id FROM Items"), (List) null).getRows());

			// the product name and version calls close the connection they open
			int connected = connected(connection);
			assertTrue(bean.getDatabaseProductName().length() > 0 && bean.getDatabaseProductVersion().length() > 0);
			// Polls for up to 20 × 50 ms, one second, until the server's connection count drops
			// back.
			for(int i = 0; i < 20 && connected(connection) > connected; i++)
			{
				Thread.sleep(50);
			}
			assertTrue(connected(connection) <= connected);
		}
	}

	static int connected(Connection connection) throws Exception
	{
		// SHOW STATUS returns a name column and a value column, so the count is read from column
		// 2.
		ResultSet status = connection.createStatement().executeQuery("SHOW STATUS LIKE 'Threads_connected'");
		status.next();
		return status.getInt(2);
	}

	/**
	 * An interceptor of the chain that records each request, or refuses it.
	 */
	public static class RecordingInterceptor implements PersistenceInterceptor
	{
		/**
		 * Holds the simple class name of each request, in order; it is static, so every chain
		 * built in this JVM adds to it.
		 */
		static final List<String> SEEN = new ArrayList<>();
		static boolean refuse;
		/**
		 * Set by the chain through setNextInterceptor, and must be set before process is called.
		 */
		private PersistenceInterceptor next;

		public void setBeanConfiguration(DataObject beanConfiguration) {}
		public void setNextInterceptor(PersistenceInterceptor nextInterceptor) { next = nextInterceptor; }

		/**
		 * Records the request first, so a refused request is still listed, then throws or passes
		 * it on to the next interceptor.
		 */
		public Object process(PersistenceRequest request) throws DataAccessException
		{
			SEEN.add(request.getClass().getSimpleName());
			if(refuse)
			{
				throw new DataAccessException("refused");
			}
			return next.process(request);
		}
	}
}
