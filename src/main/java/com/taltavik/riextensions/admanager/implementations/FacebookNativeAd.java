/*
 * Loads a Facebook native ad, builds its on-screen view from the app's layouts and places it over
 * the game's RelativeLayout on request. cacheAd creates the NativeAd on the UI thread and blocks
 * until the listener marks it loaded or failed. On load, downloadAssets starts a background
 * download of the cover image and icon, whose files are handed to AdManager.listener, and then
 * binds the ad into the inflated views. doShow sizes the container and the separate call-to-action
 * button from caller parameters and adds or removes the view, setBounds positions it, and doHide
 * detaches it. showAd and cancelAd are empty and isShown always returns true, so display runs
 * through doShow, setBounds and doHide.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.AppResources;
import com.taltavik.riextensions.admanager.AdDisplay;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.promo.PromoAnimationManager;
import com.taltavik.riextensions.utilities.DataMap;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FacebookNativeAd extends AdDisplay {

    /**
     * Static click flag: set true when the ad is clicked and cleared each time a new ad loads.
     */
    public static boolean adClicked;
    private NativeAd nativeAd;
    private RelativeLayout adLayout,containerLayout,wrapperLayout;
    /**
     * Polled by cacheAd's wait loop and written from the SDK listener through markLoaded and
     * markFailed.
     */
    private boolean loading;
    private boolean failed;
    /**
     * Subfolder name passed to PromoAnimationManager.getDirectoryPath; files are saved there as
     * image.png and icon.png, so each load overwrites the previous ad's files.
     */
    private String assetsFolder = "fbNativeAssets";
    private File imageFile, iconFile;
    /**
     * Separate call-to-action button inflated from layout_button, kept outside the ad layout so
     * doShow can size and place it independently.
     */
    private Button ctaButton;
    /**
     * Screen-sized params that setBounds gives the wrapper, so it spans the full screen while the
     * container and button are moved inside it.
     */
    private final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Utils.getScreenWidth(),Utils.getScreenHeight());

    public static void init() {
        log("Facebook Native ad init");
        adClicked = false;
    }

    /**
     * Passes the DataMap of downloaded files to AdManager.listener; does nothing when no listener
     * is set.
     */
    public void notifyReady(DataMap assets)
    {
        if (AdManager.listener != null) {
            log("called native ad listener by Fb");
            AdManager.listener.notifyNativeAd(assets);
        }
    }

    /**
     * Invoked on a click; it reaches AdManager.onReturnFromAd only when a listener is set.
     */
    public void notifyReturned() {
        log("calling on return from native ads fb ");
        if (AdManager.listener != null) {
            log("on Return from native ads called by fb");
            AdManager.onReturnFromAd();
        }
    }

    @Override
    public boolean cacheAd(String eventID, final String placementID) {
        // Set before posting to the UI thread so the wait below cannot end on a false value left
        // from an earlier call.
        loading = true;
        ((Activity) ExtensionManager.activity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Instantiate a NativeAd object.
                nativeAd = new NativeAd((Context) ExtensionManager.activity, placementID);
                // Set a listener to get notified when the ad was loaded.
                nativeAd.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError error) {
                        markFailed();
                        log("Ad failed to load error : " + error.getErrorMessage());
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        log("ad loaded");
                        adClicked = false;
                        // Order matters: views are bound before markLoaded releases cacheAd, so
                        // they exist by the time cacheAd returns true, though the file downloads
                        // may still be running.
                        downloadAssets();
                        markLoaded();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        adClicked = true;
                        notifyReturned();
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });

                // Initiate the fetch request. This will call the onAdLoaded or onError function defined on the
                // listener when the request succeeds or fails.
                nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
            }
        });

        // Blocks the calling thread, polling every 500 ms, until the listener calls markLoaded or
        // markFailed.
        while (loading) {
            Utils.sleep(500);
        }

        // failed is not reset when this method starts; markLoaded clears it on each successful
        // load.
        if (failed) {
            return false;
        }
        return true;
    }

    private void markFailed() {
        loading = false;
        failed = true;
    }

    private void markLoaded() {
        loading = false;
        failed = false;
    }

    private void downloadAssets() {
        try {
            // The downloads run on a new thread, so this method goes on to bindViews without
            // waiting for the network.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DataMap assets=new DataMap();
                    // URL of the ad icon.
                    String iconUrl = nativeAd.getAdIcon().getUrl();
                    // URL of the cover image.
                    String imageUrl = nativeAd.getAdCoverImage().getUrl();
                    // Each file goes into the DataMap only if its download succeeds, so the
                    // listener may receive image, icon, both or neither, but always AdClass.
                    if(imageUrl!=null) {
                        imageFile = new File(PromoAnimationManager.getDirectoryPath(assetsFolder) + "/image.png");
                        log("Downloading image");
                        if(Utils.downloadFile(imageUrl, PromoAnimationManager.getDirectoryPath(assetsFolder) + "/image.png")) {
                            assets.put("image",imageFile);
                        }else{
                            log("unable to download ad image");
                        }
                    }
                    if(iconUrl!=null) {
                        iconFile= new File(PromoAnimationManager.getDirectoryPath(assetsFolder) + "/icon.png");
                        log("Downloading icon");
                        if(Utils.downloadFile(iconUrl, PromoAnimationManager.getDirectoryPath(assetsFolder) + "/icon.png")) {
                            assets.put("icon",iconFile);
                        }else{
                            log("unable to download ad icon");
                        }
                    }
                    // AdClass holds this instance alongside the files.
                    assets.put("AdClass",FacebookNativeAd.this);
                    notifyReady(assets);
                }
            }).start();
        }
        catch (Exception e){
            // Only an exception while starting the thread lands here; download failures inside the
            // thread are just logged.
            log("error loading assets ");
            markFailed();
        }
        // Runs on the listener's thread right after the download thread starts, not after the
        // downloads finish.
        bindViews(nativeAd);
    }

    /**
     * Builds the view tree wrapperLayout, then containerLayout, then adLayout from the app's
     * layouts; fills the title, call-to-action text, font and cover image from the ad; and
     * registers the container with the SDK so taps on the title, the in-layout button and the
     * separate ctaButton are handled as ad clicks.
     */
    private void bindViews(NativeAd ad) {

        LayoutInflater inflater = LayoutInflater.from((Context) ExtensionManager.activity);
        wrapperLayout = new RelativeLayout((Context) ExtensionManager.activity);
        wrapperLayout = (RelativeLayout)inflater.inflate(AppResources.layout.fb_adview_final,null);
        containerLayout = (RelativeLayout) wrapperLayout.findViewById(AppResources.id.native_ad_container);
        // Inflated with attachToRoot false and then added explicitly, so adLayout becomes the
        // container's child exactly once.
        adLayout=(RelativeLayout) inflater.inflate(AppResources.layout.adview_fb,containerLayout,false);
        containerLayout.addView(adLayout);
        ctaButton=new Button((Context) ExtensionManager.activity);
        // ctaButton is inflated with no parent; doShow later adds it to the wrapper when showCta
        // holds.
        ctaButton=(Button) Button.inflate((Context) ExtensionManager.activity,AppResources.layout.layout_button, null);
        ctaButton.setBackground(new ColorDrawable(Color.TRANSPARENT));
        ctaButton.setText(ad.getAdCallToAction());
        TextView adTitle = adLayout.findViewById(AppResources.id.native_ad_title);
        ImageView adImage = adLayout.findViewById(AppResources.id.native_ad_image);
        Button adCallToAction = adLayout.findViewById(AppResources.id.native_ad_call_to_action);
        // This font file must be present in the app's assets.
        Typeface fontFace = Typeface.createFromAsset(((Context) ExtensionManager.activity).getAssets(), "fonts/Berlin_Sans_FB_Demi_Bold.ttf");
        ctaButton.setTypeface(fontFace);
        // Set the Text.
        adTitle.setText(ad.getAdTitle());
        adCallToAction.setText(ad.getAdCallToAction());
        adTitle.setTypeface(fontFace);
        adCallToAction.setTypeface(fontFace);
        // Download and display the cover image.
        NativeAd.downloadAndDisplayImage(ad.getAdCoverImage(), adImage);

        // Add the AdChoices icon
        LinearLayout adChoicesContainer = adLayout.findViewById(AppResources.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView((Context) ExtensionManager.activity, ad, true);
        adChoicesContainer.addView(adChoicesView);

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(adTitle);
        clickableViews.add(adCallToAction);
        clickableViews.add(ctaButton);
        // Register the Title and CTA button to listen for clicks.
        ad.registerViewForInteraction(containerLayout,clickableViews);
    }

    private static void log(String message) {
        Logger.log("<<FbNativeAd>> " + message);
    }

    /**
     * Empty: the ad appears through doShow, not here.
     */
    @Override
    public void showAd(String eventID) {
    }

    /**
     * Always true; no display check is made.
     */
    @Override
    public boolean isShown() {
        return true;
    }

    /**
     * No effect, including on a cacheAd still waiting.
     */
    @Override
    public void cancelAd() {

    }


    /**
     * Applies caller sizing to the call-to-action button and container, then toggles the ad in or
     * out of the RelativeLayout held in ExtensionManager.appContext. A wrapper not yet on screen
     * is added and one already shown is removed. params may hold buttonFontSize and
     * buttonFontColor as Integer and buttonWidth and buttonHeight as Float; the casts require
     * those exact boxed types.
     */
    @Override
    public void doShow(float bannerHeight,float bannerWidth,float x, float y, DataMap params, boolean showCta) {
        log("<< Native Ad >> Showing ad for facebook");
        // Sizes are truncated to whole pixels, so a width of 320.7 gives 320.
        RelativeLayout.LayoutParams containerParams =new RelativeLayout.LayoutParams((int)bannerWidth,(int)bannerHeight);
        if(ctaButton != null) {
            if (params.containsKey("buttonFontSize"))
                ctaButton.setTextSize((int)params.get("buttonFontSize"));
            // Width and height must both be present; with either missing, showCta is forced false
            // and the separate button is not added.
            if(params.containsKey("buttonWidth") && params.containsKey("buttonHeight")) {
                float buttonWidth = (float)params.get("buttonWidth");
                float buttonHeight = (float)params.get("buttonHeight");
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)buttonWidth,(int)buttonHeight);
                ctaButton.setLayoutParams(layoutParams);
                ctaButton.setIncludeFontPadding(false);
                ctaButton.setPadding(0,0,0,0);
                ctaButton.setGravity(Gravity.CENTER);
                String text = ctaButton.getText().toString();
                ctaButton.setText(text.toUpperCase());
                float textScaleX = 1;
                // Shrink the text horizontally until it fits the button width
                while (true) {
                    Rect bounds = new Rect();
                    Paint textPaint = ctaButton.getPaint();
                    textPaint.getTextBounds(text, 0, text.length(), bounds);
                    int textWidth = bounds.width();
                    // Example: with buttonWidth 200 and a measured width of 230, the scale drops
                    // to 0.9 and the text is measured again, in 0.1 steps, until it measures no
                    // wider than the button.
                    if (textWidth > buttonWidth) {
                        textScaleX -= 0.1F;
                        ctaButton.setTextScaleX(textScaleX);
                    } else {
                        // setSingleLine keeps the scaled text from wrapping onto a second line.
                        ctaButton.setSingleLine();
                        break;
                    }
                }
            }else{
                showCta = false;
            }
            ctaButton.setBackground(new ColorDrawable(Color.TRANSPARENT));
            // The colour defaults to white when buttonFontColor is absent.
            if(params.containsKey("buttonFontColor"))
                ctaButton.setTextColor((int)params.get("buttonFontColor"));
            else
                ctaButton.setTextColor(Color.WHITE);
        }

        // containerLayout is built only by bindViews, so before a successful load this returns
        // after styling the button.
        if (containerLayout == null)
            return;

        containerLayout.setLayoutParams(containerParams);
        // Emptying the wrapper first detaches containerLayout, which the inflated wrapper already
        // holds, so the addView calls below do not get a child that still has a parent.
        wrapperLayout.removeAllViews();

        if(showCta && ctaButton!=null) {
            // The layout's own call-to-action button is taken out so only the sized ctaButton
            // shows.
            Button button = containerLayout.findViewById(AppResources.id.native_ad_call_to_action);
            if (button != null && button.getParent() != null)
                ((ViewGroup) button.getParent()).removeView(button);
            wrapperLayout.addView(ctaButton);
        }

        wrapperLayout.addView(containerLayout);
        // Calling doShow while the wrapper is already on screen removes it instead, so repeated
        // calls alternate between showing and hiding.
        if(!wrapperLayout.isShown()) {
            ((RelativeLayout) ExtensionManager.appContext).addView(wrapperLayout);
        }else{
            ((RelativeLayout) ExtensionManager.appContext).removeView(wrapperLayout);
        }
    }

    /**
     * containerLayout must already exist, so this needs a prior successful cacheAd; the button and
     * wrapper are null-checked.
     */
    @Override
    public void setBounds(float x, float y,float buttonX,float buttonY) {
        containerLayout.setX(x);
        containerLayout.setY(y);
        if (ctaButton != null) {
            ctaButton.setX(buttonX);
            ctaButton.setY(buttonY);
        }
        if(wrapperLayout!=null){
            wrapperLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Detaches through Utils.runOnThread and empties the wrapper, so the next doShow starts from
     * an empty wrapper.
     */
    @Override
    public void doHide() {
        Utils.runOnThread(new Runnable() {
            @Override
            public void run() {
                if(wrapperLayout!=null && ExtensionManager.appContext!=null) {
                    wrapperLayout.removeAllViews();
                    ((RelativeLayout) ExtensionManager.appContext).removeView(wrapperLayout);
                }
            }
        });
    }
}
