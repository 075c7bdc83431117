// Replacement for the Dibits REST server (stand-in): HTTP plumbing, routing, errors, paging, multipart and photos.
package com.velvaza.dibits2.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class DibitsServer {
	static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").disableHtmlEscaping().create();
	static final int QUERY = 40000, NULL_ENTITY = 40001, AUTH = 40100, NOT_EXIST = 40400, METHOD = 40500, EVENT_CONFLICT = 40900,
			UNPROCESSABLE = 42200;
	static final ThreadLocal<String> BASE = new ThreadLocal<>();

	final HttpServer http;
	final ExecutorService pool = Executors.newCachedThreadPool();
	final Store store;
	final List<Route> routes = new ArrayList<>();

	interface Handler {
		Object handle(Req r) throws Exception;
	}

	static class Route {
		final String method;
		final Pattern pattern;
		final Handler handler;

		Route(String method, Pattern pattern, Handler handler) {
			this.method = method;
			this.pattern = pattern;
			this.handler = handler;
		}
	}

	/** An API error: HTTP status code/100, body {"code","message"}. */
	static class ApiError extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		ApiError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** A response that is not JSON (raw text or bytes). */
	static class Raw {
		final byte[] data;
		final String type;

		Raw(byte[] data, String type) {
			this.data = data;
			this.type = type;
		}

		Raw(String text) {
			this(text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
		}
	}

	static class Part {
		String name, fileName;
		byte[] data;
	}

	DibitsServer(int port) throws Exception {
		store = new Store(new File(System.getProperty("dibits.server.data", "stubs/server/data.json")));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/dibits", this::serve);
		http.setExecutor(pool);
		get("/photos/([^/]+)\\.(jpg|png)", this::photo);
		new UserRoutes(this, store).register();
		new PostRoutes(this, store).register();
		new ContentRoutes(this, store).register();
	}

	public static DibitsServer start(int port) throws Exception {
		DibitsServer s = new DibitsServer(port);
		s.http.start();
		return s;
	}

	/** The seed data (data.json) in force, for what the app has no call to change. */
	public com.google.gson.JsonObject seed() {
		return store.seed;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Its base URL, what API.SERVER_URI is to point at. */
	public String address() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/dibits";
	}

	public static void main(String[] args) throws Exception {
		System.out.println("Dibits stand-in server on " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8086).address());
	}

	void on(String method, String regex, Handler h) {
		routes.add(new Route(method, Pattern.compile(regex + "/?"), h));
	}

	void get(String regex, Handler h) {
		on("GET", regex, h);
	}

	void post(String regex, Handler h) {
		on("POST", regex, h);
	}

	void put(String regex, Handler h) {
		on("PUT", regex, h);
	}

	void delete(String regex, Handler h) {
		on("DELETE", regex, h);
	}

	private void serve(HttpExchange x) {
		try {
			String host = x.getRequestHeaders().getFirst("Host");
			BASE.set("http://" + (host != null ? host : "127.0.0.1:" + http.getAddress().getPort()) + "/dibits");
			String path = x.getRequestURI().getRawPath().substring("/dibits".length());
			String method = x.getRequestMethod();
			Object result;
			int status = 200;
			try {
				result = dispatch(x, path, method);
			} catch (ApiError e) {
				status = e.code / 100;
				result = new Raw(GSON.toJson(Store.jsonMap("code", e.code, "message", e.getMessage())).getBytes(StandardCharsets.UTF_8),
						"application/json; charset=UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				status = 500;
				result = new Raw(GSON.toJson(Store.jsonMap("code", 50000, "message", String.valueOf(e))).getBytes(StandardCharsets.UTF_8),
						"application/json; charset=UTF-8");
			}
			Raw raw = result instanceof Raw ? (Raw) result
					: new Raw(result == Store.VOID ? new byte[0] : GSON.toJson(result).getBytes(StandardCharsets.UTF_8),
							"application/json; charset=UTF-8");
			x.getResponseHeaders().set("Content-Type", raw.type);
			x.sendResponseHeaders(status, raw.data.length == 0 ? -1 : raw.data.length);
			if (raw.data.length > 0) {
				try (OutputStream out = x.getResponseBody()) {
					out.write(raw.data);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			x.close();
		}
	}

	private Object dispatch(HttpExchange x, String path, String method) throws Exception {
		boolean pathKnown = false;
		for (Route route : routes) {
			Matcher m = route.pattern.matcher(path);
			if (!m.matches())
				continue;
			pathKnown = true;
			if (!route.method.equals(method))
				continue;
			Req r = new Req(x, m, readAll(x.getRequestBody()));
			synchronized (store) {
				Object result = route.handler.handle(r);
				return result == null ? new Raw("null".getBytes(), "application/json; charset=UTF-8") : result;
			}
		}
		throw pathKnown ? new ApiError(METHOD, "method " + method + " not allowed") : new ApiError(NOT_EXIST, "no resource " + path);
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	static String decode(String s) {
		if (s == null)
			return null;
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s.replace('+', ' ');
		}
	}

	/** GET /photos/{name}.jpg: uploaded bytes, or a plain placeholder for seed images ("seed-x_WxH") and defaults. */
	private Object photo(Req r) throws Exception {
		String name = r.group(1);
		byte[] data = store.photos.get(name);
		if (data != null)
			return new Raw(data, "image/jpeg");
		if (!name.startsWith("seed-") && !name.startsWith("default"))
			throw new ApiError(NOT_EXIST, "no photo " + name);
		Matcher m = Pattern.compile("_(\\d+)x(\\d+)$").matcher(name);
		boolean sized = m.find();
		int w = sized ? Math.min(2000, Integer.parseInt(m.group(1))) : 200, h = sized ? Math.min(2000, Integer.parseInt(m.group(2))) : 200;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Color c = Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.35f, 0.9f);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, c.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, r.group(2).equals("png") ? "png" : "jpg", out);
		data = out.toByteArray();
		store.photos.put(name, data);
		return new Raw(data, r.group(2).equals("png") ? "image/png" : "image/jpeg");
	}

	/** One request: path groups, query values, body, multipart parts, the viewer and credentials. */
	class Req {
		final HttpExchange x;
		final Matcher m;
		final byte[] body;
		final Map<String, String> q = new HashMap<>();
		final Map<String, Part> parts = new HashMap<>();

		Req(HttpExchange x, Matcher m, byte[] body) {
			this.x = x;
			this.m = m;
			this.body = body;
			String query = x.getRequestURI().getRawQuery();
			String path = x.getRequestURI().getRawPath();
			int amp = path.indexOf('&');
			if (amp >= 0)
				query = path.substring(amp + 1) + (query == null ? "" : "&" + query);
			if (query != null)
				for (String kv : query.split("&")) {
					int eq = kv.indexOf('=');
					String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : decode(kv.substring(eq + 1));
					if (!k.isEmpty() && !v.isEmpty() && !v.equals("null"))
						q.put(k, v);
				}
			String ctype = x.getRequestHeaders().getFirst("Content-Type");
			if (ctype != null && ctype.startsWith("multipart/"))
				parseMultipart(ctype);
		}

		String group(int i) {
			return decode(m.group(i));
		}

		int id(int i) {
			try {
				return Integer.parseInt(m.group(i));
			} catch (Exception e) {
				throw new ApiError(NOT_EXIST, "bad id " + m.group(i));
			}
		}

		String q(String k) {
			return q.get(k);
		}

		Integer qi(String k) {
			String v = q.get(k);
			try {
				return v == null ? null : Integer.valueOf(v.trim());
			} catch (NumberFormatException e) {
				throw new ApiError(QUERY, "bad value of " + k + ": " + v);
			}
		}

		int qi(String k, int def) {
			Integer v = qi(k);
			return v == null ? def : v;
		}

		/** The viewer: the uid param, else the X-Dibits-Uid header. */
		Integer viewer() {
			Integer uid = qi("uid");
			if (uid == null) {
				String h = x.getRequestHeaders().getFirst("X-Dibits-Uid");
				try {
					uid = h == null ? null : Integer.valueOf(h.trim());
				} catch (NumberFormatException e) {
					uid = null;
				}
			}
			return uid;
		}

		int viewerOr0() {
			Integer v = viewer();
			return v == null ? 0 : v;
		}

		/** The JSON body (a JSON request or the multipart part "json"); null when absent or the literal null. */
		JsonElement jsonElement() {
			String text = parts.containsKey("json") ? new String(parts.get("json").data, StandardCharsets.UTF_8)
					: new String(body, StandardCharsets.UTF_8);
			if (text.trim().isEmpty())
				return null;
			try {
				JsonElement e = JsonParser.parseString(text);
				return e.isJsonNull() ? null : e;
			} catch (Exception e) {
				throw new ApiError(UNPROCESSABLE, "bad json: " + e.getMessage());
			}
		}

		JsonObject json() {
			JsonElement e = jsonElement();
			if (e != null && !e.isJsonObject())
				throw new ApiError(UNPROCESSABLE, "a json object expected");
			return (JsonObject) e;
		}

		JsonObject jsonRequired() {
			JsonObject o = json();
			if (o == null)
				throw new ApiError(NULL_ENTITY, "request entity is null");
			return o;
		}

		/** The uploaded photo (part fileToUpload), or null. */
		byte[] file() {
			Part p = parts.get("fileToUpload");
			return p == null || p.data.length == 0 ? null : p.data;
		}

		/** The user of the Basic credentials; CLIENT_AUTH_FAILED when absent or wrong. */
		Store.User auth() {
			String h = x.getRequestHeaders().getFirst("Authorization");
			if (h == null || !h.startsWith("Basic "))
				throw new ApiError(AUTH, "authentication required");
			String pair;
			try {
				pair = new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				throw new ApiError(AUTH, "bad credentials");
			}
			int colon = pair.indexOf(':');
			Store.User u = colon < 0 ? null : store.userByEmail(pair.substring(0, colon));
			if (u == null || !u.password.equals(pair.substring(colon + 1)))
				throw new ApiError(AUTH, "email or password is wrong");
			return u;
		}

		/** The authenticated user, who must be the given one. */
		Store.User authAs(Integer uid) {
			Store.User u = auth();
			if (uid != null && uid != u.id)
				throw new ApiError(AUTH, "credentials do not belong to user " + uid);
			return u;
		}

		/** The authenticated user, who must be the uid param when one is given. */
		Store.User authViewer() {
			return authAs(qi("uid"));
		}

		Date startTime() {
			String v = q("start_time");
			if (v == null)
				return null;
			try {
				return Timestamp.valueOf(v.trim().length() == 16 ? v.trim() + ":00" : v.trim());
			} catch (IllegalArgumentException e) {
				throw new ApiError(QUERY, "bad start_time " + v);
			}
		}

		/** Paging: start_time+count (items before that time) or 1-based start-index+max-result (0 counts as 1). */
		<T> List<T> page(List<T> items, Function<T, Date> time, int defMax) {
			Date st = startTime();
			if (st != null) {
				int count = Math.max(0, qi("count", defMax));
				return items.stream().filter(t -> time.apply(t).before(st)).limit(count).collect(Collectors.toList());
			}
			int start = Math.max(1, qi("start-index", 1)), max = Math.max(0, qi("max-result", qi("count", defMax)));
			return start > items.size() ? new ArrayList<>() : new ArrayList<>(items.subList(start - 1, Math.min(items.size(), start - 1 + max)));
		}

		<T> List<T> page(List<T> items, Function<T, Date> time) {
			return page(items, time, 20);
		}

		private void parseMultipart(String ctype) {
			Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ctype);
			if (!bm.find())
				throw new ApiError(UNPROCESSABLE, "multipart without boundary");
			byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
			byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
					break;
				start += 2;
				int next = indexOf(body, delim, start), hdrEnd = indexOf(body, crlf2, start);
				if (next < 0 || hdrEnd < 0 || hdrEnd > next)
					break;
				String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
				Part p = new Part();
				Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
				p.name = nm.find() ? nm.group(1) : "noname";
				Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
				p.fileName = fm.find() ? fm.group(1) : null;
				p.data = Arrays.copyOfRange(body, hdrEnd + 4, Math.max(hdrEnd + 4, next - 2));
				parts.put(p.name, p);
				pos = next;
			}
		}
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
