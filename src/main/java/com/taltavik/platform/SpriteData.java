package com.taltavik.platform;

/**
 * Extra drawing data a RenderEntity may carry.
 */
public class SpriteData {
}
