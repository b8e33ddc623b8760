/*
 * Stand-in for the map download site: serves the map files of a folder over HTTP, at
 * GET /maps/<file>, for the client's map download (maps.url in config/connections.properties).
 *
 *   java stubs/MapSite.java [port] [dir]      (defaults 18080 and stubs/maps)
 */

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class MapSite
{
	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/maps").toAbsolutePath().normalize();
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/maps/", exchange -> serve(exchange, dir));
		server.start();
		System.out.println("MapSite: serving " + dir + " at http://localhost:" + port + "/maps/");
	}

	static void serve(HttpExchange exchange, Path dir) throws IOException
	{
		URI uri = exchange.getRequestURI();
		String name = uri.getPath().substring("/maps/".length());
		Path file = dir.resolve(name).normalize();
		int status;
		byte[] body;
		if (!exchange.getRequestMethod().equals("GET"))
		{
			status = 405;
			body = new byte[0];
		}
		// only plain files inside the folder: no "..", no sub-paths outside it
		else if (name.isEmpty() || !file.startsWith(dir) || !file.getParent().equals(dir) || !Files.isRegularFile(file))
		{
			status = 404;
			body = ("Not found: " + name + "\n").getBytes();
		}
		else
		{
			status = 200;
			body = Files.readAllBytes(file);
		}
		System.out.println(exchange.getRequestMethod() + " " + uri + " -> " + status + " (" + body.length + " bytes)");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}
}
