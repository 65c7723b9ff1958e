// Stand-in for the ticket server that the audit filter's DeskAPI calls: a small
// com.sun.net.httpserver server with tickets from a JSON file ({"<id>": {"status":..,
// "contact":{"email":..}}}). GET /api/v1/tickets/<id> answers the ticket (or an errorCode);
// POST /api/v1/tickets/<id>/comments stores the comment. Requests need the "ticket" parameter
// and the orgId header.
// Run: java stub.DeskServer <port> <tickets.json>
package stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class DeskServer extends StubServer
{
	/** Each stored comment as {"ticket","content",...}. */
	public final List<JSONObject> comments = new CopyOnWriteArrayList<>();
	private final Path ticketsFile;

	public DeskServer(int port, Path ticketsFile) throws IOException
	{
		super(port);
		this.ticketsFile = ticketsFile;
		serve("/api/v1/tickets/", this::handle);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		String[] path = exchange.getRequestURI().getPath().substring("/api/v1/tickets/".length()).split("/");
		String query = String.valueOf(exchange.getRequestURI().getQuery());
		JSONObject ticket = new JSONObject(Files.readString(ticketsFile)).optJSONObject(path[0]);
		if(!query.contains("ticket=") || exchange.getRequestHeaders().getFirst("orgId") == null)
		{
			answer(exchange, 401, "{\"errorCode\":\"UNAUTHORIZED\",\"message\":\"INVALID_DESK_TICKET\"}");
		}
		else if(ticket == null)
		{
			answer(exchange, 200, "{\"errorCode\":\"NOT_FOUND\",\"message\":\"INVALID_DESK_TICKET\"}");
		}
		else if(path.length == 2 && "comments".equals(path[1]) && "POST".equals(exchange.getRequestMethod()))
		{
			JSONObject comment = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			comments.add(comment.put("ticket", path[0]));
			answer(exchange, 200, new JSONObject().put("id", comments.size()).toString());
		}
		else
		{
			answer(exchange, 200, ticket.toString());
		}
	}

	public static void main(String[] args) throws IOException
	{
		DeskServer server = new DeskServer(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("Ticket server stand-in on port " + server.getPort());
	}
}
