/*
 * Describes one downloadable asset from its JSON entry and decides whether it is already usable on
 * the device. prepare works out the storage directory and archive path, then marks the file ready
 * if the unpacked directory matches directoryHash, the archive matches the MD5 signature, or the
 * file ships in the app's assets. unzip expands a downloaded archive into unzipDir, keeps every
 * entry inside it, and then deletes the archive. Hex MD5 strings are left-padded to 32 characters
 * before they are compared.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.assetBundle;

import android.content.Context;

import com.taltavik.riextensions.ExtensionManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class AssetFile {

	private JSONObject json;
	public String url;
	public String storagePath;
	public String signature;
	/**
	 * Starts at 1 rather than 0, so an entry without "size" still adds 1 to its package's
	 * totalSize.
	 */
	public long size = 1;
	public String directoryHash;
	public int version;
	public boolean uncompress;
	public File unzipDir;
	public boolean ready = false;
	public boolean unzipped = false;
	public File localFile;
	public String assetPath;
	public String fileName;

	public AssetFile(JSONObject json) {
		this.json = json;
		parseJson();
	}

	private void parseJson() {
		try {
			if (json != null) {
				if (json.has("url"))
					url = json.getString("url");
				if (json.has("version"))
					version = json.getInt("version");
				if (json.has("storagePath"))
					storagePath = json.getString("storagePath");
				// A non-empty "uncompress" value is the expected directory hash and turns
				// extraction on. An empty value marks the file as needing no extraction. When the
				// key is absent, both flags stay false.
				if (json.has("uncompress")) {
					directoryHash = json.getString("uncompress");
					if (directoryHash != null && !directoryHash.equalsIgnoreCase("")) {
						uncompress = true;
					} else {
						uncompress = false;
						unzipped = true;
					}
				}
				if (json.has("signature")) {
					signature = json.getString("signature");
				}
				if (json.has("size")) {
					size = json.getLong("size");
				}
				// Takes the last path segment, so "levels/pack1" gives "pack1"; prepare looks for
				// this name in the assets listing.
				if (json.has("assetPath")) {
					assetPath = json.getString("assetPath");
					if (assetPath!=null)
						fileName = assetPath.substring(assetPath.lastIndexOf("/") + 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requires url and storagePath to be set. Any of the three checks can set ready and nothing
	 * here clears it, so a file found ready by an earlier call stays ready.
	 */
	public void prepare() {
		localFile = new File(AssetBundleManager.filesDir, storagePath);
		if (!localFile.exists())
			localFile.mkdirs();
		// The archive name is the last segment of url, so "a/b/pack.zip" gives "pack.zip", which
		// is placed inside the storage directory.
		String zipName = url.substring(url.lastIndexOf("/") + 1);
		// unzipDir must be taken here, before localFile is replaced by the archive path.
		if (uncompress)
			unzipDir = localFile;
		localFile = new File(localFile, zipName);
		if (uncompress) {
			File unzippedDir = new File(AssetBundleManager.filesDir, assetPath);
			if (unzippedDir.exists() && verifyDirectoryHash(unzippedDir)) {
				markReady();
			}
		}

		if (localFile.exists() && verifySignature()) {
			markReady();
		}

		// check if in assets
		try {
			String[] list = ((Context) ExtensionManager.activity).getAssets().list(storagePath);
			if (Arrays.asList(list).contains(fileName)) {
				markReady();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Streams the file through MD5 in 16 KB chunks and compares the hex digest with signature,
	 * ignoring case; any I/O error gives false.
	 */
	public boolean verifySignature() {
		boolean result = false;
		if (localFile != null) {
			try {
				byte[] buffer = new byte[16 * 1024];
				MessageDigest messageDigest = MessageDigest.getInstance("MD5");
				FileInputStream is = new FileInputStream(localFile);

				int byteCount;
				while ((byteCount = is.read(buffer)) > 0) {
					messageDigest.update(buffer, 0, byteCount);
				}
				byte[] digest = messageDigest.digest();
				BigInteger bigInt = new BigInteger(1, digest);

				String md5 = bigInt.toString(16);
				// BigInteger drops leading zeros, so a digest that starts with byte 0x0a prints as
				// 31 hex digits and gets one "0" prepended.
				while (md5.length() < 32) {
					md5 = "0" + md5;
				}
				result = md5.equalsIgnoreCase(signature);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * The characters of all per-file hashes are sorted before hashing, so the result does not
	 * depend on the order listFiles returns; "ab" then "ba" and "ba" then "ab" both become "aabb".
	 */
	public boolean verifyDirectoryHash(File unzipDir) {
		if (unzipDir != null) {
			try {
				ArrayList<String> fileHashes = new ArrayList<String>();
				collectFileHashes(unzipDir, fileHashes);

				Iterator hashIterator = fileHashes.iterator();
				String joinedHashes = "";
				while (hashIterator.hasNext()) {
					joinedHashes+=hashIterator.next();
				}
				char[] chars = joinedHashes.toCharArray();
				Arrays.sort(chars);
				String sorted = new String(chars);
				MessageDigest md = MessageDigest.getInstance("MD5");
				byte[] messageDigest = md.digest(sorted.getBytes());
				BigInteger bigInt = new BigInteger(1, messageDigest);
				String result = bigInt.toString(16);
				while (result.length() < 32) {
					result = "0" + result;
				}
				return result.equalsIgnoreCase(directoryHash);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return false;
	}

	public void collectFileHashes(File unzipDir, ArrayList<String> fileHashes) {
		File[] listFiles = unzipDir.listFiles();
		for (File file :
				listFiles) {
			if (file.isDirectory()) collectFileHashes(file, fileHashes);
			else {
				addFileHash(file, fileHashes);
			}
		}
	}

	/**
	 * Appends the file's hex MD5 to fileHashes; a file that cannot be read adds nothing.
	 */
	public void addFileHash(File file, ArrayList<String> fileHashes) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");

			FileInputStream in = new FileInputStream(file);
			byte[] bytes = new byte[1024];
			while (in.read(bytes) > 0) {
				messageDigest.update(bytes);
			}

			byte[] digest = messageDigest.digest();
			BigInteger bigInt = new BigInteger(1, digest);

			String md5 = bigInt.toString(16);
			while (md5.length() < 32) {
				md5 = "0" + md5;
			}

			fileHashes.add(md5);

		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Returns true without doing anything when uncompress is false. On success it sets unzipped
	 * and deletes the archive. An entry outside unzipDir, or a directory that cannot be created,
	 * makes it return false.
	 */
	public boolean unzip() {
		boolean success = true;
		try {
			if (uncompress) {
				ZipInputStream zis;
				zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(localFile)));
				ZipEntry entry;
				while ((entry = zis.getNextEntry()) != null) {
					byte[] buffer = new byte[1024];
					File file = new File(unzipDir, entry.getName());
					if (!isInside(unzipDir, file)) {
						return false;
					}
					File dir = entry.isDirectory() ? file : file.getParentFile();
					if (!dir.isDirectory() && !dir.mkdirs()){
						return false;
					}
					if (entry.isDirectory()){
						continue;
					}
					FileOutputStream fos = new FileOutputStream(file);
					try {
						int len;
						while ((len = zis.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
						}
					} finally {
						fos.close();
					}
				}
				unzipped = true;
				localFile.delete();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			success = false;
		}
			return success;
	}

	public void markReady() {
		ready = true;
	}

	/**
	 * Compares canonical paths, so "../" segments are resolved first. The added separator stops a
	 * sibling such as "/data/files/packX" from passing for the base "/data/files/pack".
	 */
	private static boolean isInside(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String path = file.getCanonicalPath();
		return path.equals(basePath) || path.startsWith(basePath + File.separator);
	}
}
