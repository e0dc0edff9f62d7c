package com.taltavik.riextensions.googleplay;

/**
 * The Play Games sign-in under the name this package's callers use; all of it is
 * riextensions.playservices.GoogleApiManager.
 */
public class GoogleApiManager extends com.taltavik.riextensions.playservices.GoogleApiManager {
}
