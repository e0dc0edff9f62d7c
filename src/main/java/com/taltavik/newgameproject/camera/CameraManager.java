package com.taltavik.newgameproject.camera;

import java.util.ArrayList;

import com.taltavik.controls.LevelManager;
import com.taltavik.gamemanager.CameraRect;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.MathUtil;
import com.taltavik.gamemanager.Node;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.ScaledRect;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.player.Player;

/**
 * The game camera: holds the camera nodes of the loaded chapters, hands the camera to the node the
 * focus enters, lets that node move the view rect, and writes the view's top-left into
 * LevelManager.cameraPos every tick.
 */
public class CameraManager {
	public static CameraManager instance;
	public static CameraConfig config;
	/**
	 * The view in pixels, 1280x720 at scale 1; targetRect is set equal to it whenever the view
	 * jumps.
	 */
	public static ScaledRect cameraRect = new ScaledRect(0, 0, 1280, 720), targetRect = cameraRect.copy();
	public static boolean hasTarget;
	public static Entity player;
	public static Node activeNode;
	static LevelManager levelManager;
	/**
	 * Temporary focus points with the newest last; when empty, the camera follows player.
	 */
	static final ArrayList<Node> focusStack = new ArrayList<Node>();
	/**
	 * Ticks since the focus entered the current node's area; drives the eased clamp.
	 */
	static int clampTicks;

	public NodeList nodeList = new NodeList();
	private CameraNode entered;

	/** The camera nodes of the loaded chapters and the one that drives the camera. */
	public static class NodeList {
		public final ArrayList<CameraNode> nodes = new ArrayList<CameraNode>();
		CameraNode current;

		public CameraNode getCurrentNode() {
			return current;
		}

		/** Nodes get their reset, and the next tick picks the node at the focus afresh. */
		public void reset() {
			for (CameraNode n : nodes) n.onReset();
			current = null;
			// Clearing entered lets the node that still holds the focus hand over again on the
			// next tick.
			instance.entered = null;
		}
	}

	/** Starts a fresh camera for a level; the loader adds its nodes afterwards. */
	public static void prepare(LevelManager mgr) {
		instance = new CameraManager();
		levelManager = mgr;
		focusStack.clear();
		player = null;
		activeNode = null;
		hasTarget = false;
	}

	public static void prepare(LevelManager mgr, Player p) {
		// An existing camera and its nodes are kept; only the first call builds a fresh one.
		if (instance == null) prepare(mgr);
		levelManager = mgr;
		setFollower(p, true);
	}

	public static void focusOn(LevelManager mgr, Player p) {
		prepare(mgr, p);
	}

	public static void addNode(CameraNode node) {
		instance.nodeList.nodes.add(node);
	}

	public static void removeNode(CameraNode node) {
		NodeList l = instance.nodeList;
		l.nodes.remove(node);
		if (l.current == node) l.current = null;
		if (instance.entered == node) instance.entered = null;
	}

	public static void setCurrentNode(CameraNode node) {
		instance.nodeList.current = node;
	}

	/** Map action {"camNode":name}: hands the camera to the named node. */
	public static void setNode(String name) {
		for (CameraNode n : instance.nodeList.nodes)
			if (n.name.equals(name)) handOver(n);
	}

	public static void setFollower(Entity e, boolean snap) {
		player = e;
		activeNode = e;
		hasTarget = true;
		// A new follower drops every pushed focus point.
		focusStack.clear();
		if (snap) snapTo(e.getPosition());
	}

	public static void pushFocus(Transform3D focus) {
		// Positions compare by identity; pushing the same Transform3D twice in a row is ignored.
		if (focus == null || (!focusStack.isEmpty() && focusStack.get(focusStack.size() - 1).position == focus)) return;
		Node n = new Node();
		n.position = focus;
		focusStack.add(n);
		activeNode = n;
		hasTarget = false;
	}

	public static void popFocus(Transform3D focus) {
		// Removes every entry for this focus, then falls back to the newest remaining one, or to
		// player.
		for (int i = focusStack.size() - 1; i >= 0; i--)
			if (focusStack.get(i).position == focus) focusStack.remove(i);
		activeNode = focusStack.isEmpty() ? player : focusStack.get(focusStack.size() - 1);
		hasTarget = focusStack.isEmpty() && player != null;
	}

	public static Node getFocus() {
		return activeNode;
	}

	/** Keeps the current view in r, so it can be restored later. */
	public static void setRect(CameraRect r) {
		r.set(cameraRect);
	}

	public static void restoreRect(CameraRect r) {
		cameraRect.set(r);
		targetRect.set(r);
	}

	public static boolean isInView(float x, float y) {
		return x >= cameraRect.getLeft() && x <= cameraRect.getRight() && y >= cameraRect.getBottom() && y <= cameraRect.getTop();
	}

	public static boolean isVisible(float x, float y) {
		return isInView(x, y);
	}

