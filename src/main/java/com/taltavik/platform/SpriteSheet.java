package com.taltavik.platform;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;

/**
 * Packs images into shared texture pages at run time. {@link Sprite2#Sprite2(String, SpriteSheet)}
 * adds its image here; pages are uploaded again before the next draw.
 */
public class SpriteSheet {
	private static final ArrayList<SpriteSheet> dirtySheets = new ArrayList<SpriteSheet>();
	public final String name;
	final PixmapPacker packer;
	private int count;

	public SpriteSheet(String name, int pageWidth, int pageHeight, int padding, boolean duplicateBorder) {
		this.name = name;
		packer = new PixmapPacker(pageWidth, pageHeight, Pixmap.Format.RGBA8888, padding, duplicateBorder);
		ResourceManager.add(new Disposable() {
			public void dispose() {
				synchronized (dirtySheets) {
					// Removed first so updatePages never uploads into a disposed packer.
					dirtySheets.remove(SpriteSheet.this);
				}
				packer.dispose();
			}
		});
	}

	/** Packs the image and returns its texture and rectangle, or null when it is larger than a page. */
	synchronized Object[] pack(Pixmap image) {
		// Padding counts on both sides: on a 2048 page with padding 2, 2044 px fits and 2045 does
		// not.
		if (image.getWidth() + packer.getPadding() * 2 > packer.getPageWidth() || image.getHeight() + packer.getPadding() * 2 > packer.getPageHeight())
			return null;
		// A fresh key each time, so packing the same pixmap twice gives two rectangles.
		String key = name + "#" + (count++);
		Rectangle rect = packer.pack(key, image);
		PixmapPacker.Page page = packer.getPage(key);
		// A new page gets its texture now so the caller has one to hold; an existing page is
		// uploaded again at the next draw.
		if (page.getTexture() == null)
			page.updateTexture(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
		else
			synchronized (dirtySheets) {
				if (!dirtySheets.contains(this))
					dirtySheets.add(this);
			}
		return new Object[] { page.getTexture(), rect };
	}

	/** Uploads the pages that changed since the last draw. */
	static void updatePages() {
		synchronized (dirtySheets) {
			for (SpriteSheet sheet : dirtySheets)
				sheet.packer.updatePageTextures(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
			dirtySheets.clear();
		}
	}
}
