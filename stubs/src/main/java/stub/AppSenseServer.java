// Stand-in for the remote configuration server (AppSense) the agent talks to: a small
// com.sun.net.httpserver server answering from a JSON data file
// {"CSP":{"STATUS":..,"REPORT_URI":..},"RULES":[{"RULE_AUTO_ID":..,...}]} under /zsecagent:
// /register, /configuration?action=cspreportstatus, /rules[?ruleids=1,2] and the POST
// /securityxml upload. Requests without iscsignature are refused with 401.
// Run: java stub.AppSenseServer <port> <data.json>
package stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppSenseServer extends StubServer
{
	/** Each request as "METHOD path?query". */
	public final List<String> requests = new CopyOnWriteArrayList<>();
	/** The bodies of the security XML uploads. */
	public final List<String> uploads = new CopyOnWriteArrayList<>();
	private final Path dataFile;

	public AppSenseServer(int port, Path dataFile) throws IOException
	{
		super(port);
		this.dataFile = dataFile;
		serve("/zsecagent", this::handle);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String query = String.valueOf(exchange.getRequestURI().getQuery());
		requests.add(exchange.getRequestMethod() + " " + path + "?" + query);
		JSONObject data = new JSONObject(Files.readString(dataFile));
		if(!query.contains("iscsignature="))
		{
			answer(exchange, 401, "{}");
		}
		else if(path.endsWith("/register"))
		{
			answer(exchange, 200, "{\"STATUS\":\"registered\"}");
		}
		else if(path.endsWith("/configuration") && query.contains("action=cspreportstatus"))
		{
			answer(exchange, 200, data.getJSONObject("CSP").toString());
		}
		else if(path.endsWith("/rules"))
		{
			JSONArray rules = data.getJSONArray("RULES");
			String ids = parameter(query, "ruleids");
			JSONArray answer = new JSONArray();
			for(int i = 0; i < rules.length(); i++)
			{
				if(ids == null || Arrays.asList(ids.split(",")).contains(rules.getJSONObject(i).get("RULE_AUTO_ID").toString()))
				{
					answer.put(rules.getJSONObject(i));
				}
			}
			answer(exchange, 200, new JSONObject().put("RULES", answer).toString());
		}
		else if(path.endsWith("/securityxml") && "POST".equals(exchange.getRequestMethod()))
		{
			uploads.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			answer(exchange, 200, "{}");
		}
		else
		{
			answer(exchange, 404, "{}");
		}
	}

	private static String parameter(String query, String name)
	{
		for(String pair : query.split("&"))
		{
			if(pair.startsWith(name + "="))
			{
				return pair.substring(name.length() + 1);
			}
		}
		return null;
	}

	public static void main(String[] args) throws IOException
	{
		AppSenseServer server = new AppSenseServer(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("AppSense stand-in on port " + server.getPort());
	}
}
