// Stand-in for Google Play services com.google.android.gms.appinvite.AppInvite: the invitation an app was opened
// with is the link (data URI) of the intent that started the activity; without one the status is not found.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class AppInvite {
	public static final Api API = new Api("AppInvite.API");
	/** Status code of "no invitation". */
	static final int NOT_FOUND = 404;

	public static final AppInviteApi AppInviteApi = new AppInviteApi() {
		public PendingResult<AppInviteInvitationResult> getInvitation(GoogleApiClient client, Activity activity, boolean launchDeepLink) {
			final Intent intent = activity.getIntent();
			final Status status = new Status(intent != null && intent.getData() != null ? 0 : NOT_FOUND);
			if (launchDeepLink && status.isSuccess()) activity.startActivity(new Intent(Intent.ACTION_VIEW, intent.getData()).setPackage(activity.getPackageName()));
			return new PendingResult<AppInviteInvitationResult>(new AppInviteInvitationResult() {
				public Status getStatus() { return status; }
				public Intent getInvitationIntent() { return status.isSuccess() ? intent : null; }
			});
		}
	};
}
