/*
 * Holds one Sprite2 and draws it at offset (0, 0) into whatever batch is passed to draw.
 */
package com.taltavik.controls;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Sprite2;

public class ImageRenderer {
    Sprite2 image;

    public ImageRenderer(Sprite2 img) {
        image = img;
    }

    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        Sprite2.drawImage(polygonSpriteBatch, image, 0, 0);
    }
}
