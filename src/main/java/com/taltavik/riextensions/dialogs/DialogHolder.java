package com.taltavik.riextensions.dialogs;

/** The consent dialog holder, under the name the game's menu uses. */
public class DialogHolder extends com.taltavik.riextensions.dialog.DialogHolder {
}
