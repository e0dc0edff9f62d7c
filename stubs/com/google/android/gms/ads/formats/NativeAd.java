// Stand-in for Google Mobile Ads (AdMob) com.google.android.gms.ads.formats.NativeAd: base of native ads, and an image
// of one (where it lies, and how to draw it).
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.VideoController;

import java.util.List;

/**
 * Its video controller never reports video content here, unlike AdMob, where native ads may carry
 * video.
 */
public abstract class NativeAd {
	final VideoController videoController = new VideoController();
	private final CharSequence headline, callToAction, body;
	private final List<Image> images;

	NativeAd(CharSequence headline, CharSequence callToAction, CharSequence body, List<Image> images) {
		this.headline = headline;
		this.callToAction = callToAction;
		this.body = body;
		this.images = images;
	}

	public CharSequence getHeadline() { return headline; }
	public CharSequence getCallToAction() { return callToAction; }
	public CharSequence getBody() { return body; }
	public List<Image> getImages() { return images; }

	public VideoController getVideoController() {
		return videoController;
	}

	public static class Image {
		private final Uri uri;
		private final Drawable drawable;

		public Image(Uri uri, Drawable drawable) {
			this.uri = uri;
			this.drawable = drawable;
		}

		public Uri getUri() {
			return uri;
		}

		public Drawable getDrawable() {
			return drawable;
		}
	}
}
