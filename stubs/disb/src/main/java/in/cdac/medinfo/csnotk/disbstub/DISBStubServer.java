// Stand-in for the outside DISB drug server, which can't be had here. It answers
// GET /{context}/{substance|generic|medicine}/{id} as DISBAgent and HttpConnection ask, from a data
// file, and 404 for an id the file doesn't hold.
package in.cdac.medinfo.csnotk.disbstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Data file: one record a line, "kind TAB id TAB one-line JSON array"; lines starting with # and
 * blank lines are skipped. Listens on the loopback address; port 0 takes a free port.
 */
public class DISBStubServer {

	private final Map<String, String> records = new HashMap<String, String>();
	private final HttpServer server;

	public DISBStubServer(int port, Path dataFile) throws IOException {
		for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] fields = line.split("\t", 3);
			records.put(fields[0] + "/" + fields[1], fields[2]);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::answer);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** the last two path segments are kind and id; whatever stands before them is the context */
	private void answer(HttpExchange exchange) throws IOException {
		String[] segments = exchange.getRequestURI().getPath().split("/");
		String json = null;
		int status = 404;
		if (!"GET".equals(exchange.getRequestMethod())) {
			status = 405;
		} else if (segments.length >= 4) {
			json = records.get(segments[segments.length - 2] + "/" + segments[segments.length - 1]);
		}
		if (json == null) {
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
			return;
		}
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** args: port, data file */
	public static void main(String[] args) throws IOException {
		DISBStubServer stub = new DISBStubServer(Integer.parseInt(args[0]), Paths.get(args[1]));
		stub.start();
		System.out.println("DISB stand-in on http://localhost:" + stub.getPort() + "/{context}/{substance|generic|medicine}/{id}");
	}
}
