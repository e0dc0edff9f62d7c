/*
 * Defines a level region that, once the player enters it, takes control of the shared camera and
 * steers it every frame. The camera rectangle, target rectangle, config and player are statics in
 * CameraManager. update re-reads them each frame, scrolls toward the target and eases the zoom. It
 * then snaps, zooms toward the origin or follows smoothly, and finally anchors the view to an
 * edge. Handoff runs through onPlayerEnter: the old node may remove itself in releaseCamera, and
 * the new one takes over state in adoptCameraState.
 */
package com.taltavik.newgameproject.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.controls.RootScreen;
import com.taltavik.gamemanager.MathUtil;
import com.taltavik.gamemanager.Node;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.ScaledRect;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.log.Logger;
import com.taltavik.platform.GlyphMap;
import com.taltavik.platform.Sprite2;

public class CameraNode extends Node {
    /**
     * Indexed by camConfig.scrollMode: 0 selects scrollOnGroundMode and 1 selects scrollFollow in
     * updateScroll.
     */
    public static final String[] scrollModes = {"scrollOnGround", "scrollAlways"};
    public CameraConfig camConfig;
    public boolean isOccupied;
    public CameraConfig nodeData;
    public boolean isZooming, isLocked;
    public int activateBy;
    public int maxRange = 500;
    /**
     * zoomLevel is 1280 divided by the camera width, so a 640-wide view is 2. The locked offsets
     * are the horizontal and vertical look-ahead added to the target position.
     */
    float zoomLevel, lockedOffsetX, lockedOffsetY;
    /**
     * Static, so zoom progress is shared by every node; startZoom and resetZoom reset it to 0.
     */
    static float zoomLerp;
    protected ScaledRect cameraRect;
    protected int frameCount = 0;
    protected Transform3D scrollTarget;
    private ScaledRect targetRect, zoomStartRect;
    private Transform3D targetPos, cachedPos = new Transform3D();
    Rectangle activationArea;
    private float anchorValue;
    /**
     * The edge the camera is held to: -1 none, 0 the scaled y, 1 the right edge, 2 the top edge, 3
     * the scaled x, as applied in update.
     */
    private int anchorSide = -1;


    public CameraNode(String name, Transform3D point, GlyphMap<String, String> nodeData, GlyphMap<String, String> camConfigStr) {
        int minX, minY, maxX, maxY;
        // bounds holds four floats, minX, minY, maxX, maxY, as offsets from point. The area is
        // normalised: it is centred on the smaller value of each pair, and its size is their
        // distance, whichever of the pair comes first.
        float[] rectCoord = MathUtil.parseFloatArray(nodeData.get("bounds"));

        minX = (int) (rectCoord[0] + point.x);
        minY = (int) (rectCoord[1] + point.y);

        maxX = (int) (rectCoord[2] + point.x);
        maxY = (int) (rectCoord[3] + point.y);

        // With bounds -100, -50, 200, 150 at point (1000, 500), the corners are (900, 450) and
        // (1200, 650), giving an area at 900, 450 sized 300 by 200.
        activationArea = new Rectangle(MathUtil.min(minX, maxX), MathUtil.min(minY, maxY), Math.abs(maxX - minX), Math.abs(maxY - minY));
        this.nodeData = new CameraConfig(nodeData, camConfigStr);
        // Origin is cleared after the config is built, so adoptCameraState computes isZooming as
        // false for this nodeData unless origin is set again.
        this.nodeData.origin = null;
        String triggerMode = camConfigStr.getOrDefault("activateBy", null);

        // Side modes map to 2 left, 3 right, 4 top and 5 bottom; an unknown name falls back to 1,
        // like playerCollision. isTriggeredBy only tells 0 apart from the rest.
        if (triggerMode.equals("cameraCollision")) {
            this.activateBy = 0;
        } else if (triggerMode.equals("playerCollision")) {
            this.activateBy = 1;
        }else if (triggerMode.equals("cameraTopCollision")) {
            this.activateBy = 4;
        }else if (triggerMode.equals("cameraRightCollision")) {
            this.activateBy = 3;
        }else if (triggerMode.equals("cameraBottomCollision")) {
            this.activateBy = 5;
        }
        else if (triggerMode.equals("cameraLeftCollision")) {
            this.activateBy = 2;
        } else {
            this.activateBy = 1;
        }

        this.position = point;
        this.scrollTarget = new Transform3D();
        this.name = name;
    }

