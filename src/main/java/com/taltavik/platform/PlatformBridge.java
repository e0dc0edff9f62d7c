package com.taltavik.platform;

/**
 * The platform object a launcher hands to GameApplication; same type as {@link Platform}.
 */
public interface PlatformBridge extends Platform {
}
