/*
 * Checks where screen boxes, text and sprites land. A scaled rectangle must survive copying.
 * Inside one short game run, a recording batch captures each draw call's position and colour, so
 * font layout, wrapped-text alignment and sprite drawing can be asserted as coordinates.
 */
package com.taltavik.gamemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.FloatArray;
import com.taltavik.GameRun;
import com.taltavik.Steps;
import com.taltavik.gamemanager.localization.LocalizationManager;
import com.taltavik.platform.Sprite2;
import org.junit.Test;

/** Boxes, text and sprites of the screens: where they land. */
public class ScreenElementsTest {
	@Test
	public void aScaledRectCopiedKeepsItsArea() {
		ScaledRect source = new ScaledRect(100, 100, 40, 20);
		// Scaling by 2 makes the scaled sizes differ from the given ones, so the comparisons below
		// fail if a copy drops the scale.
		source.setScale(2, 2);
		ScaledRect copy = new ScaledRect();
		copy.set(source);
		assertEquals(source.toString(), copy.toString());
		Rectangle r = new Rectangle(0, 0, 0, 0);
		// The rectangle's height is compared with the scaled height, not the raw 20.
		r.copyFrom(source);
		assertEquals(source.getLeft(), r.left, 0.01f);
		assertEquals(source.getRight(), r.right, 0.01f);
		assertEquals(source.getScaledHeight(), r.getHeight(), 0.01f);
	}

	/** Where each glyph or sprite is drawn: x, y pairs. */
	static FloatArray drawn = new FloatArray();
	static float red;

	@Test
	public void textAndSpritesDrawInsideTheirPlaces() throws Throwable {
		GameRun.play(Steps.prefs("locale", "ENGLISH"), 5, (GameRun.Action) game -> {
			// Overrides the ten-argument draw to record x, y and the batch colour instead of
			// drawing.
			PolygonSpriteBatch batch = new PolygonSpriteBatch() {
				@Override
				public void draw(TextureRegion region, float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY, float rotation) {
					drawn.add(x, y);
					red = getColor().r;
				}
			};
			SpriteFont font = Sprite2.font;
			// a tab moves the pen to 50 past x, scaled or turned
			font.drawTextScaled("A\tB", batch, 100, 0, 255, 255, 255, 255, 1);
			font.drawTextRotated("A\tB", batch, 100, 0, 255, 255, 255, 255, 1, 0, 0, 0);
			// Each call draws A, then B. Indices 2 and 6 hold the x of B from each call: 100 + 50
			// = 150.
			assertEquals(150, drawn.get(2), 0);
			assertEquals(150, drawn.get(6), 0);
			Sprite2.drawLabel(batch, "AD", 100, 100, 1, false); // black on yellow
			assertEquals(0, red, 0);

			// bottom-aligned lines stay in the box (y 260..460)
			drawn.clear();
			WrappedText text = new WrappedText(font, font.measureWidth(" version"), 200, "version 1.0", 1).setVAlign(2);
			text.drawAt(batch, 640, 360);
			// Odd indices hold y, and later lines must get a larger y than the first glyph's.
			assertTrue(drawn.get(1) < drawn.get(drawn.size - 1));
			for (int i = 1; i < drawn.size; i += 2)
				assertTrue(drawn.get(i) >= 260 && drawn.get(i) + font.lineHeight <= 460);

			WrappedText copy = new WrappedText(font, 600, 100, "TAP TO START", 1).copy();
			copy.setText("CREDITS");
			assertEquals(LocalizationManager.getString("CREDITS"), copy.text);

			// a single sprite highlighted draws its one frame
			drawn.clear();
			RenderEntity sprite = RenderEntity.create(1, 100, 100, font.glyphs.get("A").region, 40, 40);
			sprite.setHighlighted(true);
			sprite.draw(batch);
			// One x, y pair means exactly one draw call.
			assertEquals(2, drawn.size);
		});
	}
}
