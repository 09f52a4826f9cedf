/*
 * Stand-in for the server the app downloads its bases from (the oald_*BasePath addresses,
 * http://127.0.0.1:18731/bases/<file name>): a loopback HTTP server that sends the files of a
 * folder (stubs/data), whole or by a Range of bytes.
 */
package com.evrivo.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BaseServer {
	public static final int PORT = 18731;
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

	private final HttpServer server;
	private final File dir;

	private BaseServer(HttpServer server, File dir) {
		this.server = server;
		this.dir = dir;
	}

	/** Starts on 127.0.0.1:18731, serving the files of dir under /bases/. */
	public static BaseServer start(File dir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		BaseServer base = new BaseServer(server, dir);
		server.createContext("/bases/", base::handle);
		server.start();
		return base;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/bases/".length());
		File file = new File(dir, name);
		if (name.isEmpty() || name.contains("/") || name.startsWith(".") || !file.isFile()) {
			send(exchange, 404, null, 0, 0);
			return;
		}
		long length = file.length();
		String range = exchange.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range.trim());
		if (m == null || !m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
			send(exchange, 200, file, 0, length);
			return;
		}
		long first;
		long last;
		if (m.group(1).isEmpty()) {
			first = Math.max(0, length - Long.parseLong(m.group(2)));
			last = length - 1;
		} else {
			first = Long.parseLong(m.group(1));
			last = m.group(2).isEmpty() ? length - 1 : Math.min(Long.parseLong(m.group(2)), length - 1);
		}
		if (first >= length || first > last) {
			exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
			send(exchange, 416, null, 0, 0);
			return;
		}
		exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + length);
		send(exchange, 206, file, first, last - first + 1);
	}

	private static void send(HttpExchange exchange, int code, File file, long offset, long count) throws IOException {
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (file != null) {
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		}
		// 0 would mean chunked to HttpServer; -1 sends Content-Length: 0
		exchange.sendResponseHeaders(code, count == 0 ? -1 : count);
		try (OutputStream os = exchange.getResponseBody()) {
			if (file == null) {
				return;
			}
			try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
				in.seek(offset);
				byte[] buffer = new byte[8192];
				while (count > 0) {
					int n = in.read(buffer, 0, (int) Math.min(buffer.length, count));
					if (n < 0) {
						break;
					}
					os.write(buffer, 0, n);
					count -= n;
				}
			}
		}
	}
}
