/*
 * Wraps a Spine skeleton as an animation that measures its "boundingbox" attachment once, when
 * constructed. syncWithOwner keeps the skeleton at its owner: it moves the skeleton, rotates the
 * root bone, then updates the actor.
 */
package com.taltavik.gamemanager;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.log.Logger;
import com.taltavik.platform.SpineActor;

public class SkeletonBounds extends AnimationBase {

    int width;
    int height;
    Bone bone;

    public SkeletonBounds(Entity owner, SpineActor spine) {
        super(owner, spine);
        bone = spineActor.skeleton.getRootBone();
        computeBounds();
    }

    private void computeBounds() {
        // If the slot or attachment is missing, only a log entry is written and width and height
        // stay 0.
        if (spineActor.skeleton.findSlot("boundingbox") != null && spineActor.skeleton.getAttachment("boundingbox", "boundingbox") != null) {
            float[] vertices = ((BoundingBoxAttachment) spineActor.skeleton.getAttachment("boundingbox", "boundingbox")).getVertices();
            float maxX = vertices[0], minX = vertices[0];
            float maxY = vertices[1], minY = vertices[1];
            // Vertices alternate x and y, and stopping before the last index keeps vertices[i + 1]
            // in range. Example: points (0,0), (10,5) and (-2,8) give width 12 and height 8.
            for (int i = 2; i < vertices.length - 1; i = i + 2) {
                if (vertices[i] > maxX) {
                    maxX = vertices[i];
                }
                if (vertices[i] < minX) {
                    minX = vertices[i];
                }
                if (vertices[i + 1] > maxY) {
                    maxY = vertices[i + 1];
                }
                if (vertices[i + 1] < minY) {
                    minY = vertices[i + 1];
                }
            }
            // The cast truncates, so an extent of 12.7 is stored as 12.
            this.width = (int) (maxX - minX);
            this.height = (int) (maxY - minY);
        } else {
            Logger.logCode(owner + ": SKELETON ANIMATION boundingBox = null !!!", (short) 2);
        }
    }

    @Override
    public void playAnimation(int animationNumber, boolean loop, int loopCount) {
        // The animation restarts when it changes, or when the same one is asked for with loop set.
        // The same animation without loop is left running, and loopCount then stays as it was.
        if ((this.currentAnimation == animationNumber && loop) || this.currentAnimation != animationNumber) {
            spineActor.setAnimation(animationNumber, loopCount);
            this.loopCount = loopCount;
        }
        this.currentAnimation = animationNumber;
    }

    @Override
    public void syncWithOwner() {
        setTransform(this.owner.position.x, this.owner.position.y, this.owner.rotation);
    }

    public void setTransform(float x, float y, float rotation) {
        spineActor.skeleton.setX(x);
        spineActor.skeleton.setY(y);
        bone.setRotation(rotation);
        spineActor.update();

    }
}
