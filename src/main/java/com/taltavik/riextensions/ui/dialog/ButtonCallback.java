package com.taltavik.riextensions.ui.dialog;

/**
 * Told which button of a message dialog was pressed. The callers know it under four names: each
 * forwards to the next, so an implementor overrides the one it names.
 */
public interface ButtonCallback {
	/**
	 * A call under any of the names runs down the chain to onDialogClosed, which does nothing
	 * unless it is overridden.
	 */
	default void onButtonClicked(int type, int id, Runnable[] runnables) {
		queueTasks(type, id, runnables);
	}

	default void queueTasks(int type, int id, Runnable[] runnables) {
		onButtonClick(type, id, runnables);
	}

	default void onButtonClick(int type, int id, Runnable[] runnables) {
		onDialogClosed(type, id, runnables);
	}

	default void onDialogClosed(int type, int id, Runnable[] runnables) {
	}
}
