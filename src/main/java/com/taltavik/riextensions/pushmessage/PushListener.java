package com.taltavik.riextensions.pushmessage;

import org.json.JSONObject;

/**
 * Receives the data payload of a push message that is not a notification.
 */
public interface PushListener {
	/**
	 * payload is the message's data as one JSON object.
	 */
	void onMessageReceived(JSONObject payload);
}
