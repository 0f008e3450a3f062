// Stand-in for the app's member and interact server, which can't be had here. It serves the
// captcha, register and ambush calls of the app on this machine, keeps codes and members in memory,
// and prints each code it would send by SMS (it stands in for the SMS gateway too).
// Run from the project's root: java stubs/appserver/StandInServer.java [port [details file]]
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class StandInServer {
	static final Map<String, String> codes = new HashMap<>();
	static final Map<String, String> members = new HashMap<>();
	static final Properties details = new Properties();
	static final SecureRandom random = new SecureRandom();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		try (Reader in = Files.newBufferedReader(Paths.get(args.length > 1 ? args[1]
				: "stubs/ambush_details.properties"), StandardCharsets.UTF_8)) {
			details.load(in);
		}
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", StandInServer::handle);
		server.start();
		System.out.println("listening on port " + port);
	}

	static synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String field : new String(exchange.getRequestBody().readAllBytes(),
				StandardCharsets.UTF_8).split("&")) {
			String[] pair = field.split("=", 2);
			form.put(pair[0], pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
		}
		String answer;
		switch (exchange.getRequestURI().getPath()) {
		case "/captcha" -> answer = captcha(form);
		case "/register" -> answer = register(form);
		case "/ambush" -> answer = details.containsKey(form.get("id"))
				? ok(details.getProperty(form.get("id"))) : refuse("no ambush " + form.get("id"));
		default -> answer = refuse("unknown call " + exchange.getRequestURI().getPath());
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static String captcha(Map<String, String> form) {
		String mobile = form.getOrDefault("mobile", "");
		if (!mobile.matches("1[3-9]\\d{9}"))
			return refuse("not a mobile number: " + mobile);
		if ("1".equals(form.get("type")) && members.containsKey(mobile))
			return refuse(mobile + " is signed up already");
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(mobile, code);
		System.out.println("SMS to " + mobile + ": code " + code);
		return ok("{}");
	}

	static String register(Map<String, String> form) {
		String mobile = form.getOrDefault("mobile", "");
		if (!form.getOrDefault("captcha", "").equals(codes.get(mobile)))
			return refuse("wrong captcha for " + mobile);
		if (members.containsKey(mobile))
			return refuse(mobile + " is signed up already");
		codes.remove(mobile);
		String meta = "{\"id\":\"" + (members.size() + 1) + "\",\"mobile\":" + quote(mobile)
				+ ",\"nickname\":" + quote(form.getOrDefault("nickname", "")) + "}";
		members.put(mobile, meta);
		return ok("{\"meta\":" + meta + ",\"rong_cloud\":{\"token\":\"" + UUID.randomUUID() + "\"}}");
	}

	static String ok(String data) {
		return "{\"state\":true,\"message\":\"ok\",\"data\":" + data + "}";
	}

	static String refuse(String description) {
		return "{\"state\":false,\"message\":\"refused\",\"error\":{\"description\":" + quote(description) + "}}";
	}

	static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
