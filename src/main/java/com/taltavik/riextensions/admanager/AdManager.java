package com.taltavik.riextensions.admanager;

import com.badlogic.gdx.Gdx;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.implementations.AdmobInterstitial;
import com.taltavik.riextensions.admanager.implementations.AdmobNativeAd;
import com.taltavik.riextensions.admanager.implementations.AdmobVideoAd;
import com.taltavik.riextensions.admanager.implementations.AppLovinInterstitialAd2;
import com.taltavik.riextensions.admanager.implementations.AppLovinRewardedVideoAd;
import com.taltavik.riextensions.admanager.implementations.ChartboostAd;
import com.taltavik.riextensions.admanager.implementations.ChartboostVideoAd;
import com.taltavik.riextensions.admanager.implementations.FacebookInterstitialAd;
import com.taltavik.riextensions.admanager.implementations.FacebookNativeAd;
import com.taltavik.riextensions.admanager.implementations.FacebookVideoAd;
import com.taltavik.riextensions.admanager.implementations.ServerSideHouseAd;
import com.taltavik.riextensions.admanager.implementations.ServerSideNativeAd;
import com.taltavik.riextensions.admanager.implementations.UnityAdInterstitial;
import com.taltavik.riextensions.admanager.implementations.UnityAdVideo;
import com.taltavik.riextensions.utilities.DataMap;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Routes the game's ad spots (start, middle, video_1, video_2, nativeAd1, nativeAd2) to the ad
 * networks. A spot is cached on a worker thread by trying its networks in order (the order comes from
 * the server feedback's "ad_orders" object, spot -> array or comma list of network names, else the
 * defaults below) until one loads; the providers' callbacks reach the game's AdCallback on the game
 * thread.
 * Only setAdCallback runs on desktop (GameMain), so this class itself names no android type; the
 * providers are reached through Network, which is loaded only when a spot is cached.
 */
public class AdManager {

	public enum AdStates { showing, notshowing }

	/** What the providers report; the four fields below are the names they use for it. */
	public interface Listener {
		void adShown();
		void onReturnFromAd();
		void onVideoAdShown();
		void notifyNativeAd(DataMap data);
		void onAdData(DataMap data);
		void onNativeAdLoaded(DataMap data);
	}

	/**
	 * setAdCallback sets all four to the same listener; a null callback sets them all to null.
	 */
	public static Listener listener, adListener, nativeAdListener, adManagerListener;
	public static AdStates adState = AdStates.notshowing;
	private static AdCallback callback;
	private static boolean initialized;
	private static final Map<String, AdProvider> cached = new HashMap<>();
	private static final Set<String> loading = new HashSet<>(), pending = new HashSet<>();
	/** AdMob has one rewarded video, with one listener, per app: the video spots take turns on one provider. */
	private static AdProvider admobVideo;

	private static void log(String msg) {
		Logger.log("<<AdManager>> " + msg);
	}

	public static void setAdCallback(AdCallback c) {
		callback = c;
		// Reports of a show go to shown(), reports carrying data go to nativeData.
		Listener l = c == null ? null : new Listener() {
			public void adShown() { shown(); }
			public void onReturnFromAd() { shown(); }
			public void onVideoAdShown() { shown(); }
			public void notifyNativeAd(DataMap data) { nativeData(data); }
			public void onAdData(DataMap data) { nativeData(data); }
			public void onNativeAdLoaded(DataMap data) { nativeData(data); }
		};
		listener = adListener = nativeAdListener = adManagerListener = l;
	}

	/** Runs a callback to the game on the game thread (inline when there is no libGDX application). */
	private static void dispatch(final Runnable r) {
		if (callback == null) return;
		// Sends the call to the game thread for its next frame. Without an application it runs on
		// the calling thread, which may be a worker. With no callback the event is dropped, not
		// queued.
		if (Gdx.app != null) Gdx.app.postRunnable(r);
		else r.run();
	}

	// ------------------------------------------------------------ lifecycle

	public static void preInitialize() {
		// Clears only cached and loading. pending and initialized are kept, so spots queued before
		// consent still load.
		synchronized (AdManager.class) {
			cached.clear();
			loading.clear();
			// Dropping the shared AdMob video makes the next video spot create a new one.
			admobVideo = null;
		}
		adState = AdStates.notshowing;
	}

	public static void initializeAdNetworks() {
		Network.initAll();
	}

	/** Runs once consent is settled; spots asked for before that are cached now. */
	public static void initialize() {
		String[] spots;
		synchronized (AdManager.class) {
			// initialized is set and pending taken under one lock, so no spot is queued after the
			// snapshot and then left there.
			initialized = true;
			spots = pending.toArray(new String[0]);
			pending.clear();
		}
		// Loaded outside the lock; load takes the lock itself.
		for (String spot : spots) load(spot);
	}

	/** Consent is read where ads are requested, through Utils.canRequestAds (see cache). */
	public static void setConsent(boolean c) {
		// Only logs; nothing here changes whether ads are requested.
		log("consent " + c);
	}

	public static void setAdState(AdStates state) {
		adState = state;
	}

	// ------------------------------------------------------------ game API

