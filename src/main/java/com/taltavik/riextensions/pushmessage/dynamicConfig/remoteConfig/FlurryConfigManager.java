/*
 * Wraps the Flurry config SDK. init registers a listener and starts a fetch, a successful fetch is
 * activated, and activation copies Flurry's values into DynamicConfigStore.values.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig;

import com.flurry.android.FlurryConfig;
import com.flurry.android.FlurryConfigListener;

public class FlurryConfigManager {

    private static FlurryConfig flurryConfig;
    private static FlurryConfigListener configListener;

    /**
     * Each call creates a new listener and registers it on the singleton, for example when
     * DynamicConfigStore.reset runs.
     */
    public static void init() {
        try {
            flurryConfig = FlurryConfig.getInstance();
            // Create an instance of the listener
            configListener = new FlurryConfigListener() {
                @Override
                public void onFetchSuccess() {
                    // Activate the fetched config so its values can be read.
                    flurryConfig.activateConfig();
                }

                @Override
                public void onFetchNoChange() {
                    // Fetch succeeded but there is no updated config.
                }

                @Override
                public void onFetchError(boolean isRetrying) {
                }

                // Updates only keys already in values, each using its current value as the
                // default. DynamicConfigStore.setListener must have run first, and keys that exist
                // only on the server are ignored.
                @Override
                public void onActivateComplete(boolean isCache) {
                    for (Object key : DynamicConfigStore.values.keys()) {
                        String defaultValue = DynamicConfigStore.values.get(key.toString()).toString();
                        String value = flurryConfig.getString(key.toString(), defaultValue);
                        DynamicConfigStore.values.put(key.toString(), value);
                    }
                }
            };

            // Register listener to the SDK
            flurryConfig.registerListener(configListener);

            // Fetch config from Flurry server
            flurryConfig.fetchConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Requires init to have run first; otherwise flurryConfig is null and the resulting exception
     * is only printed.
     */
    public static void refresh() {
        try {
            flurryConfig.fetchConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
