/*
 * Holds a ready flag that starts true, an empty DataMap store and an empty list of string entries.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.assetBundle;

import com.taltavik.riextensions.utilities.DataMap;

import java.util.ArrayList;

public class AssetIndex {
    private boolean ready = true;
    private DataMap store = new DataMap();
    ArrayList<String> entries = new ArrayList<>();
}
