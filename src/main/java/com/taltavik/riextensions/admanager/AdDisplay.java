package com.taltavik.riextensions.admanager;

import com.taltavik.riextensions.utilities.DataMap;

/**
 * An ad that can be placed on screen; show and hide update the shared ad state before handing off
 * to the subclass.
 */
public abstract class AdDisplay extends AdProvider{
	public boolean isShowing = false;

	public abstract void setBounds(float x, float y, float width, float height);

	public void hide(){
		// The state is set before doHide, so it reads notshowing even if hiding fails.
		AdManager.setAdState(AdManager.AdStates.notshowing);
		doHide();
	}

	public abstract void doHide();

	public void show(float x, float y, float width, float height, DataMap additionalParams, boolean animate){
		// The state is marked showing before the subclass draws anything.
		AdManager.setAdState(AdManager.AdStates.showing);
		doShow(x, y, width, height, additionalParams, animate);
	}

	public abstract void doShow(float x, float y, float width, float height, DataMap additionalParams, boolean animate);
}
