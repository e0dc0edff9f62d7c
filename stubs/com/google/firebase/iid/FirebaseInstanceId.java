// Stand-in for Firebase com.google.firebase.iid.FirebaseInstanceId: this install's id and its messaging token (made
// once per process from a random UUID; there is no Firebase server here).
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
	private static FirebaseInstanceId instance;
	private final String id = UUID.randomUUID().toString().replace("-", "");

	public static synchronized FirebaseInstanceId getInstance() {
		if (instance == null) instance = new FirebaseInstanceId();
		return instance;
	}

	public String getToken() {
		return id + ":token";
	}
}
