/*
 * Holds two Transform3D endpoints built from x and y pairs, each with depth zero.
 */
package com.taltavik.gamemanager;

public class LineSegment {
    public Transform3D start;
    public Transform3D end;

    public LineSegment(float x, float y, float x2, float y2) {
        start = new Transform3D(x, y);
        end = new Transform3D(x2, y2);
    }
}
