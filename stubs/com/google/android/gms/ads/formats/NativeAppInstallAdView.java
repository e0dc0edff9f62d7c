// Stand-in for Google Mobile Ads (AdMob) com.google.android.gms.ads.formats.NativeAppInstallAdView: the layout a native
// ad is shown in (see NativeAdView).
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;

public class NativeAppInstallAdView extends NativeAdView {
	public NativeAppInstallAdView(Context context) {
		super(context);
	}

	public NativeAppInstallAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
