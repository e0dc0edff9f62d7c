/*
 * Builds an extras screen whose buttons depend on three layouts (offline, full game unlocked, or
 * the default one), draws it over the running game under a dark overlay, and turns taps into
 * actions by button id. The constructor picks the layout and, on Android only, starts a background
 * country lookup that decides whether the privacy button is shown. onTouchDown records the first
 * pointer in touch, onTouchDragged moves it, and onTouchUp calls handleAction for every button
 * under the release point, while onUpdate uses touch for hover effects. The static flags
 * buttonsDirty and backRequested are shared by all instances and are only acted on in the next
 * onUpdate, as is the gpgsConnected flag written by the sign-in thread.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.controls.TargetLock;
import com.taltavik.controls.RootScreen;
import com.taltavik.gamemanager.WrappedText;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.RenderEntity;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.newgameproject.GameMain;
import com.taltavik.platform.GameApplication;
import com.taltavik.platform.Dialogs;
import com.taltavik.platform.GameStorage;
import com.taltavik.platform.Sprite2;
import com.taltavik.riextensions.ConsentManager;
import com.taltavik.riextensions.googleplay.GoogleApiManager;
import com.taltavik.riextensions.dialogs.DialogHolder;
import com.taltavik.riextensions.utilities.Utils;

public class ExtrasMenu extends BaseScreen {
	/**
	 * When true, the next onUpdate clears it and registers the focus targets again, in the same
	 * order onEnter uses.
	 */
	public static boolean buttonsDirty;
	/**
	 * Set by onBack and consumed by the next onUpdate, which then switches to the main menu.
	 */
	private static boolean backRequested;
	public static String moreAppsUrl = "http://studio.example/moreapps.php";

	/**
	 * Set on touch down and cleared on touch up; a touch up without a preceding touch down does
	 * nothing.
	 */
	boolean touchDown;
	/**
	 * Written only by the country-lookup thread, so it stays false off Android and until that
	 * thread finishes.
	 */
	private boolean showPrivacyButton;

	/**
	 * The single tracked pointer: x and y follow the finger and posZ holds the pointer index; null
	 * when nothing is tracked.
	 */
	private Transform3D touch;
	private boolean privacyOpening = false;

	private SpriteFont fontOn = RootScreen.instance.smallOnFont;
	private SpriteFont fontOff = RootScreen.instance.smallOffFont;
	/**
	 * Started in the constructor, so privacy taps are ignored until onUpdate stops it, which
	 * happens once update() returns true.
	 */
	FrameTimer privacyTimer;
	private Sprite2[] gpgsOnImages;
	private Sprite2[] gpgsOffImages;
	/**
	 * Used as the privacy button's image.
	 */
	private Sprite2 backButtonImage;
	/**
	 * Index 0 is CREDITS in every layout and gets the initial focus; each button's id comes from
	 * the first argument to RenderEntity.create.
	 */
	RenderEntity[] buttons;

	/**
	 * Built only in the default layout; gpgsButton swaps between these two labels.
	 */
	private WrappedText signInButton;
	private WrappedText signOutButton;
	RenderEntity moreGamesButton;
	private RenderEntity privacyButton;
	/**
	 * Starts from the stored flag and is later changed by the sign-in thread in handleAction.
	 */
	private boolean gpgsConnected;
	private RenderEntity gpgsButton;

	public ExtrasMenu(int screentype) {
		super(screentype, RootScreen.instance);

		// the privacy button is hidden when the detected country is known and outside the GDPR area
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on a background thread, so showPrivacyButton may still be false for the
				// first frames and flip to true later. onUpdate and onEnter read it without
				// waiting, so a listener added before the thread finishes is not added again
				// unless buttonsDirty is set.
				ConsentManager.detectedCountry = Utils.getCountryCode();
				if (ConsentManager.detectedCountry != null && !ConsentManager.detectedCountry.isEmpty() && !ConsentManager.isGdprCountry(ConsentManager.detectedCountry)) {
					showPrivacyButton = false;
				}else {showPrivacyButton = true;
				}
			}
		});
		// The country lookup and the consent page are Android-only; elsewhere the GDPR button stays hidden.
		if (Gdx.app.getType() == Application.ApplicationType.Android) thread.start();
		
		// Started at once so that a privacy tap during the first frames cannot open the page.
		privacyTimer = new FrameTimer(2.0f);
		privacyTimer.start();
		gpgsOnImages = new Sprite2[]{new Sprite2("GUI/levelSelectScreen/gpgsOn.png", Sprite2.filtering), new Sprite2("GUI/levelSelectScreen/gpgsOn_ON.png", Sprite2.filtering)};
		gpgsOffImages = new Sprite2[]{new Sprite2("GUI/levelSelectScreen/gpgsOff.png", Sprite2.filtering), new Sprite2("GUI/levelSelectScreen/gpgsOff_ON.png", Sprite2.filtering)};
		backButtonImage = new Sprite2("GUI/bl_button.png");
		// yy is both the vertical spacing unit and the close button's x and y; for example,
		// CREDITS sits at y = 80 * 1.5 = 120 and the next row at 200.
		int btnH = 70;
		int yy = 80;
		// In the offline and unlocked layouts moreGamesButton, gpgsButton and privacyButton stay
		// null, and the update, drawing, focus and touch code skip them there.
		if (GameMain.forceOffline) {
			buttons = new RenderEntity[] {
					RenderEntity.create(1, 640, yy * 1.5f, new WrappedText(fontOn, 800, btnH, "CREDITS", 1.0f).setHAlign(1)),
					RenderEntity.create(12, yy, yy, new Sprite2[]{new Sprite2("GUI/levelSelectScreen/close.png", Sprite2.filtering), new Sprite2("GUI/levelSelectScreen/close_ON.png", Sprite2.filtering)}, 140, 140), };
		}
		else if(GameMain.fullGameUnlocked){
			buttons = new RenderEntity[] {
					RenderEntity.create(1, 640, yy * 1.5f, new WrappedText(fontOn, 800, btnH, "CREDITS", 1.0f).setHAlign(1)),
					RenderEntity.create(4, 640, yy * 2.5f, new WrappedText(fontOn, 800, btnH, "ABOUT US", 1.0f).setHAlign(1)),
					RenderEntity.create(6, 640, yy * 3.5f, new WrappedText(fontOn, 800, btnH, "PRIVACY POLICY", 1.0f).setHAlign(1)),
					RenderEntity.create(7, 640, yy * 4.5f, new WrappedText(fontOn, 500, btnH, "CONTACT US", 1.0f).setHAlign(1)),
					RenderEntity.create(12, yy, yy, new Sprite2[]{new Sprite2("GUI/levelSelectScreen/close.png", Sprite2.filtering), new Sprite2("GUI/levelSelectScreen/close_ON.png", Sprite2.filtering)}, 140, 140), };
		} else {
			signInButton = new WrappedText(fontOn, 140, 140, "SIGN IN", 1.0f).setHAlign(1);
			signOutButton = new WrappedText(fontOn, 140, 140, "SIGN OUT", 1.0f).setHAlign(1);
			buttons = new RenderEntity[] {
					RenderEntity.create(1, 640, yy * 1.5f, new WrappedText(fontOn, 800, btnH, "CREDITS", 1.0f).setHAlign(1)),
					RenderEntity.create(2, 640, yy * 2.5f, new WrappedText(fontOn, 800, btnH, "RATE GAME ON PLAY STORE", 1.0f).setHAlign(1)),
					RenderEntity.create(3, 640, yy * 3.5f, new WrappedText(fontOn, 800, btnH, "FEEDBACK", 1.0f).setHAlign(1)),
					RenderEntity.create(4, 640, yy * 4.5f, new WrappedText(fontOn, 800, btnH, "ABOUT US", 1.0f).setHAlign(1)),
					moreGamesButton = RenderEntity.create(5, 640, yy * 5.5f, new WrappedText(fontOn, 800, btnH, "MORE GAMES", 1.0f).setHAlign(1)),
					RenderEntity.create(6, 640, yy * 6.5f, new WrappedText(fontOn, 800, btnH, "PRIVACY POLICY", 1.0f).setHAlign(1)),
					RenderEntity.create(7, 640, yy * 7.5f, new WrappedText(fontOn, 500, btnH, "CONTACT US", 1.0f).setHAlign(1)), RenderEntity.create(12, yy, yy, new Sprite2[]{new Sprite2(
							"GUI/levelSelectScreen/close.png", Sprite2.filtering), new Sprite2("GUI/levelSelectScreen/close_ON.png", Sprite2.filtering)}, 140, 140),
					RenderEntity.create(8, yy, yy * 2.75f, new Sprite2[]{new Sprite2("GUI/levelSelectScreen/gPlus.png", Sprite2.filtering), new Sprite2("GUI/levelSelectScreen/gPlus_ON.png", Sprite2.filtering)}, 140, 140),
					RenderEntity.create(9, yy, yy * 4.5f, new Sprite2[]{new Sprite2("GUI/levelSelectScreen/fb.png", Sprite2.filtering), new Sprite2("GUI/levelSelectScreen/fb_ON.png", Sprite2.filtering)}, 140, 140),
					RenderEntity.create(10, yy, yy * 6.25f, new Sprite2[]{new Sprite2("GUI/levelSelectScreen/twitter.png", Sprite2.filtering), new Sprite2("GUI/levelSelectScreen/twitter_ON.png", Sprite2.filtering)}, 140, 140),
					RenderEntity.create(11, yy, yy * 8, new Sprite2[]{new Sprite2("GUI/levelSelectScreen/instagram.png", Sprite2.filtering), new Sprite2("GUI/levelSelectScreen/instagram_ON.png", Sprite2.filtering)}, 140, 140),
					RenderEntity.create(15, 1200, 360, new Sprite2[]{new Sprite2("GUI/levelSelectScreen/achievements.png", Sprite2.filtering), new Sprite2("GUI/levelSelectScreen/achievements_ON.png", Sprite2.filtering)}, 160.0f, 160.0f)
			
			};
			// Kept out of buttons, so it is only drawn and hit-tested while showPrivacyButton is
			// true.
			privacyButton = RenderEntity.create(12, 1200.0f, 500.0f, backButtonImage, 140, 140);
			// The first label is SIGN OUT only when the stored value parses as true; a missing or
			// any other value gives SIGN IN.
			if (GameStorage.load("shouldConnectGPGS", null) != null && Boolean.parseBoolean(GameStorage.load("shouldConnectGPGS", null))) {
				gpgsConnected = true;
				gpgsButton = RenderEntity.create(14, 1200, 220.0f, signOutButton);
			} else {
				gpgsConnected = false;
				gpgsButton = RenderEntity.create(14, 1200, 220.0f, signInButton);
			}
		}
	}

	@Override
	protected void onUpdate() {
		if (buttonsDirty) {
			buttonsDirty = false;
			TargetLock.reset();
			for (int i = 0; i < buttons.length; i++) {
				TargetLock.addTarget(buttons[i]);
			}
			// Focus goes to buttons[0] before the Play Games and privacy buttons are added, so
			// those two come last in the target order.
			TargetLock.focusTarget(buttons[0]);
			if (gpgsButton != null) TargetLock.addTarget(gpgsButton);
			if(showPrivacyButton && privacyButton != null)TargetLock.addTarget(privacyButton);
		}
		if (backRequested) {
			backRequested = false;
			RootScreen.instance.setScreen(RootScreen.instance.menuScreen);
		} else {
			for (RenderEntity item : buttons) {
				boolean over = touch != null && item.contains((int) touch.x, (int) touch.y);
				// Only items of type 2 (highlight) and type 4 (font swap) react to hover; every
				// other type is left as it is.
				switch (item.type) {
					case 2:
						item.setHighlighted(over);
						break;
					case 4:
						item.text.font = over ? RootScreen.instance.smallOnFont : RootScreen.instance.smallOffFont;
						break;
				}
			}
			if (!GameMain.forceOffline && gpgsButton != null) {
				boolean over = touch != null && gpgsButton.contains((int) touch.x, (int) touch.y);
				gpgsButton.text.font = over ? RootScreen.instance.smallOnFont : RootScreen.instance.smallOffFont;
			
				// The button is created again on every update, so its label follows gpgsConnected
				// once the sign-in thread changes it.
				if (gpgsConnected) {
					gpgsButton = RenderEntity.create(14, 1200.0f, 220.0f, signOutButton);
				} else {
					gpgsButton = RenderEntity.create(14, 1200.0f, 220.0f, signInButton);
				}
			}
			// Stopping the timer here lets the next privacy tap through.
			if (privacyTimer.update()) privacyTimer.stop();
			
		}
	}

	@Override
	protected void drawBackground(PolygonSpriteBatch batch) {
		if (RootScreen.gameplay != null) {
			RootScreen.gameplay.draw(batch);
		}
	}

	@Override
	protected void drawContent(PolygonSpriteBatch batch) {
		// Covers the whole 1280x720 screen with black at alpha 200, darkening the game drawn by
		// drawBackground.
		Sprite2.drawRect(batch, 0, 0, 1280, 720, 0, 0, 0, 200);
		for (RenderEntity item : buttons) {
			item.draw(batch);
		}
		if (!GameMain.forceOffline) {
			if (gpgsButton != null) gpgsButton.draw(batch);
			if (showPrivacyButton && privacyButton != null) privacyButton.draw(batch);
			
		}
		// The "AD" label is placed from moreGamesButton's bounds: 4 px plus one sixth of its width
		// to the right of its x, and 0.73 of its height above its bottom. Layouts without it have no label.
		if (moreGamesButton != null) Sprite2.drawLabel(batch, "AD", 4.0f + (moreGamesButton.getX() + moreGamesButton.width / 6), moreGamesButton.getBottom() - moreGamesButton.height * 0.73f, 1.0f, true);
	}

	@Override
	public void onEnter() {
		TargetLock.reset();
		for (int i = 0; i < buttons.length; i++) {
			TargetLock.addTarget(buttons[i]);
		}
		TargetLock.focusTarget(buttons[0]);
		if (gpgsButton != null) TargetLock.addTarget(gpgsButton);
		if(showPrivacyButton && privacyButton != null)TargetLock.addTarget(privacyButton);
		// Clearing touch stops a touch left over from the previous screen from showing hover or
		// firing on release.
		touch = null;
	}

	@Override
	public void onExit() {
		TargetLock.reset();
	}

	@Override
	public void onTouchDown(int pointer ,  int screenX,  int screenY) {
		touchDown = true;
		// Only the first pointer is tracked; further pointers are ignored until touch up clears
		// it.
		if (touch == null) touch = new Transform3D(screenX, screenY, pointer );
	}

	@Override
	public void onTouchUp(int pointer ,  int screenX,  int screenY) {
		if (touchDown) {
			touchDown = false;
			// The action fires if the lifted pointer is the tracked one, or for any release on
			// non-touch input. Every button that contains the point fires, so overlapping buttons
			// all act.
			if ((touch != null && touch.posZ == pointer  ) || GameApplication.instance.platform.isNonTouchInput()) {
				for (RenderEntity item : buttons) {
					if (item.contains(screenX,  screenY))
						handleAction(item.getId());
				}
				if (!GameMain.forceOffline) {
					if (gpgsButton != null && gpgsButton.contains(screenX, screenY)) handleAction(gpgsButton.getId());
				}
				touch = null;
			}
			// This check sits outside the pointer match, so it needs only the touchDown flag, a
			// visible privacy button and a timer that is not running.
			if (!GameMain.forceOffline) {
				if (showPrivacyButton && privacyButton != null && !privacyOpening && privacyButton.contains(screenX, screenY)) {
					if(!privacyTimer.isRunning()) {
					System.out.print("Privacy button pressed ");
					// Restarting the timer blocks repeated taps until onUpdate stops it again.
					privacyTimer.start();
					privacyOpening = true;
					
					DialogHolder.openUrl("https://mobile.example/PrivacyPolicyGDPR/permission.php", true);
					privacyOpening = false;
					}
				}
			}

		}
	}

	private void handleAction(int buttonId) {
		switch (buttonId) {
			case 4:
				Dialogs.openUrl("http://studio.example/4-about.html");
				break;
			case 1:
				GameMain.setScreen(3);
				break;
			case 3:
				Dialogs.sendFeedback();
				break;
			case 2:
				if (GameApplication.instance != null && GameApplication.instance.platform != null) {
					GameApplication.instance.platform.openRatePage();
				}
				break;
			case 6:
				Dialogs.openUrl("http://studio.example/6-privacy.html");
				break;
			case 7:
				Dialogs.openUrl("http://studio.example/5-contact.html");
				break;
			case 5:
				// On Android the query comes from the device parameters with a leading "&"
				// removed, so the URL reads "?a=b" instead of "?&a=b"; on other platforms it is
				// empty.
				String params = Gdx.app.getType() == Application.ApplicationType.Android ? Utils.toQueryString(Utils.getDeviceParams(false)) : "";
				if (params.startsWith("&")) params = params.substring(1);
				Dialogs.openUrl("http://www.studio.example/moreapps.php?" + params);
				break;
			case 12:
				onBack();
				break;
			case 8:
				Dialogs.openUrl("https://plus.google.com/+ExampleStudio");
				break;
			case 9:
				Dialogs.openUrl("https://facebook.com/ExampleStudio");
				break;
			case 10:
				Dialogs.openUrl("https://twitter.com/ExampleStudio");
				break;
			case 11:
				Dialogs.openUrl("https://www.instagram.com/examplestudio/");
				break;
			case 14:
				if (!(Gdx.app.getType() == Application.ApplicationType.Android)) break;	// Play Games is Android-only
				// Runs on its own thread, so gpgsConnected and the stored flag change after the
				// tap returns. onUpdate picks up the new label on a later update.
				new Thread() {
					@Override
					public void run() {
						// A signed-in user is signed out and false is stored. Otherwise true is
						// stored only when the sign-in state is 1, and any other state leaves both
						// the flag and the stored value unchanged.
						if (GoogleApiManager.isSignedIn()) {
							GoogleApiManager.signOut();
							gpgsConnected = false;
						GameStorage.save("shouldConnectGPGS", "false");
						} else if (GoogleApiManager.getSignInState() == 1) {
							gpgsConnected = true;
							GameStorage.save("shouldConnectGPGS", "true");
						}
					}
				}.start();
				break;
			case 15:
				// Like id 14, this does nothing off Android.
				if (!(Gdx.app.getType() == Application.ApplicationType.Android)) break;
				GoogleApiManager.showAchievements();
				break;
		}
	}

	@Override
	public void onTouchDragged(int pointer ,  int screenX,  int screenY) {
		// Only the tracked pointer moves touch, so hover follows one finger.
		if (touch != null && touch.posZ == pointer) {
			touch.setPosition(screenX,  screenY);
		}
	}

	@Override
	public void onBack() {
		// Only sets a flag; the screen change happens in the next onUpdate.
		backRequested = true;
	}

	public void onKey(int nativeKeyCode, int keyDown) {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onAnimationEnd(int index) {

	}

	@Override
	public void onEvent(int what, float param2, String data) {

	}

}
