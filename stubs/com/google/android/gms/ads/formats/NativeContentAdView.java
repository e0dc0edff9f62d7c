// Stand-in for Google Mobile Ads (AdMob) com.google.android.gms.ads.formats.NativeContentAdView: the layout a native
// ad is shown in (see NativeAdView).
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;

public class NativeContentAdView extends NativeAdView {
	public NativeContentAdView(Context context) {
		super(context);
	}

	public NativeContentAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
