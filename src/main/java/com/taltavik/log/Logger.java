/*
 * Offers logging calls whose bodies are empty, so each returns at once.
 */
package com.taltavik.log;

public class Logger {
    public static void log(String text) {
    }

    public static void logCode(String text, short code) {
    }

    public static void logException(String text, Exception e) {
    }
}
