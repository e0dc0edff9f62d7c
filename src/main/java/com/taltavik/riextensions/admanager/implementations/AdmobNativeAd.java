/*
 * Loads an AdMob native ad of either the app-install or the content format, saves its main image
 * and its icon or logo as PNG files, hands the text and files to AdManager's native ad listener,
 * and shows the ad view in a container over the app's layout. handleAdEvent posts the AdLoader
 * build and request to the UI thread, then blocks its caller by polling the volatile loading and
 * fetching flags until a load callback and the background asset fetch have both finished. The load
 * callbacks store the ad, start the fetch thread through loadAssets and build views with
 * inflateAdView and the bind methods. onLoadFailed and onLoadSucceeded are the shared way any
 * path, on any thread, ends the wait and records the outcome. doShow, setBounds and doHide later
 * place, move and remove the views that inflateAdView left in the fields.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.taltavik.riextensions.AppResources;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdDisplay;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.promo.PromoAnimationManager;
import com.taltavik.riextensions.utilities.DataMap;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class AdmobNativeAd extends AdDisplay {

    /**
     * Keys of the map that loadAssets receives: the ad object itself and a tag naming its format;
     * loadAssets runs the content fetch when the tag contains the contentAd value and the install
     * fetch otherwise.
     */
    private static String adObjectKey = "adObject";
    private static String adObjectNameKey = "adObjectName";
    private static String contentAdKey = "contentAd";
    private static String installAdKey = "InstallAd";
    /**
     * Folder name passed to PromoAnimationManager.getDirectoryPath; the downloaded .webp files and
     * the rendered .png files for image, icon and logo are written there under fixed names, so
     * each load overwrites the previous load's files.
     */
    private static String assetsFolder = "nativeAdAssets";
    /**
     * Shared across instances; set by the ad listener's onAdOpened and cleared when a new ad of
     * either format arrives or when initialize runs.
     */
    public static boolean adOpened;
    private AdLoader adLoader;
    /**
     * Set by handleAdEvent and cleared only by onLoadFailed or onLoadSucceeded; the wait loop in
     * handleAdEvent spins while it stays true.
     */
    private volatile boolean loading;
    /** True while loadAssets' background fetch runs; handleAdEvent waits for it as well. */
    private volatile boolean fetching;
    private NativeContentAd contentAd;
    private NativeAppInstallAd installAd;
    /**
     * Destination PNG files of the last fetch; each fetch method reassigns the ones for its
     * format, and the load callbacks clear the other format's file (logoFile for install ads,
     * iconFile for content ads).
     */
    private File imageFile;
    private File logoFile;
    private File iconFile;
    /**
     * doShow and setBounds use contentAdView when it is non-null and fall back to installAdView
     * otherwise.
     */
    private NativeAppInstallAdView installAdView;
    private NativeContentAdView contentAdView;
    /**
     * Separate call-to-action button built by the bind methods; doShow sizes it from its data map
     * and, when a button is wanted, adds it to the container and registers it as the ad's
     * call-to-action view in place of the layout's own button.
     */
    private Button ctaButton;
    /**
     * Root view inflated by inflateAdView and attached to the app's RelativeLayout by doShow;
     * doHide empties and detaches it.
     */
    private RelativeLayout adContainer;
    private final RelativeLayout.LayoutParams fullScreenParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    /**
     * Sized once, when the instance is created, to the screen width and height from Utils;
     * setBounds applies it, while doShow applies fullScreenParams.
     */
    private final RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(Utils.getScreenWidth(), Utils.getScreenHeight());
    private VideoController installVideoController;
    private VideoController contentVideoController;
    /**
     * Written by the UI thread and the fetch thread and read by the thread waiting in
     * handleAdEvent, hence volatile.
     */
    private volatile boolean loadFailed = false;


    /**
     * Resets only the shared opened flag; no instance state is touched.
     */
    public static void initialize() {
        log("Admob Native ad init");
        adOpened = false;
    }

    private static void log(String message) {
        Logger.log("<< AdmobNativeAd = >>" + message);
    }

    @Override
    public boolean handleAdEvent(String event, final String adUnitId) {
        // loading must be true before the work is posted, otherwise the wait loop below could exit
        // before any callback ran.
        loading = true;
        loadFailed = false;

        // Clearing both ads lets inflateAdView tell which format this request produced, since it
        // checks installAd first and contentAd second.
        contentAd = null;
        installAd = null;

        ((Activity) ExtensionManager.activity).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // The builder registers one listener per native format; whichever format comes
                    // back calls its listener, and errors arrive through the AdListener. Any
                    // exception while building or requesting is reported as a failed load so the
                    // waiting caller is released.
                    adLoader = new AdLoader.Builder((Context) ExtensionManager.activity, adUnitId)
                            .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                                public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                                    log("App Install Native Ad loaded");
                                    // A fresh ad clears the opened flag and the logo file left by
                                    // an earlier content ad.
                                    adOpened = false;
                                    logoFile = null;

                                    DataMap dataMap = new DataMap();
                                    dataMap.put(adObjectKey, ad);
                                    dataMap.put(adObjectNameKey, installAdKey);
                                    installAd = ad;

                                    // loadAssets starts a background thread and returns at once,
                                    // so loadFailed checked next may not yet reflect this asset
                                    // fetch; handleAdEvent waits for the fetch before answering.
                                    loadAssets(dataMap);
                                    if (!loadFailed) {
                                        // inflateAdView finds installAd set and contentAd null, as
                                        // handleAdEvent cleared it, so it builds the install
                                        // layout; a false result, meaning neither video nor
                                        // images, fails the load.
                                        if (inflateAdView()) {
                                            onLoadSucceeded();
                                        } else {
                                            onLoadFailed();
                                        }
                                    }
                                }
                            })
                            .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                                public void onContentAdLoaded(NativeContentAd ad) {
                                    log("Content Ad loaded");
                                    adOpened = false;
                                    // Same sequence as the install listener, with the icon file
                                    // from an earlier install ad cleared and contentAd set so
                                    // inflateAdView takes its content branch.
                                    iconFile = null;

                                    DataMap dataMap = new DataMap();
                                    dataMap.put(adObjectKey, ad);
                                    dataMap.put(adObjectNameKey, contentAdKey);
                                    contentAd = ad;
                                    loadAssets(dataMap);
                                    if (!loadFailed) {
                                        if (inflateAdView()) {
                                            onLoadSucceeded();
                                        } else {
                                            onLoadFailed();
                                        }
                                    }
                                }
                            })
                            .withAdListener(new AdListener() {
                                @Override
                                public void onAdFailedToLoad(int errorCode) {
                                    log("Ad Failed to load");
                                    onLoadFailed();
                                }

                                @Override
                                public void onAdOpened() {
                                    log("Ad Opened");
                                    adOpened = true;
                                }

                                @Override
                                public void onAdClosed() {
                                    log("will call listener");
                                    onReturnFromAd();
                                }
                            })
                            .withNativeAdOptions(new NativeAdOptions.Builder().build())
                            .build();

                    adLoader.loadAd(new AdRequest.Builder().build());
                } catch (Exception e) {
                    e.printStackTrace();
                    onLoadFailed();
                }
            }
        });

        // Block until one of the load callbacks and the asset fetch have finished
        while (loading || fetching) {
            // Polls every 500 ms, so the answer can trail the actual outcome by up to half a
            // second, and the calling thread is held for the whole load.
            Utils.sleep(500);
        }
        // loadFailed is reset at the start of each request, so only this request's failures count.
        return !loadFailed;
    }


    @Override
    public void loadAd(String adUnitId) {
    }


    @Override
    public boolean isReady() {
        // Reports ready unconditionally; the outcome of a load is given by handleAdEvent's return
        // value instead.
        return true;
    }

    @Override
    public void destroy() {
    }

    /**
     * Called only from the fetch methods, so the listener receives the asset map on the fetch
     * thread, not the UI thread; nothing happens when no listener is registered.
     */
    public void notifyListener(DataMap dataMap) {
        if (AdManager.nativeAdListener != null) {
            log("called native ad listerener");
            AdManager.nativeAdListener.onNativeAdLoaded(dataMap);
        }
    }

    /**
     * Called from the AdListener's onAdClosed; AdManager is told only when a native ad listener is
     * registered.
     */
    public void onReturnFromAd() {
        log("calling on return from native ads ");
        if (AdManager.nativeAdListener != null) {
            log("on Return from native ads called");
            AdManager.onReturnFromNativeAd();
        }
    }

    /**
     * Ends handleAdEvent's wait, unless a fetch is still running, and makes it return false;
     * reached from the UI thread, the fetch thread and saveDrawableAsPng.
     */
    private void onLoadFailed() {
        log("AdmobNative ad failed to load");
        loading = false;
        loadFailed = true;
    }

    /**
     * Clears only the loading side; handleAdEvent still waits for fetching to drop and returns
     * true unless a fetch failure sets loadFailed afterwards.
     */
    private void onLoadSucceeded() {
        log("AdmobNative ad loaded");
        loading = false;
        loadFailed = false;
    }

    private void loadAssets(final DataMap dataMap) {
        // A missing format tag fails the load at once without starting a thread.
        if (dataMap.get(adObjectNameKey) == null) {
            log("Ad mob native ad could not be loaded");
            onLoadFailed();
            return;
        }
        // fetching is raised here, before start, rather than inside the thread: the callback may
        // clear loading right after this returns, and the wait loop must not see both flags false
        // while the fetch has yet to begin.
        if (((String) dataMap.get(adObjectNameKey)).contains(contentAdKey)) {
            fetching = true;
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    fetchContentAssets(dataMap);
                    // Cleared after the fetch whether it succeeded or failed, since both fetch
                    // methods catch every Exception.
                    fetching = false;
                }
            });
            thread.start();
        } else {
            fetching = true;
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    fetchInstallAssets(dataMap);
                    fetching = false;
                }
            });
            thread.start();
        }
    }


    /**
     * Reads the install ad's text fields, turns the first image and the icon into PNG files and
     * passes everything to the listener; any exception becomes a failed load.
     */
    private void fetchInstallAssets(DataMap dataMap) {
        try {
            NativeAppInstallAd ad = (NativeAppInstallAd) dataMap.get(adObjectKey);

            String body = (String) ad.getBody();
            String callToAction = (String) ad.getCallToAction();
            String headline = (String) ad.getHeadline();

            // get(0) throws on an empty list, so an ad without images ends in the catch below and
            // fails the load.
            NativeAd.Image image = ad.getImages().get(0);
            String imageUrl = null;
            if (image != null) {
                imageUrl = image.getUri().toString();
            }

            NativeAd.Image icon = ad.getIcon();
            String iconUrl = null;
            if (icon != null) {
                iconUrl = icon.getUri().toString();
            }
            String price = (String) ad.getPrice();
            Double starRating = ad.getStarRating();
            String store = (String) ad.getStore();
            DataMap assets = new DataMap();

            if (imageUrl != null) {
                // The download goes to a .webp path, but the PNG is rendered from the SDK's
                // drawable for the image, not from the downloaded file; a failed download only
                // means no PNG is written and the map gets no image entry.
                imageFile = new File(PromoAnimationManager.getDirectoryPath(assetsFolder) + "/image.png");
                if (Utils.downloadFile(imageUrl, PromoAnimationManager.getDirectoryPath(assetsFolder) + "/image.webp")) {
                    saveDrawableAsPng(imageFile, image.getDrawable());
                    assets.put("image", imageFile);
                } else {
                    log("unable to download ad image");
                }

            }
            if (iconUrl != null) {
                // The icon follows the same pattern; on a failed download iconFile still names a
                // path that this fetch did not write.
                iconFile = new File(PromoAnimationManager.getDirectoryPath(assetsFolder) + "/icon.png");
                if (Utils.downloadFile(iconUrl, PromoAnimationManager.getDirectoryPath(assetsFolder) + "/icon.webp")) {
                    saveDrawableAsPng(iconFile, icon.getDrawable());
                    assets.put("icon", iconFile);
                } else {
                    log("icon not available in ad");
                }

            }
            // The listener's map holds body, callToAction and headline strings, the image and icon
            // files when written, and this instance under AdClass.
            assets.put("body", body);
            assets.put("callToAction", callToAction);
            assets.put("headline", headline);
            assets.put("AdClass", this);
            log("calling native ad listener");

            // Only ads with at least one image reach the listener; otherwise the load is marked
            // failed even though the load callback may already have reported success.
            if (ad.getImages() != null && ad.getImages().size() > 0)
                notifyListener(assets);
            else {
                log("No images in Ad ");
                onLoadFailed();
            }

        } catch (Exception e) {
            e.printStackTrace();
            onLoadFailed();
            log("failed to fetch and load assets install");
        }
    }

    /**
     * Same steps as fetchInstallAssets for content ads: it adds the advertiser text and uses the
     * logo, saved as logo.png, where install ads use the icon.
     */
    private void fetchContentAssets(DataMap dataMap) {
        try {
            NativeContentAd ad = (NativeContentAd) dataMap.get(adObjectKey);
            String advertiser = (String) ad.getAdvertiser();
            String headline = (String) ad.getHeadline();
            String body = (String) ad.getBody();
            String callToAction = (String) ad.getCallToAction();
            NativeAd.Image image = ad.getImages().get(0);
            String imageUrl = null;
            if (image != null) {
                imageUrl = image.getUri().toString();
            }

            NativeAd.Image logo = ad.getLogo();
            String logoUrl = null;
            if (logo != null) {
                logoUrl = logo.getUri().toString();
            }

            DataMap assets = new DataMap();
            if (imageUrl != null) {
                imageFile = new File(PromoAnimationManager.getDirectoryPath(assetsFolder) + "/image.png");
                if (Utils.downloadFile(imageUrl, PromoAnimationManager.getDirectoryPath(assetsFolder) + "/image.webp")) {
                    saveDrawableAsPng(imageFile, image.getDrawable());
                    assets.put("image", imageFile);
                } else {
                    log("unable to download ad image");
                }
            }

            if (logoUrl != null) {
                logoFile = new File(PromoAnimationManager.getDirectoryPath(assetsFolder) + "/logo.png");

                if (Utils.downloadFile(logoUrl, PromoAnimationManager.getDirectoryPath(assetsFolder) + "/logo.webp")) {
                    saveDrawableAsPng(logoFile, logo.getDrawable());
                    assets.put("logo", logoFile);
                } else {
                    log("icon not available in ad");
                }
            }

            assets.put("advertiser", advertiser);
            assets.put("body", body);
            assets.put("callToAction", callToAction);
            assets.put("headline", headline);
            assets.put("AdClass", this);
            log("calling native ad listener");

            if (ad.getImages() != null && ad.getImages().size() > 0)
                notifyListener(assets);
            else {
                log("No images in Ad ");
                onLoadFailed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            onLoadFailed();
            log("failed to fetch and load assets content");
        }
    }


    /**
     * Renders the drawable stretched into a fixed 480 by 294 ARGB bitmap whatever its own size,
     * e.g. a 1200 by 628 image is scaled by 0.4 across and about 0.47 down, then writes it as PNG,
     * for which the quality argument has no effect. An IOException only closes the stream, but any
     * other exception, such as a null drawable, fails the load.
     */
    private void saveDrawableAsPng(File file, Drawable drawable) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(480, 294, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.setBitmap(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.close();
            } catch (IOException e) {
                if (outputStream != null)
                    try {
                        outputStream.close();
                    } catch (IOException closeException) {
                        closeException.printStackTrace();
                    }
            }
        } catch (Exception e) {
            log("Error Creating bitmap");
            onLoadFailed();
        }
    }


    /**
     * Wires a content ad's fields into its inflated view and chooses between video and still
     * image; returns false only when there is no video and no image, in which case setNativeAd is
     * not called.
     */
    private boolean bindContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {
        // The lifecycle callback only calls the default, so the end of a video triggers nothing
        // here.
        contentVideoController = nativeContentAd.getVideoController();

        contentVideoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        MediaView mediaView = adView.findViewById(AppResources.id.contentad_media);
        ImageView mainImageView = adView.findViewById(AppResources.id.contentad_image);

        // The Button built first is replaced at once by one inflated from layout_button; doShow
        // later sizes and styles it.
        ctaButton = new Button((Context) ExtensionManager.activity);
        ctaButton = (Button) Button.inflate((Context) ExtensionManager.activity, AppResources.layout.layout_button, null);
        ctaButton.setBackground(new ColorDrawable(Color.TRANSPARENT));
        ctaButton.setText(nativeContentAd.getCallToAction());

        // Registering the headline, image and call-to-action views tells the SDK which child views
        // show which asset.
        adView.setHeadlineView(adView.findViewById(AppResources.id.contentad_headline));
        adView.setImageView(adView.findViewById(AppResources.id.contentad_image));
        adView.setCallToActionView(adView.findViewById(AppResources.id.contentad_call_to_action2));

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        // One font from the app's assets is shared by the headline, the layout's call-to-action
        // button and the separate ctaButton.
        Typeface tfBerlinSemi = Typeface.createFromAsset(((Context) ExtensionManager.activity).getAssets(), "fonts/Berlin_Sans_FB_Demi_Bold.ttf");
        ((TextView) adView.getHeadlineView()).setTypeface(tfBerlinSemi);
        ((Button) adView.getCallToActionView()).setTypeface(tfBerlinSemi);
        ctaButton.setTypeface(tfBerlinSemi);

        // With video, the media view is registered and the still image hidden; hasVideoContent is
        // inherited from AdDisplay.
        if (contentVideoController.hasVideoContent()) {
            hasVideoContent = true;
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
            adView.setNativeAd(nativeContentAd);
            return true;

        } else {
            hasVideoContent = false;
            // Without video the media view is hidden and the first image's drawable is shown
            // directly.
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            List<NativeAd.Image> images = nativeContentAd.getImages();

            if (images != null && images.size() > 0) {
                NativeAd.Image firstImage = nativeContentAd.getImages().get(0);
                ((ImageView) adView.getImageView()).setImageDrawable(firstImage.getDrawable());
                adView.setNativeAd(nativeContentAd);
                return true;
            } else {
                log("No images in View ");
                return false;
            }
        }
    }

    /**
     * Same binding as bindContentAd for install ads, using the appinstall and installad view ids.
     */
    private boolean bindInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        installVideoController = nativeAppInstallAd.getVideoController();

        installVideoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });


        MediaView mediaView = adView.findViewById(AppResources.id.installad_media);
        ImageView mainImageView = adView.findViewById(AppResources.id.appinstall_image);

        ctaButton = new Button((Context) ExtensionManager.activity);
        ctaButton = (Button) Button.inflate((Context) ExtensionManager.activity, AppResources.layout.layout_button, null);
        ctaButton.setBackground(new ColorDrawable(Color.TRANSPARENT));
        ctaButton.setText(nativeAppInstallAd.getCallToAction());

        adView.setHeadlineView(adView.findViewById(AppResources.id.appinstall_headline));
        adView.setImageView(adView.findViewById(AppResources.id.appinstall_image));
        adView.setCallToActionView(adView.findViewById(AppResources.id.appinstall_call_to_action));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        Typeface tfBerlinSemi = Typeface.createFromAsset(((Context) ExtensionManager.activity).getAssets(), "fonts/Berlin_Sans_FB_Demi_Bold.ttf");
        ((TextView) adView.getHeadlineView()).setTypeface(tfBerlinSemi);
        ((Button) adView.getCallToActionView()).setTypeface(tfBerlinSemi);
        ctaButton.setTypeface(tfBerlinSemi);

        if (installVideoController.hasVideoContent()) {
            hasVideoContent = true;
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
            adView.setNativeAd(nativeAppInstallAd);
            return true;
        } else {
            hasVideoContent = false;
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            List<NativeAd.Image> images = nativeAppInstallAd.getImages();

            if (images != null && images.size() > 0) {
                NativeAd.Image firstImage = nativeAppInstallAd.getImages().get(0);
                ((ImageView) adView.getImageView()).setImageDrawable(firstImage.getDrawable());
                adView.setNativeAd(nativeAppInstallAd);
                return true;
            } else {
                log("No images in View ");
                return false;
            }
        }
    }

    @Override
    public void doShow(float bannerHeight, float bannerWidth, float x, float y, DataMap data, boolean hasButton) {
        // The ad view takes the banner size truncated to whole pixels, e.g. 320.7 by 50.9 becomes
        // 320 by 50; x and y are not used here, positioning is left to setBounds.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) bannerWidth, (int) bannerHeight);
        // Styling needs both a button from the last bind and a data map; without a map the button
        // keeps its bind-time look and hasButton stays as passed.
        if (ctaButton != null && data != null ) {
            if(data.containsKey("buttonFontSize"))
            {
                // The value must be an Integer and goes to setTextSize, which takes scaled pixels.
                int buttonFontSize = (Integer)data.get("buttonFontSize");
                ctaButton.setTextSize(buttonFontSize);
            }
            // Both size keys must be present and hold Floats; if either is missing hasButton is
            // forced false, so the separate button is neither added nor registered.
            if (data.containsKey("buttonWidth") && data.containsKey("buttonHeight")) {
                float buttonWidth = (Float)data.get("buttonWidth");
                float buttonHeight = (Float)data.get("buttonHeight");

                RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams((int) buttonWidth, (int) buttonHeight);
                ctaButton.setLayoutParams(buttonParams);
                ctaButton.setIncludeFontPadding(false);
                ctaButton.setPadding(0, 0, 0, 0);
                ctaButton.setGravity(Gravity.CENTER);
                // text keeps the casing read before upper-casing, and that string is what the loop
                // below measures.
                String text = ctaButton.getText().toString();
                ctaButton.setText(text.toUpperCase());

                // Squeeze the text horizontally until it fits the button width
                float textScaleX = 1.0f;
                int textWidth;
                // Each pass lowers the horizontal scale by 0.1; e.g. text 130 px wide in a 100 px
                // button needs about three passes to reach scale 0.7. The bounds may not shrink as
                // the scale changes, so the loop also ends once the scale is down to 0.1.
                do {
                    Rect rect = new Rect();
                    ctaButton.getPaint().getTextBounds(text, 0, text.length(), rect);
                    textWidth = rect.width();
                    if (textWidth > buttonWidth) {
                        textScaleX -= 0.1f;
                        ctaButton.setTextScaleX(textScaleX);
                    }
                    else {
                        // Once the text fits, it is kept on one line.
                        ctaButton.setSingleLine();
                    }
                } while (textWidth > buttonWidth && textScaleX > 0.15f);
            } else {
                hasButton = false;
            }

            ctaButton.setBackground(new ColorDrawable(Color.TRANSPARENT));
            if(data.containsKey("buttonFontColor")) {
                // buttonFontColor must hold an Integer colour; white is used when it is absent.
                ctaButton.setTextColor((int)data.get("buttonFontColor"));
            }
            else {
                ctaButton.setTextColor(Color.WHITE);
            }
        }
        if (contentAdView != null) {
            contentAdView.setLayoutParams(layoutParams);
            // Emptying the container also drops any ctaButton added by an earlier doShow, before
            // the ad view is added back.
            adContainer.removeAllViews();

            // When the separate button is shown, the layout's own call-to-action button is
            // detached and ctaButton becomes the view the SDK treats as the call to action.
            if(hasButton && ctaButton != null)
            {
                Button button = contentAdView.findViewById(AppResources.id.contentad_call_to_action2);
                if (button != null && button.getParent() != null) {
                    ((ViewGroup) button.getParent()).removeView(button);
                }
                contentAdView.setCallToActionView(ctaButton);
            }
            adContainer.addView(contentAdView);
        } else if (installAdView != null) {
            installAdView.setLayoutParams(layoutParams);
            adContainer.removeAllViews();
            if(hasButton && ctaButton != null)
            {
                Button button = installAdView.findViewById(AppResources.id.appinstall_call_to_action);
                if (button != null && button.getParent() != null) {
                    ((ViewGroup) button.getParent()).removeView(button);
                }
                installAdView.setCallToActionView(ctaButton);
            }
            adContainer.addView(installAdView);
        }

        // The container fills its parent here; setBounds replaces this with the screen-size
        // params.
        adContainer.setLayoutParams(fullScreenParams);

        if(hasButton && ctaButton != null) {
            // Added after the ad view, so it is drawn above it.
            adContainer.addView(ctaButton);
        }

        // Calling doShow while the container is on screen leaves it there; doHide removes it.
        if (!adContainer.isShown()) {
            ((RelativeLayout) ExtensionManager.appContext).addView(adContainer);
        }
    }

    @Override
    public void setBounds(float x, float y, float buttonX, float buttonY) {
        if (contentAdView != null) {
            contentAdView.setX(x);
            contentAdView.setY(y);
        } else if (installAdView != null) {
            installAdView.setX(x);
            installAdView.setY(y);
        }
        if(ctaButton != null) {
            ctaButton.setX(buttonX);
            ctaButton.setY(buttonY);
        }
        if(adContainer != null)
        {
            adContainer.setLayoutParams(adLayoutParams);
        }
    }

    @Override
    public void doHide() {
        // Posted to the UI thread, so the views are detached after doHide returns; the container
        // object is kept, and a later doShow reuses it until the next inflate replaces it.
        Utils.runOnUiThread(new Runnable() {
            public void run() {
                if (adContainer != null) {
                    if (ExtensionManager.appContext != null) {
                        adContainer.removeAllViews();
                        ((RelativeLayout) ExtensionManager.appContext).removeView(adContainer);
                    }
                }
            }
        });
    }

    /**
     * Builds the container and ad view for whichever ad the latest load stored, install first;
     * returns false when neither is set or binding finds neither video nor images. A container
     * currently on screen is emptied before being replaced.
     */
    public boolean inflateAdView() {
        boolean hasInflated;
        if (installAd != null) {
            LayoutInflater installLayoutInflater = (LayoutInflater) ((Context) ExtensionManager.activity).getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (adContainer != null && adContainer.isShown()) {
                adContainer.removeAllViews();
                adContainer = null;
            }

            // The new RelativeLayout is replaced at once by the inflated layout, and the ad view
            // created next is likewise replaced by its inflated layout.
            adContainer = new RelativeLayout((Context) ExtensionManager.activity);
            adContainer = (RelativeLayout) installLayoutInflater.inflate(AppResources.layout.appinstall_view_final, null);

            installAdView = new NativeAppInstallAdView((Context) ExtensionManager.activity);
            installAdView = (NativeAppInstallAdView) installLayoutInflater.inflate(AppResources.layout.adview_install, null);

            // A content ad view from an earlier request would be preferred by doShow and setBounds.
            contentAdView = null;
            // bindInstallAd also builds ctaButton and sets hasVideoContent.
            hasInflated = bindInstallAd(installAd, installAdView);

        } else if (contentAd != null) {
            LayoutInflater contentLayoutInflater = (LayoutInflater) ((Context) ExtensionManager.activity).getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (adContainer != null && adContainer.isShown()) {
                adContainer.removeAllViews();
                adContainer = null;
            }

            adContainer = new RelativeLayout((Context) ExtensionManager.activity);
            adContainer = (RelativeLayout) contentLayoutInflater.inflate(AppResources.layout.content_view_final, null);

            // installAdView is left as it was, since doShow and setBounds check contentAdView
            // first.
            contentAdView = new NativeContentAdView((Context) ExtensionManager.activity);
            contentAdView = (NativeContentAdView) contentLayoutInflater.inflate(AppResources.layout.adview_content, null);

            hasInflated = bindContentAd(contentAd, contentAdView);

        } else {
            hasInflated = false;
        }
        return hasInflated;
    }

}
