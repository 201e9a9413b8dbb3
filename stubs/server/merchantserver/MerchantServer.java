/*
 * Stand-in for the merchants' web server, which is not part of this project. For each merchant
 * folder in the data directory it serves
 *   /merchants/<id>/articles.csv  the merchant's article list (UTF-8; "{base}" in it becomes this
 *                                 server's own address, so the image addresses point back here)
 *   /merchants/<id>/password      the MD5 hex of the merchant's password (password.txt)
 *   /images/<file>                the article images that the lists name
 * Start: java stubs/server/merchantserver/MerchantServer.java [port] [data directory]
 * (defaults 8765 and stubs/server/data, on 127.0.0.1).
 */
package merchantserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MerchantServer {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
		start(port, data);
		System.out.println("Merchant server on http://127.0.0.1:" + port + "/ serving " + data.getAbsolutePath());
	}

	public static HttpServer start(int port, final File data) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				answer(exchange, data);
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, File data) throws IOException {
		String[] path = exchange.getRequestURI().getPath().split("/");
		File file;
		byte[] body;
		String type;
		if (path.length == 4 && path[1].equals("merchants") && path[3].equals("articles.csv")) {
			file = new File(data, path[2] + "/articles.csv");
			if (!file.isFile()) {
				send(exchange, 404, "text/plain", new byte[0]);
				return;
			}
			String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
			body = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("{base}", base)
					.getBytes(StandardCharsets.UTF_8);
			type = "text/csv";
		} else if (path.length == 4 && path[1].equals("merchants") && path[3].equals("password")) {
			file = new File(data, path[2] + "/password.txt");
			if (!file.isFile()) {
				send(exchange, 404, "text/plain", new byte[0]);
				return;
			}
			body = md5Hex(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim())
					.getBytes(StandardCharsets.US_ASCII);
			type = "text/plain";
		} else if (path.length == 3 && path[1].equals("images") && new File(data, "images/" + path[2]).isFile()) {
			body = Files.readAllBytes(new File(data, "images/" + path[2]).toPath());
			type = "image/png";
		} else {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		send(exchange, 200, type, body);
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String md5Hex(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
