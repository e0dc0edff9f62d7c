package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.GlyphMap;
import com.taltavik.platform.Sprite2;

/**
 * Level art made of textured triangle strips, one PolygonMesh per texture. Arguments, per mesh m:
 * rect = {x, y[, z]} position in pixels; size = {left, top, right, bottom} bounds around it;
 * strips[m][s] = {x0, y0, x1, y1, ...} one triangle strip relative to the position, vertCount[m][s]
 * vertices long; uvs[m][s] = its {u0, v0, ...} (null: the texture repeats every texture size);
 * textures[m] = the image; tints[m] = {r, g, b, a} tint 0..1 (null: white); params = the level's
 * attributes.
 */
public class PolygonLayer extends RenderedEntity {
	public PolygonMesh[] meshes;
	public GlyphMap<String, String> params;

	public PolygonLayer(String name, float[] rect, float[] size, float[][][] strips, int[][] vertCount, float[][][] uvs,
			Sprite2[] textures, GlyphMap<String, String> params, float[][] tints) {
		this.name = name;
		this.params = params;
		position.setPosition(rect[0], rect[1]);
		if (rect.length > 2) position.posZ = rect[2];
		// size holds offsets from the position, not absolute edges.
		left = rect[0] + size[0];
		top = rect[1] + size[1];
		right = rect[0] + size[2];
		bottom = rect[1] + size[3];
		meshes = new PolygonMesh[strips.length];
		for (int m = 0; m < strips.length; m++) {
			int verts = 0, tris = 0;
			for (int s = 0; s < strips[m].length; s++) {
				verts += vertCount[m][s];
				// A strip of n vertices makes n - 2 triangles; fewer than 3 make none. Example: 4
				// vertices give 2 triangles and 6 indices.
				tris += Math.max(0, vertCount[m][s] - 2);
			}
			// Five floats per vertex: x, y, packed colour, u, v.
			float[] v = new float[verts * 5];
			short[] idx = new short[tris * 3];
			float col = tints == null || tints[m] == null ? Color.WHITE.toFloatBits()
					: Color.toFloatBits(tints[m][0], tints[m][1], tints[m][2], tints[m][3]);
			// With no texture, the divisor 1 makes u and v equal the pixel coordinates.
			float tw = textures[m] == null ? 1 : textures[m].getWidth(), th = textures[m] == null ? 1 : textures[m].getHeight();
			int base = 0, t = 0;
			for (int s = 0; s < strips[m].length; s++) {
				float[] xy = strips[m][s], uv = uvs == null || uvs[m] == null ? null : uvs[m][s];
				for (int i = 0; i < vertCount[m][s]; i++) {
					int o = (base + i) * 5;
					v[o] = xy[i * 2];
					v[o + 1] = xy[i * 2 + 1];
					v[o + 2] = col;
					// Example: a texture 256 wide puts x 512 at u 2, two repeats across.
					v[o + 3] = uv == null ? xy[i * 2] / tw : uv[i * 2];
					v[o + 4] = uv == null ? xy[i * 2 + 1] / th : uv[i * 2 + 1];
					// From the third vertex on, each vertex closes a triangle with the two before
					// it. The winding alternates from one triangle to the next.
					if (i >= 2) {
						// Indices are shorts, so one mesh must stay below 32768 vertices.
						idx[t++] = (short) (base + i - 2);
						idx[t++] = (short) (base + i - 1);
						idx[t++] = (short) (base + i);
					}
				}
				base += vertCount[m][s];
			}
			meshes[m] = new PolygonMesh(v, idx, textures[m]);
		}
		// Called after the bounds are set, so later moves shift them by the distance moved.
		initialize();
	}

	@Override
	public void draw(PolygonSpriteBatch batch, Transform3D cameraOffset) {
		// drawLayer adds its offset to the position, so the camera offset goes in negated.
		drawLayer(batch, -cameraOffset.x, -cameraOffset.y, rotation, 1, 1, 255, 255, 255, 255);
	}

	/** Draws every mesh at the position moved by (x, y), rotated by angle degrees, tinted r,g,b,a (0..255). */
	protected void drawLayer(PolygonSpriteBatch ps, float x, float y, float angle, float scaleX, float scaleY, int red, int green, int blue, int alpha) {
		for (PolygonMesh mesh : meshes) {
			Sprite2.drawPolygon(ps, mesh.vertices, position.x + x, position.y + y, position.posZ,
					angle, scaleX, scaleY, mesh.indices, mesh.image, red, green, blue, alpha, false);
		}
	}
}
