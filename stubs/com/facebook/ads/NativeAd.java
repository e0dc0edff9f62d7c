// Stand-in for Facebook Audience Network com.facebook.ads.NativeAd: a load answers loaded or error (an empty placement
// id is invalid) on the main thread; a loaded ad has a title, a call to action, and an icon and cover image written
// as PNG files in the cache folder; a tap on a registered view reports a click.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class NativeAd implements Ad {
	public enum MediaCacheFlag { NONE, ICON, IMAGE, VIDEO, ALL }

	private final Context context;
	private final String placementId;
	private AdListener listener;
	private Image icon, cover;

	public NativeAd(Context context, String placementId) {
		this.context = context;
		this.placementId = placementId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(MediaCacheFlag flag) {
		final AdError error = AdError.fill(placementId);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (error == null) {
					icon = image("icon", 128, 128, Color.rgb(230, 160, 30));
					cover = image("cover", 600, 314, Color.rgb(40, 160, 90));
				}
				if (listener == null) return;
				if (error == null) listener.onAdLoaded(NativeAd.this);
				else listener.onError(NativeAd.this, error);
			}
		});
	}

	private Image image(String name, int w, int h, int color) {
		File file = new File(context.getCacheDir(), "fbad_" + Integer.toHexString(placementId.hashCode()) + "_" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(color);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			return null;
		}
		return new Image(Uri.fromFile(file).toString());
	}

	public Image getAdIcon() { return icon; }
	public Image getAdCoverImage() { return cover; }
	public String getAdTitle() { return "Ad " + placementId; }
	public String getAdCallToAction() { return "Install"; }

	public static void downloadAndDisplayImage(Image image, ImageView view) {
		if (image != null && view != null) view.setImageBitmap(BitmapFactory.decodeFile(Uri.parse(image.getUrl()).getPath()));
	}

	public void registerViewForInteraction(View container, List<View> clickableViews) {
		for (View v : clickableViews) {
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (listener != null) listener.onAdClicked(NativeAd.this);
				}
			});
		}
	}

	public static class Image {
		private final String url;

		public Image(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}
}
