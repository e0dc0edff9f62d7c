package com.taltavik.riextensions.dialog;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltavik.riextensions.ConsentManager;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utils;

/**
 * The GDPR consent dialog: a full-screen web page (the fetched privacy page, or the page posted to
 * url) whose links "consent://accept" and "consent://decline" give the user's answer.
 */
public class DialogHolder {
	public static final String ACCEPT = "consent://accept", DECLINE = "consent://decline";
	public static String privacyPolicyResponse;
	public static Dialog dialog;

	/**
	 * @param fromMenu false in the start-up flow (the answer launches the extensions), true when the
	 *                 game re-opens it (the answer is only applied)
	 */
	public static void show(final String url, final boolean fromMenu) {
		Utils.runOnUiThread(new Runnable() {
			public void run() {
				Context context = (Context) ExtensionManager.activity;
				// Only one consent dialog exists at a time. Showing it again replaces the one on
				// screen.
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
				// The dialog can't be cancelled: the back key can't close it, so only an answer
				// link ends it.
				dialog.setCancelable(false);
				WebView webView = new WebView(context);
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String link) {
						// Every other link loads inside the web view as usual.
						if (!link.startsWith(ACCEPT) && !link.startsWith(DECLINE))
							return false;
						onAnswer(link.startsWith(ACCEPT), fromMenu);
						return true;
					}
				});
				// A privacy page fetched earlier is shown as it is, with url as the base for its
				// relative links. Otherwise the page is fetched by posting the device parameters
				// to url.
				if (privacyPolicyResponse != null)
					webView.loadDataWithBaseURL(url, privacyPolicyResponse, "text/html", "UTF-8", null);
				else
					webView.postUrl(url, Utils.encodeParams(Utils.collectRequestParameters(false)).getBytes());
				dialog.setContentView(webView);
				dialog.show();
			}
		});
	}

	public static void openUrl(String url, boolean fromMenu) {
		show(url, fromMenu);
	}

	/**
	 * The answer is stored under "userConsent" as "true" or "false" before the dialog closes.
	 */
	static void onAnswer(boolean consent, boolean fromMenu) {
		Logger.log("DialogHolder: consent " + consent);
		ExtensionManager.hasConsent = consent;
		Utils.putString("userConsent", "" + consent);
		dialog.dismiss();
		if (fromMenu)
			ConsentManager.applyConsent(consent);
		else
			ExtensionManager.launch(ExtensionManager.activity, ExtensionManager.idsDictionary);
	}
}
