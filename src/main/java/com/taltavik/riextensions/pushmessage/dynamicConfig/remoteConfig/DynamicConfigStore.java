/*
 * Holds the remote-config values as shared static state and forwards reset and refresh to
 * FlurryConfigManager.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig;

import com.taltavik.riextensions.utilities.DataMap;

public class DynamicConfigStore {

    public static DataMap values;
    public static Listener listener;

    /**
     * Also replaces values with an empty map, which drops every stored value.
     */
    public static void setListener(Listener l) {
        listener = l;
        values = new DataMap();
    }

    public static void reset() {
        if (listener != null)
            listener.onChanged();
        FlurryConfigManager.init();
    }

    public static String getValueOrDefault(String key, String defaultVal) {
        // An empty string counts as missing, so a stored "" returns defaultVal.
        if (values != null && values.containsKey(key) && !values.get(key).toString().equalsIgnoreCase("")) {
            return values.get(key).toString();
        }
        return defaultVal;
    }

    public static void refresh() {
        FlurryConfigManager.refresh();
    }

    public interface Listener {
        public void onChanged();
    }

}
