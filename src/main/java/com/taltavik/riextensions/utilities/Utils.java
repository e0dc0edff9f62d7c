/*
 * Static helpers the modules share, all finding their Android context through getContext: it
 * prefers the activity held by ExtensionManager and falls back to the application context that
 * init or showNotification stores. Settings go to one shared preference file, while the game data
 * lives in a file named after the app and becomes the cloud snapshot. Server calls build a DataMap
 * of device parameters, form-encode it and send it with sendRequest, which returns null on failure
 * instead of throwing. Many public methods are aliases that forward to a single implementation.
 */
package com.taltavik.riextensions.utilities;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.taltavik.riextensions.AppResources;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.cloudsync.SnapshotData;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Device, preference, network and thread helpers of the extensions. Everything works lazily on the
 * activity given to ExtensionManager (or the context given to init/showNotification).
 */
public class Utils {
	/** The file every module keeps its settings in (DialogManager, PushMessageManager and DeleteBroadcastReceiver write it directly). */
	public static final String PREFS_NAME = "com.taltavik.extension";
	/**
	 * The only value getPlatformCode returns.
	 */
	public static final int PLATFORM_ANDROID = 1;
	/** The game's design resolution. */
	public static final int DESIGN_WIDTH = 1280, DESIGN_HEIGHT = 720;
	public static boolean[] crashSaviourFlags = new boolean[0];
	/** Counts the server feedbacks received in this session. */
	public static int feedbackCount;
	/**
	 * The application context, used only while ExtensionManager.activity is null.
	 */
	static Context context;

	public static void init() {
		// Needs ExtensionManager.activity to be set; with it null this throws
		// NullPointerException.
		context = ((Context) ExtensionManager.activity).getApplicationContext();
	}

	/** The activity given to ExtensionManager, else the context init() or a service gave. */
	public static Context getContext() {
		return ExtensionManager.activity != null ? (Context) ExtensionManager.activity : context;
	}

	// ---------------------------------------------------------------- preferences

