// Stand-in for Google Mobile Ads (AdMob) com.google.android.gms.ads.VideoController: the stand-in's native ads carry
// no video, so there is never video content and no video end.
package com.google.android.gms.ads;

public final class VideoController {
	private VideoLifecycleCallbacks callbacks;

	public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	public boolean hasVideoContent() {
		return false;
	}

	public abstract static class VideoLifecycleCallbacks {
		public void onVideoEnd() {}
	}
}
