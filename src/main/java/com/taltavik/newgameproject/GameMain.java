/*
 * Holds the game's global state in static fields and wires together startup, screen switching,
 * volume and ad flow. initGame runs at launch. It settles the offline and purchase flags and
 * writes the storage markers that decide whether ads run. It then builds the root and pause
 * screens, registers an instance as the ad callback on Android, caches ads and shows screen 1. The
 * other static methods swap screens or show ads during play, and the AdCallback methods resume the
 * map screen, restore volume or forward native-ad data.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.taltavik.controls.ControlPanelScreen;
import com.taltavik.controls.RootScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PromoAnimationClient;
import com.taltavik.gamemanager.ads.AdService;
import com.taltavik.gamemanager.localization.LocalizationManager;
import com.taltavik.newgameproject.language.LanguageScreen;
import com.taltavik.newgameproject.help.HelpScreen;
import com.taltavik.newgameproject.menu.LevelSelectScreen;
import com.taltavik.log.Logger;
import com.taltavik.platform.Dialogs;
import com.taltavik.platform.GameStorage;
import com.taltavik.platform.MusicTrack;
import com.taltavik.platform.PlatformStartup;
import com.taltavik.platform.PurchaseCallback;
import com.taltavik.platform.PurchaseManager;
import com.taltavik.platform.Sound;
import com.taltavik.riextensions.admanager.AdCallback;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.googleapi.GoogleApiManager;
import com.taltavik.riextensions.utilities.DataMap;
import com.taltavik.riextensions.utilities.Utils;

/** Per game variables to be initialized*/

public class GameMain implements AdCallback {
    /**
     * Captured by setScreen(3) just before the language screen is built, so the locale in force
     * when that screen opened stays available.
     */
    public static  LocalizationManager.locale locale = null;
	public static RootScreen mapScreen;
    public static LanguageScreen languageScreen;
    public static HelpScreen helpScreen;

    public static ControlPanelScreen pauseScreen;
	/**
	 * Either 1 or 0: initGame derives it from the stored "sound" setting, and setVolume pushes it
	 * to music and sound effects.
	 */
	public static float volume = 1f;
    public static boolean sdkReady;

    public static boolean adsDisabled = false;
    public static boolean fullGameUnlocked = false, proVersion = false;
    public static boolean forceOffline = false;
    /**
     * Default used until initGame reads the levelLockId config value; it stays 12 if that value is
     * missing or fails to parse.
     */
    public static int levelLockLevel = 12;

