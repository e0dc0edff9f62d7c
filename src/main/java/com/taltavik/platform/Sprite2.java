package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.log.Logger;

/**
 * An image (a region of a texture, flipped for the y-down screen) and the static 2D drawing calls.
 * Colours are 0..255, angles in degrees, positions are the image's top left.
 */
public class Sprite2 {
	/** Shared sheets for images that are not given their own. */
	public static SpriteSheet filtering;
	public static SpriteSheet DEFAULT_CONFIG;
	public static SpriteSheet defaultSheet;
	/** The default font for text drawn here, and the one menus measure text with. */
	public static SpriteFont font;
	public static SpriteFont textMetrics;
	private static TextureRegion white;
	private static final TextureRegion part = new TextureRegion();
	private static float[] polygon = new float[0];

	public Texture texture;
	public Sprite sprite;
	public String name;
	public String regionName;
	/**
	 * Where the image starts in its texture; subRegion and source-part drawing count from it.
	 */
	int srcX, srcY;

	public Sprite2() {
	}

	/** Loads the image into a texture of its own. */
	public Sprite2(String path) {
		this(path, null);
	}

	/** Loads the image; packs it into the sheet when there is one. */
	public Sprite2(String path, SpriteSheet sheet) {
		if (path.startsWith("/"))
			path = path.substring(1);
		// "ui/bar" falls back to "ui/bar.png" only when the bare path does not exist.
		if (!Gdx.files.internal(path).exists() && Gdx.files.internal(path + ".png").exists())
			path += ".png";
		name = regionName = path;
		Logger.logCode("Loading..." + path, (short) 64);
		Pixmap pixmap = new Pixmap(Gdx.files.internal(path));
		// null, with no sheet or an image larger than a page, gives the image its own texture.
		Object[] packed = sheet == null ? null : sheet.pack(pixmap);
		if (packed != null) {
			Rectangle rect = (Rectangle) packed[1];
			setRegion((Texture) packed[0], (int) rect.x, (int) rect.y, (int) rect.width, (int) rect.height);
		} else {
			Texture own = new Texture(pixmap);
			own.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			// Only textures made here are registered; packed images are freed with their sheet.
			ResourceManager.add(own);
			setRegion(own, 0, 0, pixmap.getWidth(), pixmap.getHeight());
		}
		// The texture or page holds its own copy, so the pixmap can go.
		pixmap.dispose();
	}

	/** Wraps a texture made elsewhere, e.g. a frame buffer's. */
	public Sprite2(Texture texture) {
		name = regionName = "texture";
		// Not registered with ResourceManager: whoever made the texture disposes it.
		setRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
	}

	private void setRegion(Texture texture, int x, int y, int w, int h) {
		this.texture = texture;
		srcX = x;
		srcY = y;
		sprite = new Sprite(texture, x, y, w, h);
		// Flipped so y grows downward, matching the top-left positions the draw calls use.
		sprite.flip(false, true);
	}

	public int getWidth() {
		return sprite.getRegionWidth();
	}

	public int getHeight() {
		return sprite.getRegionHeight();
	}

	public void setOrigin(int x, int y) {
		sprite.setOrigin(x, y);
	}

	/** Non-zero repeats the texture along u / v, zero clamps it. */
	public void setWrap(int u, int v) {
		// Applies to the whole texture, which for a packed image is the shared page.
		texture.setWrap(u != 0 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge, v != 0 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge);
	}

	public void setTiling(int u, int v) {
		setWrap(u, v);
	}

	/** A part of the source image, sharing its texture. */
	public static Sprite2 subRegion(Sprite2 source, int x, int y, int w, int h) {
		Sprite2 region = new Sprite2();
		region.name = source.name;
		region.regionName = source.regionName;
		// x and y count from the source's corner; the texture is shared and not registered again.
		region.setRegion(source.texture, source.srcX + x, source.srcY + y, w, h);
		return region;
	}

	public static Sprite2 createRegion(Sprite2 source, int x, int y, int w, int h) {
		return subRegion(source, x, y, w, h);
	}

	// ---------------------------------------------------------------- frame

	/** Creates the white pixel used for shapes, the shared sheet and the default font. */
	public static void init() {
		Pixmap pixel = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
		pixel.setColor(Color.WHITE);
		pixel.fill();
		Texture texture = new Texture(pixel);
		pixel.dispose();
		ResourceManager.add(texture);
		// A 1x1 white texture, stretched and tinted, draws every rectangle and line.
		white = new TextureRegion(texture);
		// One 2048-square sheet with 2 px padding and duplicated borders serves all three names.
		filtering = DEFAULT_CONFIG = defaultSheet = new SpriteSheet("DEFAULT", 2048, 2048, 2, true);
		try {
			font = textMetrics = new SpriteFont("fonts/A", "A");
		} catch (Exception e) {
			// A font that fails to load is logged and init still completes.
			Logger.logException("Sprite2.init font", e);
		}
	}

	/** Clears the screen before a frame is drawn. */
	public static void prepareFrame() {
		clear(Color.BLACK);
	}

