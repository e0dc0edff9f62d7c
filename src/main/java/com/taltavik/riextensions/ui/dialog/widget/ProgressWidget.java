package com.taltavik.riextensions.ui.dialog.widget;

/**
 * Shows a download's progress: percent 0..100, -1 when it failed.
 */
public interface ProgressWidget {
	/**
	 * For example, 50 means half done and -1 reports a failed download.
	 */
	void setProgress(int percent, String text);
}
