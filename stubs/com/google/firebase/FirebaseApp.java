// Stand-in for Firebase com.google.firebase.FirebaseApp: the app's Firebase start.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
	private static FirebaseApp instance;
	private final Context context;

	private FirebaseApp(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized FirebaseApp initializeApp(Context context) {
		// Always makes the instance; Firebase returns null without default options.
		if (instance == null) instance = new FirebaseApp(context);
		return instance;
	}
}
