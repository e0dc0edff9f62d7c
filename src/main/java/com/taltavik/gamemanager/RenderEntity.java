/*
 * Screen element with a centred bounding box used both for drawing and for hit-testing. The type
 * code picks what draw does: 0 draws nothing, 1 and 2 draw a sprite frame, 3 draws a debug outline
 * with a label, and 4 draws wrapped text. The factories set type, size and bounds, and the create
 * overloads simply delegate to them. left, right, top and bottom derive from the centre and size,
 * so moving the centre must go through setPosition.
 */
package com.taltavik.gamemanager;

public class RenderEntity implements Positionable {
    private float fontScale;
    private float alpha;
    public int width;
    protected int id;
    public int height;
    protected int left;
    protected int right;
    protected int top;
    protected int bottom;
    protected float x;
    protected float y;
    public boolean active;
    public com.taltavik.platform.Sprite2[] frames;
    // Index into frames; a value above zero also draws the green debug box.
    public int frameIndex;
    public com.taltavik.gamemanager.WrappedText text;
    public String label;
    protected com.taltavik.platform.SpriteData extraData;
    /**
     * Selects the branch in draw: 0 rectangle, 1 sprite, 2 frame set, 3 debug, 4 text.
     */
    public short type;

    protected RenderEntity(int id) {
        this.id = id;
        this.extraData = null;
    }

    /**
     * Bounds come from the text's size around (x, y). The x and y fields are not set, so getX and
     * getY read the text's position instead.
     */
    public static RenderEntity forText(final int id, final float x, final float y, final WrappedText text) {
        final RenderEntity entity = new RenderEntity(id);
        text.setPosition(x, y);
        entity.text = text;
        entity.type = 4;
        entity.width = text.width;
        entity.height = text.height;
        entity.active = true;
        entity.left = (int)(x - text.width / 2);
        entity.right = (int)(text.width / 2 + x);
        entity.top = (int)(y - text.height / 2);
        entity.bottom = (int)(text.height / 2 + y);
        return entity;
    }

    /**
     * Produces an inactive area that draw skips but contains still answers, since contains ignores
     * active.
     */
    public static RenderEntity forRect(final int id, final float x, final float y, final float w, final float h) {
        final RenderEntity entity = new RenderEntity(id);
        entity.width = (int)w;
        entity.height = (int)h;
        entity.setPosition(x, y);
        entity.type = 0;
        entity.active = false;
        return entity;
    }

    /**
     * Bounds follow w and h, while draw centres the sprite on its own size, so the hit area and
     * the picture can differ.
     */
    public static RenderEntity forSprite(final int id, final float x, final float y, final com.taltavik.platform.Sprite2 sprite, final float w, final float h) {
        final RenderEntity entity = forRect(id, x, y, w, h);
        entity.frames = new com.taltavik.platform.Sprite2[] { sprite };
        entity.frameIndex = 0;
        entity.type = 1;
        entity.active = true;
        return entity;
    }

    public static RenderEntity forSpriteFrames(final int id, final int x, final int y, final com.taltavik.platform.Sprite2[] sprites, final float w, final float h) {
        // Starts as a single null sprite, then the whole frame array replaces it.
        final RenderEntity entity = forSprite(id, (float)x, (float)y, null, w, h);
        entity.frames = sprites;
        entity.frameIndex = 0;
        entity.type = 2;
        return entity;
    }

    public static RenderEntity create(final int id, final float x, final float y, final WrappedText text) {
        return forText(id, x, y, text);
    }

    public static RenderEntity create(final int id, final float x, final float y, final float w, final float h) {
        return forRect(id, x, y, w, h);
    }

    public static RenderEntity create(final int id, final float x, final float y, final com.taltavik.platform.Sprite2 sprite, final float w, final float h) {
        return forSprite(id, x, y, sprite, w, h);
    }

    /**
     * This overload truncates x and y to int before positioning.
     */
    public static RenderEntity create(final int id, final float x, final float y, final com.taltavik.platform.Sprite2[] sprites, final float w, final float h) {
        return forSpriteFrames(id, (int)x, (int)y, sprites, w, h);
    }

