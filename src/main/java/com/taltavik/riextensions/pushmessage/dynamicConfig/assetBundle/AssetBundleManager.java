/*
 * Chooses which bundle description JSON to use, turns it into AssetPackage objects, and starts
 * checking and downloading their files. init is the entry point: it clears the static state, loads
 * the JSON (server array first, then the cached copy, then the copy shipped in assets), parses it
 * into packages, and on a background thread checks local files before handing the queue to a
 * DownloadTask. Other code reads the static fields; for example, the connectivity receiver uses
 * packagesJson and loaded to decide whether to fetch again.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.assetBundle;

import android.content.Context;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfig;
import com.taltavik.riextensions.ui.dialog.ButtonCallback;
import com.taltavik.riextensions.ui.dialog.DialogManager;
import com.taltavik.riextensions.utilities.PackageList;
import com.taltavik.riextensions.utilities.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetBundleManager {

	public static DownloadTask status;
	public static AssetDownloader downloader;
	public static AssetPackage currentPackage;
	public static AssetBundleManager instance;
	public static File filesDir;
	public static PackageList packages = new PackageList();
	public static boolean loaded = false;

	public static JSONArray packagesJson;

	/**
	 * start() runs on the calling thread, so JSON reads, writes and parsing finish before this
	 * returns; only the per-file checks run in the background.
	 */
	public static void init(JSONArray array) {
		filesDir = null;
		packagesJson = null;
		instance = null;
		status = null;
		downloader = null;
		currentPackage = null;
		loaded = false;

		filesDir = ((Context) ExtensionManager.activity).getFilesDir();
		packagesJson = array;
		instance = new AssetBundleManager();
		instance.start();
		DynamicConfig.registerReceiver();
	}

	private AssetBundleManager() {
	}

	private void start() {
		try {
			loadBundleJson(false);
			parsePackages();
			startDownloads();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Sources are tried in this order. A non-null packagesJson from the server is written to disk.
	 * Otherwise a parsed cached file becomes packagesJson. Otherwise the shipped asset is copied
	 * to the cache name and this method recurses with fromAssets true. readJson runs first in
	 * every case, and it also deletes the previously saved file.
	 */
	private void loadBundleJson(boolean fromAssets) {
		JSONArray jArray = null;
		String str = readJson(fromAssets);
		if (str != null) {
			try {
				jArray = new JSONArray(str);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		if (packagesJson != null) {
			try {
				saveJson();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else if (jArray != null) {
			packagesJson = jArray;
		} else {
			boolean success = Utils.copyAsset("assets/assetBundle.json",
					((Context) ExtensionManager.activity).getFilesDir().getPath() + "/asset_Bundle.json");
			if (success)
				loadBundleJson(true);
		}
	}


	/**
	 * loaded becomes true only after every entry parses. One bad entry leaves loaded false, and
	 * the packages before it stay added.
	 */
	private void parsePackages() {
		if (packagesJson != null) {
			try {
				for (int i = 0; i < packagesJson.length(); i++) {
					final JSONObject data = packagesJson.getJSONObject(i);
					packages.add(new AssetPackage(data, i));
				}
				loaded = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Every package checks its files before processQueue is called, so packages already present on
	 * the device are marked downloaded first.
	 */
	private void startDownloads() {
		status = new DownloadTask();
		if (downloader == null)
			downloader = new AssetDownloader();

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					for (int j = 0; j < packages.size(); j++)
						((AssetPackage) packages.get(j)).checkLocalFiles();
					status.processQueue();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}).start();
	}

	private static void saveJson() {
		try {
			File filesDir = ((Context) ExtensionManager.activity).getFilesDir();
			File file = new File(filesDir, "assetBundle.json");
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(packagesJson.toString().getBytes());
			fos.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Returns null when neither source exists or reading fails.
	 */
	private static String readJson(boolean fromAssets) {
		String json = null;
		try {

			boolean found = false;
			File filesDir = ((Context) ExtensionManager.activity).getFilesDir();

			String bundleFileName = "assetBundle.json";
			File f = new File(filesDir, bundleFileName);

			if (f.exists())
				f.delete();

			File cachedJsonFile = new File(filesDir, "asset_Bundle.json");
			InputStream is;
			byte[] buffer;
			if (fromAssets) {
				is = ((Context) ExtensionManager.activity).getAssets().open("assetBundle.json");
				buffer = new byte[is.available()];
				found = true;
			} else {
				if (cachedJsonFile.exists()) {
					buffer = new byte[(int) cachedJsonFile.length()];
					is = new FileInputStream(cachedJsonFile);
					found = true;
				} else {
					buffer = null;
					is = null;
				}
			}
			if (found) {
				try {
					is.read(buffer);
				} finally {
					is.close();
				}
				if (fromAssets) {
					json = new String(buffer, "UTF-8");
				} else {
					// The \A delimiter matches only at the start of input, so next() returns the
					// whole file as one token.
					Scanner s = new Scanner(cachedJsonFile).useDelimiter("\\A");
					json = s.next();
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return json;
	}

	/**
	 * Returns whether the internet is reachable. When offline with failedInternetFlag set, a
	 * dialog offers Exit and Try Again; button index 1 retries with the same download flag. When
	 * online with download set, the config request runs on a new thread because fetchDynamicConfig
	 * blocks on HTTP.
	 */
	public static boolean ensureConnectedAndDownload(final boolean failedInternetFlag, final boolean download) {
		boolean result = false;
		boolean connected = Utils.isInternetAvailable();
		if (!connected) {
			if (failedInternetFlag)
				DialogManager.show(123, "No Internet Connection", "Please Connect to Internet in order to Download and Play this Level", new String[]{"Exit", "Try Again"}, null, new ButtonCallback() {
					@Override
					public void onButtonClick(int requestCode, int buttonPressed, Runnable[] actions) {
						if (buttonPressed == 1)
							ensureConnectedAndDownload(true, download);
					}
				}, false);
		} else {
			if (download) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						DynamicConfig.requestConfig();
					}
				}).start();
			}
			result = true;
		}
		return result;
	}
}
