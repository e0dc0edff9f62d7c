package com.taltavik.riextensions.admanager;

import com.taltavik.riextensions.utilities.LocalStorage;
import com.taltavik.riextensions.utilities.Logger;

/**
 * Counter whose value is kept in local storage under a key built from a base key, a tag and a suffix.
 */
class CachedCount{
	public String baseKey;
	public int minCount;
	public int defaultCount;
	public int currentCount;
	public boolean dirty;

	public String suffix;
	public String storageKey;

	public String tag;

	public boolean resetCount;
	public boolean cacheFlag;


	/**
	 * The default is also the starting count until withTag loads or resets the stored value.
	 */
	public CachedCount(String baseKey, int minCount, int defaultValue, String suffix){
		this.baseKey = baseKey;
		this.minCount = minCount;
		this.currentCount = defaultValue;
		this.defaultCount = defaultValue;
		this.dirty = false;
		this.suffix = suffix;
	}

	/**
	 * Builds the storage key for the tag and loads the stored count, or resets it when <code>pReset</code> is true.
	 */
	CachedCount withTag(String pTag, boolean pReset) {
		tag = pTag;
		// The key must be built first, because resolveCount reads and removes storageKey.
		storageKey = buildKey(baseKey, pTag);
		resetCount = pReset;
		currentCount = resolveCount(pReset);
		return this;
	}

	/**
	 * Returns <code>key_suffix</code>, or <code>key_tag_suffix</code> when a tag is given.
	 */
	private String buildKey(String key, String pTag) {
		// A null tag makes equals throw; an empty tag gives key_suffix, e.g. "ads", "" and "cnt"
		// give "ads_cnt".
		return pTag.equals("") ? key + "_" + suffix : key + "_" + pTag + "_" + suffix;
	}

	private int resolveCount(boolean pReset) {
		if (pReset) {
			Logger.log("<<CachedCount>> Resetting cached count in storage for "+storageKey);
			if(storageKey != null)
				LocalStorage.remove(storageKey);
			// Logs the stored value after removal to confirm the key is gone.
			Logger.log("<<CachedCount>> Value in storage = "+LocalStorage.get(storageKey, "INVALID"));
			return defaultCount;
		} else {
			// A stored value that is not a number makes parseInt throw NumberFormatException,
			// which is not caught here.
			int count = Integer.parseInt(LocalStorage.get(storageKey,String.valueOf(defaultCount)));
			Logger.log("<<CachedCount>> ("+storageKey+") value = ("+count+")");
			return count;
		}
	}

	/**
	 * Writes the default count to storage.
	 */
	void resetCache() {
		Logger.log("<<CachedCount>>Resetting");
		Logger.log("<<CachedCount>> ("+storageKey+") value = ("+defaultCount+")");
		// Before withTag runs storageKey is null, so nothing is written.
		if(storageKey != null)
			LocalStorage.put(storageKey,String.valueOf(defaultCount));
	}

	/**
	 * Writes the current count to storage.
	 */
	void saveCache(){
		Logger.log("<<CachedCount>> Saving cache count in storage");
		if(storageKey != null)
			LocalStorage.put(storageKey,String.valueOf(currentCount));
	}

}
