package com.taltavik.riextensions.facebook;

/**
 * Outcome of a Facebook login.
 */
public interface FacebookListener {
	/**
	 * requestCode tells which login request this outcome answers.
	 */
	void onLoginSuccess(int requestCode);

	void onLoginCancel(int requestCode);

	void onLoginError(int requestCode, String error);
}
