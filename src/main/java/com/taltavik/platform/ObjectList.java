/*
 * Thin wrapper that passes each call to a LinkedList. getAt and insertAt walk the list from one
 * end, so their cost grows with the index. remove drops the first item equal to the argument and
 * does nothing when none matches. iterator works on the live list, so changes made through it
 * change the list.
 */
package com.taltavik.platform;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * A list backed by {@link LinkedList}.
 */
public class ObjectList<T>{
    private LinkedList<T> list;

    public ObjectList() {
        list = new LinkedList<>();
    }


    public void add(T item) {
        list.add(item);
    }

    public T getAt(int i) {
        return list.get(i);
    }

    public void insertAt(int i, T item) {
        list.add(i, item);
    }

    public void remove(T item) {
        list.remove(item);
    }

    public void clear() {
        list.clear();
    }

    public int size() {
        return list.size();
    }

    public boolean contains(T item) {
        return list.contains(item);
    }

    public ListIterator<T> iterator(){
        return list.listIterator();
    }


    @Override
    public String toString(){
        return list.toString();
    }
}
