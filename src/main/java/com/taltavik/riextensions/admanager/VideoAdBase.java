package com.taltavik.riextensions.admanager;

/**
 * Base of the rewarded video providers; AdManager passes it back through rewardUser/skipUser. The
 * cache/show/check/cancel methods are AdProvider's, under whichever of their names a provider uses.
 */
public abstract class VideoAdBase extends AdProvider {
}
