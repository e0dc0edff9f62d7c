package com.taltavik.gamemanager;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;

import java.util.ArrayList;
import java.util.List;

/**
 * Click area of a promo animation: the bounding-box attachments of its skeleton.
 */
public class PromoButton {
	final Skeleton skeleton;
	final SkeletonBounds bounds = new SkeletonBounds();

	public PromoButton(Skeleton skeleton) {
		this.skeleton = skeleton;
		update();
	}

	/** Follows the skeleton's current pose; call after it moved. */
	public void update() {
		// true also updates the AABB that contains() tests first.
		bounds.update(skeleton, true);
	}

	public boolean contains(int x, int y) {
		// The cheap AABB test rejects most points before the polygon test.
		return bounds.aabbContainsPoint(x, y) && bounds.containsPoint(x, y) != null;
	}

	/** Names of the bounding boxes under (x, y). */
	public List<String> getBoundingBox(float x, float y) {
		List<String> names = new ArrayList<String>();
		Array<BoundingBoxAttachment> boxes = bounds.getBoundingBoxes();
		for (int i = 0; i < boxes.size; i++) {
			// SkeletonBounds keeps polygons in the same order as the boxes. A point inside several
			// boxes returns every name; a point inside none returns an empty list.
			if (bounds.containsPoint(bounds.getPolygons().get(i), x, y)) names.add(boxes.get(i).getName());
		}
		return names;
	}
}