    public static void initGame() {

    	// Offline mode unlocks the full game before anything else reads fullGameUnlocked, so the
    	// storage markers below take the unlocked branch.
    	if(GameMain.forceOffline){
    		GameMain.fullGameUnlocked = true;
		}
        // Any stored value other than "on" mutes; a missing value counts as "on".
        volume = GameStorage.load("sound", "on").equals("on") ? 1 : 0;
        PurchaseManager.restorePurchases();

        // Ads end up disabled exactly when SYS_LINUX_32 loads back as null. The unlocked branch
        // saves it as null. A locked first run, seen by SYS_LINUX_64 being absent, writes both
        // keys, so isFreshInstall returns false on that run.
        if (fullGameUnlocked || proVersion) {
            GameStorage.save("SYS_LINUX_32", null);
            GameStorage.save("SYS_LINUX_64", "1A4");
        }else if(GameStorage.load("SYS_LINUX_64",null) == null){
            GameStorage.save("SYS_LINUX_32", "0xG070H311");
            GameStorage.save("SYS_LINUX_64", "1A4");
        }
        GameStorage.save("Hello", "");

        // Must run after the marker writes above, because isFreshInstall reads SYS_LINUX_32.
        adsDisabled = isFreshInstall();
        if(GameMain.forceOffline){
        	GameMain.adsDisabled = true;
		}
        if (adsDisabled) AdService.disableAds();

		mapScreen = new RootScreen();

        // In offline mode no pause screen is built here, so setScreen(4) installs whatever
        // pauseScreen already holds.
        if(!forceOffline){
            pauseScreen = new ControlPanelScreen(mapScreen);
        }
	    // A new instance is made only to receive ad callbacks; all state it touches is static.
	    // The ad manager, Play Games and the connectivity check are Android-only (riextensions).
	    if (Gdx.app.getType() == Application.ApplicationType.Android) AdManager.setAdCallback(new GameMain());
        // Both ads are requested before any screen is shown; showVideoAd and tryShowStartAd later
        // check whether they arrived.
        AdService.cacheAd("video_1");
        AdService.cacheAd("start");

        if(!forceOffline && Gdx.app.getType() == Application.ApplicationType.Android){
            Logger.log("Connecting googlePlayGames");
            connectGooglePlayGames();
            Logger.log("After connecting googlePlayGames");
        }

        setScreen(1);
        // Runs after setScreen(1). If parseInt throws, the product-id line is skipped too, so
        // fullGameProductId keeps its prior value.
        try {
            levelLockLevel = Integer.parseInt(PlatformStartup.getConfigValue("levelLockId", "12"));
            PurchaseManager.fullGameProductId = PlatformStartup.getConfigValue("fullGamePurchaseId", "full_game");
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Runs on its own thread so a slow connect does not hold up initGame. A stored
     * shouldConnectGPGS of "false" (the player refused or signed out) skips the connect.
     */
    public static void connectGooglePlayGames(){
        new Thread() {
            @Override
            public void run() {
                boolean shouldConnect = true;
                // A missing key leaves shouldConnect true, so a first launch tries to connect;
                // once stored, only the exact string "true" keeps it on.
                if(GameStorage.load("shouldConnectGPGS",null)!=null){
                    shouldConnect = GameStorage.load("shouldConnectGPGS",null).equals("true") ? true : false;
                }
                System.out.println("shouldConnect" + shouldConnect);
                if (shouldConnect) {
                    System.out.print("connecting. gpgs...................");
                    int statusCode = GoogleApiManager.connect();
                    System.out.print("status code is...................." + statusCode);
                    // Status 3 saves "false", so later launches skip the connect attempt.
                    if (statusCode == 3) {
                        GameStorage.save("shouldConnectGPGS","false");
                    }
                }
            }
        }.start();
    }

    /**
     * Returns true only when SYS_LINUX_32 loads as null; initGame turns ads off on that result.
     */
    private static boolean isFreshInstall() {
        if (GameStorage.load("SYS_LINUX_32", null) == null)
            return true;
        else
            return false;
    }
	
	public static void setScreen(int id) {
        // Unless the full game is unlocked, the first native promo ad is hidden on every screen
        // change.
        if (!fullGameUnlocked && PromoAnimationClient.nativeAds.size() > 0) {
            PromoAnimationClient.nativeAds.get(0).hide();
        }
	    // Screens 2 and 3 are rebuilt on every call, while 1 and 4 reuse the instances from
	    // initGame; any other id leaves the current screen unchanged.
	    switch (id) {
            case 1:
            	GameManager.currentScreen = mapScreen;
                break;
            case 2:
                GameManager.currentScreen = helpScreen = new HelpScreen();
                break;
            case 3:
                locale = LocalizationManager.getCurrentLocale();
                GameManager.currentScreen = languageScreen = new LanguageScreen();
                break;
            case 4:
                GameManager.currentScreen = pauseScreen;
                break;
        }
	}

	public static void setVolume(boolean on) {
        volume = on ? 1f : 0f;
        MusicTrack.setGlobalVolume(volume);
        Sound.setVolume(volume);
	}

    /**
     * Non-Android platforms always count as connected; only Android runs the connectivity check.
     */
    private static boolean hasInternetConnection(){
        return Gdx.app.getType() != Application.ApplicationType.Android || Utils.isInternetAvailable();
    }

    public static void tryShowStartAd(){
        // All three must hold: ads enabled, a cached start ad, and at least three recorded
        // launches.
        if (!adsDisabled && AdService.isAdAvailable("start") && ExtensionManager.launchCount >= 3) {
            AdService.showStartAd();
        }
    }

    public static void showMiddleAd() {
        // Every branch that shows no ad calls mapScreen.setScreen(null) directly, while a shown ad
        // leaves that to onAdClosed. Desktop and levels 0 to 9 never show a middle ad.
        if(Gdx.app.getType() == Application.ApplicationType.Desktop) {
            mapScreen.setScreen(null);
        }else if (RootScreen.gameplay.levelIndex <= 9) {
            mapScreen.setScreen(null);
        } else if (!adsDisabled && AdService.isAdAvailable("middle")) {
            //Ad is available Now
            if (AdService.showAd("middle")) {
                AdService.cacheAd("middle");
            }
            else {
                mapScreen.setScreen(null);
            }

        }
        //Ad Not available Now, check start Ad
        else if (!adsDisabled && AdService.isAdAvailable("start")) {
            if (AdService.showAd("start")) {
                AdService.cacheAd("middle");
            }
            else {
                mapScreen.setScreen(null);

            }
        } else {
            mapScreen.setScreen(null);
            // Skips the request while a middle ad is already loading.
            if (!adsDisabled && !AdService.isAdLoading("middle")) {
                AdService.cacheAd("middle");
            }
        }
    }

    public static void showVideoAd(){
        if(!hasInternetConnection()) {
            Dialogs.showMessage("No Internet Connection", "Please Connect to Internet");
        }else{
            // The two slots alternate: showing one requests the other, so a second video can load
            // while the first plays.
            if (AdService.isAdAvailable("video_1")) {
                Logger.log("//**  Showing video_1");
                AdService.showVideoAd("video_1");
                AdService.cacheAd("video_2");
            } else if (AdService.isAdAvailable("video_2")) {
                Logger.log("//** Showing video_2");
                AdService.showVideoAd("video_2");
                AdService.cacheAd("video_1");
            } else {
                AdService.cacheAd("video_1");
                // No video available: offer to buy the full game instead
                final Runnable r1 = new Runnable() {
                    @Override
                    public void run() {

                    }
                };
                final Runnable r2 = new Runnable() {
                    @Override
                    public void run() {
                        PurchaseManager.purchaseFullGame(new PurchaseCallback() {
                            @Override
                            public void onPurchased() {
                                // After the purchase, ads are switched off only if the
                                // SYS_LINUX_32 marker is absent, the same test isFreshInstall
                                // uses.
                                if (GameStorage.load("SYS_LINUX_32", null) == null) {
                                    AdService.disableAds();
                                    adsDisabled = true;
                                }
                            }
                        });
                    }
                };
                Dialogs.showDialog(0, "No Video", "Sorry No Video Available try after sometime Or \nBuy Unlimited Keycards", new String[]{"Ok", "Buy"}, new Runnable[]{r1, r2});
            }
        }
    }


    //*********   AdCallback   ************//

    @Override
    public void onAdShown() {

    }

    @Override
    public void onAdClosed() {
        /*Resume game from here*/
        mapScreen.setScreen(null);
        // Sets volume to 1 even if the player had muted sound, because setVolume(true) ignores the
        // stored setting.
        setVolume(true);
    }

    @Override
    public void onAdLoaded() {
        // Resumes play like onAdClosed, then tells the player and grants one keycard to the
        // gameplay player.
        mapScreen.setScreen(null);
        setVolume(true);
        Dialogs.showMessage("Barren Lab", "You have been Rewarded 1 key Card !");

        // Reward one keycard.
        RootScreen.gameplay.player.addKeycards(1);
    }

    @Override
    public void onAdRewarded() {
    }

    @Override
    public void onAdEvent(String message) {
        // The message is not read: any event restarts the watch-ad skeleton animation if the
        // level-select screen has created one.
        if(LevelSelectScreen.watchAdSkeleton!= null) {
            LevelSelectScreen.watchAdSkeleton.setAnimation(Dialogs.getId("tvFruit"), -1);
        }
    }

    @Override
    public void onAdMessage(String message) {

    }

    @Override
    public void onAdParams(DataMap dataMap) {
        // Native ad data and dismissals go unchanged to PromoAnimationClient, whose nativeAds list
        // setScreen also uses.
        PromoAnimationClient.onNativeAdDownloaded(dataMap);
    }

    @Override
    public void onAdDismissed() {
        PromoAnimationClient.dismissAd();
    }
}
