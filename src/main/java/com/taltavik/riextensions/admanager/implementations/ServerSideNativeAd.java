/*
 * Loads a server-described native ad, passes its downloaded icon and image files to the ad
 * listener, and builds an Android view that the caller places and shows. loadAd posts networkName
 * to serverUrl, reads the "nativeAd" object and stores the beacon arrays. It then starts a
 * background download of the two files, which ends in AdManager.listener.onAdData, downloads the
 * image and ad-choice bitmaps itself, and builds the view tree. doShow sizes the container and the
 * standalone call-to-action button from params and attaches adView to ExtensionManager.appContext;
 * setBounds moves them and doHide detaches them. The image and both call-to-action buttons open
 * actionUrl and fire the click beacons, while the icon and subtitle open adChoiceLink.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.content.Context;
import android.graphics.Bitmap;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltavik.riextensions.admanager.AdDisplay;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.promo.PromoAnimationManager;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.AppResources;
import com.taltavik.riextensions.utilities.DataMap;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerSideNativeAd extends AdDisplay {
    /** The native-ad server; a setting, so runs and tests can point it elsewhere. */
    public static String serverUrl = "https://adserver.example/adManager/serverside/nativeAd/nativeAd.php";
    /**
     * Static and shared by every instance: init and each successful loadAd clear it, and the three
     * ad click handlers set it.
     */
    public static boolean clicked;
    /**
     * Static, so the latest download thread overwrites these; both point at fixed paths in the
     * "serverNativeAd" directory.
     */
    private static File iconFile;
    private static File imageFile;
    /**
     * Stays empty unless the reply has both "adChoiceIcon" and "adChoiceLink".
     */
    private String adChoiceLink = "";
    /**
     * Standalone button inflated from layout_button; doShow may swap it in for the
     * server_ad_call_to_action button of the inner layout.
     */
    private Button ctaButton;
    private RelativeLayout adView;
    /**
     * Holds the inner ad layout; doShow sizes it and setBounds moves it.
     */
    private RelativeLayout adContainer;


    /**
     * Null until a reply carries the matching array.
     */
    public String[] impressionBeacons = null;
    public String[] clickBeacons = null;


    private boolean initialized = false;
    /**
     * Makes fireClickBeacons hit the click beacons at most once per instance.
     */
    private boolean clickBeaconsHit = false;
    /**
     * Screen-sized and computed when the object is built; setBounds gives it to adView.
     */
    private final RelativeLayout.LayoutParams fullSizeParams = new RelativeLayout.LayoutParams(Utils.getScreenWidth(), Utils.getScreenHeight());


    public static void init() {
        log("ServerSide Native ad init");
        clicked = false;
    }

    /**
     * Called from the download thread, so onAdData runs off the caller's thread.
     */
    public void notifyAdListener(DataMap assets) {
        if (AdManager.listener != null) {
            Logger.log("called native ad listener by serverside");
            AdManager.listener.onAdData(assets);
        }

    }

    public void onAdReturn() {
        log("calling on return from native ads Serverside ");
        if (AdManager.listener != null) {
            log("on Return from native ads called by ServerSide");
            AdManager.onReturnFromAd();
        }
    }

    private static void log(String message) {
        Logger.log("<<ServerSideNativeAd>> " + message);
    }

    /**
     * A null reply returns false; otherwise a missing top-level key or bad JSON throws
     * JSONException to the caller, since only the beacon parsing is guarded.
     */
    @Override
    public boolean loadAd(String adId, String networkName) throws JSONException {

        boolean result = false;
        DataMap params = Utils.createDataMap(false);
        params.put("networkName", networkName);

        String json = Utils.encode(params);
        final String response = Utils.httpRequest(serverUrl, json, "POST");

        if (response == null) {
            result = false;
        } else {

            JSONObject jObject = new JSONObject(response);
            jObject = jObject.getJSONObject("nativeAd");
            String iconUrl = jObject.getString("iconUrl");
            String imageUrl = jObject.getString("imageUrl");
            String title = jObject.getString("title");
            String callToAction = jObject.getString("callToAction");
            String actionUrl = jObject.getString("actionUrl");

            String adChoiceIcon = "";
            // Both keys are needed; with only one present, neither is read and adChoiceIcon stays
            // empty.
            if(jObject.has("adChoiceIcon") && jObject.has("adChoiceLink")) {
                adChoiceIcon = jObject.getString("adChoiceIcon");
                adChoiceLink = jObject.getString("adChoiceLink");
            }

            JSONArray impressionBeaconsArray = null;
            JSONArray clickBeaconsArray=null;
            // Beacon errors are caught so a bad array does not fail the load; an array that fails
            // to parse stays null.
            try{
                if(jObject.has("impressionBeacons"))
                    impressionBeaconsArray = jObject.getJSONArray("impressionBeacons");
                if(jObject.has("clickBeacons"))
                    clickBeaconsArray = jObject.getJSONArray("clickBeacons");
            }
            catch (Exception e){
                e.printStackTrace();
                log("Response does not contains Beacon array !!!");
            }

           // A null array leaves the matching field as it was.
           setImpressionBeacons(impressionBeaconsArray);
          setClickBeacons(clickBeaconsArray);

            // The file downloads run on another thread and may finish before or after the view is
            // built below.
            downloadAssets(iconUrl, imageUrl, title, callToAction, this);

            Bitmap adImage = Utils.downloadBitmap(imageUrl);
            Bitmap icon = adChoiceIcon != null? Utils.downloadBitmap(adChoiceIcon): null;


            // The views are built here, so doShow only has to size, place and attach them.
            buildAdView(title, callToAction, actionUrl, adImage, icon);

            // The new ad starts unclicked.
            clicked = false;
            result = true;
        }
        return result;
    }

    private void setClickBeacons(JSONArray clickBeaconsArray) throws JSONException{
        if(clickBeaconsArray!=null){

            clickBeacons = new String[clickBeaconsArray.length()];

            for(int i=0; i<clickBeacons.length; i++){
                clickBeacons[i] = clickBeaconsArray.getString(i);

            }
        }
    }

    private void setImpressionBeacons(JSONArray impressionBeaconsArray) throws JSONException{

        if(impressionBeaconsArray!=null){

            impressionBeacons = new String[impressionBeaconsArray.length()];

            for(int i=0; i<impressionBeacons.length; i++){
                impressionBeacons[i] = impressionBeaconsArray.getString(i);

            }
        }
    }

    /**
     * Downloads the icon, then the image, to fixed files. It puts the two File objects under
     * "icon" and "image" and the ad under "AdClass", and notifies the listener only after both
     * download calls return.
     */
    private void downloadAssets(final String iconUrl, final String imageUrl, String title, String callToAction, final AdDisplay adObject) {

        final DataMap assets = new DataMap();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {


                iconFile = new File(PromoAnimationManager.getDirectoryPath("serverNativeAd") + "/icon.png");
                Utils.downloadFile(iconUrl, PromoAnimationManager.getDirectoryPath("serverNativeAd") + "/icon.png");
                assets.put("icon", iconFile);

                imageFile = new File(PromoAnimationManager.getDirectoryPath("serverNativeAd") + "/image.png");
                Utils.downloadFile(imageUrl, PromoAnimationManager.getDirectoryPath("serverNativeAd") + "/image.png");
                assets.put("image", imageFile);

                assets.put("AdClass", adObject);
                notifyAdListener(assets);

            }
        });
        thread.start();
    }

    private void buildAdView(String title, String callToAction, String url, Bitmap image, Bitmap icon) {

        LayoutInflater inflater = LayoutInflater.from((Context) ExtensionManager.activity);

        adView = new RelativeLayout((Context) ExtensionManager.activity);
        adView = (RelativeLayout) inflater.inflate(AppResources.layout.serverside_adview_final, null);

        adContainer = (RelativeLayout) adView.findViewById(AppResources.id.serverside_ad_container);
        // Inflated against adContainer so it takes that parent's layout params, then added
        // explicitly because attachToRoot is false.
        RelativeLayout innerContainer = (RelativeLayout) inflater.inflate(AppResources.layout.adview_serverside, adContainer, false);
        adContainer.addView(innerContainer);


        ctaButton = new Button((Context) ExtensionManager.activity);

        // The red background set next lasts until doShow makes it transparent.
        ctaButton =  (Button) Button.inflate((Context) ExtensionManager.activity, AppResources.layout.layout_button, null);

        ctaButton.setBackground(new ColorDrawable(Color.RED));
        ctaButton.setText(callToAction);


        TextView tvTitle = (TextView) innerContainer.findViewById(AppResources.id.server_ad_title);
        ImageView ivImage = (ImageView) innerContainer.findViewById(AppResources.id.server_ad_image);
        Button btnCallToAction = (Button) innerContainer.findViewById(AppResources.id.server_ad_call_to_action);
        ImageView iconImageView = (ImageView) innerContainer.findViewById(AppResources.id.server_ad_icon);
        TextView textAdSubtitleBottomTextView = (TextView) innerContainer.findViewById(AppResources.id.server_ad_text);

        // ctaButton gets the same handlers as the in-layout button, so either one can be shown.
        setClickListeners(url, ivImage, btnCallToAction, iconImageView, textAdSubtitleBottomTextView, ctaButton);

        tvTitle.setText(title);
        ivImage.setImageBitmap(image);
        // Without an ad-choice bitmap, the icon view keeps whatever the layout gives it.
        if (icon != null)
            iconImageView.setImageBitmap(icon);

        btnCallToAction.setText(callToAction);

        // One asset font is applied to the title, both buttons and the subtitle.
        Typeface font = Typeface.createFromAsset(((Context) ExtensionManager.activity).getAssets(), "fonts/Berlin_Sans_FB_Demi_Bold.ttf");

        tvTitle.setTypeface(font);
        btnCallToAction.setTypeface(font);
        textAdSubtitleBottomTextView.setTypeface(font);
        ctaButton.setTypeface(font);
    }

    private void setClickListeners(final String url, ImageView image, Button btnCallToAction, ImageView iconImageView, final TextView textAdSubtitleBottomTextView, Button ctaButton) {

        // The in-layout button, ctaButton and the image share one behaviour: open the ad URL, fire
        // the click beacons, set clicked and report the return.
        btnCallToAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openUrl(url);
                fireClickBeacons();
                clicked = true;
                onAdReturn();
            }
        });

        ctaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openUrl(url);
                fireClickBeacons();
                clicked = true;
                onAdReturn();
            }
        });

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openUrl(url);
                fireClickBeacons();
                clicked = true;
                onAdReturn();
            }
        });

        // The icon and subtitle only open the ad-choice link; they fire no beacons and leave
        // clicked alone.
        iconImageView.setClickable(true);
        iconImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("ad icon Clicked !!!! ");

                Utils.openUrl(adChoiceLink);
            }
        });

        textAdSubtitleBottomTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("ad Text Clicked !!!! ");

                Utils.openUrl(adChoiceLink);
            }
        });


    }

    /**
     * Display goes through doShow, setBounds and doHide instead.
     */
    @Override
    public void showAd(String adId) {

    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void destroy() {

    }

    /**
     * Sizes adContainer to the banner size, truncated to int, configures ctaButton from params and
     * attaches the views. The casts require "buttonFontSize" and "buttonFontColor" to be held as
     * Integer and "buttonWidth" and "buttonHeight" as Float. Without a width and a height, the
     * button is not shown.
     */
    @Override
    public void doShow(float bannerHeight, float bannerWidth, float x, float y, DataMap params, boolean canShowButton) {

        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams((int) bannerWidth, (int) bannerHeight);

        if (ctaButton != null) {
            if (params.contains("buttonFontSize"))
                ctaButton.setTextSize((int) params.get("buttonFontSize"));
            if (params.contains("buttonWidth") && params.contains("buttonHeight")) {
                float buttonWidth = (float) params.get("buttonWidth");
                float buttonHeight = (float) params.get("buttonHeight");
                RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams((int) buttonWidth, (int) buttonHeight);

                float textScaleX = 1;
                ctaButton.setLayoutParams(buttonParams);
                ctaButton.setIncludeFontPadding(false);
                ctaButton.setPadding(0, 0, 0, 0);
                ctaButton.setGravity(Gravity.CENTER);
                String textInText = ctaButton.getText().toString();
                ctaButton.setText(textInText.toUpperCase());
                int widthOfText;
                // shrink the text horizontally until it fits the button width
                do {
                    Rect bounds = new Rect();
                    Paint textPaint = ctaButton.getPaint();
                    // The measured bounds may not change with setTextScaleX, so while the text is
                    // too wide the scale keeps dropping by 0.1 each pass: 1.0, 0.9, 0.8 and so on,
                    // down to 0.1 at the least.
                    textPaint.getTextBounds(textInText, 0, textInText.length(), bounds);
                    widthOfText = bounds.width();
                    if (widthOfText > buttonWidth) {
                        textScaleX = textScaleX - .1f;
                        ctaButton.setTextScaleX(textScaleX);
                    } else {
                        // Once the text fits, it is held to one line.
                        ctaButton.setSingleLine();
                    }
                } while (widthOfText > buttonWidth && textScaleX > 0.15f);

            } else
                canShowButton = false;

            // Runs whether or not sizing happened: the red background from inflation becomes
            // transparent, and the text turns white unless "buttonFontColor" is given.
            ctaButton.setBackground(new ColorDrawable(Color.TRANSPARENT));
            if (params.contains("buttonFontColor"))
                ctaButton.setTextColor((int) params.get("buttonFontColor"));
            else
                ctaButton.setTextColor(Color.WHITE);
        }

        if (adContainer != null) {
            adContainer.setLayoutParams(containerParams);
            // Detaching the children first lets a repeated doShow add them again, since Android
            // refuses to add a view that already has a parent.
            adView.removeAllViews();

            // The in-layout button is removed and ctaButton is added to adView itself, so
            // setBounds can place it apart from the container.
            if (canShowButton && ctaButton!=null) {

                Button imageButton = (Button) adContainer.findViewById(AppResources.id.server_ad_call_to_action);

                // After the first removal the lookup finds nothing, and this step is skipped.
                if (imageButton!=null && imageButton.getParent() != null)
                    ((ViewGroup) imageButton.getParent()).removeView(imageButton);

                adView.addView(ctaButton);

            }
            adView.addView(adContainer);

            //if Ad view is not already in parent view then add it to parent layout
            if(!adView.isShown()){
                ((RelativeLayout) ExtensionManager.appContext).addView(adView);
            }



        }
    }

    /**
     * A null array returns without setting the flag, so a later load that supplies beacons can
     * still fire them; otherwise the flag is set before the loop.
     */
    private void fireClickBeacons() {
        if(clickBeacons==null)
            return;

        if(!clickBeaconsHit){
            clickBeaconsHit = true;

            log("Hit click beacon");
            log("Click Beacons length = "+clickBeacons.length);

            for(String beaconUrl:clickBeacons){
                log("Hitting beacon : "+beaconUrl);
                Utils.hitBeacon(beaconUrl);
            }
        }
    }

    /**
     * Moves the container and the button with setX and setY and gives adView the screen-sized
     * params. Each view is skipped while null, so this can run before or after doShow.
     */
    @Override
    public void setBounds(float adX, float adY, float ctaX, float ctaY) {
        if (adContainer!=null) {
            adContainer.setX(adX);
            adContainer.setY(adY);
        }

        if (ctaButton!=null) {
            ctaButton.setX(ctaX);
            ctaButton.setY(ctaY);
        }

        if (adView != null) {
            adView.setLayoutParams(fullSizeParams);
        }
    }

    /**
     * Goes through Utils.runOnMainThread because the view tree is changed there; clearing adView's
     * children lets a later doShow attach them again.
     */
    @Override
    public void doHide() {
        Utils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (adView != null && ExtensionManager.appContext != null) {
                    adView.removeAllViews();
                    ((RelativeLayout) ExtensionManager.appContext).removeView(adView);
                }
            }
        });
    }


}
