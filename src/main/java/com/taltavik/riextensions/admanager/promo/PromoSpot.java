package com.taltavik.riextensions.admanager.promo;

import com.taltavik.riextensions.utilities.DataMap;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utils;

import java.io.File;

import org.json.JSONArray;

/**
 * One animated promo placement: layout values from the constructor plus the cached spine files it
 * draws from.
 */
public class PromoSpot
{
    public String spotID;                                                                 // spotID for this spot
    public String adBone;                                                                 // bone the ad is placed at
    public String animation;                                                              // spine animationName
    public int positionX, positionY, rotation, adDuration,adLoops,adWidth,adHeight,drawableWidth;            // x,y position, rotation, ad duration and loops, ad size, drawable width
    public int adBoneRotation;
    public float scaleX, scaleY;                                                          // scaleX, scaleY
    public float scale = 1;                                                               // skeleton import scale
    public String alternatePopupAnimation;                                                // popup played when the native ad has video; none when null
    public float alpha;
    public boolean isNativeAd;                                                            // true for native
    public String drawableType;                                                           // kind of drawable
    public DataMap buttonParams;                                                          // call-to-action button size, font color and size
    public String drawableBone;                                                           // bone the drawable is placed at
    public int drawableHeight;

    public String triggerAnimation;
    public String loopAnimation;
    public String popupAnimation;
    public String transitionAnimation;
    public String buttonBone;
    public String videoAnimation;


    // Runtime Variables
    public String folderName;                                                                 // foldername where animation files are present
    /**
     * Name of the spine attachment used as the spot's touch area. The constructor resets it to
     * this same value.
     */
    public String boundingBoxName = "boundingbox2";
    /**
     * The call-to-action button's size from the spot's buttonDimensions; zero when none is given.
     */
    public int buttonWidth=0,buttonHeight=0;
    public File atlasFile, jsonFile;                                                   // atlas file and json file

    public PromoSpot(String spotID,
                     boolean isNativeAd,
                     String animation,
                     int x, int y, int rotation,
                     float scaleX, float scaleY, String drawableType, String drawableBone,int drawableWidth,
                     int drawableHeight,String adBone,int adBoneRotation,int adWidth,int adHeight,
                     String triggerAnim,String loopAnim,String popupAnim,int adDuration,int adLoops,String transitionAnim)
    {
        this.isNativeAd = isNativeAd;
        this.drawableType = drawableType;
        this.drawableHeight = drawableHeight;
        this.drawableWidth = drawableWidth;

        this.drawableBone = drawableBone;

        this.adWidth = adWidth;
        this.adHeight = adHeight;
        this.adBone=adBone;
        this.adBoneRotation = adBoneRotation;
        this.triggerAnimation = triggerAnim;
        this.loopAnimation = loopAnim ;
        this.popupAnimation = popupAnim ;
        this.adDuration = adDuration;
        this.adLoops = adLoops;
        this.transitionAnimation  = transitionAnim;
        // No button bone or video animation until loadSpots assigns one.
        this.buttonBone = null;

        this.buttonWidth=0;buttonHeight=0;

        // Starts as an empty map, so callers can read it without a null check before any value is
        // filled in.
        buttonParams = new DataMap();
        videoAnimation = null;
        this.boundingBoxName="boundingbox2";


        this.spotID = spotID;
        this.animation = animation;
        this.positionX = x;
        this.positionY = y;
        this.rotation = rotation;
        this.scaleX = scaleX;
        this.scaleY = scaleY;

        // Every spot uses the same folder name, so all spots share one cache directory unless
        // folderName is changed before prepareAssets runs.
        this.folderName = "promoAnim";

    }
    // prepare assets for the related promo spot
    public boolean prepareAssets(JSONArray assetList)
    {
        try
        {
            // A set animationPath takes precedence over the default "promoAnim" directory lookup.
            String path = PromoAnimationManager.animationPath != null ? PromoAnimationManager.animationPath : PromoAnimationManager.getDirectoryPath("promoAnim");
            File animationRoot = new File(path);
            File directory = new File(animationRoot, folderName);
            atlasFile = new File(directory, "skeleton.atlas");
            jsonFile = new File(directory, "skeleton.json");
            File png = new File(directory, "skeleton.png");
            // All three files must exist for the early return. A partial cache falls through and
            // fetches the whole asset list again.
            if (atlasFile.exists() && jsonFile.exists() && png.exists())
            {
                return true;
            }

            // not cached, move assets to cache
            for (int i = 0; i < assetList.length(); i++)
            {
                String url = assetList.getString(i);
                // Keeps only the part after the last '/'. For example,
                // "assets/promo/skeleton.json" becomes "skeleton.json".
                String filename = url.substring(url.lastIndexOf('/') + 1);
                String targetPath = directory.getPath() + "/" + filename;

                // Entries starting with "assets/" are copied from the app package. Anything else
                // is treated as a URL to download.
                if (url.startsWith("assets/"))
                {
                    if (!Utils.copyAssetFile(url, targetPath))
                    {
                        logMessage("Failed to copy file " + url);
                        return false;
                    }
                }
                else
                {
                    if (!Utils.downloadFile(url, targetPath))
                    {
                        logMessage("Failed to download file " + url);
                        return false;
                    }
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }

        // The png is not checked here. An empty asset list returns whatever atlas and json already
        // exist.
        return atlasFile.exists() && jsonFile.exists();
    }

    @Override
    public String toString() {
        return "PromoSpot{" +
                "spotID='" + spotID + '\'' +
                ", animation='" + animation + '\'' +
                ", positionX=" + positionX +
                ", positionY=" + positionY +
                ", rotation=" + rotation +
                ", scaleX=" + scaleX +
                ", scaleY=" + scaleY +
                ", isNativeAd=" + isNativeAd +
                ", triggerAnimation=" + triggerAnimation +
                ", popupAnimation=" + popupAnimation +
                ", transitionAnimation=" + transitionAnimation +
                '}';
    }

    private void logMessage(String message)
    {
        Logger.log("<<Promo Spot>> " + message);
    }
}
