/*
 * Stands in for the print service, which cannot be had here: the cloud API under /printapp/ (JSON
 * posts from com.lzy.okgo.OkGo to Urls.*, over https), the legacy form service (MyBaseDao
 * "/api/service/..." paths and the "method" posts to Config.getServerURL(), over http) and the
 * update server (version check method and the APK download). It keeps its state in memory; what the
 * app only reads comes from stubs/server/seed.json. The work is done by PrintService.
 *
 * Use: java -cp <test classes and gson> com.PelbeVan.standin.PrintServiceStandIn
 * System properties: standin.httpPort (18080), standin.httpsPort (18443), standin.keystore (PKCS12
 * file, password changeit; without it no https), standin.seed (stubs/server/seed.json),
 * standin.versionMethod (findMaxVersion).
 * In-process: PrintServiceStandIn.start() / stop().
 */
package com.PelbeVan.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PrintServiceStandIn {

	private static final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private static HttpServer http;
	private static HttpsServer https;
	private static ExecutorService executor;
	private static PrintService service;
	/** "host:port path [method]" of each call since start(), for tests that check where the app's calls went. */
	private static final List<String> requests = new ArrayList<>();

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("print service stand-in: http://127.0.0.1:" + httpPort()
				+ (https != null ? ", https://127.0.0.1:" + httpsPort() : " (no https: standin.keystore not set)"));
	}

	public static int httpPort() {
		return Integer.getInteger("standin.httpPort", 18080);
	}

	public static List<String> requests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	public static int httpsPort() {
		return Integer.getInteger("standin.httpsPort", 18443);
	}

	/** Starts both servers with a fresh state loaded from the seed file; does nothing when running. */
	public static synchronized void start() throws IOException, GeneralSecurityException {
		if (http != null) {
			return;
		}
		String seedPath = System.getProperty("standin.seed", "stubs/server/seed.json");
		JsonObject seed;
		try (Reader reader = new InputStreamReader(new FileInputStream(seedPath), StandardCharsets.UTF_8)) {
			seed = JsonParser.parseReader(reader).getAsJsonObject();
		}
		synchronized (requests) {
			requests.clear();
		}
		service = new PrintService(seed, System.getProperty("standin.versionMethod", "findMaxVersion"), httpPort());
		executor = Executors.newCachedThreadPool();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort()), 50);
		http.createContext("/", PrintServiceStandIn::exchange);
		http.setExecutor(executor);
		http.start();
		String keystore = System.getProperty("standin.keystore");
		if (keystore != null) {
			https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort()), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
			https.createContext("/", PrintServiceStandIn::exchange);
			https.setExecutor(executor);
			https.start();
		}
	}

	/** The hex ESC/POS data of the jobs queued for a cloud printer (its id), oldest first: what the printer would get. */
	public static java.util.List<String> printJobData(int printerId) {
		java.util.List<String> data = new ArrayList<>();
		synchronized (service) {
			for (JsonObject job : service.jobs(printerId)) {
				data.add(job.get("data").getAsString());
			}
		}
		return data;
	}

	/** The ids of the users whose push devices the app asked to clear (user/jpushClear), oldest first. */
	public static java.util.List<String> pushClears() {
		synchronized (service) {
			return service.pushClears();
		}
	}

	/** The verification code the service last texted to the phone and that is not used yet, or null. */
	public static String sentCode(String phone) {
		synchronized (service) {
			return service.sentCode(phone);
		}
	}

	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
		}
		if (https != null) {
			https.stop(0);
		}
		if (executor != null) {
			executor.shutdownNow();
		}
		http = null;
		https = null;
		executor = null;
		service = null;
	}

	/**
	 * Under Robolectric Conscrypt is the first provider, and the JDK's own TLS (SunJSSE) then fails
	 * to set up (its EC groups get Conscrypt's parameters): the server takes its TLS from Conscrypt
	 * there, from SunJSSE elsewhere.
	 */
	private static SSLContext sslContext(String keystore) throws IOException, GeneralSecurityException {
		char[] password = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", Security.getProvider("SunJSSE"));
		kmf.init(keyStore, password);
		Provider first = Security.getProviders()[0];
		SSLContext context = SSLContext.getInstance("TLS", first.getName().equals("Conscrypt") ? first : Security.getProvider("SunJSSE"));
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	/** One request: a file, a page, a /printapp/ JSON call, a "method" post or a legacy path. */
	private static void exchange(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath().replaceAll("/{2,}", "/");
			if (path.startsWith("/files/")) {
				sendFile(ex, path.substring("/files/".length()));
				return;
			}
			PrintService.Call call = readCall(ex, uri);
			synchronized (requests) {
				String method = call.form.get("method");
				requests.add(call.headers.getFirst("Host") + " " + path + (method != null ? " " + method : ""));
			}
			if (path.startsWith("/printapp/")) {
				String name = path.substring("/printapp/".length());
				PrintService.Handler page = service.pages.get(name);
				if (page != null) {
					send(ex, 200, "text/html; charset=UTF-8", ((String) invoke(page, call)).getBytes(StandardCharsets.UTF_8));
					return;
				}
				PrintService.Handler handler = service.json.get(name);
				if (handler == null) {
					send(ex, 404, "text/plain", ("no call " + path).getBytes(StandardCharsets.UTF_8));
					return;
				}
				call.body = call.json;
				sendJson(ex, baseResult(handler, call));
				return;
			}
			PrintService.Handler handler;
			if (path.equals("/service") || path.equals("/service/")) {
				handler = service.methods.get(call.form.get("method"));
				if (handler != null) {
					// data = RequestJson {parameter: JSON text of the argument}
					JsonObject data = JsonParser.parseString(call.form.get("data")).getAsJsonObject();
					call.body = data.has("parameter") ? JsonParser.parseString(data.get("parameter").getAsString()) : new JsonObject();
				}
			} else {
				// MyBaseDao.BASE_URL may or may not end in "/service" before the path
				handler = service.legacy.get(path.startsWith("/service/") ? path.substring("/service".length()) : path);
				if (handler != null) {
					JsonObject data = JsonParser.parseString(call.form.get("data")).getAsJsonObject();
					call.body = JsonParser.parseString(data.get("parameter").getAsString());
				}
			}
			if (handler == null) {
				send(ex, 404, "text/plain", ("no call " + path + " " + call.form.get("method")).getBytes(StandardCharsets.UTF_8));
				return;
			}
			// The form APIs sign data with MD5(data + the app's debugKey): a request signed otherwise is refused.
			if (!md5(call.form.get("data") + DEBUG_KEY).equalsIgnoreCase(String.valueOf(call.form.get("sign")))) {
				send(ex, 403, "text/plain", "bad sign".getBytes(StandardCharsets.UTF_8));
				return;
			}
			sendJson(ex, resultDesc(handler, call));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** The key the app signs with (config.xml's debugKey). */
	private static final String DEBUG_KEY = System.getProperty("standin.debugKey", "Qx7!mD2r");

	private static String md5(String text) throws java.security.NoSuchAlgorithmException {
		StringBuilder hex = new StringBuilder();
		for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	private static Object invoke(PrintService.Handler handler, PrintService.Call call) {
		synchronized (service) {
			return handler.handle(call);
		}
	}

	/** The cloud API's answer: BaseResult {success, message, statusCode, data}. */
	private static JsonObject baseResult(PrintService.Handler handler, PrintService.Call call) {
		JsonObject result = new JsonObject();
		try {
			Object data = invoke(handler, call);
			result.addProperty("success", true);
			result.addProperty("message", call.message != null ? call.message : "操作成功");
			result.addProperty("statusCode", 0);
			result.add("data", gson.toJsonTree(data));
		} catch (PrintService.Fail fail) {
			result.addProperty("success", false);
			result.addProperty("message", fail.getMessage());
			result.addProperty("statusCode", fail.code);
			result.add("data", null);
		}
		return result;
	}

	/** The form service's answer: ResultDesc {success, code, desc, data, encode, sessionid}. */
	private static JsonObject resultDesc(PrintService.Handler handler, PrintService.Call call) {
		JsonObject result = new JsonObject();
		try {
			Object data = invoke(handler, call);
			result.addProperty("success", true);
			result.addProperty("code", "0");
			result.addProperty("desc", call.message != null ? call.message : "操作成功");
			result.add("data", gson.toJsonTree(data));
		} catch (PrintService.Fail fail) {
			result.addProperty("success", false);
			result.addProperty("code", String.valueOf(fail.code));
			result.addProperty("desc", fail.getMessage());
			result.add("data", null);
		}
		result.add("encode", null);
		result.addProperty("sessionid", call.session != null ? call.session : call.form.get("sessionid"));
		return result;
	}

	private static PrintService.Call readCall(HttpExchange ex, URI uri) throws IOException {
		PrintService.Call call = new PrintService.Call();
		call.headers = ex.getRequestHeaders();
		String host = call.headers.getFirst("Host");
		call.host = host == null ? "127.0.0.1" : host.replaceFirst(":\\d+$", "");
		call.form = new HashMap<>();
		call.files = new ArrayList<>();
		call.json = new JsonObject();
		if (uri.getRawQuery() != null) {
			parseForm(uri.getRawQuery(), call.form);
		}
		byte[] body = readAll(ex.getRequestBody());
		String type = call.headers.getFirst("Content-Type");
		type = type == null ? "" : type;
		if (type.startsWith("multipart/form-data")) {
			parseMultipart(body, find(type, "boundary=\"?([^\";]+)"), call);
		} else if (type.startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(body, StandardCharsets.UTF_8), call.form);
		} else if (body.length > 0) {
			JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
			if (json.isJsonObject()) {
				call.json = json.getAsJsonObject();
			}
		}
		return call;
	}

	private static void parseForm(String text, Map<String, String> form) throws IOException {
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	/** Text parts go to the form, parts with a file name to the file list. */
	private static void parseMultipart(byte[] body, String boundary, PrintService.Call call) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headerStart = start + delimiter.length;
			if (headerStart + 1 < body.length && body[headerStart] == '-' && body[headerStart + 1] == '-') {
				break;
			}
			headerStart += 2;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
			int next = indexOf(body, delimiter, headerEnd);
			if (headerEnd < 0 || next < 0) {
				break;
			}
			String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
			byte[] content = new byte[next - 2 - (headerEnd + 4)];
			System.arraycopy(body, headerEnd + 4, content, 0, content.length);
			String name = headerValue(headers, "name");
			String fileName = headerValue(headers, "filename");
			if (fileName != null) {
				call.files.add(new PrintService.Upload(name, fileName, content));
			} else if (name != null) {
				call.form.put(name, new String(content, StandardCharsets.UTF_8));
			}
			start = next;
		}
	}

	private static String headerValue(String headers, String key) {
		return find(headers, "[; ]" + key + "=\"([^\"]*)\"");
	}

	private static String find(String text, String regex) {
		Matcher m = Pattern.compile(regex).matcher(text);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** Uploaded images, seed images and APKs; a Range request gets 206 with that part. */
	private static void sendFile(HttpExchange ex, String name) throws IOException {
		byte[] file = service.file(name);
		if (file == null) {
			send(ex, 404, "text/plain", ("no file " + name).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
				: name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range == null ? "" : range);
		if (!m.matches()) {
			send(ex, 200, type, file);
			return;
		}
		long from = m.group(1).isEmpty() ? file.length - Long.parseLong(m.group(2)) : Long.parseLong(m.group(1));
		long to = m.group(1).isEmpty() || m.group(2).isEmpty() ? file.length - 1 : Math.min(Long.parseLong(m.group(2)), file.length - 1);
		if (from < 0 || from >= file.length || from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
			send(ex, 416, type, new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
		byte[] part = new byte[(int) (to - from + 1)];
		System.arraycopy(file, (int) from, part, 0, part.length);
		send(ex, 206, type, part);
	}

	private static void sendJson(HttpExchange ex, JsonObject json) throws IOException {
		send(ex, 200, "application/json; charset=UTF-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		Headers headers = ex.getResponseHeaders();
		headers.set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
