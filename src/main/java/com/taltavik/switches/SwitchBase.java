package com.taltavik.switches;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.controls.AssetLoader;
import com.taltavik.controls.Movable;
import com.taltavik.controls.PathMover;
import com.taltavik.game.switches.SwitchObject;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.platform.GlyphMap;
import com.taltavik.platform.ObjectList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the map switches. The hit box is pos + rect {left, bottom, right, top} with top > bottom.
 * Each row of the actions table is one target: [0] is sent when the switch turns off, [1] when it
 * turns on. Targets that can move (Movable) and get a "direction" action are driven through a
 * PathMover built from the switch's own time/dx/dy/dr, updated by the switch.
 */
public abstract class SwitchBase extends GameObject implements SwitchObject
{
	public AssetLoader loader;
	public boolean on;
	public int variant;
	public int lockCount;
	public int orientation;
	public float currentAngle;
	public ActionInfo[][] actions;

	boolean startOn;
	int startLockCount;
	float startAngle;
	ObjectList<PathMover> movers = new ObjectList<PathMover>();

	/**
	 * rect is relative to pos. For example, pos (10,5) with rect {-1,0,1,2} gives left 9, bottom
	 * 5, right 11, top 7.
	 */
	public SwitchBase(String name, float[] pos, float[] rect, GlyphMap<String,String> parameters, AssetLoader loader) throws JSONException
	{
		this.name = name;
		this.loader = loader;
		position = new Transform3D(pos[0], pos[1]);
		left = pos[0]+rect[0];
		bottom = pos[1]+rect[1];
		right = pos[0]+rect[2];
		top = pos[1]+rect[3];

		variant = Integer.parseInt(parameters.get("variant", "0"));
		on = startOn = Boolean.parseBoolean(parameters.get("on", "false"));
		orientation = Integer.parseInt(parameters.get("orientation", "1"));
		lockCount = startLockCount = Integer.parseInt(parameters.get("locks", "0"));

		actions = createGrid(parameters, this, loader);
		// One PathMover per target across all rows. Rows driving the same object share it, so it
		// is stepped once per tick.
		GlyphMap<GameObject, PathMover> made = new GlyphMap<GameObject, PathMover>();
		for(ActionInfo[] row : actions)
		{
			// The test looks at the off action. When it passes, the row's on action is pointed at
			// the same mover.
			wrapMovable(row[0], row[1], parameters, made);
			// Follow-up and cancel actions are tested one by one, each on its own params.
			for(int i = 0; i < row[1].actions.size(); i++) wrapMovable(row[1].actions.getAt(i), null, parameters, made);
			for(int i = 0; i < row[1].cancelActions.size(); i++) wrapMovable(row[1].cancelActions.getAt(i), null, parameters, made);
		}
	}

	private void wrapMovable(ActionInfo a, ActionInfo b, GlyphMap<String,String> parameters, GlyphMap<GameObject, PathMover> made)
	{
		// Only Movable targets whose params hold "direction" get a mover. All others keep their
		// object as target.
		if(!(a.target instanceof Movable) || a.params == null || !a.params.has("direction")) return;
		PathMover mover = made.get(a.target);
		if(mover == null)
		{
			mover = new PathMover((Movable)a.target, parameters);
			made.put(a.target, mover);
			movers.add(mover);
		}
		a.target = mover;
		if(b != null) b.target = mover;
	}

	/**
	 * Reads attribute "actorAttributes": a JSON array of rows
	 * {"target":name, "off":{..}, "on":{..}, "delay":frames, "actions":[{"target":name,"params":{..}}], "cancelActions":[..]}.
	 * Targets are looked up by name in the loader, so they must be built before the owner.
	 */
	public static ActionInfo[][] createGrid(GlyphMap<String,String> attribs, GameObject owner, AssetLoader loader) throws JSONException
	{
		// A missing attribute gives an empty grid, so setOn then dispatches nothing.
		JSONArray rows = new JSONArray(attribs.get("actorAttributes", "[]"));
		ActionInfo[][] grid = new ActionInfo[rows.length()][2];
		for(int i = 0; i < rows.length(); i++)
		{
			JSONObject row = rows.getJSONObject(i);
			// getString throws JSONException when a row has no "target".
			GameObject target = loader.findByName(row.getString("target"));
			int delay = row.optInt("delay", 0);
			// Both halves share the row's delay. A missing "off" or "on" leaves params null, and
			// setOn skips that half.
			grid[i][0] = new ActionInfo(delay, target, owner, row.optJSONObject("off"));
			grid[i][1] = new ActionInfo(delay, target, owner, row.optJSONObject("on"));
			addAll(grid[i][1].actions, row.optJSONArray("actions"), owner, loader);
			addAll(grid[i][1].cancelActions, row.optJSONArray("cancelActions"), owner, loader);
		}
		return grid;
	}

	private static void addAll(ObjectList<ActionInfo> list, JSONArray items, GameObject owner, AssetLoader loader) throws JSONException
	{
		// An absent array adds nothing.
		for(int i = 0; items != null && i < items.length(); i++)
		{
			JSONObject item = items.getJSONObject(i);
			list.add(new ActionInfo(item.optInt("delay", 0), loader.findByName(item.getString("target")), owner, item.optJSONObject("params")));
		}
	}

	/** Post-construction hook: what reset() goes back to. */
	public void setup()
	{
		// Run this after currentAngle is set, since reset() restores this value.
		startAngle = currentAngle;
	}

	public void setOn(boolean on)
	{
		this.on = on;
		for(int i = 0; i < actions.length; i++)
		{
			// Only the half matching the new state is sent. The state is not compared with the old
			// one, so setting the same state again sends it again.
			ActionInfo action = actions[i][on ? 1 : 0];
			// Halves with no params or no found target are never queued.
			if(action.params != null && action.target != null) EventDispatcher.dispatch(action);
		}
	}

	public void update()
	{
	}

	/** Per frame, after update: steps the path movers and the weight test. */
	public void tick()
	{
		// Movers are stepped before the weight test.
		for(int i = 0; i < movers.size(); i++) movers.getAt(i).update();
		updateWeight();
	}

	public void updateWeight()
	{
	}

	public void render(PolygonSpriteBatch g, Transform3D offset)
	{
	}

	public boolean overlaps(GameObject anObject)
	{
		// Strict comparisons mean boxes that only touch at an edge do not overlap. This relies on
		// top > bottom for both boxes.
		return left < anObject.right && right > anObject.left && bottom < anObject.top && top > anObject.bottom;
	}

	public boolean onContact(GameObject anObject)
	{
		return false;
	}

	/** {"lock":n} adds n locks (a negative n removes them). */
	public boolean handleAction(ActionInfo info)
	{
		// optInt gives 0 for a non-numeric value. Returning true makes the dispatcher drop the
		// action after this one call.
		if(info.params != null && info.params.has("lock")) lockCount += info.params.optInt("lock");
		return true;
	}

	public void reset()
	{
		on = startOn;
		lockCount = startLockCount;
		currentAngle = startAngle;
		for(int i = 0; i < movers.size(); i++) movers.getAt(i).reset();
	}

	// SwitchObject: a key-card reader. Refused or unpowered shows off again, so it can be used again.
	public void setActive(boolean active)
	{
		// setActive(true) leaves on unchanged.
		if(!active) on = false;
	}

	public void setPowered(boolean powered)
	{
		if(!powered) on = false;
	}

	public void setOpen(boolean open)
	{
		on = open;
	}
}
