/*
 * Callback with a single method, called when an ad shows.
 */
package com.taltavik.riextensions.admanager.implementations;

public interface AdShownCallback {
    void onAdShown();
}
