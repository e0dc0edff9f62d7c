/*
 * Plays Spine promo animations and native ads for the ad spot of the current screen. initialize
 * creates the singleton on Android and starts a background thread that calls loadAnimations at
 * most 12 times, 5 seconds apart; atlases are built on the rendering thread while that thread
 * waits, then each spot with an animation gets a SpineActor and a PromoButton in animationMap and
 * buttonMap. render calls update every frame, which compares the screen's state id with the
 * current spot, switches animations and native ads, and tracks bones to place the ad view on the
 * main thread. The listener callbacks and handleClick move a spot between idle, transition and
 * popup animations, while onNativeAdDownloaded fills the nativeAds, imageTypes and images lists,
 * whose index 0 is the ad in use.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.newgameproject.GameMain;
import com.taltavik.platform.Dialogs;
import com.taltavik.platform.InputHandler;
import com.taltavik.platform.Sprite2;
import com.taltavik.platform.SpineActor;
import com.taltavik.riextensions.admanager.AdDisplay;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.promo.AdGlobals;
import com.taltavik.riextensions.admanager.promo.PromoAnimationManager;
import com.taltavik.riextensions.admanager.promo.PromoSpot;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.utilities.DataMap;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoAnimationClient extends PromoAnimationManager implements InputHandler, PromoAnimationManager.PromoListener {

	/**
	 * Set by the rendering-thread runnable in loadAnimations once atlas creation finishes, with or
	 * without errors; volatile so the polling loop on the loading thread sees the write.
	 */
	static volatile boolean atlasLoaded;

	/**
	 * animBone places the native ad view, secondBone supplies the button coordinates passed to
	 * positionAd, and imageBone anchors the drawn ad image.
	 */
	private static Bone animBone, secondBone, imageBone;
	/**
	 * Created in showNextAd when the spot has an adDuration; update checks it each frame.
	 */
	private static FrameTimer animTimer;
	/**
	 * Looping animation picked for a native spot: the trigger animation for icon or logo images,
	 * the loop animation otherwise; handleBoneClick and onAnimationEnd compare the current
	 * animation with it.
	 */
	private static String idleAnimation;
	/**
	 * impressionSent limits the impressionURL event to one send per spot change; animationShown
	 * marks the ad view as shown, which lets positionAd move it and stops render drawing the
	 * image; promoDrawn lets clicks reach handleBoneClick only after a native spot was drawn.
	 */
	private static boolean impressionSent = false, animationShown = false, promoDrawn = false, initialized;
	/**
	 * Bone world positions multiplied by scaleX and scaleY, handed to positionAd every frame.
	 */
	private static float boneX, boneY, secondBoneX, secondBoneY;
	public static boolean animationEnded = false;

	// NativeAds
	public static ArrayList<AdDisplay> nativeAds;
	/**
	 * Keyed by spot id and filled by loadAnimations; every initialize call replaces both with
	 * empty maps.
	 */
	public static DataMap animationMap, buttonMap;
	public static SpineActor spineAnim;
	public static PromoButton promoButton;

	/**
	 * Created only on Android; it is the PromoAnimationManager listener and the owner passed to
	 * each SpineActor.
	 */
	private static PromoAnimationClient instance;

	/**
	 * Kept so a repeated initialize can tell that a load is still running.
	 */
	public static Thread initThread;

	private static Sprite2 currentImage;
	/**
	 * Appended together with imageTypes and nativeAds in onNativeAdDownloaded, but images from
	 * files are added later, when the rendering thread runs loadImage's runnable.
	 */
	private static ArrayList<Sprite2> images;
	private static ArrayList<String> imageTypes;
	/**
	 * Screen-to-reference ratios, e.g. a 1080-pixel-wide screen on a 720 reference gives 1.5; used
	 * to turn skeleton coordinates into native view pixels.
	 */
	private static float scaleX, scaleY;

	/**
	 * private constructor used to implement SingleTon design pattern for class
	 */
	private PromoAnimationClient() {
		try {
			// The cast happens before dividing so the ratio keeps its fraction; if a call throws,
			// any field not yet assigned keeps its default 0.
			scaleX = (float) Utils.getScreenWidth() / Utils.getReferenceWidth();
			scaleY = (float) Utils.getScreenHeight() / Utils.getReferenceHeight();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	// **********************************************public methods*************************************************************************

	/**
	 * Function to initialise PromoAnimationClient
	 */
	public static void initialize() {
		logMessage("init()");
		// Promos are ads, shown on Android only; their loading needs the Android layer.
		boolean android = Gdx.app.getType() == com.badlogic.gdx.Application.ApplicationType.Android;
		// Other platforms get no instance, so the listener and actors are never set up there.
		if (instance == null && android) {
			instance = new PromoAnimationClient();
		}

		// Runs on every call and platform, so flags, bones and native ad lists start empty before
		// the maps are replaced.
		resetState();

		animationMap = new DataMap();
		buttonMap = new DataMap();
		// Other platforms return with empty maps, so they hold no promo actors.
		if (!android)
			return;

		// A second call while loading is running resets the state and maps, which that thread
		// then loads again.
		if (initThread != null && initThread.isAlive()) {
			logMessage("Initialization already in progress");
			return;
		}

		// Routes PromoAnimationManager listener calls to the singleton.
		PromoAnimationManager.setListener(instance);

		initThread = new Thread(new Runnable() {
			@Override
			public void run() {
				int attempts = 0;
				setInitialized(false);
				// Resetting initialized first makes the loop run at least once; each attempt,
				// including a successful one, is followed by a 5-second sleep, so 12 failed
				// attempts sleep 60 seconds in total.
				while (!isInitialized() && attempts < 12) {
					loadAnimations();
					++attempts;
					logMessage("Failed to initialize PromoAnim. trying again " + attempts);
					Utils.sleep(5000);
				}
			}
		});
		initThread.start();
	}

	private static void resetState() {
		initialized = false;
		promoDrawn = false;
		animationEnded = false;
		boneX = 0;
		boneY = 0;
		animBone = null;
		imageBone = null;
		idleAnimation = null;
		images = new ArrayList<>();
		imageTypes = new ArrayList<>();
		nativeAds = new ArrayList<>();
	}

	/**
	 * Loads the spine animations of all promo spots.
	 */
	private static void loadAnimations() {

		// Returns at once when an earlier attempt already stored an actor.
		if (isInitialized())
			return;
		// Asks the superclass to load the spot data; isReady and spots read below are inherited
		// state.
		PromoAnimationManager.loadPromoAction();
		try {
			if (isReady) {
				// One atlas slot per spot; slots whose spot has no animation stay null and are
				// skipped again in the loop below.
				final TextureAtlas[] atlases = new TextureAtlas[spots.length];
				atlasLoaded = false;
				// Atlases must be created on the rendering thread
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						try {
							// An exception ends this loop early and leaves the later slots null.
							for (int i = 0; i < spots.length; i++) {
								PromoSpot spot = spots[i];
								if (spot.animation != null) {
									atlases[i] = new TextureAtlas(new FileHandle(spot.atlasFile));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Set outside the try so the waiting loading thread is released even when
						// atlas creation fails.
						atlasLoaded = true;
					}
				});


				// Polls every 500 ms until the rendering thread has run the posted runnable.
				while (!atlasLoaded) {
					Utils.sleep(500);
				}

				for (int i = 0; i < spots.length; i++) {
					PromoSpot spot = spots[i];
					if (spot.animation != null) {
						// The JSON is read against the atlas built for the same index and scaled
						// by the spot's scale, so 0.5 halves every bone position and length.
						SkeletonJson json = new SkeletonJson(atlases[i]);
						json.setScale(spot.scale);
						SkeletonData data = json.readSkeletonData(new FileHandle(spot.jsonFile));
						SpineActor actor = new SpineActor(instance, atlases[i], data);
						animationMap.put(spot.spotID, actor);
						// Actor and button share the spot id as key and the same skeleton object.
						buttonMap.put(spot.spotID, new PromoButton(actor.skeleton));

						// Becomes true as soon as one actor is stored, which also ends the retry
						// loop in initialize.
						setInitialized(animationMap != null && !animationMap.map.isEmpty());
						logMessage("Spine animation initialized " + isInitialized());
					}
				}
			} else {
				logMessage("SuperInitialization failed");
			}
		} catch (Exception e) {
			// After an exception, initialized keeps its value, so the retry loop goes on only if
			// no actor was stored yet.
			atlasLoaded = false;
			e.printStackTrace();
		}
	}

	/**
	 * @param value Set this false when PromoClient fail to initialize
	 */
	public static void setInitialized(boolean value) {
		initialized = value;
	}

	/**
	 * @return true if current promo animation client and super class are initialized
	 */
	public static boolean isInitialized() {
		return initialized;
	}

	/**
	 * called in update loop
	 */
	public static void update() {

		// Proceeds when either this client or the ad globals report loaded.
		if (!isInitialized() && !AdGlobals.isLoaded)
			return;

		if (animationMap == null)
			return;

		try {
			// The screen's state id doubles as the spot id.
			pendingSpot = GameManager.currentScreen.getStateId();

			// If no ad is needed on this screen.
			if (pendingSpot == -1) {
				// Clears per-spot state so the next spot starts fresh; currentSpot -1 also makes
				// render skip drawing.
				currentSpot = pendingSpot;
				if (nativeAds.size() > 0) {
					nativeAds.get(0).hide();
				}

				animationShown = false;
				animationEnded = false;
				boneX = 0;
				boneY = 0;
				animBone = null;
				imageBone = null;
				idleAnimation = null;
				promoDrawn = false;
			} else {

				// Spine Animation
				if (pendingSpot != currentSpot) {
					// Move on to another animation.
					if (nativeAds.size() > 0) {
						nativeAds.get(0).hide();
					}

					// selectedSpot used below is inherited state; pendingSpot is checked again
					// after this call.
					onSpotChanged(pendingSpot);
					if (pendingSpot == -1)
						return;
					try {
						impressionSent = false;
						animationEnded = animationShown = false;
						spineAnim = (SpineActor) animationMap.get(selectedSpot.spotID);
						promoButton = (PromoButton) buttonMap.get(selectedSpot.spotID);
						if (spineAnim == null && promoButton == null)
							return;
						// Plain promo spots just loop their main animation.
						if (!selectedSpot.isNativeAd) {
							spineAnim.playAnimation(selectedSpot.animation, true);

						} else {

							// ********************* NATIVE ADS ****************
							if (images.size() < 1 || imageTypes.size() < 1 || nativeAds.size() < 1) {
								images = new ArrayList<Sprite2>();
								imageTypes = new ArrayList<String>();
								nativeAds = new ArrayList<AdDisplay>();
								AdManager.loadAd("nativeAd1");
								return;
							}

							// With more than one ad queued, the oldest entry is dropped from each
							// list so index 0 holds the newer ad; sizes 2, 2, 2 become 1, 1, 1.
							if (images.size() > 1 && imageTypes.size() > 1 && nativeAds.size() > 1) {
								Logger.log("<<Native ad >> will remove 0th index of all lists");
								images.remove(0);
								imageTypes.remove(0);
								nativeAds.remove(0);

								Logger.log("<<Native ad >> bitmap list size = " + images.size());
								Logger.log("<<Native ad >> bitmapType list size = " + imageTypes.size());
								Logger.log("<<Native ad >> nativeAd list size = " + nativeAds.size());
							}
							// Setting Button touch area from promo anim for native ads
							if (selectedSpot.buttonHeight == 0 && selectedSpot.buttonWidth == 0) {
								if (selectedSpot.buttonParams.containsKey("buttonHeight") && selectedSpot.buttonParams.containsKey("buttonWidth")) {
									selectedSpot.buttonParams.remove("buttonHeight");
									selectedSpot.buttonParams.remove("buttonWidth");
								}
							} else {
								selectedSpot.buttonParams.put("buttonHeight", selectedSpot.buttonHeight * scaleY);
								selectedSpot.buttonParams.put("buttonWidth", selectedSpot.buttonWidth * scaleX);
							}

							// nativeAd1 and nativeAd2 alternate: showing one requests the other,
							// so a fresh ad is loading for the next spot.
							if (AdManager.isDownloaded("nativeAd1")) {
								Logger.log("<<Native ad >> native ad 1 donwloaded ");

								// With both loop and trigger animations set, the spot idles on one
								// of them; without both, the popup and ad start at once through
								// showNextAd.
								if (selectedSpot.loopAnimation != null && selectedSpot.triggerAnimation != null) {
									if (imageTypes.get(0).equalsIgnoreCase("icon") || imageTypes.get(0).equalsIgnoreCase("logo")) {
										idleAnimation = selectedSpot.triggerAnimation;
										spineAnim = (SpineActor) animationMap.get(selectedSpot.spotID);
										spineAnim.playAnimation(idleAnimation, true);
										promoButton = (PromoButton) buttonMap.get(selectedSpot.spotID);
									} else {
										idleAnimation = selectedSpot.loopAnimation;
										spineAnim = (SpineActor) animationMap.get(selectedSpot.spotID);
										spineAnim.playAnimation(idleAnimation, true);
										promoButton = (PromoButton) buttonMap.get(selectedSpot.spotID);
									}
								} else {
									showNextAd();
								}

								// Bones are looked up after the animation is chosen; a name the
								// skeleton lacks leaves the bone null, which turns off ad
								// positioning or image drawing.
								animBone = spineAnim.skeleton.findBone(selectedSpot.adBone);
								imageBone = spineAnim.skeleton.findBone(selectedSpot.drawableBone);


								Logger.log("<<Native ad >> downloading native ad 2");
								AdManager.loadAd("nativeAd2");
								AdManager.showAd("nativeAd1");

							} else if (AdManager.isDownloaded("nativeAd2")) {
								Logger.log("<<Native ad >> native ad 2 donwloaded ");
								if (selectedSpot.loopAnimation != null && selectedSpot.triggerAnimation != null) {
									if (imageTypes.get(0).equalsIgnoreCase("icon") || imageTypes.get(0).equalsIgnoreCase("logo")) {
										idleAnimation = selectedSpot.triggerAnimation;
										spineAnim = (SpineActor) animationMap.get(selectedSpot.spotID);
										spineAnim.playAnimation(idleAnimation, true);
										promoButton = (PromoButton) buttonMap.get(selectedSpot.spotID);
									} else {
										idleAnimation = selectedSpot.loopAnimation;
										spineAnim = (SpineActor) animationMap.get(selectedSpot.spotID);
										spineAnim.playAnimation(idleAnimation, true);
										promoButton = (PromoButton) buttonMap.get(selectedSpot.spotID);
									}
								} else {
									showNextAd();
								}

								animBone = spineAnim.skeleton.findBone(selectedSpot.adBone);
								imageBone = spineAnim.skeleton.findBone(selectedSpot.drawableBone);


								Logger.log("<<Native ad >> Re-download native ad 1 ");
								AdManager.loadAd("nativeAd1");
								AdManager.showAd("nativeAd2");

							} else if (AdManager.isReady("nativeAd1") || AdManager.isReady("nativeAd2")) {
								AdManager.loadAd("nativeAd1");
								animationEnded = true;
							} else {

								AdManager.loadAd("nativeAd1");
								Logger.log("No animation Downloading ad");
								animationEnded = true;

							}

							// *********************************NATIVE AD ENDS HERE*************************
						}
					} catch (IllegalArgumentException e) {
						// An IllegalArgumentException also marks the client uninitialized, so
						// update, render and handleClick stop early unless AdGlobals.isLoaded.
						e.printStackTrace();
						setInitialized(false);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				// Runs every frame for the selected spot, not only when the spot changes.
				if (selectedSpot != null) {
					// Position, scale and rotation from the spot are reapplied each frame, except
					// while the transition animation plays, whose placement handleBoneClick may
					// have moved to the click point.
					if (selectedSpot.transitionAnimation == null || spineAnim.currentAnimationId != Dialogs.toId(selectedSpot.transitionAnimation)) {
						spineAnim.skeleton.setPosition(selectedSpot.positionX, selectedSpot.positionY);
						spineAnim.skeleton.getRootBone().setScale(selectedSpot.scaleX, selectedSpot.scaleY);
						spineAnim.skeleton.getRootBone().setRotation(selectedSpot.rotation);
					}

					if (animTimer != null) {
						// When the adDuration timer reports done while still running, the spot
						// goes back to its main animation and the ad view hides.
						if (animTimer.update() && animTimer.isRunning()) {
							animTimer.stop();
							spineAnim.playAnimation(selectedSpot.animation, true);
							nativeAds.get(0).hide();
							animationShown = false;
						}

					}

					if (animBone != null) {
						// Bone coordinates are in reference units; multiplying by the ratio gives
						// screen pixels, e.g. 200 at scaleX 1.5 gives 300.
						boneX = animBone.getWorldX() * scaleX;
						boneY = animBone.getWorldY() * scaleY;
					}

					if (secondBone != null) {
						secondBoneX = secondBone.getWorldX() * scaleX;
						secondBoneY = secondBone.getWorldY() * scaleY;
					}

					// The ad is positioned before the actor and button advance for this frame.
					positionAd(boneX, boneY, secondBoneX, secondBoneY);
					spineAnim.update();
					promoButton.update();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renders current spine animation if spots is not null
	 *
	 * @param g
	 */
	public static void render(PolygonSpriteBatch g) {
		try {
			// Returning before update means spot changes are not tracked while ads are disabled.
			if (GameMain.adsDisabled)
				return;
			// update runs here, once per rendered frame.
			update();


			if (!isInitialized() && !AdGlobals.isLoaded)
				return;

			if (selectedSpot == null || currentSpot == -1)
				return;

			if (spineAnim == null) {
				return;
			}

			if (selectedSpot.isNativeAd) {
				// A native spot draws only while its image bone exists and the animation has not
				// ended.
				if (imageBone != null && !animationEnded) {

					SpineActor.draw(g, spineAnim.skeleton);
					promoDrawn = true;
					// The image is resized to the spot's drawable size before drawing.
					images.get(0).sprite.setSize(selectedSpot.drawableWidth, selectedSpot.drawableHeight);

					// The image is drawn only until showNextAd marks the ad view shown, centred on
					// the image bone plus the spot offset, with the y value cast to int and
					// rotated by the bone's setup rotation minus adBoneRotation.
					if (!animationShown) {
						Sprite2.draw(
								g,
								images.get(0),
								selectedSpot.positionX + imageBone.getWorldX() - images.get(0).getWidth() / 2,
								(int) (selectedSpot.positionY + imageBone.getWorldY() - images.get(0).getHeight() / 2), images.get(0).getWidth() / 2,
								images.get(0).getHeight() / 2,
								imageBone.getData().getRotation() - selectedSpot.adBoneRotation,
								imageBone.getScaleX(),
								imageBone.getScaleY());
					}

				} else {
					// Without the image bone, or after the animation ended, the spot counts as not
					// drawn, so handleClick ignores it.
					promoDrawn = false;
					animationEnded = true;
				}
			} else {
				SpineActor.draw(g, spineAnim.skeleton);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves the shown native ad to the tracked bone positions on the main thread.
	 */
	private static void positionAd(final float x, final float y, final float buttonX, final float buttonY) {
		// Only a shown ad with a tracked bone is moved; the bounds update is posted to the main
		// thread every frame.
		if (!animationShown)
			return;

		if (animBone == null) {
			return;
		}

		Utils.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				if (nativeAds.size() > 0 && nativeAds.get(0) != null)
					nativeAds.get(0).setBounds(x, y, buttonX, buttonY);
			}
		});

	}

	// ******************************************callbacks*********************************************************

	@Override
	public void onAnimationEnd(int id) {

		// When the popup ends and adLoops is not 0, the spot returns to its idle animation and
		// hides the ad.
		if (spineAnim.currentAnimationId == Dialogs.toId(selectedSpot.popupAnimation) && selectedSpot.adLoops != 0) {
			if (idleAnimation != null) {
				spineAnim.playAnimation(idleAnimation, true);

			} else {
				spineAnim.playAnimation(selectedSpot.triggerAnimation, true);
			}
			nativeAds.get(0).hide();
			animationShown = false;

		}

		// When the transition animation ends, the popup and ad follow.
		if (selectedSpot.transitionAnimation != null && spineAnim.currentAnimationId == Dialogs.toId(selectedSpot.transitionAnimation))
			showNextAd();
	}

	/**
	 * adDuration not 0 plays the popup once and hides it by timer; otherwise adLoops decides
	 * looping, where 1 plays once.
	 */
	private static void showNextAd() {

		if (nativeAds != null && nativeAds.size() > 0 && nativeAds.get(0) != null && selectedSpot != null) {
			if (selectedSpot.adDuration != 0) {
				// Video ads use alternatePopupAnimation when it is set and is not the text "null".
				if (nativeAds.get(0).hasVideoContent && selectedSpot.alternatePopupAnimation != null && !selectedSpot.alternatePopupAnimation.equalsIgnoreCase("null"))
					spineAnim.playAnimation(selectedSpot.alternatePopupAnimation, false);
				else
					spineAnim.playAnimation(selectedSpot.popupAnimation, false);

				animBone = spineAnim.skeleton.findBone(selectedSpot.adBone);
				if (selectedSpot.buttonBone != null) {
					secondBone = spineAnim.skeleton.findBone(selectedSpot.buttonBone);
				}

				// Replaces any earlier timer; update stops it and returns to the main animation
				// when it fires.
				animTimer = new FrameTimer(selectedSpot.adDuration);
				animTimer.start();
			} else if (selectedSpot.adLoops != 0) {
				if (nativeAds.get(0).hasVideoContent && selectedSpot.alternatePopupAnimation != null && !selectedSpot.alternatePopupAnimation.equalsIgnoreCase("null"))
					spineAnim.playAnimation(selectedSpot.alternatePopupAnimation, selectedSpot.adLoops != 1);
				else
					spineAnim.playAnimation(selectedSpot.popupAnimation, selectedSpot.adLoops != 1);

				animBone = spineAnim.skeleton.findBone(selectedSpot.adBone);
				if (selectedSpot.buttonBone != null) {
					secondBone = spineAnim.skeleton.findBone(selectedSpot.buttonBone);
				}

			}

			// Shows the ad view on the main thread at the ad bone's world position plus the spot
			// offset, scaled to screen pixels, passing whether a button bone was found.
			Utils.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					if (animBone != null) {
						nativeAds.get(0).show(selectedSpot.adHeight * scaleY,
								selectedSpot.adWidth * scaleX,
								(animBone.getWorldX() + selectedSpot.positionX) * scaleX,
								(animBone.getWorldY() + selectedSpot.positionY) * scaleY,
								selectedSpot.buttonParams, secondBone != null);
					}
				}
			});

		} else {
			// Without an ad or selected spot, the spot is ended instead of shown.
			promoDrawn = false;
			animationEnded = true;
		}

		// Set on both paths, which stops render drawing the static image.
		animationShown = true;


		// Requests an ad named after the spot id, e.g. spot id "3" gives "nativeAd3".
		AdManager.showAd("nativeAd" + selectedSpot.spotID);
	}

	@Override
	public void onEvent(int trackIndex, float time, String eventName) {
		logMessage("Animation Event : " + eventName);
		try {
			// Looks up the JSON actions for this event name in the inherited animationEvents.
			JSONArray eventArray = animationEvents.get(eventName);
			JSONObject e;
			String type;

			for (int i = 0; i < eventArray.length(); i++) {
				e = eventArray.getJSONObject(i);
				type = e.getString("type");
				// change_animation switches to the event's named loop, sound entries do nothing
				// here, and impressionURL is sent once per spot change.
				if (type.equals("change_animation"))
					registerAnimationEvents(e);
				else if (type.equals("sound"))
					;
				else if (type.equalsIgnoreCase("impressionURL")) {

					if (!impressionSent) {
						final JSONObject eventData = e;
						// Sending runs on a new thread so it does not block the calling thread.
						new Thread(new Runnable() {
							public void run() {
								impressionSent = true;
								String folderName = "unknown", animation = "unknown", spotId = "unknown";
								if (selectedSpot != null) {
									folderName = selectedSpot.folderName;
									animation = selectedSpot.animation;
									spotId = selectedSpot.spotID;
								}
								PushMessageManager.sendImpressionAnimation(eventData, animation, folderName, spotId);
							}
						}).start();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * @param e event whose "animation" entry is played in a loop
	 * @throws JSONException
	 */
	public static void registerAnimationEvents(JSONObject e) throws JSONException {
		String animation = e.getString("animation");
		spineAnim.playAnimation(animation, true);
	}

	// **********************Input Delegate *************************************************************************

	/**
	 * listen for point and click events and check whether it lies on promoButton or not
	 *
	 * @param x
	 * @param y
	 * @return true if the click was handled by the promo
	 */
	public static boolean handleClick(int x, int y) {
		// && binds tighter than ||, so this returns false when neither side is loaded, or whenever
		// the pending spot is -1.
		if (!isInitialized() && !AdGlobals.isLoaded || pendingSpot == -1)
			return false;
		if (selectedSpot == null)
			return false;
		if (promoButton == null)
			return false;

		// Only clicks inside promoButton are consumed: native spots also need a drawn promo and a
		// tracked ad bone, plain spots send a click impression.
		if (promoButton.contains(x, y)) {
			if (selectedSpot.isNativeAd) {
				if (animBone != null && promoDrawn) {
					handleBoneClick(x, y);
					return true;
				}
			} else {
				logMessage("Promo anim clicked");
				String folderName = "unknown", animation = "unknown", spotId = "unknown";
				if (selectedSpot != null) {
					folderName = selectedSpot.folderName;
					animation = selectedSpot.animation;
					spotId = selectedSpot.spotID;
				}
				sendImpression(animation, folderName, spotId);
				return true;
			}
		}

		return false;
	}

	private static void handleBoneClick(final float x, final float y) {
		// A click while idling plays the transition if there is one, which leads to the popup
		// through onAnimationEnd, or shows the popup directly; a click during the popup goes back
		// to the trigger animation, or ends the ad when it hits the named bounding box.
		if (idleAnimation != null && spineAnim.currentAnimationId == Dialogs.toId(idleAnimation)) {

			if (selectedSpot.transitionAnimation != null) {
				// adLoops 1 plays the transition once; any other value loops it.
				spineAnim.playAnimation(selectedSpot.transitionAnimation, selectedSpot.adLoops == 1 ? false : true);

				// The skeleton moves to the click point unless its root bone sits at world x 0.
				if (spineAnim.skeleton.getRootBone().getWorldX() != 0.0f)
					spineAnim.skeleton.setPosition(x, y);

			} else {
				showNextAd();
			}
		} else if (spineAnim.currentAnimationId == Dialogs.toId(selectedSpot.popupAnimation) || (selectedSpot.alternatePopupAnimation != null && spineAnim.currentAnimationId == Dialogs.toId(selectedSpot.alternatePopupAnimation))) {

			if (selectedSpot.loopAnimation != null && selectedSpot.triggerAnimation != null) {
				spineAnim.playAnimation(selectedSpot.triggerAnimation, true);
				nativeAds.get(0).hide();
				animationShown = false;
			} else {
				if (promoButton != null && promoButton.getBoundingBox(x, y).contains(selectedSpot.boundingBoxName)) {
					animationEnded = true;
					nativeAds.get(0).hide();
				}
			}
		}
	}

	public static void logMessage(String msg) {
		Logger.log("PromoAnimationClient >>> " + msg);
	}

	public static void onNativeAdDownloaded(DataMap data) {
		logMessage("native ad download Event called");
		Object[] keys = data.keys();
		for (Object key : keys) {
			if (data.get(key) != null) {
			}
		}

		// The ad object is appended first, then exactly one image type: icon before logo before
		// image, or the bundled launcher image when none is given.
		nativeAds.add((AdDisplay) data.get("AdClass"));
		logMessage("<<Native ad >> AD name" + data.get("headline"));

		if (data.get("icon") != null) {
			imageTypes.add("icon");
			loadImage((File) data.get("icon"));
		}

		else if (data.get("logo") != null) {
			imageTypes.add("logo");
			loadImage((File) data.get("logo"));
		}

		else if (data.get("image") != null) {
			imageTypes.add("image");
			loadImage((File) data.get("image"));
		} else {
			imageTypes.add("image");
			currentImage = new Sprite2();
			currentImage.texture = new Texture("images/ic_launcher.png");
			currentImage.sprite = new Sprite(currentImage.texture, 0, 0, currentImage.texture.getWidth(), currentImage.texture.getHeight());
			// Flipped on y like the images made in loadImage.
			currentImage.sprite.setFlip(false, true);
			images.add(currentImage);
		}

	}

	/**
	 * @param file loads picture from provided file name and add to the
	 *             images list
	 */
	private static void loadImage(final File file) {
		// Textures must be made on the rendering thread, so the sprite joins images only when that
		// thread runs this runnable.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				currentImage = new Sprite2();
				currentImage.texture = new Texture(new FileHandle(file));
				currentImage.sprite = new Sprite(currentImage.texture, 0, 0, currentImage.texture.getWidth(), currentImage.texture.getHeight());
				currentImage.sprite.setFlip(false, true);
				currentImage.setOrigin(2, 2);
				images.add(currentImage);
			}

		});

	}

	/**
	 * Hides the current ad view and ends the spot; the next render then clears promoDrawn, so
	 * clicks are ignored.
	 */
	public static void dismissAd() {
		nativeAds.get(0).hide();
		animationEnded = true;
	}

}