    public void draw(final com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g) {
        // Rectangles and inactive entities are skipped.
        if (this.type == 0 || !this.active) {
            return;
        }
        switch (this.type) {
            case 3: {
                this.drawDebug(g);
                break;
            }
            case 4: {
                this.text.draw(g);
                break;
            }
            // Types 1 and 2 draw frames[frameIndex] centred on (x, y); frameIndex must be a valid
            // index into frames.
            default: {
                com.taltavik.platform.Sprite2.draw(g, this.frames[this.frameIndex], (int)this.x - this.frames[this.frameIndex].getWidth() / 2, (int)this.y - this.frames[this.frameIndex].getHeight() / 2);
                break;
            }
        }
    }

    /**
     * Centres the label on (x, y) using its measured width and line height scaled by fontScale,
     * then outlines the bounds in red with one-pixel lines.
     */
    private void drawDebug(final com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g) {
        if (this.frameIndex > 0) {
            com.taltavik.platform.Sprite2.drawRect(g, this.left, this.top, this.right - this.left, this.bottom - this.top, 0, 255, 0, 255);
        }
        final float tw = com.taltavik.platform.Sprite2.font.measureWidth(this.label) * this.fontScale;
        final float th = com.taltavik.platform.Sprite2.font.getLineHeight() * this.fontScale;
        com.taltavik.platform.Sprite2.drawString(g, this.label, this.x - tw / 2.0f, this.y - th / 2.0f, this.fontScale);
        com.taltavik.platform.Sprite2.drawLine(g, this.left, this.top, this.right, this.top, 1, 255, 0, 0, 255);
        com.taltavik.platform.Sprite2.drawLine(g, this.right, this.top, this.right, this.bottom, 1, 255, 0, 0, 255);
        com.taltavik.platform.Sprite2.drawLine(g, this.left, this.top, this.left, this.bottom, 1, 255, 0, 0, 255);
        com.taltavik.platform.Sprite2.drawLine(g, this.left, this.bottom, this.right, this.bottom, 1, 255, 0, 0, 255);
    }

    /**
     * Highlighting a type 2 entity shows frames[1], so its frame array needs at least two entries.
     */
    public void setHighlighted(final boolean highlighted) {
        // A single sprite (type 1) has only frame 0.
        this.frameIndex = (highlighted && this.type != 1 ? 1 : 0);
    }

    public boolean contains(final int x, final int y) {
        // Edges are excluded: with left 75 and right 125, x = 75 misses and x = 76 hits.
        return x > this.left && x < this.right && y > this.top && y < this.bottom;
    }

    public int getId() {
        return this.id;
    }

    public void setPosition(final float x, final float y) {
        this.x = x;
        this.y = y;
        // Half sizes use integer division before the float add: width 51 at x 100.6 gives left
        // (int)75.6 = 75 and right (int)125.6 = 125.
        this.left = (int)(x - this.width / 2);
        this.right = (int)(this.width / 2 + x);
        this.top = (int)(y - this.height / 2);
        this.bottom = (int)(this.height / 2 + y);
    }

    public int getBottom() {
        return this.bottom;
    }

    @Override
    public String toString() {
        if (this.text != null) {
            return this.text.toString();
        }
        return super.toString() + " ID : " + this.id;
    }

    @Override
    public float getX() {
        if (this.text != null) {
            return this.text.position.x;
        }
        return (int)this.x;
    }

    @Override
    public float getY() {
        if (this.text != null) {
            // Text entities report a point a quarter of their height above the text position; for
            // example, height 40 subtracts 10.
            return this.text.position.y- this.height/4;
        }
        return (int)this.y;
    }

    @Override
    public boolean isActive() {
        return !this.active;
    }

    @Override
    public void setAlpha(final float alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setVisible(final boolean b) {
        this.alpha = 1.0f;
    }

    @Override
    public float getBoundsWidth() {
        // Scale only affects these reported sizes; contains and draw still use the unscaled
        // bounds.
        return this.width*scale;
    }

    @Override
    public float getBoundsHeight() {
        return this.height*scale;
    }

    private float scale = 1.0f;

    public void setScale(float scale) {
        this.scale = scale;
    }
}
