package com.taltavik.switches;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.platform.ObjectList;

import org.json.JSONObject;

/**
 * One map action: JSON params delivered to a target object by the EventDispatcher after a delay
 * in frames. The source is the object that sent it (a switch, laser or the player).
 */
public class ActionInfo
{
	public int delay;
	public GameObject target;
	public GameObject entity;
	// params and data are the same object under the two names the callers use.
	public JSONObject params;
	public JSONObject data;
	public boolean isOnActionTaken;
	// Follow-up actions the target runs itself (a key-card reader's door actions and their undo).
	public ObjectList<ActionInfo> actions = new ObjectList<ActionInfo>();
	public ObjectList<ActionInfo> cancelActions = new ObjectList<ActionInfo>();

	/**
	 * The source is kept as entity. params and data both point to the same object, so a change
	 * made through one name is seen through the other.
	 */
	public ActionInfo(int delay, GameObject target, GameObject source, JSONObject params)
	{
		this.delay = delay;
		this.target = target;
		this.entity = source;
		this.params = this.data = params;
	}

	@Override
	public String toString()
	{
		return "ActionInfo[" + (entity == null ? null : entity.name) + " -> " + (target == null ? null : target.name) + " " + params + "]";
	}
}