	/** Fills out with the current view. */
	public static void update(Rectangle out) {
		out.copyFrom(cameraRect);
	}

	public static void updateRect(Rectangle out) {
		update(out);
	}

	/** One camera step: node handover on entering a node, the node's scroll, bounds clamp, cameraPos. */
	public static void tick() {
		if (instance == null || activeNode == null || activeNode.position == null) return;
		Transform3D focus = activeNode.position;
		NodeList l = instance.nodeList;
		// The current node is checked first, so an overlapping node cannot take the camera while
		// the focus is still inside it; otherwise list order decides.
		CameraNode hit = l.current != null && l.current.isTriggeredBy(cameraRect, focus) ? l.current : null;
		for (int i = 0; hit == null && i < l.nodes.size(); i++)
			if (l.nodes.get(i).isTriggeredBy(cameraRect, focus)) hit = l.nodes.get(i);
		// entered stops the handover from repeating every tick while the focus stays in one node.
		if (hit != null && hit != instance.entered) {
			instance.entered = hit;
			if (hit != l.current) handOver(hit);
		}
		if (l.current != null) {
			l.current.update();
			// Kept inside the node while the focus is in it; past its edge the view follows on, so
			// it can reach the next node. The clamp eases in over 30 ticks after the focus enters.
			if (l.current.activationArea.contains(focus.x, focus.y)) {
				// t goes 1/30, 2/30, ... up to 1; at tick 15 each clamp moves halfway to the
				// bound.
				float t = Math.min(1, ++clampTicks / 30f);
				clamp(cameraRect, l.current.activationArea, t);
				clamp(targetRect, l.current.activationArea, t);
			} else {
				clampTicks = 0;
			}
		} else {
			// With no node yet, the view stays centred on the focus.
			snapTo(focus);
		}
		if (levelManager != null && levelManager.cameraPos != null) {
			levelManager.cameraPos.x = cameraRect.getLeft();
			levelManager.cameraPos.y = cameraRect.getBottom();
		}
	}

	static void handOver(CameraNode n) {
		NodeList l = instance.nodeList;
		CameraNode old = l.current;
		if (old == null) {
			// First node: the view is sized by its scale, e.g. baseScale 2 gives 640x360, and it
			// snaps to the focus without easing.
			config = new CameraConfig(n.nodeData);
			float w = 1280.0F / config.baseScale, h = 720.0F / config.baseScale;
			cameraRect = new ScaledRect(0, 0, w, h);
			targetRect = cameraRect.copy();
			setCurrentNode(n);
			n.isOccupied = true;
			n.zoomLevel = config.baseScale;
			snapTo(activeNode.position);
		} else {
			// The node decides in onPlayerEnter whether to take over; the old node is only
			// deactivated if the new one became current.
			n.onPlayerEnter(old);
			if (l.current == n) old.onDeactivate();
			// Restarts the clamp easing for the new node.
			clampTicks = 0;
		}
		if (l.current == n) n.onEnter();
	}

	/** Moves r by the share t of the way into area, where the area is larger than r (t = 1: at once). */
	static void clamp(ScaledRect r, Rectangle a, float t) {
		// An axis where the area is smaller than the view is left free. E.g. left 0, right 2000,
		// width 1280, x 900: the bound is 720, and with t = 1 x becomes 720.
		if (a.right - a.left >= r.getScaledWidth())
			r.setX(MathUtil.lerp(r.getScaledX(), Math.max(a.left, Math.min(r.getScaledX(), a.right - r.getScaledWidth())), t));
		// On this axis a.top is the lower bound and a.bottom the upper.
		if (a.bottom - a.top >= r.getScaledHeight())
			r.setY(MathUtil.lerp(r.getScaledY(), Math.max(a.top, Math.min(r.getScaledY(), a.bottom - r.getScaledHeight())), t));
	}

	static void snapTo(Transform3D p) {
		float w = cameraRect.getScaledWidth(), h = cameraRect.getScaledHeight();
		cameraRect.setX(p.x - w / 2);
		cameraRect.setY(p.y - h / 2);
		// Clamped at once (t = 1); copying into targetRect keeps the easing from pulling the view
		// back.
		if (instance != null && instance.nodeList.current != null) clamp(cameraRect, instance.nodeList.current.activationArea, 1);
		targetRect.set(cameraRect);
		if (levelManager != null && levelManager.cameraPos != null) {
			levelManager.cameraPos.x = cameraRect.getLeft();
			levelManager.cameraPos.y = cameraRect.getBottom();
		}
	}

	/** The centre of the view (LevelManager.camera.getCenter()). */
	public Transform3D getCenter() {
		// A new object on each call.
		return new Transform3D(cameraRect.getMidX(), cameraRect.getMidY());
	}

	/** Puts the view's top-left at x,y. */
	public void setPosition(float x, float y) {
		cameraRect.setX(x);
		cameraRect.setY(y);
		targetRect.set(cameraRect);
	}

	public NodeList getTarget() {
		return nodeList;
	}
}
