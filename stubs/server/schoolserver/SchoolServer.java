/*
 * Stand-in for the school's HTTP server, which can't be had here. It answers each endpoint that
 * the app calls with the JSON that the app reads, computed from its state: seeded from
 * stubs/seed.json and kept in memory while it runs. Captchas, which the school would send by SMS,
 * are printed to this server's log. The app's hosts reach it through stubs/hosts.
 */
package schoolserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class SchoolServer {
	public static final int PORT = 80;
	private static SchoolServer running;

	interface Endpoint {
		Object answer(Map<String, String> p) throws Exception;
	}

	private final JSONObject seed;
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();

	/** Starts the server once per JVM; a second call, or a server already on the port, is kept. */
	public static synchronized void start() throws Exception {
		if (running != null) {
			return;
		}
		SchoolServer server = new SchoolServer(new File("stubs/seed.json"));
		HttpServer http;
		try {
			http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), PORT), 50);
		} catch (BindException e) {
			System.out.println("[school server] port " + PORT + " in use, keeping the running server");
			running = server;
			return;
		}
		http.createContext("/", server::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "school-server");
			t.setDaemon(true);
			return t;
		}));
		http.start();
		running = server;
		System.out.println("[school server] listening on port " + PORT);
	}

	SchoolServer(File seedFile) throws Exception {
		seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
		endpoints.put("/api/student_app/login", this::login);
		endpoints.put("/api/homework_app/getAreaIdAndPeriods", p -> ok(new JSONArray().put(
				new JSONObject().put("periods", seed.getJSONArray("periods")))));
		endpoints.put("/zywx_mini/front/appMan/checkUpdate", this::checkUpdate);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = new HashMap<String, String>();
		parseForm(ex.getRequestURI().getRawQuery(), p);
		parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
		System.out.println("[school server] " + ex.getRequestMethod() + " " + path + " " + p);
		byte[] body;
		String type = "application/json; charset=UTF-8";
		int status = 200;
		try {
			Object answer;
			if (path.startsWith("/zywx_mini/download/")) {
				answer = apk(path);
			} else {
				Endpoint e = endpoints.get(path);
				answer = e == null ? null : e.answer(p);
			}
			if (answer == null) {
				status = 404;
				body = "not found".getBytes(StandardCharsets.UTF_8);
			} else if (answer instanceof byte[]) {
				type = "application/octet-stream";
				body = (byte[]) answer;
			} else {
				body = answer.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	static JSONObject ok(Object data) throws Exception {
		return new JSONObject().put("success", true).put("msg", "操作成功").put("data", data);
	}

	static JSONObject fail(String msg) throws Exception {
		return new JSONObject().put("success", false).put("msg", msg).put("data", JSONObject.NULL);
	}

	JSONObject account(String username) throws Exception {
		JSONArray accounts = seed.getJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			if (accounts.getJSONObject(i).getString("username").equals(username)) {
				return accounts.getJSONObject(i);
			}
		}
		return null;
	}

	/** 108: the account's data, with its password, when username and password match. */
	private Object login(Map<String, String> p) throws Exception {
		JSONObject account = account(p.get("username"));
		if (account == null || !account.getString("password").equals(p.get("password"))) {
			return fail("账号或密码错误");
		}
		JSONObject data = new JSONObject(account.getJSONObject("data").toString());
		return ok(data.put("password", account.getString("password")));
	}

	/** Update check: the held version when it is newer than the client's. */
	private Object checkUpdate(Map<String, String> p) throws Exception {
		JSONObject v = seed.getJSONObject("version");
		if (compareVersions(v.getString("version"), p.getOrDefault("clientVersion", "")) <= 0) {
			return new JSONObject().put("success", false).put("message", "已是最新版本");
		}
		return new JSONObject().put("success", true).put("version", v.getString("version"))
				.put("updateContent", v.getString("updateContent"))
				.put("url", "http://app.update.example/zywx_mini/download/zystudent-" + v.getString("version") + ".apk");
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int num(String s) {
		return s.matches("\\d+") ? Integer.parseInt(s) : 0;
	}

	/** The package that the update check offers: the held version's bytes, of its size. */
	private Object apk(String path) throws Exception {
		JSONObject v = seed.getJSONObject("version");
		if (!path.equals("/zywx_mini/download/zystudent-" + v.getString("version") + ".apk")) {
			return null;
		}
		byte[] label = ("zystudent " + v.getString("version") + "\n").getBytes(StandardCharsets.UTF_8);
		byte[] file = new byte[v.getInt("size")];
		for (int i = 0; i < file.length; i++) {
			file[i] = label[i % label.length];
		}
		return file;
	}
}
