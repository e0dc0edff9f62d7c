package com.taltavik.riextensions.consented.modules;

import android.content.Context;
import android.content.Intent;

import com.taltavik.riextensions.analytics.LocalAnalyticsService;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utils;

/**
 * Starts the modules that may only run once the user has consented: the upload of the locally kept analytics logs.
 */
public class ConsentedModules {
	/**
	 * Any failure to start the service, such as having no context yet, is only logged. The game
	 * goes on without the upload.
	 */
	public static void initialize() {
		try {
			Context context = Utils.getContext();
			context.startService(new Intent(context, LocalAnalyticsService.class).setAction("LOG_SERVER"));
		} catch (Exception e) {
			Logger.log("ConsentedModules: analytics upload not started " + e);
		}
	}
}
