package com.taltavik.riextensions.cloudsync;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cloud save: the game's key/value data and the time it was committed, as one JSON object (the
 * time under TIME_KEY). The time decides which of two conflicting saves is newer.
 */
public class SnapshotData {
	public static final String TIME_KEY = "__snapshotTime";
	private final Map<String, String> data = new LinkedHashMap<>();
	private long time;

	public SnapshotData(String json) throws JSONException {
		// A null or blank string reads as an empty save with time 0, so any committed save counts
		// as newer than it.
		JSONObject o = new JSONObject(json == null || json.trim().isEmpty() ? "{}" : json);
		for (Iterator<String> it = o.keys(); it.hasNext(); ) {
			String k = it.next();
			// The time is taken out of the map, so toMap() never holds TIME_KEY. Other non-null
			// values are kept as their JSON text.
			if (k.equals(TIME_KEY)) time = o.optLong(k);
			else data.put(k, o.isNull(k) ? null : o.get(k).toString());
		}
	}

	public Map<String, String> toMap() {
		// This is a copy, so changes the caller makes never reach this save.
		return new LinkedHashMap<>(data);
	}

	/** Stamps the commit time. */
	public void prepareForCommit() {
		time = System.currentTimeMillis();
	}

	public long getTime() {
		return time;
	}

	@Override
	public String toString() {
		JSONObject o = new JSONObject(data);
		try {
			o.put(TIME_KEY, time);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return o.toString();
	}
}
