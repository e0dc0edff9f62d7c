/*
 * Draws a polygon layer in one flat colour. The constructor overwrites every vertex colour with a
 * single packed value, and drawLayer passes each mesh to Sprite2.drawPolygon at the layer position
 * plus the caller's offset.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.GlyphMap;
import com.taltavik.platform.Sprite2;

public class ColoredSpriteLayer extends PolygonLayer {

    public ColoredSpriteLayer(String name, float[] rect, float[] size, float[][][] strips, int[][] vertCount, float[][][] uvs, Sprite2[] textures, GlyphMap<String, String> params, float[][] tints) {
        super(name, rect, size, strips, vertCount, uvs, textures, params, tints);
        this.type = 4;
        Color c = new Color();

        // Every vertex takes the colour of the first mesh's first vertex
        Color.abgr8888ToColor(c, meshes[0].vertices[2]);
        // RGB is multiplied by alpha before packing, so the stored float already carries the
        // transparency.
        c.premultiplyAlpha();
        float col = c.toFloatBits();

        for (PolygonMesh mesh : meshes) {
            // Vertices take five floats each, with colour at offset 2, so stepping by 5 from index
            // 2 touches only colour slots. meshes[0] must exist or the read above throws.
            for (int j = 2; j < mesh.vertices.length; j += 5) {

                mesh.vertices[j] = col;
            }

        }
    }

    @Override
    protected void drawLayer(PolygonSpriteBatch ps, float x, float y, float angle, float scaleX, float scaleY, int red, int green, int blue, int alpha) {
        for (int i = 0; i < meshes.length; i++) {
            try {
                Sprite2.drawPolygon(ps, meshes[i].vertices, position.x + x, position.y + y, position.posZ,
                        angle, scaleX, scaleY, meshes[i].indices, meshes[i].image, red, green, blue, alpha, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

}
