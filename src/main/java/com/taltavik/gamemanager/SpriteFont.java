/*
 * Bitmap font loaded from a name.png sheet and a name.sprites text description. The constructor
 * counts the <spr entries, then parses each entry's name and its x, y, w, h, fx and fy attributes
 * into a Glyph. Each Glyph cuts a region from the sheet and records its pen advance and vertical
 * offset. Space width comes from the "1" glyph, and line height and baseline come from "B", so the
 * description must define both. The measure and draw methods walk the string glyph by glyph,
 * adding spaceWidth for characters with no glyph.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import java.io.IOException;

public class SpriteFont {
    public String path;
    public com.taltavik.platform.GlyphMap<String, Glyph> glyphs;
    public String folder;
    public int spaceWidth;
    public int lineHeight;
    public int baseline;
    public String imageRoot;
    public final int tabWidth = 50;

    public SpriteFont(final String name, final String imageRoot) throws IOException {
        int count=0;
        this.path = name;
        this.glyphs = new com.taltavik.platform.GlyphMap<String, Glyph>();
        // Keeps the path up to and including its last "/"; a name without "/" makes substring
        // throw.
        this.folder = this.path.substring(0, this.path.lastIndexOf("/")) + "/";
        this.imageRoot = imageRoot;
        final String sprites = com.taltavik.platform.TextFileLoader.readText(name + ".sprites");
        int index = 0;
        // A first pass counts entries to bound the parse loop below.
        while (true) {
            index = sprites.indexOf("<spr", index + 1);
            if (index == -1) {
                break;
            }
            ++count;
        }
        int pos = 0;
        final com.taltavik.platform.Sprite2 source = new com.taltavik.platform.Sprite2(name + ".png", null);
        for (int i = 0; i < count; ++i) {
            pos = sprites.indexOf("<spr name=\"", pos) + 11;
            // 34 is the double-quote character. The name ends at the last quote before the next
            // x=, so an empty name stands for the quote glyph itself.
            final int endName = sprites.lastIndexOf(34, sprites.indexOf("x=", pos));
            String glyph = sprites.substring(pos, endName);
            if (glyph.equals("")) {
                glyph = "\"";
            }
            else if (glyph.trim().equals("")) {
                continue;
            }
            // Each attribute is searched from the previous one's position, so entries must list x,
            // y, w, h, fx and fy in that order. A non-numeric value makes parseInt throw out of
            // the constructor.
            pos = sprites.indexOf("x=\"", pos) + 3;
            final int end = sprites.indexOf("\"", pos);
            final int gx = Integer.parseInt(sprites.substring(pos, end));
            pos = sprites.indexOf("y=\"", pos) + 3;
            final int end2 = sprites.indexOf("\"", pos);
            final int gy = Integer.parseInt(sprites.substring(pos, end2));
            pos = sprites.indexOf("w=\"", pos) + 3;
            final int end3 = sprites.indexOf("\"", pos);
            final int gw = Integer.parseInt(sprites.substring(pos, end3));
            pos = sprites.indexOf("h=\"", pos) + 3;
            final int end4 = sprites.indexOf("\"", pos);
            final int gh = Integer.parseInt(sprites.substring(pos, end4));
            pos = sprites.indexOf("fx=\"", pos) + 4;
            final int end5 = sprites.indexOf("\"", pos);
            final int fx = Integer.parseInt(sprites.substring(pos, end5));
            pos = sprites.indexOf("fy=\"", pos) + 4;
            final int end6 = sprites.indexOf("\"", pos);
            final int fy = Integer.parseInt(sprites.substring(pos, end6));
            // Zero-sized entries get no glyph.
            if (gw != 0 && gh != 0) {
                final Glyph glyphImage = new Glyph();
                glyphImage.region = com.taltavik.platform.Sprite2.createRegion(source, gx, gy, gw, gh);
                final com.taltavik.platform.Sprite2 region = glyphImage.region;
                // The glyph text is appended to the region name to tell regions apart.
                region.name = region.name + " > " + glyph;
                glyphImage.advance = fx;
                glyphImage.offsetY = fy;
                this.glyphs.put(glyph, glyphImage);
            }
        }
        this.spaceWidth = this.glyphs.get("1").region.getWidth();
        this.lineHeight = this.glyphs.get("B").region.getHeight();
        this.baseline = this.glyphs.get("B").offsetY;
    }

    public Glyph[] layoutGlyphs(final String text) {
        final Glyph[] glyphs = new Glyph[text.length()];
        for (int i = 0; i < text.length(); ++i) {
            glyphs[i] = this.glyphs.get(String.valueOf(text.charAt(i)));
            // Tabs map to the shared Glyph.TAB marker even if the sheet defines a tab glyph; other
            // unknown characters stay null.
            if (text.charAt(i) == '\t') {
                glyphs[i] = Glyph.TAB;
            }
        }
        return glyphs;
    }

    /**
     * Unlike the draw methods, this measures tabs like any other character. For "A B" with
     * advances 20 and 22 and spaceWidth 12, the result is 54.
     */
    public int measureWidth(final String text) {
        int length = 0;
        for (int i = 0; i < text.length(); ++i) {
            final Glyph g = this.glyphs.get(String.valueOf(text.charAt(i)));
            if (g == null) {
                length += this.spaceWidth;
            }
            else {
                length += g.advance;
            }
        }
        return length;
    }

    public int getLineHeight() {
        return this.lineHeight;
    }

    /**
     * Uses the same scale on both axes.
     */
    public void drawTextScaled(final String text, final PolygonSpriteBatch g, final float x, final float y, final int scaleCenterX, final int scaleCenterY, final int rotCenterX, final int rotCenterY, final float scale) {
        this.drawTextScaledXY(text, g, x, y, scaleCenterX, scaleCenterY, rotCenterX, rotCenterY, scale, scale);
    }

    public void drawText(final String text, final PolygonSpriteBatch g, final int x, final int y, final int scaleCenterX, final int scaleCenterY, final int rotCenterX, final int rotCenterY) {
        final Glyph[] glyphArray = this.layoutGlyphs(text);
        int length = 0;
        for (int i = 0; i < glyphArray.length; ++i) {
            final Glyph g2 = glyphArray[i];
            if (glyphArray[i] == null) {
                length += this.spaceWidth;
            }
            else if (glyphArray[i] == Glyph.TAB) {
                // Tabs snap to the next multiple of 50: a pen at 70 moves to 100, and a pen at 100
                // moves to 150.
                length = (length / tabWidth + 1) * tabWidth;
            }
            else {
                // The glyph is shifted by its offset relative to the baseline, so one whose
                // offsetY equals the baseline is placed at y.
                com.taltavik.platform.Sprite2.drawRegion(g, g2.region, x + length, g2.offsetY + y - this.baseline, scaleCenterX, scaleCenterY, rotCenterX, rotCenterY);
                length += glyphArray[i].advance;
            }
        }
    }

    public void drawTextScaledXY(final String text, final PolygonSpriteBatch g, final float x, final float y, final int scaleCenterX, final int scaleCenterY, final int rotCenterX, final int rotCenterY, final float scaleX, final float scaleY) {
        int offsetTabs = 0;
        float length = 0.0f;
        final Glyph[] glyphs = this.layoutGlyphs(text);
        for (int i = 0; i < glyphs.length; ++i) {
            if (glyphs[i] == null) {
                length += this.spaceWidth * scaleX;
            }
            else if (glyphs[i] == Glyph.TAB) {
                // Unlike drawText, a tab here sets the pen to 50 past x per tab so far, and
                // ignores both the current length and the scale.
                ++offsetTabs;
                length = offsetTabs * tabWidth;
            }
            else {
                // Offsets and advances are scaled, and each glyph's x is truncated to int.
                com.taltavik.platform.Sprite2.drawRegionRotated(g, glyphs[i].region, (int)(x + length), (int)(glyphs[i].offsetY * scaleY + y - this.baseline * scaleY), -1, -1, -1, -1, scaleCenterX, scaleCenterY, rotCenterX, rotCenterY, 0.0f, 0.0f, 0.0f, scaleX, scaleY);
                length += glyphs[i].advance * scaleX;
            }
        }
    }

    /**
     * Each glyph is placed by rotating its pen position around the pivot (x + pX, y + pY) by
     * -angle. It is then drawn with the glyph's half width and height and the caller's angle.
     */
    public void drawTextRotated(final String text, final PolygonSpriteBatch g, final float x, final float y, final int scaleCenterX, final int scaleCenterY, final int rotCenterX, final int rotCenterY, final float scale, final float pX, final float pY, final float angle) {
        final float a = -angle;
        final float pointX = pX + x;
        final float pointY = pY + y;
        final Glyph[] glyphs = this.layoutGlyphs(text);
        int offsetTabs = 0;
        float length = 0.0f;
        for (int i = 0; i < glyphs.length; ++i) {
            if (glyphs[i] == null) {
                length += this.spaceWidth * scale;
            }
            else if (glyphs[i] == Glyph.TAB) {
                ++offsetTabs;
                // Tabs follow the drawTextScaledXY rule and ignore scale.
                length = offsetTabs * tabWidth;
            }
            else {
                final float xx = x + length - pointX;
                final float yy = glyphs[i].offsetY * scale + y - this.baseline * scale - pointY;
                // rotate the glyph offset around the pivot point
                final float rotatedX = MathUtil.cos(a) * xx - MathUtil.sin(a) * yy;
                // When cos(a) is 0 and sin(a) is 1, an offset of (10, 0) becomes (0, 10).
                final float rotatedY = xx * MathUtil.sin(a) + yy * MathUtil.cos(a);
                com.taltavik.platform.Sprite2.drawRegionRotated(g, glyphs[i].region, (int)(rotatedX + pointX), (int)(rotatedY + pointY), -1, -1, -1, -1, scaleCenterX, scaleCenterY, rotCenterX, rotCenterY, glyphs[i].region.getWidth() / 2, glyphs[i].region.getHeight() / 2, -a, scale, scale);
                length += glyphs[i].advance * scale;
            }
        }
    }
}
