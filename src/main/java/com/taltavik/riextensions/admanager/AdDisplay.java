/*
 * Base for ad providers that draw on screen. show and hide first record the new state in
 * AdManager's shared ad state, then hand off to the subclass's doShow or doHide. Because the state
 * is set first, an exception in doShow or doHide still leaves the new state recorded.
 */
package com.taltavik.riextensions.admanager;

import com.taltavik.riextensions.utilities.DataMap;

public abstract class AdDisplay extends AdProvider{
	public boolean hasVideoContent = false;

	public abstract void setBounds(float adX, float adY, float buttonX, float buttonY);

	public void hide(){
		AdManager.setAdState(AdManager.AdStates.notshowing);
		doHide();
	}

	public abstract void doHide();

	public void show(float bannerHeight, float bannerWidth, float x, float y, DataMap additionalParams, boolean showButton){
		AdManager.setAdState(AdManager.AdStates.showing);
		doShow(bannerHeight, bannerWidth, x, y, additionalParams, showButton);
	}

	public abstract void doShow(float bannerHeight, float bannerWidth, float x, float y, DataMap additionalParams, boolean showButton);
}
