/*
 * Checks that database and file-store access go through the application firewall. In learning
 * mode, a direct SQL insert and query and writes to two store kinds end up in security.xml.orig. A
 * second server in controlling mode, with a hand-written rule that allows only reads of Orders,
 * then refuses the insert and every store access.
 */
package com.zoho.security.appfirewall.aj;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.iam.security.ExampleServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class DataStoreAspectsTest
{
	@Test
	public void databaseAndFileStoreAccessIsLearnedThenControlled(@TempDir Path dir) throws Exception
	{
		// DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive after its connections close, so
		// the Orders row inserted while learning is still there for the query in controlling mode,
		// which expects one row.
		System.setProperty("example.jdbc.url", "jdbc:h2:mem:aspects;DB_CLOSE_DELAY=-1");
		// The store directory is shared by both servers, so a.txt written while learning still
		// exists when its delete is refused.
		System.setProperty("example.store.dir", dir.resolve("store").toString());
		try(ExampleServer app = new ExampleServer(dir.resolve("learn"), "<security><url path=\"/app\"/></security>", Map.of("service-name", "svc", "appfirewall-mode", "learning")))
		{
			assertTrue(app.get("/app", "action=insert&target=Orders&id=1&item=pen").startsWith("200 updated 1"));
			// The query on AppFirewallRule runs, yet that table does not appear among the learned
			// rules.
			assertTrue(app.get("/app", "action=query&target=AppFirewallRule").startsWith("200 rows 0"));
			assertTrue(app.get("/app", "action=zfs&target=a.txt").startsWith("200 zfs"));
			assertTrue(app.get("/app", "action=dfs&target=b.txt").startsWith("200 dfs"));
			app.get("/zsec/appfirewall/populatelearneddata", "");
			String learned = Files.readString(app.webInf.resolve("security.xml.orig"));
			assertTrue(learned.contains("<db-access direct-sql=\"true\"><table create=\"true\""), learned);
			assertTrue(learned.contains("name=\"Orders\""), learned);
			assertFalse(learned.contains("AppFirewallRule"), learned);
			assertTrue(learned.contains("space=\"user\""), learned);
			assertTrue(learned.contains("space=\"dfs_user\""), learned);
		}
		// Grants only a direct SQL read of Orders and no store rule, so the insert, the zfs and
		// dfs writes and the delete are all refused.
		String rules = "<security><url path=\"/app\"><table name=\"Orders\" direct-sql=\"true\" read=\"true\"/></url></security>";
		try(ExampleServer app = new ExampleServer(dir.resolve("control"), rules, Map.of("service-name", "svc", "appfirewall-mode", "controlling")))
		{
			assertTrue(app.get("/app", "action=query&target=Orders").startsWith("200 rows 1"));
			assertTrue(app.get("/app", "action=insert&target=Orders&id=2&item=ink").contains("DB_ACCESS_NOT_ALLOWED"));
			assertTrue(app.get("/app", "action=zfs&target=c.txt").contains("ZFS_ACCESS_NOT_ALLOWED"));
			assertTrue(app.get("/app", "action=zfsdelete&target=a.txt").contains("ZFS_ACCESS_NOT_ALLOWED"));
			// The refused delete left the file in place.
			assertTrue(Files.exists(dir.resolve("store/a.txt")));
			assertTrue(app.get("/app", "action=dfs&target=d.txt").contains("DFS_ACCESS_NOT_ALLOWED"));
		}
	}
}
