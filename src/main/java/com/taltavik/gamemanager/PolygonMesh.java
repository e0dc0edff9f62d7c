/*
 * Wraps a flat vertex array laid out as five floats per vertex (x, y, a third slot these accessors
 * leave alone, u, v), its triangle indices and a Sprite2 image, and hands all of them to
 * Sprite2.draw with the caller's transform and animation frame arguments.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Sprite2;

public class PolygonMesh {
    public float[] vertices;
    public short[] indices;
    public int vertexCount;

    public Sprite2 image;

    public PolygonMesh() {

    }

    public PolygonMesh(float[] vertices, short[] indices, Sprite2 image) {
        this.vertices = vertices;
        this.indices = indices;
        this.image = image;
        // Five floats per vertex, so a 20-float array gives 4 vertices.
        vertexCount = vertices.length / 5;
    }

    /**
     * Unlike setX and the other single-value accessors, setXY and setUV take i as a raw array
     * offset, so callers pass vertex index times 5.
     */
    public void setXY(int i, float x, float y) {
        vertices[i + 0] = x;
        vertices[i + 1] = y;
    }

    public void setUV(int i, float u, float v) {
        vertices[i + 3] = u;
        vertices[i + 4] = v;
    }

    public void setX(int i, float x) {
        vertices[i * 5] = x;
    }

    public float getX(int i) {
        return vertices[i * 5];
    }

    public void setY(int i, float y) {
        vertices[i * 5 + 1] = y;
    }

    public float getY(int i) {
        return vertices[i * 5 + 1];
    }

    public void setU(int i, float u) {
        vertices[i * 5 + 3] = u;
    }

    public float getU(int i) {
        return vertices[i * 5 + 3];
    }

    public void setV(int i, float v) {
        vertices[i * 5 + 4] = v;
    }

    public float getV(int i) {
        return vertices[i * 5 + 4];
    }

    public void draw(PolygonSpriteBatch g, float x, float y, float scaleX, float scaleY, float rotation, float baseAnimFPS, int skipFrames, int maxFrame, int actualIndex, int animFrame) {
        Sprite2.draw(g, vertices, x, y, scaleX, scaleY, rotation, baseAnimFPS, indices, image, skipFrames, maxFrame, actualIndex, animFrame, false);
    }
}