    @Override
    public void update() {
        // Re-read every frame because CameraManager owns these, and adoptCameraState may replace
        // the config and camera rectangle.
        camConfig = CameraManager.config;
        cameraRect = CameraManager.cameraRect;
        targetRect = CameraManager.targetRect;
        if (CameraManager.hasTarget) {
            // Without a target, the camera follows the active node's position instead of the
            // player.
            targetPos = CameraManager.player.getPosition();
        } else targetPos = CameraManager.activeNode.position;
        updateScroll();

        // At baseScale 2 the view is 640 by 360. Otherwise the size uses a lerp of zoomLevel and
        // baseScale by 0.3, and zoomLevel snaps to baseScale once within 0.001. With a target,
        // zoomLevel is recomputed from the width later in update.
        if (zoomLevel == camConfig.baseScale) {
            cameraRect.setWidth(1280.0F / camConfig.baseScale);
            cameraRect.setHeight(720.0F / camConfig.baseScale);
        } else {
            cameraRect.setWidth(1280.0F / MathUtil.lerp(zoomLevel, camConfig.baseScale, 0.3F));
            cameraRect.setHeight(720.0F / MathUtil.lerp(zoomLevel, camConfig.baseScale, 0.3F));

            zoomLevel = (Math.abs(zoomLevel - camConfig.baseScale) < 0.001F) ? camConfig.baseScale : zoomLevel;
        }

        // The view moves in one of three ways: it snaps to targetRect once the target runs past
        // the minScale limit, runs the origin zoom, or eases x, y, width and height toward
        // targetRect at lerpSpeed.
        if (isZoomNeeded()) {
            cameraRect.setWidth(targetRect.getScaledWidth());
            cameraRect.setHeight(targetRect.getScaledHeight());
            cameraRect.set(targetRect);
        } else {
            if (isZooming) {// Update the rect to conform to the current zoom mode.
                lerpToRect();
                // Returning skips anchoring while the origin zoom runs; lerpToRect already writes
                // targetRect and zoomLevel.
                return;
            } else {
                cameraRect.setX(MathUtil.lerp(targetRect.getScaledX(), cameraRect.getScaledX(), camConfig.lerpSpeed));
                cameraRect.setY(MathUtil.lerp(targetRect.getScaledY(), cameraRect.getScaledY(), camConfig.lerpSpeed));
                cameraRect.setWidth(MathUtil.lerp(targetRect.getScaledWidth(), cameraRect.getScaledWidth(), camConfig.lerpSpeed));
                cameraRect.setHeight(MathUtil.lerp(targetRect.getScaledHeight(), cameraRect.getScaledHeight(), camConfig.lerpSpeed));
            }
        }

        if (CameraManager.hasTarget) {
            if (camConfig.horizontalLock == 1 || camConfig.verticalLock == 1)
                applyAnchorLock();

            // Holds the anchored edge at its previous-frame position, read from targetRect before
            // it is overwritten below.
            switch (anchorSide) {
                case 0:
                    cameraRect.setY(targetRect.getScaledY());
                    break;
                case 1:
                    cameraRect.setX(targetRect.getRight() - cameraRect.getScaledWidth());
                    break;
                case 2:
                    cameraRect.setY(targetRect.getTop() - cameraRect.getScaledHeight());
                    break;
                case 3:
                    cameraRect.setX(targetRect.getScaledX());
                    break;
            }
            updateAnchor();
            // targetRect becomes this frame's result, so the next frame eases from it. A 1000-wide
            // view gives zoomLevel 1.28, which is then clamped up to minScale.
            targetRect.set(cameraRect);
            zoomLevel = 1280.0F / cameraRect.getScaledWidth();
            zoomLevel = zoomLevel < camConfig.minScale ? camConfig.minScale : zoomLevel;
        }
    }

    private void applyAnchorLock() {
        // lockTimer drops by one per update, and locking starts only once it reaches 0;
        // updateAnchor waits for the same.
        if (camConfig.lockTimer > 0) {
            camConfig.lockTimer--;
        } else {
            if (camConfig.horizontalLock == 1) cameraRect.setX(targetRect.getScaledX());
            if (camConfig.verticalLock == 1) cameraRect.setY(targetRect.getScaledY());
        }
    }

