// Stand-in for the game's own servers (back-end manager, privacy page, crash saviour, house and native ads,
// purchase validation, analytics, file downloads and beacons) on 127.0.0.1, for runs and tests.
// Point the URL settings at it, e.g. ExtensionManager.backendUrl = server.url(LocalGameServer.BACKEND).
// Every answer is made from the request, in the format the code parses; every request is recorded.
package com.taltavik.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class LocalGameServer {
	public static final String BACKEND = "/BackendManager/BackendManager.php";
	public static final String PRIVACY = "/PrivacyPolicyGDPR/permission.php";
	public static final String CRASH_SAVIOUR = "/misc/icu_saviour.php";
	public static final String HOUSE_AD = "/adManager/serverside/ad.php";
	public static final String NATIVE_AD = "/adManager/serverside/nativeAd/nativeAd.php";
	public static final String VALIDATE = "/iap/validate_iap/validate.php";
	public static final String ANALYTICS = "/analytics/gameanalytics.php";
	public static final String FILES = "/files/";

	/** One recorded request. */
	public static class Request {
		public final String method, path, query, body;
		public final Map<String, String> params;

		Request(String method, String path, String query, String body) {
			this.method = method;
			this.path = path;
			this.query = query;
			this.body = body;
			params = parse(query);
			params.putAll(parse(body));
		}
	}

	/** The server feedback's content (notification, dialog, app_bundles, iap, ad orders ...); deviceUID of the request is added. */
	public JSONObject feedback = new JSONObject();
	/** The crash saviour flags answered as "true,false,...". */
	public boolean[] crashFlags = new boolean[0];
	/** Files served under /files/NAME; a missing *.png is drawn as a 64x64 image. */
	public final Map<String, byte[]> files = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
	public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	/** The purchases VALIDATE answers valid: only those a test's own call registered. */
	final Set<String> validPurchases = Collections.synchronizedSet(new HashSet<String>());
	final HttpServer server;

	public LocalGameServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}

	/** For tests only: VALIDATE now answers valid for this purchase (its app, product and order id). */
	public void registerPurchase(String appId, String productId, String purchaseId) {
		validPurchases.add(appId + " " + productId + " " + purchaseId);
	}

	/** The recorded requests to path. */
	public List<Request> requestsTo(String path) {
		List<Request> list = new ArrayList<Request>();
		synchronized (requests) {
			for (Request r : requests)
				if (r.path.equals(path)) list.add(r);
		}
		return list;
	}

	void handle(HttpExchange ex) {
		try {
			String body = new String(readAll(ex.getRequestBody()), "UTF-8");
			Request r = new Request(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(), body);
			requests.add(r);
			byte[] answer = answer(r);
			String type = r.path.endsWith(".png") ? "image/png" : r.path.equals(PRIVACY) ? "text/html" : "text/plain";
			ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("text") ? "; charset=utf-8" : ""));
			ex.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
			if (answer != null) ex.getResponseBody().write(answer);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	byte[] answer(Request r) throws Exception {
		String p = r.path;
		String text;
		if (p.equals(BACKEND)) {
			JSONObject json = new JSONObject(feedback.toString());
			json.put("deviceUID", r.params.get("deviceUID"));
			text = json.toString();
		} else if (p.equals(PRIVACY)) {
			text = "<html><body><h3>Privacy policy</h3><p>" + esc(r.params.get("packageName")) + " asks for your consent to use data of device "
					+ esc(r.params.get("deviceUID")) + " for ads and analytics.</p>"
					+ "<p><a id=\"accept\" href=\"consent://accept\">Accept</a> <a id=\"decline\" href=\"consent://decline\">Decline</a></p></body></html>";
		} else if (p.equals(CRASH_SAVIOUR)) {
			StringBuilder sb = new StringBuilder();
			for (boolean f : crashFlags)
				sb.append(sb.length() > 0 ? "," : "").append(f);
			text = sb.toString();
		} else if (p.equals(HOUSE_AD)) {
			String spot = r.params.get("adLocation");
			text = new JSONObject()
					.put("render", new JSONArray().put(new JSONObject().put("type", "image").put("url", url(FILES + "house_" + spot + ".png")))
							.put(new JSONObject().put("type", "text").put("text", "House ad " + spot)))
					.put("action", new JSONArray().put(new JSONObject().put("type", "url").put("url", url("/click?ad=" + spot)).put("action", "1")))
					.put("beacon", new JSONArray().put(url("/beacon?ad=" + spot))).toString();
		} else if (p.equals(NATIVE_AD)) {
			String network = r.params.get("networkName");
			text = new JSONObject().put("nativeAd", new JSONObject().put("title", "Native ad " + network)
					.put("iconUrl", url(FILES + "native_icon_" + network + ".png")).put("imageUrl", url(FILES + "native_image_" + network + ".png"))
					.put("callToAction", "Open").put("actionUrl", url("/click?native=" + network))
					.put("impressionBeacons", new JSONArray().put(url("/beacon?impression=" + network)))
					.put("clickBeacons", new JSONArray().put(url("/beacon?click=" + network)))).toString();
		} else if (p.equals(VALIDATE)) {
			boolean valid = validPurchases.contains(r.params.get("app_id") + " " + r.params.get("product_id") + " " + r.params.get("purchase_id"));
			text = new JSONObject().put("is_valid_purchase", valid ? "1" : "0").toString();
		} else if (p.equals(ANALYTICS)) {
			text = r.params.containsKey("noOfLogs") ? "Connection to Analytics Successfull" : "No logs";
		} else if (p.startsWith(FILES)) {
			String name = p.substring(FILES.length());
			byte[] file = files.get(name);
			return file != null || !name.endsWith(".png") ? file : png(name);
		} else if (p.equals("/beacon") || p.equals("/click")) {
			text = "ok";
		} else {
			return null;
		}
		return text.getBytes("UTF-8");
	}

	/** A 64x64 image in a colour taken from the name, so different files differ. */
	static byte[] png(String name) throws Exception {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = name.hashCode() & 0xffffff;
		for (int y = 0; y < 64; y++)
			for (int x = 0; x < 64; x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static Map<String, String> parse(String form) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (form == null || form.isEmpty())
			return map;
		if (form.startsWith("{")) {
			try {
				JSONObject json = new JSONObject(form);
				for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
					String k = it.next();
					map.put(k, json.optString(k));
				}
			} catch (Exception ignored) {
			}
			return map;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			try {
				map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (Exception e) {
				map.put(pair, "");
			}
		}
		return map;
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;");
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; )
			out.write(buf, 0, n);
		return out.toByteArray();
	}
}
