package com.taltavik.log;

/**
 * Debug messages; logs like Logger.
 */
public class DebugLog extends Logger {
}