    private boolean isZoomNeeded() {

        // Equal minScale and baseScale turn this off. With minScale 0.5 and anchorSide 0, the snap
        // fires once the target is more than 1390 above the rect's bottom: 720 / 0.5 is 1440, less
        // the 50 margin.
        return camConfig.minScale != camConfig.baseScale && (
                anchorSide == 0 &&
                        targetPos.y - targetRect.getBottom() + 50.0F > 720.0F / camConfig.minScale ||
                        anchorSide == 1 && targetRect.getRight() - targetPos.x + 50.0F > 1280.0F / camConfig.minScale ||
                        anchorSide == 2 && targetRect.getTop() - targetPos.y + 50.0F > 720.0F / camConfig.minScale ||
                        anchorSide == 3 && targetPos.x - targetRect.getLeft() + 50.0F > 1280.0F / camConfig.minScale);
    }

    private void lerpToRect() {
        float w = 1280.0F / camConfig.baseScale;
        // The destination is 16:9 at base scale, placed at the config origin; at baseScale 2 it is
        // 640 by 360. This needs camConfig.origin and a zoomStartRect from startZoom or resetZoom.
        ScaledRect newRect = new ScaledRect(camConfig.origin.x, camConfig.origin.y, w, w / 1.7777778F);
        if (camConfig.horizontalLock != 1) newRect.setX(cameraRect.getScaledX());
        if (camConfig.verticalLock != 1) newRect.setY(cameraRect.getScaledY());
        // Checked before zoomLerp advances, so the last zooming frame still applies its lerp.
        // zoomLerp is fed through lerp with 1 and 0.03 each frame, and zooming stops once it is
        // within 0.02 of 1.
        if (Math.abs(zoomLerp - 1) < 0.02F) isZooming = false;
        cameraRect.setX(MathUtil.lerp(zoomStartRect.getScaledX(), newRect.getScaledX(), zoomLerp));
        cameraRect.setY(MathUtil.lerp(zoomStartRect.getScaledY(), newRect.getScaledY(), zoomLerp));
        cameraRect.setWidth(MathUtil.lerp(zoomStartRect.getScaledWidth(), newRect.getScaledWidth(), zoomLerp));
        cameraRect.setHeight(MathUtil.lerp(zoomStartRect.getScaledHeight(), newRect.getScaledHeight(), zoomLerp));
        zoomLerp = MathUtil.lerp(zoomLerp, 1, 0.03F);

        targetRect.set(cameraRect);
        zoomLevel = camConfig.baseScale;

    }

