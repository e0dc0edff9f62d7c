// Stand-in for Google Mobile Ads (AdMob) com.google.android.gms.ads.AdLoader: a native ad load answers, on the main
// thread, with an app-install ad (when one is asked for, else a content ad) built for the ad unit, or with
// onAdFailedToLoad (an empty ad unit id is an invalid request). The ad's images are PNG files in the cache folder.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/**
 * Builds each native ad locally from the ad unit id, with solid-colour PNG images written to the
 * cache folder, unlike AdMob, which requests ads from its servers.
 */
public final class AdLoader {
	private final Builder builder;

	AdLoader(Builder builder) {
		this.builder = builder;
	}

	public void loadAd(AdRequest request) {
		final Builder b = builder;
		final int error = AdRequest.fill(b.adUnitId);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (error >= 0) {
					if (b.adListener != null) b.adListener.onAdFailedToLoad(error);
					return;
				}
				NativeAd.Image image = image(b, "image", 480, 294, Color.rgb(40, 90, 200));
				NativeAd.Image icon = image(b, "icon", 128, 128, Color.rgb(230, 160, 30));
				String title = "Ad " + b.adUnitId;
				if (b.installListener != null)
					b.installListener.onAppInstallAdLoaded(new NativeAppInstallAd(title, "Install", "Sponsored app", Collections.singletonList(image), icon));
				else if (b.contentListener != null)
					b.contentListener.onContentAdLoaded(new NativeContentAd(title, "Open", "Sponsored content", "Advertiser", Collections.singletonList(image), icon));
			}
		});
	}

	private static NativeAd.Image image(Builder b, String name, int w, int h, int color) {
		File file = new File(b.context.getCacheDir(), "gmsad_" + Integer.toHexString(b.adUnitId.hashCode()) + "_" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(color);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			return null;
		}
		return new NativeAd.Image(Uri.fromFile(file), new ColorDrawable(color));
	}

	public static final class Builder {
		final Context context;
		final String adUnitId;
		NativeAppInstallAd.OnAppInstallAdLoadedListener installListener;
		NativeContentAd.OnContentAdLoadedListener contentListener;
		AdListener adListener;

		public Builder(Context context, String adUnitId) {
			this.context = context;
			this.adUnitId = adUnitId;
		}

		public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
			installListener = listener;
			return this;
		}

		public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
			contentListener = listener;
			return this;
		}

		public Builder withAdListener(AdListener listener) {
			adListener = listener;
			return this;
		}

		/**
		 * Ignores its options, unlike AdMob, which applies them to loaded ads.
		 */
		public Builder withNativeAdOptions(NativeAdOptions options) {
			return this;
		}

		public AdLoader build() {
			return new AdLoader(this);
		}
	}
}
