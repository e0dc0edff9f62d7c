// Stand-in for the Facebook SDK com.facebook.login.LoginManager: registers the login callback on the callback
// manager for the login request code; the login's activity result decides success, cancel or error.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

public class LoginManager {
	public static final int LOGIN_REQUEST_CODE = 64206;
	private static LoginManager instance;

	public static synchronized LoginManager getInstance() {
		if (instance == null) instance = new LoginManager();
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
			public boolean onActivityResult(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_OK) callback.onSuccess(new LoginResult());
				else if (resultCode == Activity.RESULT_CANCELED) callback.onCancel();
				else callback.onError(new FacebookException("login failed: " + resultCode));
				return true;
			}
		});
	}
}
