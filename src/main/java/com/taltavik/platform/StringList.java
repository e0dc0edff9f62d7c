package com.taltavik.platform;

import java.util.ArrayList;

/**
 * A list read by index or walked with an {@link IteratorCursor}.
 */
public class StringList<T> {
	private ArrayList<T> list = new ArrayList<T>();

	public void add(T item) {
		list.add(item);
	}

	public T get(int i) {
		return list.get(i);
	}

	public int size() {
		return list.size();
	}

	public void clear() {
		list.clear();
	}

	public IteratorCursor<T> iterator() {
		// The cursor walks the live list; adding or clearing while walking invalidates it.
		return new IteratorCursor<T>(list.iterator());
	}
}
