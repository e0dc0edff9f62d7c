/*
 * Keeps a promotional animation setup, read from a stored JSON preference, as static state: a
 * table of nine named screen spots, an actions array and named animation events. loadPromoAction
 * is the entry point. It gives up when there is no activity, no stored JSON, the promoted package
 * is already installed, or the launch limit is reached. Otherwise it loads the spots, registering
 * and persisting the JSON first when it lacks the registered flag, then reads the actions and
 * events and sets isReady. onSpotChanged then picks a spot by its index in the table that
 * loadSpots replaced, and pushPromoActions and sendImpression run the stored actions and report an
 * impression on a background thread.
 */
package com.taltavik.riextensions.admanager.promo;

import android.content.Context;
import android.graphics.Color;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoAnimationManager
{
    /**
     * Private app directory for promoAnim, set by loadPromoAction only once the installed-app and
     * launch-limit checks have passed.
     */
    public static String animationPath;
    /**
     * Spot chosen by onSpotChanged; set back to null when that spot has no animation.
     */
    public static PromoSpot selectedSpot;
    public static PromoListener listener;
    /**
     * Default spot table; loadSpots swaps in a fresh table of these same nine ids, and
     * onSpotChanged indexes it by position.
     */
    public static PromoSpot spots[] = new PromoSpot[]{
            new PromoSpot("menu", false, null, 0, 0, 0, 1.0f, 1.0f, null, null, 0, 0, null, 0, 0, 0, null, null, null, 0, 0, null),
            new PromoSpot("level_select", false, null, 0, 0, 0, 1.0f, 1.0f, null, null, 0, 0, null, 0, 0, 0, null, null, null, 0, 0, null),
            new PromoSpot("character_select", false, null, 0, 0, 0, 1.0f, 1.0f, null, null, 0, 0, null, 0, 0, 0, null, null, null, 0, 0, null),
            new PromoSpot("level_loading", false, null, 0, 0, 0, 1.0f, 1.0f, null, null, 0, 0, null, 0, 0, 0, null, null, null, 0, 0, null),
            new PromoSpot("level_pause", false, null, 0, 0, 0, 1.0f, 1.0f, null, null, 0, 0, null, 0, 0, 0, null, null, null, 0, 0, null),
            new PromoSpot("level_complete", false, null, 0, 0, 0, 1.0f, 1.0f, null, null, 0, 0, null, 0, 0, 0, null, null, null, 0, 0, null),
            new PromoSpot("level_over", false, null, 0, 0, 0, 1.0f, 1.0f, null, null, 0, 0, null, 0, 0, 0, null, null, null, 0, 0, null),
            new PromoSpot("help", false, null, 0, 0, 0, 1.0f, 1.0f, null, null, 0, 0, null, 0, 0, 0, null, null, null, 0, 0, null),
            new PromoSpot("credits", false, null, 0, 0, 0, 1.0f, 1.0f, null, null, 0, 0, null, 0, 0, 0, null, null, null, 0, 0, null),
    };
    /**
     * Maps each event name to its action array. The map is rebuilt on every
     * registerAnimationEvents call, and a repeated event name keeps the last array.
     */
    public static HashMap<String, JSONArray> animationEvents;

    /**
     * Indices into spots, where -1 means no spot; loadPromoAction, onSpotChanged and
     * unregisterPromoAction write them.
     */
    protected static int pendingSpot, currentSpot;
    /**
     * True only after loadPromoAction has read the actions and events without an exception;
     * cleared at the start of each load and by unregisterPromoAction.
     */
    protected static boolean isReady;
    /**
     * Top-level actions array, replaced by loadPromoAction and by persisting registrations, and
     * read by the background thread of pushPromoActions.
     */
    protected static JSONArray actions;

    /**
     * Re-entry guard for registerPromoAction.
     */
    private static boolean registering;

    /**
     * All state and methods are static; the protected constructor only blocks direct instances and
     * leaves room for subclasses.
     */
    protected PromoAnimationManager()
    {
    }

    /**
     * Convenience function to return the internal directory of the application.
     */
    public static String getDirectoryPath(String folderName)
    {
        // Context.getDir creates the folder when it is missing; the call throws when
        // ExtensionManager.activity is null.
        return ((Context) ExtensionManager.activity).getDir(folderName, Context.MODE_PRIVATE).getPath();
    }

    /**
     * Loads the stored promo action JSON and the spots it describes.
     */
    protected static void loadPromoAction()
    {
        // Cleared first, so that any early return or exception below leaves the manager not ready.
        isReady = false;
        // Without the Android layer (the desktop) there is no stored promo action.
        if (ExtensionManager.activity == null)
        {
            currentSpot = -1;
            return;
        }
        try
        {
            // load promo action from local storage
            if (Utils.getPreference("promo_action_json", "null").equals("null"))
            {
                // A missing preference reads back as the string "null". This return, like the
                // other returns inside the try, skips the currentSpot reset at the end of the
                // method.
                log("PROMO_ACTION_JSON is null");
                log("SENDING OFFLINE ANIMATION FOR USE");
                return;
            }
            // If the stored JSON fails to parse, control goes to the catch below and isReady stays
            // false.
            JSONObject object = new JSONObject(Utils.getPreference("promo_action_json", null));

            if (object.has("promoting"))
            {
                String promoting = object.getString("promoting");
                // Nothing is loaded when the package named by promoting is in the installed-app
                // list.
                if (Utils.getInstalledApps().contains(promoting))
                {
                    log(promoting + " is already installed hence returning");
                    return;
                }
            }

            String notificationString = PushMessageManager.getNotificationJson();
            // An unparsable notification JSON also ends in the catch.
            JSONObject notificationObject = new JSONObject(notificationString);

            if (PushMessageManager.isLaunchLimitReached(notificationObject, false))
            {
                log("launch count is expired");
                return;
            }

            // Set before either branch below loads spots.
            animationPath = getDirectoryPath("promoAnim");
            // Spots are loaded only for JSON already marked as registered; an unregistered JSON is
            // loaded by registerPromoAction below.
            if (object.has("promo_action_isregistered"))
            {
                loadSpots(object);
            }

            // Registered once, persisting: the stored JSON gets the registered flag for the next load.
            if (!object.has("promo_action_isregistered"))
            {
                log("Promo action not registered");
                // registerPromoAction first deletes the promoAnim folder and the stored
                // preference, then loads the spots and saves this JSON with the registered flag.
                // If loading throws, nothing is saved, and the next launch finds no stored JSON.
                registerPromoAction(object, true);
                Utils.sleep(500);
            }

            /*Extract common actions*/
            actions = object.getJSONArray("actions");
            // Events are registered only after actions has been read. A missing actions key throws
            // before this line, which leaves isReady false and keeps the event map from the
            // previous load.
            registerAnimationEvents(object);

            log("Container Object Created");
            // Reached even when registerPromoAction swallowed a spot-loading error, as long as the
            // actions were read; a loadSpots error on the registered path lands in the catch
            // instead.
            isReady = true;

        }
        catch (Exception e)
        {
            log("Some exception occured while initializing");
            e.printStackTrace();
        }

        // Reached after the try finishes or fails, but not after its early returns.
        currentSpot = -1;
    }


    private static void registerAnimationEvents(JSONObject object)
    {
        // Replaced rather than cleared, so any earlier map is dropped even when the JSON has no
        // events.
        animationEvents = new HashMap<String, JSONArray>();
        if (object.has("promo_animation_events"))
        {
            try
            {
                JSONArray events = object.getJSONArray("promo_animation_events");
                for (int eventNo = 0; eventNo < events.length(); eventNo++)
                {
                    JSONObject eventObject = events.getJSONObject(eventNo);
                    log("Registering Animation Event : " + eventObject.getString("eventName"));
                    JSONArray action = eventObject.getJSONArray("actions");

                    // Each event's actions are run once, with the flag true, at registration time
                    // and before they are stored.
                    PushMessageManager.doActions(action, true);
                    // A duplicate eventName overwrites the earlier entry.
                    animationEvents.put(eventObject.getString("eventName"), action);
                }
            }
            catch (Exception e)
            {
                // An error stops the loop, but events stored before it stay in the map.
                e.printStackTrace();
            }
        }
    }

    /**
     * Called internally by this class.  Do not call this manually.
     */
    protected static void loadSpots(JSONObject object) throws JSONException
    {
        // This local shadows the static table, which is why the table is written as
        // PromoAnimationManager.spots below.
        JSONArray spots = object.getJSONArray("spots");
        // A fresh default table replaces the old one up front. Spots absent from the JSON, or left
        // unset after an early return, therefore keep their constructor values.
        PromoAnimationManager.spots = new PromoSpot[]{
                new PromoSpot("menu", false, null, 0, 0, 0, 1.0f, 1.0f, null, null, 0, 0, null, 0, 0, 0, null, null, null, 0, 0, null),
                new PromoSpot("level_select", false, null, 0, 0, 0, 1.0f, 1.0f, null, null, 0, 0, null, 0, 0, 0, null, null, null, 0, 0, null),
                new PromoSpot("character_select", false, null, 0, 0, 0, 1.0f, 1.0f, null, null, 0, 0, null, 0, 0, 0, null, null, null, 0, 0, null),
                new PromoSpot("level_loading", false, null, 0, 0, 0, 1.0f, 1.0f, null, null, 0, 0, null, 0, 0, 0, null, null, null, 0, 0, null),
                new PromoSpot("level_pause", false, null, 0, 0, 0, 1.0f, 1.0f, null, null, 0, 0, null, 0, 0, 0, null, null, null, 0, 0, null),
                new PromoSpot("level_complete", false, null, 0, 0, 0, 1.0f, 1.0f, null, null, 0, 0, null, 0, 0, 0, null, null, null, 0, 0, null),
                new PromoSpot("level_over", false, null, 0, 0, 0, 1.0f, 1.0f, null, null, 0, 0, null, 0, 0, 0, null, null, null, 0, 0, null),
                new PromoSpot("help", false, null, 0, 0, 0, 1.0f, 1.0f, null, null, 0, 0, null, 0, 0, 0, null, null, null, 0, 0, null),
                new PromoSpot("credits", false, null, 0, 0, 0, 1.0f, 1.0f, null, null, 0, 0, null, 0, 0, 0, null, null, null, 0, 0, null),
        };
        for (int i = 0; i < spots.length(); i++)
        {
            JSONObject promoSpot = spots.getJSONObject(i);
            String spot = promoSpot.getString("name");
            String animation = promoSpot.getString("animation");
            String isNativeAd = "false";
            String drawableName="promoAnim";
            String drawableType = null;
            String drawableBone = null;
            String adBone = null;
            int widthDrawable = 0;
            int heightDrawable = 0;
            int width = 0;
            int height = 0;
            int adBoneRotation = 0;
            int adDuration = 0;
            int adLoops = 0;
            int buttonHeight = 0;
            int buttonWidth = 0;
            String buttonBone = null;
            String videoAnimation = null;
            String triggerAnimation = null;
            String loopAnimation = null;
            String popupAnimation = null;
            String transitionAnimation = null;
            int buttonFontColor = Color.WHITE;
            int buttonFontSize = 25;
            String boundingBoxName = "boundingbox2";

            Logger.log("has native ad "+isNativeAd);
            if(promoSpot.has("isNativeAd"))
                isNativeAd = promoSpot.getString("isNativeAd");
            // The native-ad fields keep the defaults above unless isNativeAd parses as true, which
            // Boolean.parseBoolean accepts in any letter case.
            if(Boolean.parseBoolean(isNativeAd)){
                if(promoSpot.has("drawableType")){
                    drawableType = promoSpot.getString("drawableType");
                    Logger.log("has drawable type " +drawableType);
                }
                if(promoSpot.has("drawableBone")){
                    drawableBone = promoSpot.getString("drawableBone");
                    Logger.log("has drawable bone " +drawableBone);
                }
                if(promoSpot.has("drawableDimensions")){
                    String widthAndHeight = promoSpot.getString("drawableDimensions");
                    // Dimension strings have the form "width,height": "320,50" gives 320 and 50. A
                    // value without a comma throws ArrayIndexOutOfBoundsException, which escapes
                    // loadSpots.
                    widthDrawable = Integer.parseInt(widthAndHeight.split(",")[0]);
                    heightDrawable = Integer.parseInt(widthAndHeight.split(",")[1]);
                    Logger.log("has drawable dimensions " +widthAndHeight);
                }
                if(promoSpot.has("adBone")){
                    adBone = promoSpot.getString("adBone");
                }
                if(promoSpot.has("adBoneRotation")){
                    adBoneRotation = Integer.parseInt(promoSpot.getString("adBoneRotation"));
                }
                if(promoSpot.has("adDimensions")){
                    String widthAndHeight = promoSpot.getString("adDimensions");
                    width = Integer.parseInt(widthAndHeight.split(",")[0]);
                    height = Integer.parseInt(widthAndHeight.split(",")[1]);
                }
                // The small trigger animation goes to triggerAnimation and the large one to
                // loopAnimation.
                if(promoSpot.has("triggerAnimationSmall")){
                    triggerAnimation = promoSpot.getString("triggerAnimationSmall");
                }
                if(promoSpot.has("triggerAnimationLarge")){
                    loopAnimation = promoSpot.getString("triggerAnimationLarge");
                }
                if(promoSpot.has("popUpAnimation")){
                    popupAnimation = promoSpot.getString("popUpAnimation");
                }
                if(promoSpot.has("transitionAnimation")){
                    transitionAnimation = promoSpot.getString("transitionAnimation");
                }
                if(promoSpot.has("adDuration")){
                    adDuration = Integer.parseInt(promoSpot.getString("adDuration"));
                }
                if(promoSpot.has("adLoops")){
                    adLoops = Integer.parseInt(promoSpot.getString("adLoops"));
                }
                if(promoSpot.has("buttonDimensions")){
                    String widthAndHeightButton = promoSpot.getString("buttonDimensions");
                    // Here, and in the font, bone, video, close-button and file_id fields below,
                    // the literal string "null" counts as absent and the default is kept.
                    if(widthAndHeightButton!=null && !widthAndHeightButton.equalsIgnoreCase("null")) {
                        buttonWidth = Integer.parseInt(widthAndHeightButton.split(",")[0]);
                        buttonHeight = Integer.parseInt(widthAndHeightButton.split(",")[1]);
                    }
                }
                if(promoSpot.has("buttonFontColor")){
                    String fontColor = promoSpot.getString("buttonFontColor");
                    // Color.parseColor receives the upper-cased string, so "#ff8800" becomes
                    // "#FF8800". An unparseable colour throws IllegalArgumentException and ends
                    // the whole spot load.
                    if(!fontColor.equalsIgnoreCase("null"))
                        buttonFontColor = Color.parseColor(promoSpot.getString("buttonFontColor").toUpperCase());
                }
                if(promoSpot.has("buttonFontSize")){
                    String fontSize = promoSpot.getString("buttonFontSize");
                    if(!fontSize.equalsIgnoreCase("null"))
                        buttonFontSize = Integer.parseInt(promoSpot.getString("buttonFontSize"));
                }
                if(promoSpot.has("buttonBone")){
                    String button = promoSpot.getString("buttonBone");
                    if(!button.equalsIgnoreCase("null"))
                        buttonBone = promoSpot.getString("buttonBone");
                }
                if(promoSpot.has("videoAnimation")){
                    String video = promoSpot.getString("videoAnimation");
                    if(!video.equalsIgnoreCase("null"))
                        videoAnimation = promoSpot.getString("videoAnimation");
                }
                // A closeButton value replaces the default bounding-box name boundingbox2.
                if(promoSpot.has("closeButton")){
                    String closeButton = promoSpot.getString("closeButton");
                    if(!closeButton.equalsIgnoreCase("null"))
                        boundingBoxName = promoSpot.getString("closeButton");
                }
            }

            // file_id is read for every spot, native or not, and replaces the default folder name
            // promoAnim.
            if(promoSpot.has("file_id")){
                String fileId =promoSpot.getString("file_id");
                if(!fileId.equalsIgnoreCase("null"))
                    drawableName  = promoSpot.getString("file_id");
            }
            float scale = 1;
            // A spot's own import_scale wins over the top-level one. If neither exists, getString
            // throws JSONException.
            if(promoSpot.has("import_scale")){
                scale = Float.parseFloat(promoSpot.getString("import_scale"));
            }else{
                scale = Float.parseFloat(object.getString("import_scale"));
            }

            JSONArray files = null;
            // files follows the same rule: the spot's own value first, then the top-level one.
            if(promoSpot.has("files")){
                files = promoSpot.getJSONArray("files");
            }else{
                files = object.getJSONArray("files");
            }

            // position, rotation and scale are required for every spot. position values parse as
            // ints, so "100,-20" gives x 100 and y -20, while "10.5,0" throws
            // NumberFormatException.
            String positionString = promoSpot.getString("position");

            int x = Integer.parseInt(positionString.split(",")[0]);
            int y = Integer.parseInt(positionString.split(",")[1]);

            int rotation = Integer.parseInt(promoSpot.getString("rotation"));

            String scaleString = promoSpot.getString("scale");

            // scale is "sx,sy" parsed as floats, so "1.5,2" gives 1.5 and 2.0. It is separate from
            // import_scale, which goes to pSpot.scale.
            float scaleX = Float.parseFloat(scaleString.split(",")[0]);
            float scaleY = Float.parseFloat(scaleString.split(",")[1]);
            log("Spot to be loaded (" + spot + "," + animation + ", " + x + ", " + y + ", " + rotation + ", " + scaleX + ", " + scaleY +"," + drawableBone +
                    ")");
            // Linear search of the nine-entry table by spotID. A JSON name that matches no entry
            // is dropped without notice, and a repeated name is applied again to the same entry,
            // so the last one wins.
            for (int j = 0; j < PromoAnimationManager.spots.length; j++)
            {
                PromoSpot pSpot = PromoAnimationManager.spots[j];
                if (pSpot.spotID.equals(spot))
                {
                    // If asset preparation fails, the whole method returns: this spot and every
                    // later JSON spot keep their defaults, and the caller gets no exception.
                    if(!pSpot.prepareAssets(files))
                        return;
                    pSpot.scale = scale;
                    pSpot.folderName = drawableName;
                    pSpot.animation = animation;
                    pSpot.positionX = x;
                    pSpot.positionY = y;
                    pSpot.rotation = rotation;
                    pSpot.scaleX = scaleX;
                    pSpot.scaleY = scaleY;
                    pSpot.isNativeAd = Boolean.parseBoolean(isNativeAd);
                    pSpot.drawableType = drawableType;
                    pSpot.drawableBone = drawableBone;
                    pSpot.drawableWidth = widthDrawable;
                    pSpot.drawableHeight = heightDrawable;
                    pSpot.adBone = adBone;
                    pSpot.adWidth  = width;
                    pSpot.adHeight = height;
                    pSpot.adBoneRotation = adBoneRotation;
                    pSpot.popupAnimation=popupAnimation;
                    pSpot.triggerAnimation = triggerAnimation;
                    pSpot.loopAnimation = loopAnimation;
                    pSpot.adDuration = adDuration;
                    pSpot.adLoops = adLoops;
                    pSpot.transitionAnimation = transitionAnimation;
                    pSpot.buttonHeight = buttonHeight;
                    pSpot.buttonWidth = buttonWidth;
                    pSpot.buttonBone =buttonBone;
                    pSpot.videoAnimation = videoAnimation;
                    pSpot.boundingBoxName = boundingBoxName;
                    // Button width and height go into buttonParams only when both are non-zero.
                    // Font colour and size always go in, defaulting to white and 25.
                    if(buttonWidth!=0 && buttonHeight!=0)
                    {
                        pSpot.buttonParams.put("buttonWidth",buttonWidth );
                        pSpot.buttonParams.put("buttonHeight",buttonHeight );
                    }
                    pSpot.buttonParams.put("buttonFontColor",buttonFontColor);
                    pSpot.buttonParams.put("buttonFontSize",buttonFontSize);

                    log("Spot loaded " + pSpot);
                }

            }
        }
    }

    /**
     * Called internally to notify the library that the players actions have led to a change in the spot. Do not call this manually.
     */
    public static void onSpotChanged(int pSpot)
    {
        log("onSpotChanged(" + pSpot + ")");
        switch (pSpot)
        {
            default:
                // The lone default branch handles every value. pSpot must be 0 to 8 for the
                // nine-entry table; any other value throws ArrayIndexOutOfBoundsException.
                selectedSpot = spots[pSpot];
                log("selected spot : " + selectedSpot);
                // currentSpot is updated even when the spot is rejected below.
                currentSpot = pSpot;
                // A spot with no animation clears both the selection and pendingSpot, so callers
                // see selectedSpot as null.
                if (selectedSpot.animation == null)
                {
                    pendingSpot = -1;
                    selectedSpot = null;
                }
        }
    }

    /**
     * Runs the registered actions and sends a promo impression on a background thread.
     */
    public static void pushPromoActions(final String promoSlot, final String promoType, final String promoHouse)
    {
        // Nothing runs when actions is null, because no promo was loaded, or when it is empty.
        if (actions != null && actions.length() > 0)
        {
            // Each call starts a new thread. The thread reads the static actions field when it
            // runs, so a registration in between changes what gets sent.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    PushMessageManager.doActions(actions, false);
                    // The impression is sent after the actions have run, with the three strings
                    // passed through unchanged.
                    PushMessageManager.sendImpressionPromo(actions, promoSlot, promoType, promoHouse);
                }
            }).start();
        }
    }

    /**
     * The click impression of a promo animation: runs the registered actions and reports the
     * impression (same as pushPromoActions).
     */
    protected static void sendImpression(String animation, String folderName, String spotId)
    {
        // The arguments are passed in order: animation as promoSlot, folderName as promoType and
        // spotId as promoHouse.
        pushPromoActions(animation, folderName, spotId);
    }

    /**
     * Registers the promo action and loads its spots; when <code>persist</code> is true the JSON is also stored.
     */
    public static void registerPromoAction(JSONObject object, boolean persist)
    {
        // A call made while registering is true returns without doing anything. The inner steps
        // catch their own exceptions, so the flag is cleared at the end.
        if (!registering)
        {
            registering = true;
            // The promoAnim folder and the stored JSON are deleted before anything new is loaded.
            unregisterPromoAction(object);
            log("Registering promoAction " + object);
            if (persist)
            {
                try
                {
                    // On the persisting path, actions is refreshed and the spots are loaded before
                    // the flag is added and the JSON saved, so a loading failure leaves nothing
                    // stored.
                    actions = object.getJSONArray("actions");
                    loadSpots(object);
                    object.put("promo_action_isregistered", "true");
                    Utils.savePreference("promo_action_json", object.toString());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                try
                {
                    // The non-persisting path only loads spots: actions keeps its old value, and
                    // the previously stored JSON stays deleted.
                    loadSpots(object);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            registering = false;
        }
    }

    /**
     * Removes the stored animation files and promo action JSON.
     */
    public static void unregisterPromoAction(JSONObject object)
    {
        try
        {
            // object is only logged; what gets removed does not depend on its content.
            log("Unregistering " + object);
            Utils.deleteFile(new File(getDirectoryPath("promoAnim")));
            Utils.removePreference("promo_action_json");
            // Marks the manager as not ready and clears both spot indices; selectedSpot and the
            // spot table are left as they are.
            isReady = false;
            currentSpot = -1;
            pendingSpot = -1;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    public static void log(String pLog)
    {
        // Every message from this class carries this prefix.
        Logger.log("PromoAnimationManager.java >>> " + pLog);
    }

    /**
     * Sets the listener that will handle events regarding promo animations.
     */
    public static void setListener(PromoListener pListener)
    {
        listener = pListener;
    }

    /**
     * Declares no methods, so setListener accepts any implementation and stores it as is.
     */
    public interface PromoListener
    {
    }

}