	public static void load(final String spot) {
		synchronized (AdManager.class) {
			// A spot that is cached or already loading is ignored, so each spot has at most one
			// worker.
			if (cached.containsKey(spot) || loading.contains(spot)) return;
			if (!initialized) {
				// Before initialize, requests are only queued; the set merges repeated ones.
				pending.add(spot);
				return;
			}
			// Marked under the same lock as the check, so two callers cannot both start a worker.
			loading.add(spot);
		}
		// A worker because the order may wait up to 10 s and provider loads block.
		new Thread(new Runnable() {
			public void run() {
				cache(spot);
			}
		}, "AdManager-" + spot).start();
	}

	public static void loadAd(String spot) {
		load(spot);
	}

	/**
	 * Tries the spot's networks in order; the first that loads holds the spot. Runs on a worker thread. Without the
	 * user's consent no network is asked, as AppLovinInterstitialAd2 asks none (Utils.canRequestAds).
	 */
	private static void cache(String spot) {
		AdProvider loaded = null;
		try {
			// Without consent the list is empty: nothing loads, loading is cleared, and the game
			// gets no event.
			for (String network : Utils.canRequestAds() ? Network.order(spot) : new String[0]) {
				AdProvider p = Network.create(network);
				// Unknown network names are skipped.
				if (p == null) continue;
				log("caching " + spot + " on " + network);
				try {
					// true means the provider loaded an ad; an exception moves on to the next
					// network.
					if (p.handleAdEvent(spot, Network.id(network, spot))) {
						loaded = p;
						break;
					}
				} catch (Exception e) {
					log("cache " + spot + " on " + network + " failed: " + e);
				}
				log(network + " has no ad for " + spot);
			}
		} finally {
			// In finally, so a throwing order or create still clears loading and lets the spot be
			// loaded again.
			synchronized (AdManager.class) {
				if (loaded != null) cached.put(spot, loaded);
				loading.remove(spot);
			}
		}
		// Only video spots tell the game they are ready; a null result is not a VideoAdBase.
		if (loaded instanceof VideoAdBase) {
			final String s = spot;
			dispatch(new Runnable() {
				public void run() { callback.onAdEvent(s); }
			});
		}
	}

	/**
	 * Shows the spot's cached ad, if any, and returns at once. The show is confirmed on a worker
	 * thread; an ad that does not come up counts as closed, so the game resumes either way.
	 */
	public static boolean showAd(final String spot) {
		final AdProvider p;
		synchronized (AdManager.class) {
			// Removed, so each cached ad is shown once. Later calls return false until the spot is
			// loaded again.
			p = cached.remove(spot);
		}
		if (p == null) return false;
		log("showing " + spot);
		new Thread(new Runnable() {
			public void run() {
				// The ad is shown on the UI thread; the check below runs on this worker.
				Utils.runOnUiThread(new Runnable() {
					public void run() {
						p.showAd(spot);
					}
				});
				// Native ads are drawn by the game through their AdClass entry; nothing to confirm.
				if (!(p instanceof AdDisplay) && !p.isShown()) {
					log(spot + " did not show");
					p.destroy();
					adClosed();
				}
			}
		}, "AdManager-show-" + spot).start();
		// true only means a cached ad was taken, not that it appeared.
		return true;
	}

	public static boolean isReady(String spot) {
		synchronized (AdManager.class) {
			return cached.containsKey(spot);
		}
	}

	public static boolean isDownloaded(String spot) {
		return isReady(spot);
	}

	public static boolean isLoading(String spot) {
		synchronized (AdManager.class) {
			// Queued spots waiting for initialize count as loading.
			return loading.contains(spot) || pending.contains(spot);
		}
	}

	// ------------------------------------------------------------ provider callbacks

	private static void shown() {
		// The state changes at once on the calling thread; the game hears of it on its own thread.
		adState = AdStates.showing;
		dispatch(new Runnable() {
			public void run() { callback.onAdShown(); }
		});
	}

	private static void nativeData(final DataMap data) {
		dispatch(new Runnable() {
			public void run() { callback.onAdParams(data); }
		});
	}

	/** An interstitial or video was closed: the game resumes. */
	public static void adClosed() {
		adState = AdStates.notshowing;
		dispatch(new Runnable() {
			public void run() { callback.onAdClosed(); }
		});
	}

	/**
	 * Other names under which providers report a close.
	 */
	public static void returnFromAd() { adClosed(); }
	public static void onAdClosed() { adClosed(); }
	public static void onAdDismissed() { adClosed(); }
	public static void videoAdClosed() { adClosed(); }

	/** The user left a native ad (its click). */
	public static void onReturnFromAd() {
		// Unlike Listener.onReturnFromAd, which reports a show, this reports onAdDismissed.
		dispatch(new Runnable() {
			public void run() { callback.onAdDismissed(); }
		});
	}

	public static void onReturnFromNativeAd() { onReturnFromAd(); }

	/** A rewarded video was watched: GameMain grants the reward in onAdLoaded. */
	public static void rewardUser(VideoAdBase ad) {
		log("reward from " + ad.getClass().getSimpleName());
		dispatch(new Runnable() {
			public void run() { callback.onAdLoaded(); }
		});
	}

