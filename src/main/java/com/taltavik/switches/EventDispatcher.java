package com.taltavik.switches;

import com.taltavik.platform.ObjectList;

/**
 * Queue of map actions. Each frame the delays count down and due actions are handed to their
 * target's handleAction; an action whose handler answers false (not finished yet) is handed again
 * next frame.
 */
public class EventDispatcher
{
	static ObjectList<ActionInfo> queue;
	/**
	 * delays.getAt(i) belongs to queue.getAt(i). One-element arrays let the countdown change in
	 * place and carry over into the kept list.
	 */
	static ObjectList<int[]> delays;

	public static void init()
	{
		queue = new ObjectList<ActionInfo>();
		delays = new ObjectList<int[]>();
	}

	public static void dispatch(ActionInfo info)
	{
		if(queue == null) init();
		queue.add(info);
		delays.add(new int[]{info.delay});
	}

	public static void dispatchEvents()
	{
		// Before the first dispatch there is nothing to do.
		if(queue == null) return;
		// Actions dispatched by a handler join the queue and wait for the next frame.
		int n = queue.size();
		ObjectList<ActionInfo> kept = new ObjectList<ActionInfo>();
		ObjectList<int[]> keptDelays = new ObjectList<int[]>();
		for(int i = 0; i < n; i++)
		{
			ActionInfo info = queue.getAt(i);
			int[] delay = delays.getAt(i);
			// A delay of d is counted down over d frames and handed over on call d+1. For example,
			// delay 2 goes 2 to 1, then 1 to 0, and is handled on the third frame.
			if(delay[0] > 0) delay[0]--;
			else if(info.target == null || info.target.handleAction(info)) continue;
			kept.add(info);
			keptDelays.add(delay);
		}
		for(int i = n; i < queue.size(); i++)
		{
			kept.add(queue.getAt(i));
			keptDelays.add(delays.getAt(i));
		}
		queue = kept;
		delays = keptDelays;
	}
}
