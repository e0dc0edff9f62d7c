package com.taltavik.riextensions.utilities;

/**
 * The extensions' logger is the game's logger under the extensions' package.
 */
public class Logger extends com.taltavik.log.Logger {
}
