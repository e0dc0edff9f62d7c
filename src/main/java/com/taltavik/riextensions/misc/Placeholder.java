/*
 * Holds a static method whose empty body performs no action.
 */
package com.taltavik.riextensions.misc;

public class Placeholder {

    public static void doNothing() {
        // do nothing
    }
}
