/*
 * Stand-in for the app's servers (m.5sing.com, m.updates.example, m.ringtone.example, which
 * stubs/hosts points at this machine): listens on 127.0.0.1:80 and serves a data folder.
 *   GET /interface/ringtone/getlist.ashx?id=C&pagesize=N&pageindex=P  page P of the files in list/C
 *   GET /radio.ashx?act=log&...  appends the fields as one line to log.txt and answers "ok"
 *   GET /any/path  the file data/any/path
 * Run alone: java com.dalvotix.host.Server <data folder>
 */
package com.dalvotix.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class Server {
	private static final String[] LOG_FIELDS = { "st", "userName", "et", "d", "from", "os", "p" };

	public static void main(String[] args) throws IOException {
		start(new File(args[0]));
		System.out.println("serving " + new File(args[0]).getAbsolutePath() + " on 127.0.0.1:80");
	}

	public static HttpServer start(final File data) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "server");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", exchange -> {
			try {
				serve(data, exchange);
			} catch (RuntimeException e) {
				answer(exchange, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private static void serve(File data, HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		if (path.equals("/interface/ringtone/getlist.ashx")) {
			answer(exchange, 200, "text/xml; charset=UTF-8", list(data, query,
					exchange.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/radio.ashx") && "log".equals(query.get("act"))) {
			StringBuilder line = new StringBuilder();
			for (String field : LOG_FIELDS) {
				line.append(line.length() > 0 ? "\t" : "").append(field).append('=').append(query.getOrDefault(field, ""));
			}
			synchronized (Server.class) {
				try (PrintWriter log = new PrintWriter(new FileWriter(new File(data, "log.txt"), StandardCharsets.UTF_8, true))) {
					log.println(line);
				}
			}
			answer(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
		} else {
			File file = new File(data, path);
			if (path.contains("..") || !file.isFile()) {
				answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				answer(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
			}
		}
	}

	/** Page pageindex (from 1) of pagesize entries of list/id, sorted by file name. */
	private static String list(File data, Map<String, String> query, String host) throws UnsupportedEncodingException {
		String id = query.get("id");
		int size = Integer.parseInt(query.get("pagesize"));
		int index = Integer.parseInt(query.get("pageindex"));
		if (id == null || id.contains("/") || id.contains("..") || size < 1 || index < 1) {
			throw new IllegalArgumentException("bad list request");
		}
		String[] names = new File(data, "list/" + id).list((dir, name) -> name.endsWith(".mp3"));
		names = names == null ? new String[0] : names;
		Arrays.sort(names);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ringtones>");
		for (int i = (index - 1) * size; i < Math.min(names.length, index * size); i++) {
			String url = "http://" + host + "/list/" + id + "/" + URLEncoder.encode(names[i], "UTF-8").replace("+", "%20");
			xml.append("<ringtone><id>").append(i + 1).append("</id><name>")
					.append(names[i].substring(0, names[i].length() - 4).replace("<", "&lt;").replace(">", "&gt;"))
					.append("</name><url>").append(url).append("</url></ringtone>");
		}
		return xml.append("</ringtones>").toString();
	}

	private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
		Map<String, String> query = new LinkedHashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return query;
	}

	private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
