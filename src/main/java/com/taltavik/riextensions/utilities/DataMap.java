package com.taltavik.riextensions.utilities;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Key/value bag passed between the modules; keeps insertion order, so keys() and values() line up by index.
 */
public class DataMap {
	public Map<Object, Object> map = new LinkedHashMap<Object, Object>();

	public Object put(Object key, Object value) {
		return map.put(key, value);
	}

	public Object get(Object key) {
		return map.get(key);
	}

	public boolean containsKey(Object key) {
		return map.containsKey(key);
	}

	/**
	 * Same as containsKey: it checks keys, not values.
	 */
	public boolean contains(Object key) {
		return containsKey(key);
	}

	public Object remove(Object key) {
		return map.remove(key);
	}

	/**
	 * Each call copies the keys into a new array in insertion order. It matches values() index by
	 * index while the map is unchanged.
	 */
	public Object[] keys() {
		return map.keySet().toArray();
	}

	public Object[] values() {
		return map.values().toArray();
	}
}
