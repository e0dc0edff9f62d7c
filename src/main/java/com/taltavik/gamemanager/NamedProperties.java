package com.taltavik.gamemanager;

import com.taltavik.platform.FallbackMap;
import com.taltavik.platform.ItemList;

/*
 * Named container of key/value properties.
 */

public class NamedProperties {
	/**
	 * The map is null-safe only with the name-only constructor. The other constructor stores the
	 * given map as it is.
	 */
	public FallbackMap<Object, Object> properties; // Property key values
	public ItemList<Object> items = new ItemList<Object>();
	public boolean dirty = false;
	public GameObject owner;

	public String name;

	public NamedProperties(String name, FallbackMap<Object, Object> properties) {
		this.name = name;
		this.properties = properties;
	}

	public NamedProperties(String name) {
		this.name = name;
		properties = new FallbackMap<Object, Object>();
	}
}
