/*
 * Keeps a static cache of loaded Sound objects keyed by local id. init creates the map and must
 * come before loadTexture, which loads, stores and returns a Sound and replaces any earlier entry
 * with the same id.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.GlyphMap;
import com.taltavik.platform.Sound;

public class TextureCache {

    private static GlyphMap<String, Sound> textures;

    public static void init() {
        textures = new GlyphMap<>();
    }

    public static Sound loadTexture(String localID, String fileName) {
        Sound texture = Sound.create(1, fileName);
        texture.load();
        textures.put(localID, texture);
        return texture;
    }

    public static Sound getOrDefault(String localID, Sound defaultTex) {
        return textures.getOrDefault(localID, defaultTex);
    }
}
