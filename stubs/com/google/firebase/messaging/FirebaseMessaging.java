// Stand-in for Firebase com.google.firebase.messaging.FirebaseMessaging: auto-init and topic subscriptions of this
// install (kept in memory; there is no Firebase server here).
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
	private static FirebaseMessaging instance;
	private final Set<String> topics = new LinkedHashSet<>();
	private boolean autoInitEnabled = true;

	public static synchronized FirebaseMessaging getInstance() {
		if (instance == null) instance = new FirebaseMessaging();
		return instance;
	}

	public void setAutoInitEnabled(boolean enabled) {
		autoInitEnabled = enabled;
	}

	public synchronized void subscribeToTopic(String topic) {
		topics.add(topic);
	}
}
