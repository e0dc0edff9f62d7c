/*
 * Eight notifications an ad provider can raise: a state string, a DataMap of parameters, a
 * free-text message, and five argument-free lifecycle events from shown to dismissed.
 */
package com.taltavik.riextensions.admanager;

import com.taltavik.riextensions.utilities.DataMap;

/**
 * Callbacks from ad providers to the game.
 */
public interface AdCallback {

	void onAdEvent(String pState);
	
	void onAdParams(DataMap pParams);

	void onAdMessage(String pMessage);

	void onAdShown();

	void onAdClosed();

	void onAdLoaded();

	void onAdRewarded();

	void onAdDismissed();

}
