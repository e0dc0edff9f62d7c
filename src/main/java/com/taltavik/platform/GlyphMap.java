package com.taltavik.platform;

import java.util.HashMap;

/**
 * A HashMap with a lookup that falls back to a given value.
 */
public class GlyphMap<K, V> extends HashMap<K, V> {
	public V get(K key, V defaultValue) {
		V value = get(key);
		// A key mapped to null also gives the default.
		return value == null ? defaultValue : value;
	}
}
