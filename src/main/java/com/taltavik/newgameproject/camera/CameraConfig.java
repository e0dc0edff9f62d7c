/*
 * Builds one camera node's settings from two string maps, where a key in nodeData overrides the
 * same key in camConfig, and parses each setting into a typed field whose initializer is the
 * default when the key is absent; copyFrom and the copy constructor duplicate every setting, and
 * paint shows them as debug text.
 */
package com.taltavik.newgameproject.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.platform.GlyphMap;
import com.taltavik.platform.Sprite2;

/**
 * How the camera behaves inside one camera node, read from the node's map attributes.
 */
public class CameraConfig {
	public Transform3D origin;
	public float baseScale = 1, minScale = -999, lerpSpeed = 0.1f, horizontalOffsetRatio = 0.5f, verticalOffsetRatio = 0.5f;
	public int horizontalLock = -1, verticalLock = -1, lockTimer, scrollMode, maxFrames = -999;
	public boolean persistent;

	public CameraConfig(GlyphMap<String, String> nodeData, GlyphMap<String, String> camConfig) {
		GlyphMap<String, String> m = new GlyphMap<String, String>();
		if (camConfig != null) m.putAll(camConfig);
		if (nodeData != null) m.putAll(nodeData);
		// A name that matches no entry leaves scrollMode at 0.
		for (int i = 0; i < CameraNode.scrollModes.length; i++)
			if (CameraNode.scrollModes[i].equals(m.get("scrollMode"))) scrollMode = i;
		// The default is the field's current value as text, so a missing key keeps the initializer
		// (baseScale "1.0" gives 1); text that is not a number throws NumberFormatException.
		baseScale = Float.parseFloat(m.get("baseScale", "" + baseScale));
		minScale = Float.parseFloat(m.get("minScale", "" + minScale));
		lerpSpeed = Float.parseFloat(m.get("lerpSpeed", "" + lerpSpeed));
		horizontalOffsetRatio = Float.parseFloat(m.get("horizontalOffsetRatio", "" + horizontalOffsetRatio));
		verticalOffsetRatio = Float.parseFloat(m.get("verticalOffsetRatio", "" + verticalOffsetRatio));
		horizontalLock = Integer.parseInt(m.get("horizontalLock", "" + horizontalLock));
		verticalLock = Integer.parseInt(m.get("verticalLock", "" + verticalLock));
		lockTimer = Integer.parseInt(m.get("lockTimer", "" + lockTimer));
		maxFrames = Integer.parseInt(m.get("maxFrames", "" + maxFrames));
		persistent = Boolean.parseBoolean(m.get("persistent", "false"));
		if (m.get("origin") != null) {
			// The format is "x,y" with optional spaces: "100, 50" gives (100, 50), and a value
			// without a comma throws ArrayIndexOutOfBoundsException.
			String[] xy = m.get("origin").split(",");
			origin = new Transform3D(Float.parseFloat(xy[0].trim()), Float.parseFloat(xy[1].trim()));
		}
	}

	/** A copy; a missing origin becomes (0,0) so a first node can place the camera. */
	public CameraConfig(CameraConfig other) {
		copyFrom(other);
		// copyFrom leaves origin null when the source has none.
		if (origin == null) origin = new Transform3D();
	}

	public void copyFrom(CameraConfig o) {
		// A new Transform3D is built from the source's origin rather than sharing the reference.
		origin = o.origin == null ? null : new Transform3D(o.origin);
		baseScale = o.baseScale;
		minScale = o.minScale;
		lerpSpeed = o.lerpSpeed;
		horizontalOffsetRatio = o.horizontalOffsetRatio;
		verticalOffsetRatio = o.verticalOffsetRatio;
		horizontalLock = o.horizontalLock;
		verticalLock = o.verticalLock;
		lockTimer = o.lockTimer;
		scrollMode = o.scrollMode;
		maxFrames = o.maxFrames;
		persistent = o.persistent;
	}

	/** Debug text of the settings, drawn at pos. */
	public void paint(PolygonSpriteBatch batch, Transform3D camOffset, Transform3D pos) {
		// scrollMode indexes scrollModes, and subtracting camOffset turns pos into screen
		// coordinates.
		Sprite2.drawString(batch, CameraNode.scrollModes[scrollMode] + " scale " + baseScale + "/" + minScale + " lerp " + lerpSpeed
				+ " lock " + horizontalLock + "," + verticalLock, pos.x - camOffset.x, pos.y - camOffset.y, 255, 255, 255, 255);
	}
}
