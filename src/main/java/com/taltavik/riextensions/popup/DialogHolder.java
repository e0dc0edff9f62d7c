package com.taltavik.riextensions.popup;

/** The consent dialog holder, under the name the cloud sync module uses. */
public class DialogHolder extends com.taltavik.riextensions.dialog.DialogHolder {
}
