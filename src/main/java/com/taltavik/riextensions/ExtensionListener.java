/*
 * Lifecycle callbacks that ExtensionManager forwards, in list order, to each registered listener
 * from the matching Activity event.
 */
package com.taltavik.riextensions;

public interface ExtensionListener {
	abstract void onStart2();
    abstract void onActivityResult(int requestCode, int resultCode, Object data);
    abstract void onPause2(Object activity);
    abstract void onStop2();
    abstract void onResume2(Object activity);
    abstract void onBackKey2(Object activity);
    abstract void onExit2(Object activity);
}