    private void updateAnchor() {
        // A minScale of -999 turns anchoring off; the final check below also clears anchorSide for
        // it.
        if (camConfig.minScale == -999.0F) {
            return;
        }
        if (camConfig.lockTimer > 0) return;
        // Changes go into a copy and are applied only if the resulting zoom stays above minScale.
        ScaledRect tempRect = cameraRect.copy();

        // Vertical Anchoring
        if (camConfig.verticalLock == 1) {
            // A 50-unit margin triggers growth. For example, top 1000 and target y 400 give height
            // 650 and width about 1155.6, so tempZoom is about 1.108, applied when minScale is 1.
            if (targetPos.y < cameraRect.getScaledY() + 50.0F) {
                tempRect.setHeight(cameraRect.getTop() - targetPos.y + 50.0F);
                tempRect.setWidth(tempRect.getScaledHeight() * 1.7777778F);
                tempRect.setY(targetPos.y - 50.0F);
                anchorSide = 2;
                anchorValue = cameraRect.getTop();
            } else if (targetPos.y > cameraRect.getTop() - 50.0F) {
                tempRect.setHeight(targetPos.y + 50.0F - tempRect.getBottom());
                tempRect.setWidth(tempRect.getScaledHeight() * 1.7777778F);
                anchorSide = 0;
                anchorValue = cameraRect.getBottom();
            }
        }

        //Horizontal Anchoring
        if (camConfig.horizontalLock == 1) {
            if (targetPos.x < cameraRect.getLeft() + 50.0F) {
                tempRect.setWidth(cameraRect.getRight() - targetPos.x + 50.0F);
                tempRect.setHeight(tempRect.getScaledWidth() / 1.7777778F);
                tempRect.setX(targetPos.x - 50.0F);
                anchorSide = 1;
                anchorValue = cameraRect.getRight();
            } else if (targetPos.x > cameraRect.getRight() - 50.0F) {
                tempRect.setWidth(targetPos.x + 50.0F - tempRect.getLeft());
                tempRect.setHeight(tempRect.getScaledWidth() / 1.7777778F);
                anchorSide = 3;
                anchorValue = cameraRect.getLeft();
            }
        }

        // Check if we need to resize the camera.
        float tempZoom = 1280.0F / tempRect.getScaledWidth();

        if (tempZoom > camConfig.minScale) cameraRect.set(tempRect);
        // Back at base scale the anchor is released; it is also dropped when both locks are -1 or
        // anchoring is off.
        if (Math.abs(tempZoom - camConfig.baseScale) < 0.001F) anchorSide = -1;
        if (camConfig.horizontalLock == -1 && camConfig.verticalLock == -1 || camConfig.minScale == -999.0F)
            anchorSide = -1;
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Transform3D cameraOffset) {
        try {
            // Any exception here, such as a missing current node, is caught and only logged.
            CameraNode currentNode = CameraManager.instance.nodeList.getCurrentNode();

            if (currentNode.equals(this)) {
                // The current node is drawn green at alpha 150 and others grey at alpha 100,
                // offset by the camera.
                Sprite2.drawRect(batch, activationArea.left - cameraOffset.x, activationArea.top - cameraOffset.y, activationArea.getWidth(), activationArea.getHeight(), 0, 255, 0, 150);
            } else {
                Sprite2.drawRect(batch, activationArea.left - cameraOffset.x, activationArea.top - cameraOffset.y, activationArea.getWidth(), activationArea.getHeight(), 128, 128, 128, 100);
            }

            // cachedPos is reused across calls to pass the area's top-left corner to
            // nodeData.paint.
            cachedPos.x = activationArea.left;
            cachedPos.y = activationArea.top;

            nodeData.paint(batch, cameraOffset, cachedPos);
            // lockTimer / 60 is integer division: 180 shows "Locking in 3" and 59 shows 0.
            if (currentNode.equals(this) && (camConfig.horizontalLock == 1 || camConfig.verticalLock == 1) && camConfig.lockTimer > 0)
                Sprite2.drawString(batch, "Locking in " + camConfig.lockTimer / 60, activationArea.getCenterX() - cameraOffset.x, position.y - cameraOffset.y, 255, 255, 255, 255);

        } catch (Exception e) {
            Logger.log("Exception in CamNode paint :)");
        }
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch batch) {
        // Draws at fixed screen coordinates rather than world ones; side 1 text is rotated 270
        // degrees and side 3 text 90.
        switch (anchorSide) {
            case 0:
                Sprite2.drawText(batch, "ANCHORED", 350, 0, 255, 0, 0, 150);
                break;
            case 1:
                Sprite2.drawRotatedString(batch, "ANCHORED", 800.0F, 200.0F, 255, 0, 0, 150, 1.0F, 0.0F, 0.0F, 270.0F);
                break;
            case 2:
                Sprite2.drawText(batch, "ANCHORED", 350, 450, 255, 0, 0, 150);
                break;
            case 3:
                Sprite2.drawRotatedString(batch, "ANCHORED", 0.0F, 200.0F, 255, 0, 0, 150, 1.0F, 0.0F, 0.0F, 90.0F);
                break;
        }
    }

    public void onPlayerEnter(CameraNode previousNode) {
        isOccupied = true;
        // A handoff needs a different previous node that can activate, and activations left on
        // this node; a maxFrames of -999 means no limit. The previous node releases first, so it
        // can remove itself before this node takes over.
        if (!previousNode.equals(this) && previousNode.canActivate() && (nodeData.maxFrames == -999 || frameCount < nodeData.maxFrames)) {
            previousNode.releaseCamera(this);
            adoptCameraState(previousNode);
        }
    }

    public boolean canActivate() {
        return true;
    }

    public void onEnter() {
    }

    /**
     * Only clears occupancy; camera state adopted by this node stays in CameraManager.
     */
    public void onDeactivate() {
        isOccupied = false;
    }

    public void updateScroll() {
        // Starts from the lower of each edge pair. The mode below overwrites x, and overwrites y
        // only when its vertical update runs.
        scrollTarget.x = MathUtil.min(cameraRect.getLeft(), cameraRect.getRight());
        scrollTarget.y = MathUtil.min(cameraRect.getBottom(), cameraRect.getTop());

        switch (camConfig.scrollMode) {
            case 0:
                scrollOnGroundMode();
                break;
            case 1:
                scrollFollow();
                break;
            default:
                Logger.log("Scroll function is absent for CamNode " + name);
        }
    }

    protected void scrollFollow() {
        updateHorizontal();
        updateVertical();
        cameraRect.setX(scrollTarget.x - cameraRect.getScaledWidth() / 2);
        cameraRect.setY(scrollTarget.y - cameraRect.getScaledHeight() / 2);
    }

    private void scrollOnGroundMode() {
        updateHorizontal();
        // In ground mode, the vertical target updates only while the player is grounded.
        if (CameraManager.player != null && CameraManager.player.isGrounded())
            updateVertical();
        cameraRect.setX(scrollTarget.x - cameraRect.getScaledWidth() / 2);
        cameraRect.setY(scrollTarget.y - cameraRect.getScaledHeight() / 2);
    }

