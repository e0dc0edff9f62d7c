package com.taltavik.controls.overlay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.controls.RootScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.newgameproject.camera.CameraNode;

/**
 * Screen-space overlays that belong to no chapter, drawn after the chapters' own overlays: in debug
 * mode the camera nodes and the current node's anchoring.
 */
public class OverlayRenderer {
	public static void drawOverlay(PolygonSpriteBatch batch) {
		// Draws nothing outside debug mode or before a CameraManager exists. Every node paints
		// relative to the gameplay camera, then the current node's anchoring goes on top.
		if (!GameManager.debugFlag || CameraManager.instance == null) return;
		for (CameraNode n : CameraManager.instance.nodeList.nodes) n.paint(batch, RootScreen.gameplay.cameraPos);
		CameraNode current = CameraManager.instance.nodeList.getCurrentNode();
		if (current != null) current.paintOverlay(batch);
	}
}
