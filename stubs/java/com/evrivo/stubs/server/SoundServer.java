/*
 * Stand-in for the online sound server that core.Launcher.playSound asks through
 * sound.slovosound.SlovoSound (http://audio.example/sound, protocol 1): a loopback HTTP server that
 * answers the WAV sound of the asked text from the sound bases (<base_id>.sdc, e.g. OAUK.sdc) of a
 * folder (stubs/data, format in its README.md), or an <error> text when it has none.
 */
package com.evrivo.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;

public final class SoundServer {
	private final HttpServer server;
	private final File dir;

	private SoundServer(HttpServer server, File dir) {
		this.server = server;
		this.dir = dir;
	}

	/** Starts on 127.0.0.1 at the port (0 = any free port), answering from the sound bases in dir. */
	public static SoundServer start(int port, File dir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		SoundServer sound = new SoundServer(server, dir);
		server.createContext("/sound", sound::handle);
		server.start();
		return sound;
	}

	/** The address for the evrivo.sound.url property. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/sound";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> p = ActivationServer.parseQuery(exchange.getRequestURI().getRawQuery());
		String baseId = p.get("base_id");
		String text = p.get("sound_text");
		byte[] sound = null;
		String error;
		int code = 400;
		if (!"1".equals(p.get("protocol")) || baseId == null || !baseId.matches("\\w+") || text == null) {
			error = "Bad request";
		} else if (!md5Hex("1::" + baseId + "::" + p.get("base_version") + "::" + text + "::" + p.get("imei"))
				.equals(p.get("checksum"))) {
			error = "Bad checksum";
		} else {
			sound = findSound(new File(dir, baseId + ".sdc"), text);
			error = "No sound for \"" + text + "\"";
			code = 404;
		}
		byte[] body = sound;
		if (sound != null) {
			code = 200;
			exchange.getResponseHeaders().set("Content-Type", "audio/wav");
		} else {
			body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><response><error>"
					+ error.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
					+ "</error></response>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		}
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}

	/** As sound.slovosound.Request.md5Hex: upper-case hex MD5 of the text in the default charset. */
	private static String md5Hex(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
			return String.format("%032X", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The SND data of the W line whose headword is the text (flag S<n>), or null. */
	private static byte[] findSound(File file, String text) throws IOException {
		if (!file.isFile()) {
			return null;
		}
		byte[] bytes = Files.readAllBytes(file.toPath());
		if (bytes.length < 128 || !new String(bytes, 0, 4, StandardCharsets.US_ASCII).equals("SDCT")) {
			return null;
		}
		int length = Math.min(ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt(24), bytes.length - 128);
		String[] lines = new String(bytes, 128, length, StandardCharsets.UTF_8).split("\r?\n");
		String index = null;
		for (String line : lines) {
			String[] f = line.split("\t");
			if (index == null && f[0].equals("W") && f.length >= 3 && f[2].equalsIgnoreCase(text) && f[1].contains("S")) {
				index = f[1].substring(f[1].indexOf('S') + 1).replaceAll("\\D.*", "");
			}
		}
		for (String line : lines) {
			String[] f = line.split("\t");
			if (index != null && f[0].equals("SND") && f.length >= 4 && f[1].equals(index)) {
				return f[2].equals("b64") ? Base64.getMimeDecoder().decode(f[3]) : f[3].getBytes(StandardCharsets.UTF_8);
			}
		}
		return null;
	}
}
