/*
 * Groups the AssetFile entries of one bundle, sums their sizes into totalSize, and tracks an
 * IDLE/DOWNLOADING/DOWNLOADED state. checkLocalFiles prepares every file and marks the package
 * downloaded once all of them are ready.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.assetBundle;

import com.taltavik.riextensions.utilities.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetPackage {

	private enum State {
		IDLE, DOWNLOADING, DOWNLOADED
	}

	public String name;
	public boolean autoDownload = false;
	private boolean isDownloading = false;
	public ArrayList<AssetFile> files = new ArrayList<AssetFile>();
	public long totalSize = 0;
	public long downloadedSize = 0;
	public int downloadedPercent = 0;
	JSONObject json;
	private State state;
	public int index;

	public AssetPackage(JSONObject json, int index) {
		this.index = index;
		this.json = json;
		state = State.IDLE;
		parseConfig();
	}

	/**
	 * A file entry that fails to parse ends the loop, so later files are neither added nor counted
	 * in totalSize.
	 */
	private void parseConfig() {
		try {
			if (json.has("name")) {
				name = json.getString("name");
			}
			if (json.has("autoDownload")) {
				autoDownload = json.getBoolean("autoDownload");
			}
			if (json.has("files")) {
				JSONArray jFiles = json.getJSONArray("files");
				for (int i = 0; i < jFiles.length(); i++) {
					JSONObject jFile = jFiles.getJSONObject(i);
					AssetFile file = new AssetFile(jFile);
					files.add(file);
					totalSize += file.size;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every file is prepared even after one is found not ready, and a package with no files counts
	 * as downloaded. An exception stops the loop and leaves the state unchanged.
	 */
	public void checkLocalFiles() {
		try {
			boolean ready = true;
			for (int i = 0; i < files.size(); i++) {
				AssetFile f = files.get(i);
				f.prepare();
				if (!f.ready)
					ready = false;
			}
			if (ready) {
				markDownloaded();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	public boolean isDownloaded() {
		return (state == State.DOWNLOADED);
	}

	public void markDownloaded() {
		Logger.log("<<AssetDownloadManager>> Download Complete for " + name);
		state = State.DOWNLOADED;
	}

	public void reset() {
		state = State.IDLE;
	}

}
