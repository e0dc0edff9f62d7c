// Stand-in for Google Play services com.google.android.gms.appinvite.AppInviteReferral: the deep link of an
// invitation intent.
package com.google.android.gms.appinvite;

import android.content.Intent;

public final class AppInviteReferral {
	public static String getDeepLink(Intent intent) {
		return intent == null || intent.getData() == null ? null : intent.getData().toString();
	}
}