	public static void clear(Color color) {
		// Flushed first so sprites queued before the clear are drawn and then erased, not painted
		// over it afterwards.
		flush();
		Gdx.gl.glClearColor(color.r, color.g, color.b, color.a);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
	}

	/** Sends what the batch holds to the screen. */
	public static void flush() {
		PolygonSpriteBatch batch = GameApplication.instance.spriteBatch;
		if (batch != null && batch.isDrawing())
			batch.flush();
	}

	// ---------------------------------------------------------------- images

	private static void put(PolygonSpriteBatch g, TextureRegion region, float x, float y, float originX, float originY, float w, float h, float scaleX, float scaleY, float rotation, int r, int gr, int b, int a) {
		// Pages changed by packing since the last draw are uploaded before anything samples them.
		SpriteSheet.updatePages();
		g.setColor(r / 255f, gr / 255f, b / 255f, a / 255f);
		g.draw(region, x, y, originX, originY, w, h, scaleX, scaleY, rotation);
		// Reset so later draws through the batch are not tinted.
		g.setColor(Color.WHITE);
	}

	public static void draw(PolygonSpriteBatch g, Sprite2 s, float x, float y) {
		put(g, s.sprite, x, y, 0, 0, s.getWidth(), s.getHeight(), 1, 1, 0, 255, 255, 255, 255);
	}

	public static void draw(PolygonSpriteBatch g, Sprite2 s, int x, int y) {
		draw(g, s, (float) x, (float) y);
	}

	public static void drawImage(PolygonSpriteBatch g, Sprite2 s, float x, float y) {
		draw(g, s, x, y);
	}

	/** Draws turned by rotation degrees and scaled about the origin (relative to the top left). */
	public static void draw(PolygonSpriteBatch g, Sprite2 s, float x, float y, float originX, float originY, float rotation, float scaleX, float scaleY) {
		put(g, s.sprite, x, y, originX, originY, s.getWidth(), s.getHeight(), scaleX, scaleY, rotation, 255, 255, 255, 255);
	}

	public static void drawRotated(PolygonSpriteBatch g, Sprite2 s, float x, float y, float originX, float originY, float rotation, float scaleX, float scaleY) {
		draw(g, s, x, y, originX, originY, rotation, scaleX, scaleY);
	}

	/**
	 * Draws the source part (srcX, srcY, srcW, srcH; -1 for the whole image) tinted, turned and scaled
	 * about the origin.
	 */
	public static void draw(PolygonSpriteBatch g, Sprite2 s, int x, int y, int srcX, int srcY, int srcW, int srcH, int r, int gr, int b, int a, float originX, float originY, float rotation, float scaleX, float scaleY) {
		TextureRegion region = s.sprite;
		if (srcX != -1 || srcY != -1 || srcW != -1 || srcH != -1) {
			// One shared region is reused for every part draw; the batch takes its coordinates at
			// once.
			part.setTexture(s.texture);
			// Example: (-1, -1, 32, -1) draws a 32 px wide strip from the top left, full height;
			// negative x or y count as 0.
			part.setRegion(s.srcX + Math.max(srcX, 0), s.srcY + Math.max(srcY, 0), srcW == -1 ? s.getWidth() : srcW, srcH == -1 ? s.getHeight() : srcH);
			// setRegion undoes the flip, so it is applied on every call.
			part.flip(false, true);
			region = part;
		}
		put(g, region, x, y, originX, originY, region.getRegionWidth(), region.getRegionHeight(), scaleX, scaleY, rotation, r, gr, b, a);
	}

	public static void drawRegionRotated(PolygonSpriteBatch g, Sprite2 s, int x, int y, int srcX, int srcY, int srcW, int srcH, int r, int gr, int b, int a, float originX, float originY, float rotation, float scaleX, float scaleY) {
		draw(g, s, x, y, srcX, srcY, srcW, srcH, r, gr, b, a, originX, originY, rotation, scaleX, scaleY);
	}

	public static void drawColored(PolygonSpriteBatch g, Sprite2 s, float x, float y, int r, int gr, int b, int a) {
		put(g, s.sprite, x, y, 0, 0, s.getWidth(), s.getHeight(), 1, 1, 0, r, gr, b, a);
	}

	public static void drawRegion(PolygonSpriteBatch g, Sprite2 s, float x, float y, int r, int gr, int b, int a) {
		drawColored(g, s, x, y, r, gr, b, a);
	}

