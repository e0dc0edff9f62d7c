/*
 * A named property map with an extra item list, a dirty flag and an owning GameObject. The
 * two-argument constructor keeps the given map itself, and the one-argument constructor starts
 * with an empty map.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.GlyphMap;
import com.taltavik.platform.StringList;

/*
 * Named container of key/value properties.
 */

public class NamedProperties {
	public GlyphMap<Object, Object> properties; // Property key values
	public StringList<Object> items = new StringList<Object>();
	public boolean dirty = false;
	public GameObject owner;

	public String name;

	public NamedProperties(String name, GlyphMap<Object, Object> properties) {
		this.name = name;
		this.properties = properties;
	}

	public NamedProperties(String name) {
		this.name = name;
		properties = new GlyphMap<Object, Object>();
	}
}
