/*
 * Process-wide static holder for an extras DataMap and a loaded flag.
 */
package com.taltavik.riextensions.admanager.promo;

import com.taltavik.riextensions.utilities.DataMap;

public class AdGlobals{
	public static DataMap extras = new DataMap();
	public static boolean isLoaded;
}