	public static void skipUser(VideoAdBase ad) {
		log("video skipped on " + ad.getClass().getSimpleName());
		dispatch(new Runnable() {
			// The game learns of the skip only as the message "skipped".
			public void run() { callback.onAdMessage("skipped"); }
		});
	}

	public static void skipVideo(VideoAdBase ad) { skipUser(ad); }

	/** The networks: names, providers, ids (from ExtensionManager.idsDictionary) and default orders. */
	static class Network {
		/**
		 * Default orders. Every name must match a case in create, and in id where it has its own
		 * key.
		 */
		static final String[] INTERSTITIAL = {"admob", "facebook", "applovin", "chartboost", "unity", "serverside"};
		static final String[] VIDEO = {"admobVideo", "facebookVideo", "applovinVideo", "chartboostVideo", "unityVideo"};
		static final String[] NATIVE = {"admobNative", "facebookNative", "serversideNative"};

		static void initAll() {
			AdmobInterstitial.initialize();
			AdmobNativeAd.initialize();
			AdmobVideoAd.init();
			AppLovinInterstitialAd2.init();
			ChartboostAd.init();
			ChartboostVideoAd.init();
			FacebookInterstitialAd.init();
			FacebookNativeAd.init();
			FacebookVideoAd.init();
			ServerSideHouseAd.init();
			ServerSideNativeAd.init();
			UnityAdInterstitial.init();
			UnityAdVideo.init();
		}

		/** The spot's order from the server feedback (waited for up to 10 s), else the default for its kind. */
		static String[] order(String spot) {
			// Waits in 1 s steps, at most 10 times; feedback arriving after 3.5 s ends the wait at
			// the fourth check. Called only from the cache worker.
			for (int i = 0; i < 10 && ExtensionManager.serverFeedback == null; i++) Utils.sleep(1000);
			JSONObject feedback = ExtensionManager.serverFeedback;
			JSONObject orders = feedback == null ? null : feedback.optJSONObject("ad_orders");
			if (orders != null && orders.has(spot)) {
				JSONArray a = orders.optJSONArray(spot);
				// A string order is split on commas, trimming spaces around them: "admob , unity"
				// gives admob then unity.
				if (a == null) return orders.optString(spot).split("\\s*,\\s*");
				String[] names = new String[a.length()];
				for (int i = 0; i < names.length; i++) names[i] = a.optString(i);
				return names;
			}
			// Chosen by prefix: "video_1" uses VIDEO, "nativeAd2" uses NATIVE, and any other spot
			// uses INTERSTITIAL.
			return spot.startsWith("video") ? VIDEO : spot.startsWith("nativeAd") ? NATIVE : INTERSTITIAL;
		}

		static AdProvider create(String network) {
			switch (network) {
				case "admob": return new AdmobInterstitial();
				case "admobNative": return new AdmobNativeAd();
				// One AdmobVideoAd is shared by all video spots and made under the lock;
				// preInitialize clears it.
				case "admobVideo": synchronized (AdManager.class) { return admobVideo != null ? admobVideo : (admobVideo = new AdmobVideoAd()); }
				case "facebook": return new FacebookInterstitialAd();
				case "facebookNative": return new FacebookNativeAd();
				case "facebookVideo": return new FacebookVideoAd();
				case "applovin": return new AppLovinInterstitialAd2();
				case "applovinVideo": return new AppLovinRewardedVideoAd();
				// The Chartboost providers come from getInstance, so spots share them.
				case "chartboost": return ChartboostAd.getInstance();
				case "chartboostVideo": return ChartboostVideoAd.getInstance();
				case "unity": return new UnityAdInterstitial();
				case "unityVideo": return new UnityAdVideo();
				case "serverside": return new ServerSideHouseAd();
				case "serversideNative": return new ServerSideNativeAd();
				default:
					log("unknown ad network " + network);
					return null;
			}
		}

		/** The id a network is asked with: its ad unit / placement / zone from idsDictionary, or the network name. */
		static String id(String network, String spot) {
			Object id;
			switch (network) {
				// Keys join network and spot: admob on "start" reads "admob_start".
				case "admob": case "admobNative": id = ExtensionManager.idsDictionary.get("admob_" + spot); break;
				// One unit id serves every video spot.
				case "admobVideo": id = ExtensionManager.idsDictionary.get("admobVideo_unitID"); break;
				case "facebook": case "facebookNative": case "facebookVideo": id = ExtensionManager.idsDictionary.get("facebook_" + spot); break;
				case "applovin": case "applovinVideo": id = ExtensionManager.idsDictionary.get("applovin_" + spot); break;
				case "unity": id = ExtensionManager.idsDictionary.get("unity_" + spot); break;
				case "unityVideo": id = ExtensionManager.idsDictionary.get("unityVideo_video"); break;
				// Networks with no key of their own, such as chartboost and serverside, are asked
				// with their name.
				default: id = network;
			}
			// A missing key gives a null id, which is passed to the provider as is.
			return id == null ? null : id.toString();
		}
	}
}
