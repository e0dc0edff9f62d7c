package com.taltavik.riextensions.ui.dialog;

/**
 * A dialog with buttons.
 */
public interface DialogBox {
}
