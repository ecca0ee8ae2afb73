/*
 * Stand-in for the app's backend server (HttpUtil.SERVER_ADDRESS, ".../zbaj/"), which can't be had here.
 * A small HTTP server on localhost over an in-memory Store seeded from stubs/server/seed/*.json.
 * Each *Api class registers the paths of one part of the app; every answer is computed from the
 * store and the request. Start: mvn -q test-compile exec:java (see README), or start(0) from a test.
 */
package backend;

import com.evberia.utils.des.DESUtils;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class BackendServer {

	/** One path's work: returns a String (sent as UTF-8 text) or a byte[]. */
	public interface Route {
		Object handle(Req req) throws Exception;
	}

	/** An uploaded file of a multipart request. */
	public static class Upload {
		public final String fileName;
		public final byte[] bytes;

		Upload(String fileName, byte[] bytes) {
			this.fileName = fileName;
			this.bytes = bytes;
		}
	}

	/** A request: query and body parameters together, and the uploaded files. */
	public static class Req {
		public final String path;
		public final Map<String, String> params = new HashMap<String, String>();
		public final List<Upload> files = new ArrayList<Upload>();

		Req(String path) {
			this.path = path;
		}

		public String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		/** a parameter that the app sends DES-encrypted */
		public String dp(String name) {
			return DESUtils.decryptDES(p(name));
		}

		public int num(String name, int def) {
			try {
				return Integer.parseInt(p(name).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	private static final Gson GSON = new Gson();
	private static final String[] APIS = { "LoginApi", "OrgApi", "MainApi", "SettingsApi", "ReportApi", "DeptApi",
			"ReportedApi", "ArchiveApi", "AddressApi", "StatsApi", "NoticeApi", "OnlineApi" };

	public final Store store;
	private final Map<String, Route> routes = new HashMap<String, Route>();

	public BackendServer(Store store) {
		this.store = store;
		for (String api : APIS) {
			try {
				Class.forName("backend." + api).getMethod("register", BackendServer.class).invoke(null, this);
			} catch (ClassNotFoundException e) {
				// that part of the app has no paths yet
			} catch (Exception e) {
				throw new IllegalStateException(api, e);
			}
		}
	}

	public void route(String path, Route route) {
		routes.put(path, route);
	}

	/** the route registered for the path, or null */
	public Route route(String path) {
		return routes.get(path);
	}

	/** Starts on 127.0.0.1:port (0: a free port) and returns the address the app is to use. */
	public String start(int port) throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/zbaj/", this::serve);
		http.setExecutor(Executors.newFixedThreadPool(4));
		http.start();
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/zbaj/";
	}

	private void serve(HttpExchange ex) {
		int status = 200;
		byte[] out;
		try {
			Req req = read(ex);
			Route route = routes.get(req.path);
			Object answer = null;
			if (route != null) {
				answer = route.handle(req);
			} else {
				answer = store.file(req.path);
			}
			if (answer == null) {
				status = 404;
				answer = "not found: " + req.path;
			}
			out = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		try {
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			ex.sendResponseHeaders(status, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static Req read(HttpExchange ex) throws Exception {
		String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8").substring("/zbaj/".length());
		Req req = new Req(path);
		form(ex.getRequestURI().getRawQuery(), req.params);
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			multipart(buf.toByteArray(), type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), req);
		} else {
			form(buf.toString("UTF-8"), req.params);
		}
		return req;
	}

	private static void form(String text, Map<String, String> into) throws Exception {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static void multipart(byte[] body, String boundary, Req req) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = new String(part.substring(0, head).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			String name = attribute(headers, "name");
			String fileName = attribute(headers, "filename");
			if (fileName != null) {
				req.files.add(new Upload(fileName, value.getBytes(StandardCharsets.ISO_8859_1)));
			} else if (name != null) {
				req.params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	private static String attribute(String headers, String name) {
		int i = headers.indexOf(" " + name + "=\"");
		if (i < 0) {
			i = headers.indexOf(";" + name + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int start = i + name.length() + 3;
		return headers.substring(start, headers.indexOf('"', start));
	}

	// ---- replies in the form JsonParserUtil reads ----

	public static Map<String, Object> reply(boolean result, String msg) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("result", result);
		m.put("msg", msg);
		return m;
	}

	/** {"result":true,"msg":"","data":rows} */
	public static Map<String, Object> data(List<Map<String, String>> rows) {
		Map<String, Object> m = reply(true, "");
		m.put("data", rows);
		return m;
	}

	/** every row on one page for a caller that sends no pageNo (it pages nothing), else page() */
	public static Map<String, Object> pageOrAll(List<Map<String, String>> rows, Req req) {
		if (req.p("pageNo").isEmpty()) {
			req.params.put("pageSize", String.valueOf(rows.size()));
		}
		return page(rows, req);
	}

	/** the page that pageNo (kept within 1..last) / pageSize (default 10) ask for, with "page" telling pageNo, pageSize, count, last */
	public static Map<String, Object> page(List<Map<String, String>> rows, Req req) {
		int size = Math.max(1, req.num("pageSize", 10));
		int count = rows.size();
		int last = Math.max(1, (count + size - 1) / size);
		int no = Math.min(last, Math.max(1, req.num("pageNo", 1)));
		Map<String, Object> m = data(new ArrayList<Map<String, String>>(
				rows.subList(Math.min(count, (no - 1) * size), Math.min(count, no * size))));
		Map<String, Object> page = new LinkedHashMap<String, Object>();
		page.put("pageNo", String.valueOf(no));
		page.put("pageSize", String.valueOf(size));
		page.put("count", String.valueOf(count));
		page.put("last", String.valueOf(last));
		m.put("page", page);
		return m;
	}

	public static String json(Object o) {
		return GSON.toJson(o);
	}

	/** JSON encrypted with DESUtils, for callers that pass the body through decryptDES */
	public static String des(Object o) {
		return DESUtils.encryptDES(o instanceof String ? (String) o : json(o));
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.getInteger("zbaj.port", 8090);
		BackendServer server = new BackendServer(Store.seeded());
		System.out.println("backend stand-in at " + server.start(port));
	}
}