	static SharedPreferences prefs() {
		// Android hands back the same SharedPreferences instance for the same name within a
		// process, so calling this each time is cheap.
		return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getPreference(String key, String def) {
		return prefs().getString(key, def);
	}

	public static void savePreference(String key, String value) {
		// apply writes to disk in the background; the next read sees the new value at once.
		prefs().edit().putString(key, value).apply();
	}

	public static void removePreference(String key) {
		prefs().edit().remove(key).apply();
	}

	/**
	 * Aliases of getPreference, savePreference and removePreference under the names other callers
	 * use.
	 */
	public static String getPreferenceString(String key, String def) { return getPreference(key, def); }
	public static void savePreferenceString(String key, String value) { savePreference(key, value); }
	public static String getString(String key, String def) { return getPreference(key, def); }
	public static void putString(String key, String value) { savePreference(key, value); }
	public static String getSavedString(String key, String def) { return getPreference(key, def); }
	public static void saveString(String key, String value) { savePreference(key, value); }
	public static void removeSavedString(String key) { removePreference(key); }

	public static void flush() {
		prefs().edit().commit();
	}

	/** The game keeps its data in libGDX preferences: "com.taltavik." + app name with '_' for ' ' (GameStorage). */
	public static SharedPreferences gamePrefs() {
		// Only spaces are replaced: the app label "My Game" gives the file "com.taltavik.My_Game".
		return getContext().getSharedPreferences("com.taltavik." + getAppName().replace(" ", "_"), Context.MODE_PRIVATE);
	}

	public static void clearLocalData() {
		// commit, not apply, so the data is gone before this returns.
		gamePrefs().edit().clear().commit();
	}

	/** The current local game data, as the cloud save's payload. */
	public SnapshotData getSnapshotData() {
		try {
			// JSONObject turns every stored value into JSON and SnapshotData keeps their string
			// forms; its time stays 0 unless the stored data holds SnapshotData.TIME_KEY.
			return new SnapshotData(new JSONObject(gamePrefs().getAll()).toString());
		} catch (Exception e) {
			logException("getSnapshotData", e);
			// Null on failure, so callers have to check.
			return null;
		}
	}

	// ---------------------------------------------------------------- request parameters

	/** Device and app parameters sent with every server request; full adds the session values. */
	public static DataMap collectRequestParameters(boolean full) {
		// DataMap keeps insertion order, so the encoded body lists the parameters in this order.
		DataMap params = new DataMap();
		params.put("deviceUID", getDeviceUID());
		params.put("packageName", getPackageName());
		params.put("appVersion", getAppVersion());
		// Stored as a string, here "1".
		params.put("platform", "" + getPlatformCode());
		params.put("osVersion", Build.VERSION.RELEASE);
		params.put("deviceModel", Build.MANUFACTURER + " " + Build.MODEL);
		params.put("language", Locale.getDefault().getLanguage());
		params.put("country", getCountryCode());
		// Only the full form carries session state: launch count, consent flag and screen size in
		// pixels.
		if (full) {
			params.put("launchCount", "" + ExtensionManager.launchCount);
			params.put("consent", "" + ExtensionManager.hasConsent);
			params.put("screenWidth", "" + getScreenWidth());
			params.put("screenHeight", "" + getScreenHeight());
		}
		return params;
	}

	/**
	 * Aliases of collectRequestParameters.
	 */
	public static DataMap createDataMap(boolean full) { return collectRequestParameters(full); }
	public static DataMap getDeviceParameters(boolean full) { return collectRequestParameters(full); }
	public static DataMap getDeviceParams(boolean full) { return collectRequestParameters(full); }
	public static DataMap getDefaultParameters(boolean full) { return collectRequestParameters(full); }
	public static DataMap newDataMap(boolean full) { return collectRequestParameters(full); }

	static String getDeviceUID() {
		String id = null;
		try {
			// ANDROID_ID first; any exception is swallowed and the fallback below is used.
			id = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception ignored) {
		}
		// Without an ANDROID_ID a random UUID is made once and kept in preferences, so later calls
		// return the same id until the preferences are cleared.
		if (id == null || id.isEmpty()) {
			id = getPreference("deviceUID", null);
			if (id == null)
				savePreference("deviceUID", id = UUID.randomUUID().toString());
		}
		return id;
	}

	/** Form encoding "k=v&k=v" of the map. */
	public static String encodeParams(DataMap params) {
		StringBuilder sb = new StringBuilder();
		// keys and values line up by index because DataMap keeps insertion order.
		Object[] keys = params.keys(), values = params.values();
		for (int i = 0; i < keys.length; i++) {
			if (sb.length() > 0) sb.append('&');
			// Null values are encoded as empty and URLEncoder turns spaces into '+': {model="Nexus
			// 5", x=null} gives "model=Nexus+5&x=".
			sb.append(urlEncode("" + keys[i])).append('=').append(urlEncode(values[i] == null ? "" : "" + values[i]));
		}
		return sb.toString();
	}

	public static String encode(DataMap params) { return encodeParams(params); }
	public static String toQueryString(DataMap params) { return encodeParams(params); }
	public static String toPostString(DataMap params) { return encodeParams(params); }

	static String urlEncode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			// Falls back to the unencoded text.
			return s;
		}
	}

	// ---------------------------------------------------------------- HTTP

	static HttpURLConnection open(String url, String method) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		// Connect and read timeouts of 15 seconds each, so a dead server fails the request instead
		// of holding the thread.
		con.setConnectTimeout(15000);
		con.setReadTimeout(15000);
		con.setRequestMethod(method);
		return con;
	}

	/** Sends body (form encoded, may be null) with method; returns the answer, or null on any failure. */
	public static String sendRequest(String url, String body, String method) {
		HttpURLConnection con = null;
		try {
			con = open(url, method);
			// A GET never sends a body, even when one is given.
			if (body != null && !"GET".equals(method)) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = con.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Integer division keeps only 200 to 299: 204 / 100 = 2 passes, while 304 or 404 give
			// null.
			if (con.getResponseCode() / 100 != 2) {
				Logger.log("Utils: " + url + " answered " + con.getResponseCode());
				return null;
			}
			// The body is decoded as UTF-8 whatever charset the server declares.
			return new String(readAll(con.getInputStream()), "UTF-8");
		} catch (Exception e) {
			Logger.log("Utils: request to " + url + " failed " + e);
			return null;
		} finally {
			// disconnect runs on every path, including the early returns.
			if (con != null) con.disconnect();
		}
	}

	public static String httpRequest(String url, String body, String method) { return sendRequest(url, body, method); }
	public static String sendHttpRequest(String url, String body, String method) { return sendRequest(url, body, method); }

	public static void hitBeacon(final String url) {
		// A new thread per beacon; the answer is discarded.
		new Thread(new Runnable() {
			public void run() {
				sendRequest(url, null, "GET");
			}
		}).start();
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// Reads to the end of the stream and then closes it, so callers must not read it again.
		for (int n; (n = in.read(buf)) > 0; )
			out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	static boolean writeFile(InputStream in, String path) throws Exception {
		File file = new File(path);
		// Creates missing parent directories; an existing file is overwritten.
		if (file.getParentFile() != null) file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			// The whole stream is held in memory before it is written.
			out.write(readAll(in));
		} finally {
			out.close();
		}
		return true;
	}

	/** The stream of any URL (http(s), file ...); null when an HTTP server does not answer 2xx. */
	static InputStream openStream(String url) throws Exception {
		URLConnection con = new URL(url).openConnection();
		con.setConnectTimeout(15000);
		con.setReadTimeout(15000);
		// Only HTTP connections are status-checked; file and other URLs go straight to their
		// stream.
		if (con instanceof HttpURLConnection && ((HttpURLConnection) con).getResponseCode() / 100 != 2)
			return null;
		return con.getInputStream();
	}

	public static boolean downloadFile(String url, String path) {
		try {
			InputStream in = openStream(url);
			// False when the server did not answer 2xx, or when anything throws.
			return in != null && writeFile(in, path);
		} catch (Exception e) {
			Logger.log("Utils: download of " + url + " failed " + e);
			return false;
		}
	}

	public static Bitmap downloadBitmap(String url) {
		try {
			InputStream in = openStream(url);
			if (in == null) return null;
			try {
				// decodeStream gives null when the bytes are not an image.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Logger.log("Utils: download of " + url + " failed " + e);
			return null;
		}
	}

	/** Copies an asset ("assets/x" or "x") to dest. */
	public static boolean copyAsset(String assetPath, String dest) {
		try {
			// AssetManager paths are relative to the assets folder: "assets/a/b.png" opens
			// "a/b.png".
			if (assetPath.startsWith("assets/")) assetPath = assetPath.substring(7);
			return writeFile(getContext().getAssets().open(assetPath), dest);
		} catch (Exception e) {
			Logger.log("Utils: copy of asset " + assetPath + " failed " + e);
			return false;
		}
	}

	public static boolean copyAssetFile(String assetPath, String dest) { return copyAsset(assetPath, dest); }

	public static boolean deleteFile(File file) {
		// Children are deleted first because a directory must be empty before it can be deleted;
		// listFiles is null for a plain file.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteFile(child);
		return file.delete();
	}

	// ---------------------------------------------------------------- device

	public static int getPlatformCode() {
		return PLATFORM_ANDROID;
	}

	public static String getPackageName() {
		return getContext().getPackageName();
	}

	public static String getAppName() {
		ApplicationInfo info = getContext().getApplicationInfo();
		// loadLabel returns a CharSequence; the concatenation makes it a String.
		return "" + info.loadLabel(getContext().getPackageManager());
	}

	static String getAppVersion() {
		try {
			PackageInfo info = getContext().getPackageManager().getPackageInfo(getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			// An unreadable version counts as "0".
			return "0";
		}
	}

	/** > 0 when version is newer than the app's version name, < 0 when older. */
	public static int compareAppVersion(String version) {
		// Dot-separated parts are compared as numbers, and the shorter version is padded with
		// zeros. Example: "1.10" against app "1.9" compares 10 with 9 and gives 1; "2.0" against
		// "2" gives 0.
		String[] a = version.trim().split("\\."), b = ("" + getAppVersion()).trim().split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? parseInt(a[i]) : 0, y = i < b.length ? parseInt(b[i]) : 0;
			if (x != y) return x > y ? 1 : -1;
		}
		return 0;
	}

	static int parseInt(String s) {
		try {
			// Non-digits are dropped first: "3b" gives 3, and "rc" becomes "" and gives 0 through
			// the exception.
			return Integer.parseInt(s.replaceAll("[^0-9]", ""));
		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean isRooted() {
		for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/data/local/bin/", "/data/local/xbin/", "/su/bin/"})
			if (new File(dir + "su").exists()) return true;
		// Also true for builds signed with test keys.
		return Build.TAGS != null && Build.TAGS.contains("test-keys");
	}

	/** ISO-2 country in upper case from the SIM, the network or the locale; "" when unknown. */
	public static String detectCountry() {
		String country = null;
		try {
			TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				country = tm.getSimCountryIso();
				if (country == null || country.isEmpty()) country = tm.getNetworkCountryIso();
			}
		} catch (Exception ignored) {
		}
		if (country == null || country.isEmpty()) country = Locale.getDefault().getCountry();
		// Upper-cased with the English locale, so the result does not depend on the device
		// language.
		return country == null ? "" : country.toUpperCase(Locale.ENGLISH);
	}

	public static String getCountryCode() { return detectCountry(); }

	public static List<String> getInstalledApps() {
		List<String> apps = new ArrayList<String>();
		for (ApplicationInfo info : getContext().getPackageManager().getInstalledApplications(0))
			apps.add(info.packageName);
		return apps;
	}

	public static boolean isConnected() {
		try {
			ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			// No active network gives null and so false; any exception, such as a missing
			// permission, also gives false.
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isInternetAvailable() { return isConnected(); }
	public static boolean isNetworkAvailable() { return isConnected(); }

	public static boolean canRequestAds() {
		// Ads need both the user's consent and a network.
		return ExtensionManager.hasConsent && isConnected();
	}

	public static boolean canOpenUrl() {
		return ExtensionManager.activity != null && ExtensionManager.isInForeground;
	}

	public static int getScreenWidth() {
		// Physical pixels of the display, unlike the fixed design size.
		return getContext().getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return getContext().getResources().getDisplayMetrics().heightPixels;
	}

	public static int getDesignWidth() { return DESIGN_WIDTH; }
	public static int getDesignHeight() { return DESIGN_HEIGHT; }
	public static int getReferenceWidth() { return DESIGN_WIDTH; }
	public static int getReferenceHeight() { return DESIGN_HEIGHT; }

	/** Ties a purchase to this install: package and device. */
	public static String getDefaultDeveloperPayload() {
		// Example: "<package>:<deviceUID>", with the same id that collectRequestParameters sends.
		return getPackageName() + ":" + getDeviceUID();
	}

	/** Called when a new server feedback has been parsed. */
	public static void resetFeedbackState() {
		// Only increments feedbackCount.
		feedbackCount++;
	}

	// ---------------------------------------------------------------- threads and UI

	public static void runOnUiThread(Runnable r) {
		// Runs inline when already on the main thread, so r finishes before this returns; from any
		// other thread it is posted and runs later.
		if (Looper.myLooper() == Looper.getMainLooper()) r.run();
		else new Handler(Looper.getMainLooper()).post(r);
	}

	/**
	 * Every alias also runs on the main thread, including runOnThread and runAsync.
	 */
	public static void runOnUIThread(Runnable r) { runOnUiThread(r); }
	public static void runOnMainThread(Runnable r) { runOnUiThread(r); }
	public static void runOnThread(Runnable r) { runOnUiThread(r); }
	public static void runAsync(Runnable r) { runOnUiThread(r); }

	public static void sleep(long ms) {
		try {
			// An interrupt ends the sleep early and is swallowed.
			Thread.sleep(ms);
		} catch (InterruptedException ignored) {
		}
	}

	public static void sleepThread(long ms) { sleep(ms); }

	public static void openUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Starting an activity from a context that is not an activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(getContext() instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}

	/** Posts a system notification; tapping it starts the app's launch activity with extras. */
	public static void showNotification(String title, String body, Map<String, String> extras, Context ctx) {
		// Lets a notification shown while no activity exists set the fallback context.
		if (context == null) context = ctx.getApplicationContext();
		Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		// A package without a launch activity gets an empty intent.
		if (intent == null) intent = new Intent();
		if (extras != null)
			for (Map.Entry<String, String> e : extras.entrySet())
				intent.putExtra(e.getKey(), e.getValue());
		// The low 28 bits of the clock give a non-negative int, used as both notification id and
		// request code, so a later notification does not replace an earlier one unless both fall
		// in the same millisecond.
		int id = (int) (System.currentTimeMillis() & 0xfffffff);
		// FLAG_UPDATE_CURRENT puts these extras into a matching pending intent that already
		// exists; FLAG_IMMUTABLE stops receivers from changing the intent.
		PendingIntent pending = PendingIntent.getActivity(ctx, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From Android 8 a notification needs a channel; creating an existing channel again
			// leaves it in place, so this runs on every call.
			nm.createNotificationChannel(new NotificationChannel(PREFS_NAME, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(ctx, PREFS_NAME);
		} else {
			builder = new Notification.Builder(ctx);
		}
		builder.setSmallIcon(AppResources.Drawables.notification_icon).setContentTitle(title).setContentText(body)
				.setStyle(new Notification.BigTextStyle().bigText(body)).setContentIntent(pending).setAutoCancel(true);
		nm.notify(id, builder.build());
	}

	public static void logException(String where, Throwable e) {
		Logger.log(where + " exception: " + e);
		// Also prints the stack trace to standard error.
		e.printStackTrace();
	}
}
