package com.taltavik.riextensions.pushmessage;

/**
 * Told when a message's "REWARD" action grants a reward (the action's url names it).
 */
public interface RewardListener {
	/**
	 * reward is the action's url, which names what to grant.
	 */
	void onReward(String reward);
}
