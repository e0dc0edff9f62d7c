package com.taltavik.platform;

import java.util.Iterator;

/**
 * A cursor over an iterator.
 */
public class IteratorCursor<E> {
	private Iterator<E> source;
	private E current;
	boolean started = false;


	public IteratorCursor(Iterator<E> source) {
		this.source = source;
	}

	/**
	 * moves to next and returns true.
	 *
	 * @return false at the end.
	 */
	public boolean advance() {
		if (source.hasNext()) {
			current = source.next();

			return true;
		}
		return false;
	}
	public E getCurrent() {
		return current;
	}
}
