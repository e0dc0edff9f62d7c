/*
 * Holds localised text that wraps into lines fitting a box and draws them with horizontal and
 * vertical alignment. A key is resolved through LocalizationManager, falling back to the default
 * string and then to "NOT FOUND". wrap splits the text at newlines, then greedily by width, and
 * caps the line count to what fits the height. As a locale listener it reloads its font and
 * re-resolves its key on a locale change, which re-wraps the text.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.localization.LocaleChangeListener;
import com.taltavik.gamemanager.localization.LocalizationManager;
import com.taltavik.platform.StringList;

public class WrappedText implements LocaleChangeListener {
    public SpriteFont font;
    public int width;
    public int height;
    public Transform3D position;
    public float scale;
    public float lineScale;
    public String text;
    public StringList<String> lines;
    int lineCount;
    private String key;
    /**
     * Added to the font line height for each line step, before scaling.
     */
    private int lineSpacing = 15;
    private int hAlign;
    private int vAlign;
    private Transform3D offset;

    public WrappedText setHAlign(int hAlign) {
        this.hAlign = hAlign;
        return this;
    }

    public WrappedText setVAlign(int vAlign) {
        this.vAlign = vAlign;
        return this;
    }

    private WrappedText() {

    }

    public WrappedText(SpriteFont f, int width, int height, String text, float scale) {
        key = text;
        // The lookup key is uppercased with dots removed, so "menu.play" becomes "MENUPLAY".
        this.text = LocalizationManager.getString(text.toUpperCase().replace(".", ""));
        // Keys containing "version" bypass translation and show the text as given.
        if(key.contains("version")){
            this.text = text;
        }

        if (this.text == null) {
            this.text = LocalizationManager.getDefaultString(text.toUpperCase().replace(".", ""));
            if(this.text == null){
                this.text = "NOT FOUND";
            }
        }
        font = f;
        this.width = width;
        this.height = height;
        this.scale = scale;
        lineScale = 1f;
        offset = new Transform3D();
        setHAlign(0);
        setVAlign(0);
        wrap();
        // The instance registers itself with LocalizationManager; copies made by copy are not
        // registered.
        LocalizationManager.addListener(this);

    }



    @Override
    public void onLocaleChanged(LocalizationManager.locale locale, String file) {
        boolean small = false;
        // Only fonts whose image root mentions smallON or smallOFF are reloaded as small, and only
        // for a non-English locale.
        if ((font.imageRoot.contains("smallON") || font.imageRoot.contains("smallOFF")) && locale != LocalizationManager.locale.english) {
            small = true;
        }
        if(!LocalizationManager.untranslatedKeys.contains(text)){
        font = LocalizationManager.reloadFont(locale, font, font.folder, font.imageRoot, small);
        // Re-resolves the original key rather than the current text, so the new language's string
        // is used.
        setText(key);
        }
    }

    public void setText(String text) {
        this.text = LocalizationManager.getString(text.toUpperCase().replace(".", ""));
        if (LocalizationManager.untranslatedKeys.contains(key)) {
            this.text = text;
        }
        if(key.contains("version")){
            this.text = text;
        }
        if (this.text == null) {
            this.text = LocalizationManager.getDefaultString(text.toUpperCase().replace(".", ""));
            if(this.text == null){
                this.text = "NOT FOUND";
            }
        }
        wrap();
    }

    public WrappedText setPosition(Transform3D t) {
        position = t;
        return this;
    }

    public WrappedText setPosition(float x, float y) {
        return setPosition(new Transform3D(x, y));
    }

    public void draw(PolygonSpriteBatch ps) {
        drawAt(ps, position.x, position.y);
    }

    public void drawAt(PolygonSpriteBatch ps, float x, float y) {
        drawTinted(ps, x, y, 255,255,255,255);
    }

    public void drawTinted(PolygonSpriteBatch ps, float x, float y, int red, int green, int blue, int alpha) {
        // These are the top-left of the box centred on x, y: width 200 and height 100 at (400,
        // 300) give (300, 250).
        float newX = x + -1 * (width * 0.5f);
        float newY = y + -1 * (height * 0.5f);

        // The line step uses scale only; lineScale is applied to the glyph size when drawing.
        float yShift = ((font.lineHeight + lineSpacing) * scale);
        // Only the first lineCount lines are drawn, so wrapped lines beyond the box height are
        // dropped.
        for (int i = 0; i < lineCount; i++) {

            String string = lines.get(i);
            float tempX = 0, tempY = 0;
            // Alignment values: 0 left/top, 1 center, 2 right/bottom
            switch (hAlign) {
                case 0:
                    tempX = newX;
                    break;
                case 1:
                    // width / 2 is integer division on the int width, done before half the scaled
                    // text width is subtracted.
                    tempX = newX + (width / 2 - font.measureWidth(string) * lineScale * scale * 0.5f);
                    break;
                case 2:
                    tempX = newX + width - font.measureWidth(string) * lineScale * scale;
                    break;
                default:
                    tempX = newX;
                    break;
            }

            switch (vAlign) {
                case 0:
                    tempY = newY + yShift * i;
                    break;
                case 1:
                    tempY = (newY - yShift * lineCount * 0.5f + height / 2) + yShift * i;
                    break;
                case 2:
                    // Bottom alignment puts the last line's top one scaled line height above the
                    // box bottom and stacks earlier lines upward by yShift.
                    tempY = newY + height - font.getLineHeight() * lineScale * scale - yShift * (lineCount - 1 - i);
                    break;
                default:
                    tempY = newY;
                    break;
            }

            font.drawTextScaled(string, ps, tempX, tempY, red, green, blue, alpha, lineScale * scale);

        }
    }

    /**
     * Shallow copy: lines, position, font and offset are shared with the source.
     */
    public WrappedText copy() {
        // Built through the private constructor, so the copy is not added as a locale listener.
        WrappedText copy = new WrappedText();
        copy.text = this.text;
        copy.key = this.key;
        copy.position = this.position;
        copy.font = this.font;
        copy.lines = this.lines;
        copy.lineScale = lineScale;
        copy.scale = scale;
        copy.width = width;
        copy.height = height;
        copy.lineCount = lineCount;
        copy.hAlign = hAlign;
        copy.vAlign = vAlign;
        copy.offset = offset;
        return copy;
    }

    public void wrap() {
        String[] parts = text.split("\n");
        lines = new StringList<>();
        for (String part : parts) {
            StringList<String> newLines = wrapLine(part);
            for (int i = 0; i < newLines.size(); i++) {
                lines.add(newLines.get(i));
            }
        }
        // Example: height 100, line height 25, spacing 15, and scale and lineScale of 1 give 100 /
        // 40 = 2.5, rounded up to 3, then capped at the number of wrapped lines.
        lineCount = (int) Math.ceil(height / (((font.lineHeight + lineSpacing) * scale) * lineScale));
        lineCount = lineCount > lines.size()?lines.size():lineCount;
    }

    private StringList<String> wrapLine(String line) {
        String words[] = line.split(" ");
        StringList<String> newLines = new StringList<>();
        String curLine = "";
        for (String word : words) {

            // Greedy fit: a word joins the current line if the line plus a space and the word,
            // times scale, stays within width. Otherwise the line is closed and the word starts a
            // new one.
            if (font.measureWidth(curLine + " " + word) * scale <= width) {
                curLine = curLine + " " + word;
            } else {
                newLines.add(curLine.trim());
                curLine = word;
            }
        }
        // The last line is always added, so every newline-separated part yields at least one line,
        // an empty one for empty text.
        newLines.add(curLine.trim());
        return newLines;
    }

    /**
     * Delegates to copy instead of super.clone, so no Cloneable check applies.
     */
    @Override
    public Object clone() {
        return copy();
    }
}
