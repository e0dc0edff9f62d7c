package com.taltavik.riextensions.ui.dialog;

/**
 * A dialog the modules show and hide with a changing message.
 */
public abstract class DialogBase {
	public int type;

	/**
	 * This may be called while the dialog is visible, to change its text.
	 */
	public abstract void setMessage(String message);

	public abstract void setVisible(boolean visible);
}