    private void updateHorizontal() {
        if (CameraManager.activeNode != null && CameraManager.activeNode == CameraManager.player) {
            // Look-ahead: a 1280-wide view with horizontalOffsetRatio 0.3 gives 256, negated
            // unless facingDirection is 1. It eases at 0.02 only while horizontal speed exceeds
            // 20, so the offset holds when the player slows.
            float tempOffsetX = cameraRect.getScaledWidth() * (0.5f - camConfig.horizontalOffsetRatio);
            tempOffsetX = CameraManager.player.facingDirection != 1 ? -tempOffsetX : tempOffsetX;
            if (Math.abs(RootScreen.gameplay.player.velocity.x) > 20) {
                lockedOffsetX = MathUtil.lerp(lockedOffsetX, tempOffsetX, .02f);
            }
        } else {

            // Following anything other than the player drops the look-ahead at once.
            lockedOffsetX = 0;
        }

        scrollTarget.x = targetPos.x + lockedOffsetX;
    }

    private void updateVertical() {
        // Recomputed every call with no easing, but added only when the camera follows the player.
        lockedOffsetY = cameraRect.getScaledHeight() * (0.5f - camConfig.verticalOffsetRatio);
        if (CameraManager.activeNode == CameraManager.player) {
            scrollTarget.y = targetPos.y + lockedOffsetY;
        } else
            scrollTarget.y = targetPos.y;
    }

    public void adoptCameraState(CameraNode previousNode) {
        if (previousNode == null) {
            // With no previous node, a fresh config and a camera rectangle sized at base scale are
            // built at the node origin.
            CameraManager.config = new CameraConfig(nodeData);
            CameraManager.cameraRect = new ScaledRect(CameraManager.config.origin.x, CameraManager.config.origin.y, 1280.0F / CameraManager.config.baseScale, 720.0F / CameraManager.config.baseScale);
            isZooming = nodeData.origin != null;
        } else {
            // With a previous node, the existing config is overwritten in place. The zoom, the
            // targetRect reference and the look-ahead offsets carry over so the view continues
            // from where it was.
            CameraManager.config.copyFrom(nodeData);
            zoomLevel = previousNode.zoomLevel;

            CameraManager.setCurrentNode(this);
            isZooming = nodeData.origin != null;
            targetRect = previousNode.targetRect;

            lockedOffsetX = previousNode.lockedOffsetX;
            lockedOffsetY = previousNode.lockedOffsetY;
        }
        // The zoom starts from a copy of the current camera rect, so later easing leaves its start
        // unchanged.
        if (isZooming || isLocked)
            startZoom(CameraManager.cameraRect.copy());
        // frameCount counts activations, which onPlayerEnter and releaseCamera compare with
        // maxFrames.
        frameCount++;
    }

    public void startZoom(ScaledRect rect) {
        isZooming = true;
        zoomLerp = 0f;
        zoomStartRect = rect;
    }

    public void releaseCamera(CameraNode newNode) {
        // Removes this node once its activations reach maxFrames, unless maxFrames is -999 or the
        // node is persistent; newNode is not read.
        if (nodeData.maxFrames != -999 && frameCount >= nodeData.maxFrames && !nodeData.persistent)
            CameraManager.removeNode(this);
    }

    public boolean isTriggeredBy(ScaledRect playerRect, Transform3D playerPosition) {

        // Mode 0 tests rectangle overlap with strict bounds. Every other mode, side modes
        // included, needs the player position strictly inside the area, where top holds the
        // smaller y.
        if (activateBy == 0)
            return (playerRect.getLeft() < activationArea.right &&
                    playerRect.getRight() > activationArea.left &&
                    playerRect.getBottom() < activationArea.bottom &&
                    playerRect.getTop() > activationArea.top);
        else
            return (playerPosition.x > activationArea.left &&
                    playerPosition.x < activationArea.right &&
                    playerPosition.y > activationArea.top &&
                    playerPosition.y < activationArea.bottom);
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Same as startZoom, but starts from a copy of the cameraRect field as set by the last update.
     */
    public void resetZoom() {
        isZooming = true;
        zoomLerp = 0f;
        zoomStartRect = cameraRect.copy();
    }

    @Override
    public void onReset() {
        // Only persistent nodes get their activation count back; others keep theirs.
        if (nodeData.persistent) {
            frameCount = 0;
        }
    }

}
