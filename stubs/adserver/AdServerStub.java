/*
 * Ad server stand-in: a plain replacement for the ad server, which can't be had here. It is not
 * the real server; it lets runs and tests of the SDK talk to one on this machine.
 *
 * On the JDK's HTTP server it serves, from the data folder (stubs/data):
 *   /ads/<slot>         a slot's ads (preroll, display, pauseroll) from <slot>.json, in the form
 *                       the SDK reads, with {BASE} replaced by this server's own address
 *   /creative/<file>    creative files from creatives/, with their length and byte ranges
 *   /track/...          tracking requests, answered and recorded; /tracked lists them, one a line
 *   /page.html          an HTML5 ad page
 *
 * Run: java stubs/adserver/AdServerStub.java <port>     (from the project's root)
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdServerStub {

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	private final HttpServer mServer;
	private final File mDataFolder;
	private final List<String> mTracked = new ArrayList<String>();

	public AdServerStub(int port, File dataFolder) throws IOException {
		mDataFolder = dataFolder;
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.setExecutor(Executors.newCachedThreadPool());
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public String base() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	/**
	 * The tracking requests that arrived, as path and query, in order.
	 */
	public synchronized List<String> tracked() {
		return new ArrayList<String>(mTracked);
	}

	public void stop() {
		mServer.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String query = exchange.getRequestURI().getRawQuery();
			if (path.startsWith("/ads/")) {
				File file = new File(mDataFolder, path.substring(5) + ".json");
				String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
				send(exchange, 200, "application/json", json.replace("{BASE}", base()).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/creative/")) {
				sendFile(exchange, new File(new File(mDataFolder, "creatives"), path.substring(10)));
			} else if (path.startsWith("/track/")) {
				synchronized (this) {
					mTracked.add(query == null ? path : path + "?" + query);
				}
				send(exchange, 200, "text/plain", new byte[0]);
			} else if (path.equals("/tracked")) {
				send(exchange, 200, "text/plain", String.join("\n", tracked()).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/page.html")) {
				send(exchange, 200, "text/html", Files.readAllBytes(new File(mDataFolder, "page.html").toPath()));
			} else {
				send(exchange, 404, "text/plain", new byte[0]);
			}
		} catch (java.nio.file.NoSuchFileException e) {
			send(exchange, 404, "text/plain", new byte[0]);
		} catch (IOException e) {
			// the client went away before the body was read, as a size check does
		} finally {
			exchange.close();
		}
	}

	private void sendFile(HttpExchange exchange, File file) throws IOException {
		byte[] bytes = Files.readAllBytes(file.toPath());
		String range = exchange.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range);
		if (m == null || !m.matches()) {
			send(exchange, 200, "application/octet-stream", bytes);
			return;
		}
		int from = Integer.parseInt(m.group(1));
		int to = m.group(2).isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(m.group(2)), bytes.length - 1);
		if (from > to) {
			exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
			send(exchange, 416, "text/plain", new byte[0]);
			return;
		}
		exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
		byte[] part = new byte[to - from + 1];
		System.arraycopy(bytes, from, part, 0, part.length);
		send(exchange, 206, "application/octet-stream", part);
	}

	private void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		AdServerStub stub = new AdServerStub(port, new File("stubs/data"));
		System.out.println("ad server stand-in at " + stub.base());
	}
}
