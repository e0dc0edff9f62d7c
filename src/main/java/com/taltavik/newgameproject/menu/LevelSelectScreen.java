/*
 * Runs the level-select menu: a carousel of 40 level thumbnails, a level card that becomes a
 * restart/resume pair for the level in progress, side buttons, purchase text and a Spine watch-ad
 * animation drawn over the paused gameplay. onEnter registers every focus target with TargetLock,
 * loads the sound setting, unlocked checkpoint count and remote config, mutes volume and sets the
 * transition to idle state 3. Touch handlers record the pressed point in activeTouch and
 * touchPoints, and onTouchUp acts on the button id under the release point. goToLevel stores
 * selectedLevel and starts the transition. onUpdate then builds a new LevelManager once the
 * transition reaches state 1, and leaves the screen. The static flags refreshTargets and
 * returnToMenu are consumed by the next onUpdate.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.controls.LevelManager;
import com.taltavik.controls.RootScreen;
import com.taltavik.controls.TargetLock;
import com.taltavik.levelselect.LevelSelectList;
import com.taltavik.levelselect.ScreenButton;
import com.taltavik.gamemanager.CursorController;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Positionable;
import com.taltavik.gamemanager.PromoAnimationClient;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.RenderEntity;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.gamemanager.WrappedText;
import com.taltavik.gamemanager.ads.AdService;
import com.taltavik.gamemanager.localization.LocalizationManager;
import com.taltavik.newgameproject.GameMain;
import com.taltavik.platform.Dialogs;
import com.taltavik.platform.GameApplication;
import com.taltavik.platform.GameStorage;
import com.taltavik.platform.GlyphMap;
import com.taltavik.platform.InputHandler;
import com.taltavik.platform.PlatformStartup;
import com.taltavik.platform.PurchaseCallback;
import com.taltavik.platform.PurchaseManager;
import com.taltavik.platform.Sprite2;
import com.taltavik.platform.SpriteSheet;
import com.taltavik.platform.SpineActor;

public class LevelSelectScreen extends BaseScreen implements InputHandler, PurchaseCallback {
	
	/**
	 * When true, the next onUpdate registers every button's position with TargetLock again and
	 * clears the flag.
	 */
	public static boolean refreshTargets = false;
	
	/**
	 * Written by onPause with the current focus target just before TargetLock is cleared.
	 */
	public static Positionable savedTarget;
	/**
	 * Set by onBack only while continueButton is visible; the next onUpdate restores volume and
	 * leaves with setScreen(null).
	 */
	private static boolean returnToMenu;

	/**
	 * The watch-ad actor, atlas and loader are static and replaced by each construction; update
	 * and draw check for null and for adsDisabled.
	 */
	public static SpineActor watchAdSkeleton;
	public static TextureAtlas watchAdAtlas;
	public static SkeletonBinary watchAdBinary;
	/**
	 * True when the screen is wider than 1024 px; it selects full-size or thumb images, the 0.7
	 * border scale, the 2.0 level-button scale and the lock icon placement.
	 */
	public static boolean isHighRes;
	/**
	 * 70x70 hit area at the skeleton's position (760,100); onTouchDown tests it before checking
	 * the transition state.
	 */
	public static RenderEntity watchAdButtonArea;
	
	/**
	 * Passed to the carousel render; onEnter sets it to 999 or 19 depending on whether a stored
	 * key exists, then raises it when more checkpoints are unlocked.
	 */
	private int maxLevelIndex;
	/**
	 * A zero-based level index is playable only when it is below this count; e.g. a stored 5
	 * allows indices 0 to 4, and index 5 shows the lock icon.
	 */
	private int unlockedCheckpoints;

	/**
	 * Pointer pressed outside the carousel, with its key in posZ; null gives updateButtonStates
	 * the coordinates -1,-1.
	 */
	private Transform3D activeTouch;

	/**
	 * Zero-based index chosen in goToLevel, reset to -1 by onEnter; transition state 1 passes
	 * selectedLevel + 1 to setupControls.
	 */
	public int selectedLevel;
	ExtrasMenu infoScreen = new ExtrasMenu(2);
    RootScreen controller;

	private SpriteSheet levelAtlas;
	Sprite2[] levelThumbs;
	LevelSelectList levelCarousel;
	Sprite2 lockIcon;
	Rectangle levelCardBounds;
	ScreenButton borderButton;
	/**
	 * Zero-based carousel index shown on the level card, copied from levelCarousel.selectedIndex
	 * on idle frames.
	 */
	public int currentLevelIndex;
	ScreenButton levelButton;
	public ScreenButton resumeButton, restartButton, continueButton, languageButton;
	/**
	 * Ids drive frame choice and onTouchUp dispatch; continueButton and resumeButton share id 2,
	 * so both resume through onBack.
	 */
	ScreenButton[] buttons;
	/**
	 * 0 means sound on and 1 means off; it doubles as the sound button's frame index, and adding 2
	 * selects a highlighted frame.
	 */
	int soundSetting;

	/**
	 * Maps a pointer key to its touch-down point; onTouchUp acts on buttons only when its key has
	 * an entry.
	 */
	private GlyphMap<Integer, Transform3D> touchPoints;

	WrappedText languageText;
	/**
	 * Drawn and tappable only when neither proVersion nor sdkReady is set.
	 */
	private RenderEntity languageHitArea;

	/**
	 * The purchase title and the info line below it are drawn only while ads are not disabled.
	 */
	private RenderEntity purchaseButtonArea;

	private RenderEntity keycardInfoArea;

    public LevelSelectScreen(int gameState,final RootScreen controller) {
        super(gameState,controller);
        this.controller = controller;

		// watch ad/shop
        watchAdAtlas = new TextureAtlas(Gdx.files.internal("GUI/levelSelectScreen/watchAd/skeleton.atlas"));
        // The scale is applied while the skeleton data is read, so it must be set before
        // readSkeletonData.
        watchAdBinary = new SkeletonBinary(watchAdAtlas);
        watchAdBinary.setScale(0.35f);

        SkeletonData skeletonData = watchAdBinary.readSkeletonData(Gdx.files.internal("GUI/levelSelectScreen/watchAd/skeleton.skel"));

        watchAdSkeleton = new SpineActor(this, watchAdAtlas, skeletonData);
        watchAdSkeleton.skeleton.setPosition(760,100);

        watchAdButtonArea = RenderEntity.create(99, 760, 100, 70, 70);

        // Shows the ad animation when either video placement has an ad, otherwise a loading loop;
        // onEnter repeats the same choice on every entry.
        if (AdService.isAdAvailable("video_1") || AdService.isAdAvailable("video_2")) {
            watchAdSkeleton.setAnimation(Dialogs.getId("tvFruit"), -1);
        }else{
            watchAdSkeleton.setAnimation(Dialogs.getId("loading"), -1);                
        }            

        // Created first because every Sprite2 below is packed into this sheet.
        levelAtlas = new SpriteSheet("LEVEL_SELECT",2048,2048,2,true);

        // level select carousel
        Sprite2[] items = new Sprite2[40];
		levelThumbs = new Sprite2[40];
		isHighRes = GameApplication.instance.platform.getScreenWidth() > 1024;
		// Runs from 1 to 40 to match the image file names; e.g. i = 1 loads ".../1.png" into slot
		// 0 of both arrays.
		for (int i = 1; i <= items.length; i++) {
			if (isHighRes) {
				levelThumbs[i - 1] = new Sprite2("GUI/levelSelectScreen/levels/" + i + ".png",levelAtlas);
			} else {
				levelThumbs[i - 1] = new Sprite2("GUI/levelSelectScreen/levels/thumb/" + i + ".png",levelAtlas);
			}
			items[i - 1] = levelThumbs[i - 1];
		}
		levelCarousel = new LevelSelectList(this, 1040, 360, 100, 720, items);
		lockIcon = new Sprite2("GUI/levelSelectScreen/levels/lock.png",levelAtlas);
		levelCardBounds = new Rectangle(550, 360, 200, 100);

		// The border and the level button share the card centre (550,360); drawContent renders the
		// border after the buttons, so it lies on top of the card.
		borderButton = new ScreenButton(0, (int) levelCardBounds.getX(), (int) levelCardBounds.getY(),
				new Sprite2("GUI/levelSelectScreen/levels/border.png",levelAtlas));
		if (!isHighRes) {
			borderButton.setScale(0.7f);
		}
		currentLevelIndex = 0;
		levelButton = new ScreenButton(1, (int) levelCardBounds.getX(), (int) levelCardBounds.getY(),
				levelThumbs[currentLevelIndex]);
		// Resume and restart sit 70 px to either side of the card centre and stay hidden until
		// onUpdate finds the card showing the level in progress.
		resumeButton = new ScreenButton(2, (int) levelCardBounds.getX() + 70, (int) levelCardBounds.getY(), 140, 140,
				new Sprite2[] { new Sprite2("GUI/levelSelectScreen/resume_ON.png",levelAtlas),
						new Sprite2("GUI/levelSelectScreen/resume.png",levelAtlas) });
		restartButton = new ScreenButton(3, (int) levelCardBounds.getX() - 70, (int) levelCardBounds.getY(), 140, 140,
				new Sprite2[] { new Sprite2("GUI/levelSelectScreen/restart_ON.png",levelAtlas),
						new Sprite2("GUI/levelSelectScreen/restart.png",levelAtlas) });
		restartButton.visible = false;
		resumeButton.visible = false;
		// The offline set has no help (5) or controller (6) button, and its exit button moves up
		// to y 360.
		if (GameMain.forceOffline) {
			buttons = new ScreenButton[] {
					levelButton,
					restartButton,
					resumeButton,
					continueButton = new ScreenButton(2, 80, 80, 140, 140,
							new Sprite2[] { new Sprite2("GUI/levelSelectScreen/resume.png",levelAtlas),
									new Sprite2("GUI/levelSelectScreen/resume_ON.png",levelAtlas), }),
					languageButton = new ScreenButton(11, 400, 80, 140, 140, new Sprite2[] {
							new Sprite2("GUI/levelSelectScreen/language.png",levelAtlas),
							new Sprite2("GUI/levelSelectScreen/language_ON.png",levelAtlas) }),
					new ScreenButton(4, 80, 220, 140, 140,
							new Sprite2[] { new Sprite2("GUI/levelSelectScreen/soundOn.png",levelAtlas),
									new Sprite2("GUI/levelSelectScreen/soundOff.png",levelAtlas),
									new Sprite2("GUI/levelSelectScreen/soundOn_ON.png",levelAtlas),
									new Sprite2("GUI/levelSelectScreen/soundOff_ON.png",levelAtlas) }),

					
									new ScreenButton(7, 80, 360, 140, 140, new Sprite2[] {
											new Sprite2("GUI/levelSelectScreen/exit.png",levelAtlas),
											new Sprite2("GUI/levelSelectScreen/exit_ON.png",levelAtlas) }),
					new ScreenButton(8, 1200, 650, 140, 140,
							new Sprite2[] { new Sprite2("GUI/levelSelectScreen/info.png",levelAtlas),
									new Sprite2("GUI/levelSelectScreen/info_ON.png",levelAtlas) }) };
		} else {
			buttons = new ScreenButton[] {
					levelButton,
					restartButton,
					resumeButton,
					continueButton = new ScreenButton(2, 80, 80, 140, 140,
							new Sprite2[] { new Sprite2("GUI/levelSelectScreen/resume.png",levelAtlas),
									new Sprite2("GUI/levelSelectScreen/resume_ON.png",levelAtlas), }),
					languageButton = new ScreenButton(11, 400, 80, 140, 140, new Sprite2[] {
							new Sprite2("GUI/levelSelectScreen/language.png",levelAtlas),
							new Sprite2("GUI/levelSelectScreen/language_ON.png",levelAtlas) }),
					new ScreenButton(4, 80, 220, 140, 140,
							new Sprite2[] { new Sprite2("GUI/levelSelectScreen/soundOn.png",levelAtlas),
									new Sprite2("GUI/levelSelectScreen/soundOff.png",levelAtlas),
									new Sprite2("GUI/levelSelectScreen/soundOn_ON.png",levelAtlas),
									new Sprite2("GUI/levelSelectScreen/soundOff_ON.png",levelAtlas) }),
					new ScreenButton(5, 80, 360, 140, 140, new Sprite2[] {
							new Sprite2("GUI/levelSelectScreen/help.png",levelAtlas),
							new Sprite2("GUI/levelSelectScreen/help_ON.png",levelAtlas) }),
					new ScreenButton(6, 80, 500, 140, 140,
							new Sprite2[] { new Sprite2("GUI/ControllerPanel/controllerIconOff.png",levelAtlas),
									new Sprite2("GUI/ControllerPanel/controllerIcon.png",levelAtlas) }),
					new ScreenButton(7, 80, 640, 140, 140, new Sprite2[] {
							new Sprite2("GUI/levelSelectScreen/exit.png",levelAtlas),
							new Sprite2("GUI/levelSelectScreen/exit_ON.png",levelAtlas) }),
					new ScreenButton(8, 1200, 650, 140, 140,
							new Sprite2[] { new Sprite2("GUI/levelSelectScreen/info.png",levelAtlas),
									new Sprite2("GUI/levelSelectScreen/info_ON.png",levelAtlas) }) };
		}
		soundSetting = 0;

		touchPoints = new GlyphMap<Integer, Transform3D>();

		WrappedText purchaseTitle;
		WrappedText purchaseSubtitle;
		// The title and subtitle texts depend on sdkReady; both are placed under the level card,
		// 250 and 325 px below it.
		if (GameMain.sdkReady) {
			purchaseTitle = new WrappedText(this.controller.font, 300, 100, "UNLIMITED KEYCARDS", 1)
					.setHAlign(1).setVAlign(1);
			purchaseSubtitle = new WrappedText(this.controller.smallOffFont, 700, 100, "pay 29 RMB to buy unlimited keycards", 1).setHAlign(1).setVAlign(1);

		} else {
			purchaseTitle = new WrappedText(this.controller.font, 600, 100, "PURCHASE GAME", 1)
					.setHAlign(1).setVAlign(1);
			purchaseSubtitle = new WrappedText(this.controller.smallOffFont, 700, 100, "Purchase full game and get unlimited keycards", 1).setHAlign(1).setVAlign(1);

		}
		languageText = new WrappedText(LanguageMenu.fontOn, 300, 100, LocalizationManager.getLanguageName() + "", 1).setHAlign(1).setVAlign(1);
		languageText.setHAlign(2);
		// The language label sits 120 px right of and 20 px below the language button.
		languageHitArea = RenderEntity.create(10,languageButton.getX() + 120, languageButton.getY()+20 , languageText);
		purchaseButtonArea = RenderEntity.create(9,levelButton.getX(), levelButton.getY() + 250,
				 purchaseTitle);
	
		keycardInfoArea = RenderEntity.create(9,levelButton.getX(), levelButton.getY() + 325,
				purchaseSubtitle);

		if (GameMain.proVersion || GameMain.sdkReady) {
			languageButton.visible = false;
		}
		languageButton.visible = true;
	}
    
    @Override
    protected void onUpdate() {
		// Re-registers the targets on request, e.g. after another screen has reset TargetLock.
		if(refreshTargets) {
			refreshTargets = false;
			for(ScreenButton sb: buttons){
				sb.getPosition().setSprite(sb.getImage(),true);
				TargetLock.addTarget(sb.getPosition(),false);
			}

		}
		// Returns early, so no button or transition work runs on the frame that leaves.
		if (returnToMenu) {
			returnToMenu = false;
			// Undoes the mute from onEnter; soundSetting 0 turns volume on.
			GameMain.setVolume(soundSetting == 0 ? true : false);
			controller.setScreen(null);
			return;
		}
		updateButtonStates();
		if (CursorController.visible) {
			CursorController.update();
		}
		// State 0 animates the transition, state 1 starts the chosen level, and any other state,
		// including idle 3 set by onEnter, handles menu interaction.
		switch (controller.transition.getState()) {
		case 0:
			controller.transition.update();
			break;
		case 1:
			// Replaces the running gameplay, so the checkpoint saved below is the new level's
			// levelIndex. State 2 is set before leaving so this branch does not run again.
			RootScreen.gameplay = new LevelManager(controller);
			controller.setupControls(selectedLevel + 1);
			controller.transition.setState(2);
			controller.setScreen(null);
			RootScreen.gameplay.preloadSimulation();
			GameMain.setVolume(soundSetting == 0 ? true : false);
			GameStorage.save("checkpoint_to_play", "" + RootScreen.gameplay.levelIndex);
			break;
		default:
			if (!isHighRes) {
				levelButton.setScale(2.0f);
			}
			// Swaps the card image only when the carousel selection has changed.
			if (levelCarousel.selectedIndex != currentLevelIndex) {
				currentLevelIndex = levelCarousel.selectedIndex;
				levelButton.setImage(levelThumbs[currentLevelIndex]);
			}
			// gameplay.levelIndex is one-based: with level 7 in progress, card index 6 shows
			// restart and resume and hides the level card.
			if (currentLevelIndex == RootScreen.gameplay.levelIndex - 1) {
				restartButton.visible = true;
				resumeButton.visible = true;
				levelButton.visible = false;
			} else {
				restartButton.visible = false;
				resumeButton.visible = false;
				levelButton.visible = true;
			}
			// The ad animation advances only when ads are not disabled.
			if(watchAdSkeleton != null && !GameMain.adsDisabled) watchAdSkeleton.update();
			// carousel update
			levelCarousel.update();
			break;
		}
	}

	@Override
	protected void drawBackground(PolygonSpriteBatch spriteBatch) {
		if (RootScreen.gameplay != null)
			RootScreen.gameplay.render(spriteBatch);
	}

	@Override
	protected void drawContent(PolygonSpriteBatch spriteBatch) {
		// A black fill at alpha 200 over the full 1280x720 view dims the gameplay drawn in
		// drawBackground.
		Sprite2.fillRect(spriteBatch, 0, 0, 1280, 720, 0, 0, 0, 200);
		// The carousel receives the zero-based index of the level in progress and the level cap.
		levelCarousel.render(spriteBatch, RootScreen.gameplay.levelIndex - 1, maxLevelIndex);
		for (ScreenButton b : buttons) {
			b.render(spriteBatch);
		}
		// The level card is hidden while resume is shown, but it is still drawn underneath restart
		// and resume as a backdrop. It is made visible only for this draw call and hidden again so
		// that touch handling in onUpdate's state still sees it hidden.
		if (resumeButton.visible) {
			levelButton.visible = true;
			levelButton.render(spriteBatch);
			restartButton.render(spriteBatch);
			resumeButton.render(spriteBatch);
			levelButton.visible = false;
		}
		borderButton.render(spriteBatch);
		if(!GameMain.adsDisabled){
			purchaseButtonArea.draw(spriteBatch);
			keycardInfoArea.draw(spriteBatch);
		}
		// Draws the lock over a card not yet unlocked; low resolution halves the button's edges
		// and shifts them by 10 and 20 px.
		if (currentLevelIndex >= unlockedCheckpoints) {
			if (isHighRes) {
				Sprite2.draw(spriteBatch, lockIcon, levelButton.getLeft() - 5, levelButton.getTop() - 20);
			} else {
				Sprite2.draw(spriteBatch, lockIcon, levelButton.getLeft() / 2 + 10, levelButton.getTop() / 2 + 20);
			}
		}
		if (currentLevelIndex == RootScreen.gameplay.levelIndex - 1) {
			resumeButton.getPosition().enabled = false;
			restartButton.getPosition().enabled = false;
			levelButton.getPosition().enabled = true;
		} else {
			levelButton.getPosition().enabled = false;
			resumeButton.getPosition().enabled = true;
			restartButton.getPosition().enabled = true;
		}
		// The transition overlay is drawn only while it animates or completes, in states 0 and 1.
		switch (controller.transition.getState()) {
		case 0:
		case 1:
			controller.transition.render(spriteBatch);
			break;
		}
		// The language label and the ad animation are hidden while a transition runs.
		if(!controller.transition.running) {
			if (!GameMain.proVersion && !GameMain.sdkReady)
				languageHitArea.draw(spriteBatch);
		}
		if(watchAdSkeleton != null && !GameMain.adsDisabled && !controller.transition.running) {
			SpineActor.draw(spriteBatch, watchAdSkeleton.skeleton);
		}
	}

	private void updateButtonStates() {
		// The -1,-1 default lies outside every button when no pointer is down, so all buttons show
		// their normal frame.
		float actX = -1, actY = -1;
		if (activeTouch != null) {
			actX = activeTouch.x;
			actY = activeTouch.y;
		}
		for (ScreenButton b : buttons) {
			switch (b.id) {
			// The level button's frame is left unchanged.
			case 1:
				break;
			case 4:
				// Sound frames are 0/1 normally and 2/3 when pressed; e.g. sound off (1) under the
				// pointer shows frame 3.
				if (b.containsPoint(actX, actY)) {
					b.setFrame(soundSetting + 2);
				} else {
					b.setFrame(soundSetting);
				}
				break;
			default:
				b.setFrame(b.containsPoint(actX, actY) ? 1 : 0);
				break;
			}
		}
		// The purchase title switches to smallOnFont while the pressed point lies inside it.
		purchaseButtonArea.text.font = purchaseButtonArea.contains((int) actX, (int) actY)
				? RootScreen.instance.smallOnFont
				: RootScreen.instance.font;
	}

	@Override
	public void onEnter() {
		// Starts from an empty target list so repeated entries do not register the buttons twice.
		TargetLock.reset();
		for(ScreenButton sb: buttons){
			sb.getPosition().setSprite(sb.getImage(),true);
			TargetLock.addTarget(sb.getPosition(),false);
		}
		LevelSelectList.refreshPending = true;
		// onEnter dropped every target, so the list registers its scroll arrows again.
		LevelSelectList.showScrollArrows = true;
		if (watchAdSkeleton != null && (AdService.isAdAvailable("video_1") || AdService.isAdAvailable("video_2"))) {			
			watchAdSkeleton.setAnimation(Dialogs.getId("tvFruit"), -1);
		}else if(watchAdSkeleton != null){
			watchAdSkeleton.setAnimation(Dialogs.getId("loading"), -1);			
		}
		
		// The default offset is 60 px, and Russian is centred by half its width. The second chain
		// then overrides it for Portuguese, German and French.
		languageText.setText(LocalizationManager.getLanguageName() + "");
		if (languageText.text.contains("РУССКИЙ")) {
			languageText.setPosition(languageButton.getX() + languageText.width / 2, languageButton.getY() + 20);
		} else {
			languageText.setPosition(languageButton.getX() + 60, languageButton.getY() + 20);
		}
		if (languageText.text.contains("PORTUGUÊS")) {
			languageText.setPosition(languageButton.getX() + 120, languageButton.getY() + 20);
		} else if (languageText.text.contains("DEUTSCHE")) {
			languageText.setPosition(languageButton.getX() + 70, languageButton.getY() + 20);
		} else if (languageText.text.contains("FRANÇAIS")) {
			languageText.setPosition(languageButton.getX() + 80, languageButton.getY() + 20);
		}

		selectedLevel = -1;
		// Levels up to 40 map to carousel index levelIndex - 1, clamped at 0 (levelIndex 0 gives
		// -1, then 0). Beyond 40 the carousel starts at 0 and continue is hidden, so onBack does
		// nothing.
		if (RootScreen.gameplay.levelIndex <= 40) {
			levelCarousel.selectedIndex = RootScreen.gameplay.levelIndex - 1;
			levelCarousel.selectedIndex = levelCarousel.selectedIndex < 0 ? 0 : levelCarousel.selectedIndex;
			continueButton.visible = true;
		} else {
			levelCarousel.selectedIndex = 0;
			continueButton.visible = false;
		}
		// Scrolls the carousel to the selected item by copying its offset, with y negated.
		Vector2 startPos = levelCarousel.items[levelCarousel.selectedIndex].offset;
		levelCarousel.offset.set(startPos.x, -startPos.y);

		soundSetting = GameStorage.load("sound", "on").equals("on") ? 0 : 1;
		// Volume is muted while this screen is open. It is restored from soundSetting, where 0
		// means on, only when leaving through onUpdate.
		GameMain.setVolume(false);

		// maxLevelIndex is 999 when the stored key is absent and 19 when present; more unlocked
		// checkpoints raise it, e.g. 25 unlocked gives 24.
		maxLevelIndex = (GameStorage.load("SYS_LINUX_32", null) == null) ? 999 : 19;

		unlockedCheckpoints = Integer.parseInt(GameStorage.load("unlocked_checkpoints", "1"));
		if (unlockedCheckpoints > maxLevelIndex) {
			maxLevelIndex = unlockedCheckpoints - 1;
		}
		// State 3 is the only state in which onTouchDown and onTouchUp reach the carousel and
		// buttons.
		RootScreen.instance.transition.setState(3);

		// Any failure while fetching config is printed and leaves the previous lock level and
		// product id in place.
		try {
			PlatformStartup.fetchConfig();
			GameMain.levelLockLevel = Integer.parseInt(PlatformStartup.getConfig("levelLockId", "12"));
			PurchaseManager.fullGameProductId = PlatformStartup.getConfig("fullGamePurchaseId", "full_game");
		} catch (Throwable e) {
			e.printStackTrace();
		}
        // The ad target is doubled to 140x140 for focus, and the purchase target uses the title's
        // size.
        if (!GameMain.adsDisabled) {
			Transform3D watchAdTarget = new Transform3D(watchAdButtonArea.getX(), watchAdButtonArea.getY());
			watchAdTarget.setSize(watchAdButtonArea.width * 2, watchAdButtonArea.height * 2, false);
			TargetLock.addTarget(watchAdTarget, true);
			Transform3D purchaseTarget = new Transform3D(purchaseButtonArea.getX(), purchaseButtonArea.getY());
			purchaseTarget.setSize(purchaseButtonArea.width, purchaseButtonArea.height, false);
			TargetLock.addTarget(purchaseTarget, true);
        }
		// Adds a 150x150 focus target at the promo animation when one exists.
		if(PromoAnimationClient.spineAnim != null){
			Transform3D promoTarget = new Transform3D(PromoAnimationClient.spineAnim.skeleton.getX(), PromoAnimationClient.spineAnim.skeleton.getY());
			promoTarget.setSize(150,150, false);
			TargetLock.addTarget(promoTarget, true);
		}

	}

	@Override
	protected void onExit() {
		// Leaving for gameplay or another screen drops this screen's focus targets.
		TargetLock.reset();
	}

    @Override
    public void onPause() {
        // The current target is kept in savedTarget before TargetLock is cleared. onEnter
        // registers the targets again, since it starts from a reset.
        savedTarget = TargetLock.getTarget();
		TargetLock.reset();
    }
    
    @Override
    public void onTouchDown(int key, int x, int y) {

		// Checked before the transition state, so the ad button works during transitions too.
		if (watchAdButtonArea.contains(x, y) && !GameMain.adsDisabled) {
			if(GameMain.sdkReady) {
				// With sdkReady, a video is shown only while the stored counter is below 3; this
				// method does not change the counter.
				if (Integer.parseInt(GameStorage.load("videoAdCounter", "0")) < 3) {
					GameMain.showVideoAd();
				} else {
					Dialogs.showMessage("Barren Lab", "sorry, no video, please purchase an unlimited key card");
				}
			} else {
				GameMain.showVideoAd();
			}
			return;
		}
		if (controller.transition.getState() != 3)
			return;
		// The carousel gets the touch first; a consumed touch records no button press.
		if(levelCarousel.touchDown(key, x, y)){
			return;
		}
		touchPoints.put(key, new Transform3D(x, y, key));
		activeTouch = new Transform3D(x, y, key);
	}

	@Override
	public void onTouchUp(int key, int x, int y) {

		if (controller.transition.getState() != 3)
			return;
		if (levelCarousel.touchUp(key, x, y)) {
			return;
		}
		// Only the pointer that set activeTouch clears it, so another finger's release keeps the
		// highlight.
		if (activeTouch != null && activeTouch.posZ == key)
			activeTouch = null;

		// Without a touch-down entry for this key, the release triggers nothing.
		Transform3D t = touchPoints.get(key);
		if (t != null) {
			for (ScreenButton b : buttons) {
				if (b.containsPoint(x, y)) {
					switch (b.id) {
					// The level card and restart both go through goToLevel, which starts only an
					// unlocked level.
					case 1: // level Button
					case 3: // restart
						goToLevel(currentLevelIndex, false);
						handleAction("Restart");
						if (GameManager.restartFlag) {
							GameManager.restartFlag = false;
						}
						return;
					case 2: // resume
						onBack();
						return;
					case 4: // sound
						// The toggle is stored at once, but the volume changes only when the
						// screen is left.
						soundSetting = (soundSetting == 0 ? 1 : 0);
						b.setFrame(soundSetting);
						GameStorage.save("sound", soundSetting == 0 ? "on" : "off");
						return;
					case 5: // help
						if(GameMain.forceOffline){
							return;
						}
						GameMain.setScreen(2);
						return;
					case 6: // controller button
						if(GameMain.forceOffline){
							return;
						}
						// Clears the focus targets before switching to the controller screen.
						TargetLock.reset();
						GameMain.setScreen(4);
						return;
					case 7: // exit
						// Only the first option has an action; it sets exitRequested.
						Dialogs.showDialog(1, "Barren Lab", "Do you want to exit the lab?", new String[] { "Yes", "No" },
								new Runnable[] { new Runnable() {
									@Override
									public void run() {
										handleAction("Exit");
										RootScreen.exitRequested = true;
									}
								}});
						return;
					case 8: // info screen
						controller.setScreen(infoScreen);
						return;
					default:
						break;
					}
				}
			}
			// Reached only when no button under the release point returned.
			if (purchaseButtonArea.active && purchaseButtonArea.contains(x, y)) {
				goToLevel(currentLevelIndex, true);
			}
			if (languageHitArea.contains(x, y) && !GameMain.proVersion && !GameMain.sdkReady) {
				controller.setScreen(controller.languageMenu);
			}
		}
	}

	private void handleAction(String action) {

	}

	/**
	 * A purchase request opens the full-game purchase while ads are enabled. Otherwise a level
	 * starts only when unlocked: with 3 unlocked, index 2 starts and index 3 does nothing.
	 */
	private void goToLevel(final int levelIndex, boolean purchaseAction) {
		if (purchaseAction && !GameMain.adsDisabled) {
			PurchaseManager.purchaseFullGame(this);
		} else if (levelIndex < unlockedCheckpoints && !purchaseAction) {
			// The Runnable runs at once on this thread; it moves an idle transition to state 0,
			// and running hides the language label and ad.
			new Runnable() {
				@Override
				public void run() {
					selectedLevel = levelIndex;
					if (controller.transition.getState() == 3) {
						controller.transition.setState(0);
					}
					controller.transition.running = true;
				}
			}.run();
		}
	}

	@Override
	public void onTouchDragged(int key, int x, int y) {
		// A drag by the pressed pointer moves its highlight point; every other drag scrolls the
		// carousel.
		if (activeTouch != null && key == activeTouch.posZ) {
			activeTouch.setPosition(x, y);
		} else {
			levelCarousel.touchDragged(key, x, y);
		}
	}

	@Override
	public void onBack() {
		// Returns only when continue is visible, i.e. the level in progress is within the 40
		// carousel levels.
		if (continueButton.visible) {
			returnToMenu = true;
		}
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onAnimationEnd(int mode) {
	}

	@Override
	public void onEvent(int type, float param, String param2) {
	}

	@Override
	public void onPurchased() {
		// Under the same stored-key condition as onEnter, a purchase lifts the cap to 999 and
		// disables ads, which hides the purchase text and ad animation.
		if (GameStorage.load("SYS_LINUX_32", null) == null) {
			maxLevelIndex = 999;			
	    	AdService.disableAds();
			GameMain.adsDisabled = true;
		}
	}

	@Override
	public void onPointerMove(int x, int y) {
	}
}