	/**
	 * Draws a textured mesh: vertices of 5 floats (x, y, packed colour, u, v; u and v over the image),
	 * scaled, turned by rotation degrees and moved to (x, y). useVertexColors keeps each vertex's own
	 * colour, otherwise all take r, g, b, a. z is not used by the 2D batch.
	 */
	public static void draw(PolygonSpriteBatch g, float[] vertices, float x, float y, float z, float rotation, float scaleX, float scaleY, short[] indices, Sprite2 s, int r, int gr, int b, int a, boolean useVertexColors) {
		SpriteSheet.updatePages();
		// The buffer only grows and is reused between calls.
		if (polygon.length < vertices.length)
			polygon = new float[vertices.length];
		float cos = (float) Math.cos(Math.toRadians(rotation)), sin = (float) Math.sin(Math.toRadians(rotation));
		float color = Color.toFloatBits(r, gr, b, a);
		TextureRegion region = s.sprite;
		for (int i = 0; i + 4 < vertices.length; i += 5) {
			float vx = vertices[i] * scaleX, vy = vertices[i + 1] * scaleY;
			// Scaled, then turned about the mesh's own origin, then moved to (x, y).
			polygon[i] = x + vx * cos - vy * sin;
			polygon[i + 1] = y + vx * sin + vy * cos;
			polygon[i + 2] = useVertexColors ? vertices[i + 2] : color;
			// u and v run 0..1 over the image: a region from U 0.25 to 0.5 maps u 0.5 to 0.375.
			polygon[i + 3] = region.getU() + vertices[i + 3] * (region.getU2() - region.getU());
			polygon[i + 4] = region.getV() + vertices[i + 4] * (region.getV2() - region.getV());
		}
		// A trailing partial vertex is not passed on: 17 floats send 15.
		g.draw(s.texture, polygon, 0, vertices.length - vertices.length % 5, indices, 0, indices.length);
	}

	public static void drawPolygon(PolygonSpriteBatch g, float[] vertices, float x, float y, float z, float rotation, float scaleX, float scaleY, short[] indices, Sprite2 s, int r, int gr, int b, int a, boolean useVertexColors) {
		draw(g, vertices, x, y, z, rotation, scaleX, scaleY, indices, s, r, gr, b, a, useVertexColors);
	}

	// ---------------------------------------------------------------- shapes

	public static void fillRect(PolygonSpriteBatch g, float x, float y, float w, float h, int r, int gr, int b, int a) {
		put(g, white, x, y, 0, 0, w, h, 1, 1, 0, r, gr, b, a);
	}

	public static void drawRect(PolygonSpriteBatch g, float x, float y, float w, float h, int r, int gr, int b, int a) {
		// Fills the rectangle, the same as fillRect.
		fillRect(g, x, y, w, h, r, gr, b, a);
	}

	public static void drawLine(PolygonSpriteBatch g, float x1, float y1, float x2, float y2, float width, int r, int gr, int b, int a) {
		// (0, 0) to (3, 4): length 5, angle about 53.13 degrees.
		float length = (float) Math.hypot(x2 - x1, y2 - y1);
		float angle = (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
		// Turned about the left end's middle, so the line's width is centred on the segment.
		put(g, white, x1, y1 - width / 2, 0, width / 2, length, width, 1, 1, angle, r, gr, b, a);
	}

	/** The focus frame of menu navigation, centred on (cx, cy). */
	public static void drawHighlight(PolygonSpriteBatch g, float cx, float cy, float w, float h) {
		float left = cx - w / 2, top = cy - h / 2, t = 4;
		// 4 px bars outside the box; top and bottom run w + 8 to cover the corners.
		fillRect(g, left - t, top - t, w + 2 * t, t, 255, 220, 0, 255);
		fillRect(g, left - t, top + h, w + 2 * t, t, 255, 220, 0, 255);
		fillRect(g, left - t, top, t, h, 255, 220, 0, 255);
		fillRect(g, left + w, top, t, h, 255, 220, 0, 255);
	}

	// ---------------------------------------------------------------- text (default font)

	public static void drawString(PolygonSpriteBatch g, String text, float x, float y, float scale) {
		font.drawTextScaled(text, g, x, y, 255, 255, 255, 255, scale);
	}

	public static void drawString(PolygonSpriteBatch g, String text, float x, float y, int r, int gr, int b, int a) {
		font.drawTextScaled(text, g, x, y, r, gr, b, a, 1);
	}

	/** Text at (x, y), or centred on x. */
	public static void drawText(PolygonSpriteBatch g, String text, float x, float y, int r, int gr, int b, int a, float scale, boolean centred) {
		if (centred)
			x -= font.measureWidth(text) * scale / 2;
		font.drawTextScaled(text, g, x, y, r, gr, b, a, scale);
	}

	public static void drawText(PolygonSpriteBatch g, String text, int x, int y, int r, int gr, int b, int a) {
		font.drawText(text, g, x, y, r, gr, b, a);
	}

	/** Text turned by rotation degrees about (originX, originY), relative to the text's start. */
	public static void drawRotatedString(PolygonSpriteBatch g, String text, float x, float y, int r, int gr, int b, int a, float scale, float originX, float originY, float rotation) {
		font.drawTextRotated(text, g, x, y, r, gr, b, a, scale, originX, originY, rotation);
	}

	/** A small badge: the text in black on a yellow box, centred on x when centred is set. */
	public static void drawLabel(PolygonSpriteBatch g, String text, float x, float y, float scale, boolean centred) {
		float w = font.measureWidth(text) * scale, h = font.getLineHeight() * scale;
		if (centred)
			x -= w / 2;
		// 4 px of box on each side of the text and 2 px above and below.
		fillRect(g, x - 4, y - 2, w + 8, h + 4, 255, 220, 0, 255);
		font.drawTextScaled(text, g, x, y, 0, 0, 0, 255, scale);
	}
}
