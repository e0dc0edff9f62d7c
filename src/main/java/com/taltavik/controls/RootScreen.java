/*
 * Acts as the top-level screen that routes updates, drawing and input either to one active menu
 * screen or, when none is active, to the level gameplay and its HUD controls. The constructor
 * picks the start or language menu from the stored locale. ensureInitialized lazily builds the
 * LevelManager and level select, and setupControls loads a level and creates the keyboard and
 * touch controls. The static instance and gameplay fields are shared program-wide until reset
 * clears them. The chosen control scheme is kept in GameStorage under "control_scheme", where 1
 * selects keyboard controls and 2 selects touch controls.
 */
package com.taltavik.controls;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.game.controls.HudElement;
import com.taltavik.game.controls.KeyboardControls;
import com.taltavik.game.controls.TouchControls;
import com.taltavik.gamemanager.CursorController;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.localization.LocalizationListener;
import com.taltavik.gamemanager.localization.LocalizationManager;
import com.taltavik.log.Logger;
import com.taltavik.newgameproject.GameMain;
import com.taltavik.newgameproject.transition.LoadingFade;
import com.taltavik.newgameproject.menu.BaseScreen;
import com.taltavik.newgameproject.menu.LanguageMenu;
import com.taltavik.newgameproject.menu.LevelSelectScreen;
import com.taltavik.newgameproject.menu.StartScreen;
import com.taltavik.newgameproject.menu.TutorialScreen;
import com.taltavik.newgameproject.particles.RelicScreenHudParticles;
import com.taltavik.platform.Dialogs;
import com.taltavik.platform.GameApplication;
import com.taltavik.platform.GameStorage;
import com.taltavik.platform.Sprite2;

import java.io.IOException;

public class RootScreen extends GameScreen implements LocalizationListener {
	
	public static RootScreen instance;
	/**
	 * Null until ensureInitialized runs. LevelData.load and other code reach the level through
	 * this static field.
	 */
	public static LevelManager gameplay;
	
	public BaseScreen levelSelect;
	public BaseScreen languageMenu;
	public BaseScreen startScreen;
	public BaseScreen optionsScreen;
	public BaseScreen tutorialScreen;
	public BaseScreen activeScreen;
	// menuScreen and gameScreen (where the language menu and the extras menu return) are the start
	// screen until ensureInitialized builds the level select, then the level select; nextScreen is the
	// tutorial that LevelManager opens over level 1.
	public BaseScreen menuScreen, gameScreen, nextScreen, deathScreen;
	/**
	 * Only readyState starts at 1; loadingState starts at 0 until setupControls copies readyState
	 * into it.
	 */
	public int loadingState, readyState = 1;
	/**
	 * exitRequested is checked at the top of update, so the exit happens on the next tick rather
	 * than inside the dialog callback.
	 */
	public static boolean introPlayed, autoSaveEnabled, saveRequested, exitRequested;
	
	public HudElement controls;
	
	public KeyboardControls keyboardControls;
	private TouchControls touchControls;
	
	public static boolean pauseAtStart = false;
    public static boolean pauseAtEnd = false;
    /**
     * onPause turns pauseRequested on under pauseAtStart or pauseAtEnd, and a later pause with it
     * set goes back through handleBack.
     */
    public static boolean pauseRequested = false;
	
    /**
     * While true, update runs only the dialogs, so the screens and gameplay are frozen.
     */
    public static boolean showingDialog = false;
    
    /**
     * Created by setupControls and drawn without a null check in paintGUI, so a level must be set
     * up before activeScreen becomes null.
     */
    public ImageRenderer vignette;
    
	public SpriteFont font, smallOffFont, smallOnFont;
	public LoadingFade transition;
	/** The level's data, loaded again by the respawn (DeathScreen) after resetLevel, under full black. */
	public final LevelData levelData = new LevelData();

	public static class LevelData {
		/** Settles the reset level as a fresh one is settled after loadLevel: physics run ahead, camera on the player. */
		public void load() {
			gameplay.preloadSimulation();
		}
	}
	
    public RootScreen() {
    	
        RootScreen.instance = this;
        lastInputCode = 1;
        
        CursorController.init();
        // If a font fails to load, the error is printed and construction continues with that font
        // left unset.
        try
        {
        	font = new SpriteFont("GUI/startScreen/font/font", "font");
			smallOffFont = new SpriteFont("GUI/credits/fonts/smallOFF", "smallOFF");
			smallOnFont = new SpriteFont("GUI/credits/fonts/smallON", "smallON");
		} catch (IOException e) {

			e.printStackTrace();
		}
		
		transition = new LoadingFade();
        
        // Drops any LevelManager from an earlier instance so ensureInitialized builds a new one.
        gameplay = null;
        
		// When sdkReady, the stored locale is forced to Portuguese first, so the branch below
		// always finds a stored language.
		if (GameMain.sdkReady)
			GameStorage.save("locale", "PORTUGUESE");
        
		//Subscribes to localization manager
		LocalizationManager.addListener(this);

		//Setting language based on previous preference / default 
		String lang = GameStorage.load("locale", null);

		// A stored language starts on the start screen and applies that locale. Without one, the
		// language menu comes first.
		if (lang != null)
		{
			languageMenu = new LanguageMenu(999, this);
			activeScreen = startScreen = new StartScreen(2, this);
			setLocale(lang);
		}
		else
		{
			activeScreen = languageMenu = new LanguageMenu(999, this);
			startScreen = new StartScreen(2, this);
			languageMenu.show();
		}
		// Until ensureInitialized replaces them with the level select, both return targets point
		// at the start screen.
		menuScreen = gameScreen = startScreen;

    }

	/**
	 * Any unrecognised string, such as "ITALIAN", falls to English and stores "ENGLISH", so the
	 * stored value always becomes one of the five known names.
	 */
	private void setLocale(String lang) {
		switch (lang) {
		case "PORTUGUESE": 
			LocalizationManager.setLocale(LocalizationManager.locale.portuguese); 
			GameStorage.save("locale", "PORTUGUESE");
			break;
		
		case "FRENCH": 
			LocalizationManager.setLocale(LocalizationManager.locale.french); 
			GameStorage.save("locale", "FRENCH");
			break;
			
		case "GERMAN": 
			LocalizationManager.setLocale(LocalizationManager.locale.german); 
			GameStorage.save("locale", "GERMAN");
			break;
			
		case "SPANISH": 
			LocalizationManager.setLocale(LocalizationManager.locale.spanish); 
			GameStorage.save("locale", "SPANISH");
			break;
			
		default: 
			LocalizationManager.setLocale(LocalizationManager.locale.english); 
			GameStorage.save("locale", "ENGLISH");
			break;
			
		}
		
	}

	/**
	 * Idempotent while gameplay exists. tutorialScreen stays null when forceOffline is set.
	 */
	public void ensureInitialized() {
		if (gameplay == null) {
			gameplay = new LevelManager(this);
			levelSelect = new LevelSelectScreen(1, this);
			menuScreen = gameScreen = levelSelect;
			tutorialScreen = null;
			if(!GameMain.forceOffline)
				tutorialScreen = new TutorialScreen(this);
		}
	}

	@Override
	public void update() {
		// The exit dialog's Yes sets exitRequested; the program ends from the update that follows.
		if (exitRequested) {
			exitRequested = false;
			GameApplication.instance.exit();
			return;
		}
		if(showingDialog) 
			Dialogs.update() ;
		else if (activeScreen != null)
		{
			// A menu screen, when active, takes the whole update, and gameplay and controls are
			// not advanced.
			activeScreen.update();
		}
		else
		{

			if(gameplay != null)
				gameplay.update();
			RelicScreenHudParticles.updateAll();

			if(keyboardControls != null)
			{
				keyboardControls.update();
			}
		}

	}

	@Override
	public void paint(PolygonSpriteBatch g, float alpha) {
		Sprite2.prepareFrame() ;
		// With no active screen, gameplay is rendered without a null check, so it must already
		// exist.
		if (activeScreen != null)
			activeScreen.drawFrame(g, alpha);
		else
			gameplay.render(g);
	}

	@Override
	public void paintGUI(PolygonSpriteBatch g)
	{		
		if (activeScreen != null)
		{
			activeScreen.drawScreen(g);
		}
		else
		{
			vignette.draw(g);
			gameplay.renderOverlay(g);

			// HUD controls are drawn only for level indices up to 40. keyboardControls is drawn
			// there even when the touch scheme is active.
			if(gameplay.levelIndex <= 40)
			{
				if(controls != null)
					controls.render(g);
				keyboardControls.render(g);
			}

			// The transition is advanced and drawn each frame until it reports state 3.
			if(transition.getState() != 3)
			{
				transition.update();
				transition.render(g);
			}
		}

	}

	@Override
	public void paint3D(ModelBatch modelBatch) {
	}
	
	@Override
	public boolean onKeyPressed(int key) {

		switch(key) {
		// Key 168 is passed on as a pointer press at the cursor position, with the key code used as
		// the x argument; GameManager already does this for 118 (Enter), so it is not repeated here.
		case 168:
			onPointerPressed(key, (int)GameManager.instance.pointerState.x, (int)GameManager.instance.pointerState.y);
			break;
		}
		
		// The level world gets every key, and the result is false when there is no world.
		return (gameplay != null && gameplay.world != null) ? gameplay.world.handleKeyPressed(key) : false;
	}

	@Override
	public void onKeyReleased(int keyCode) {
		switch(keyCode) {
		case 168:
			// Mirrors the press for key 168, so the receiver sees a matching release at the same
			// cursor position.
			onPointerReleased(keyCode, (int)GameManager.instance.pointerState.x, (int)GameManager.instance.pointerState.y);
			break;
		}
		if(gameplay != null && gameplay.world != null)
			gameplay.world.handleKeyReleased(keyCode);
	}

	@Override
	public void onPointerPressed(int x, int y, int pointer) {
		// Pointer input goes to the active screen when there is one, otherwise to the current HUD
		// controls, and is dropped if neither exists.
		if (activeScreen != null)
			activeScreen.pointerPressed(x, y, pointer);
		else if(controls != null)
			controls.pointerPressed(x, y, pointer);
	}
	
	@Override
	public void onPointerReleased(int x, int y, int pointer) {
		
		if (activeScreen != null)
			activeScreen.pointerReleased(x, y, pointer);
		else if(controls != null)
			controls.pointerReleased(x, y, pointer);
		
	}
	
	@Override
	public void onPointerDragged(int x, int y, int pointer) {
		
		if (activeScreen != null)
			activeScreen.pointerDragged(x, y, pointer);
		else if(controls != null)
			controls.pointerDragged(x, y, pointer);
		
	}
	
	@Override
	public void onBackKey() {
		Logger.log("On back key");
		if (activeScreen != null)
			activeScreen.handleBackKey();
		else
			handleBack();
	}
	
	/**
	 * The world reacts to back first; the level select is opened only once the level reports
	 * loaded.
	 */
	public void handleBack(){
		if(gameplay != null)
		{
			if(gameplay.world != null)
				gameplay.world.onBackPressed();
			if(gameplay.loaded)
			{
				setScreen(levelSelect);
			}
		}
	}

	@Override
	public void handleSwipe(int dX, int dY) {
		
		if (activeScreen != null)
			activeScreen.swipe(dX, dY);
	}

	@Override
	public void onPause() {
		Logger.log("View Game play pause");
		if (activeScreen != null)
			activeScreen.onPause();
		// Example: with pauseAtStart on level index 1, the first pause only sets pauseRequested,
		// and the next pause calls handleBack.
		if (pauseRequested)
		{
			handleBack();
		}
		else if (pauseAtStart && !(gameplay == null) && gameplay.levelIndex == 1)
		{
			pauseRequested = true;
		}
		else if (pauseAtEnd && !(gameplay == null) && gameplay.currentIndex == 11)
		{
			pauseRequested = true;
		}
	}

	@Override
	public void onResume() {

		if (levelSelect != null)
			levelSelect.resume();
	}

	@Override
	public void onUserSelection(int buttonId, int pointerId) {

		if(keyboardControls != null)
			keyboardControls.handleUserSelection(buttonId, pointerId);
		if(gameplay != null && gameplay.world != null)
			gameplay.world.handleUserSelection(buttonId, pointerId);
		
	}

	/**
	 * The old screen is hidden before the new one is shown. Passing null hands control to
	 * gameplay.
	 */
	public void setScreen(BaseScreen screen) {

		if (activeScreen != null)
			activeScreen.hide();
		
		activeScreen = screen;
        
        if (activeScreen != null)
        	activeScreen.show();
	}
	
	public void setupControls(int levelIndex) {
    	
		// The level must load first, because both control objects are built around gameplay.world.
		// gameplay must already exist from ensureInitialized.
		gameplay.loadLevel(levelIndex);
		
		keyboardControls = new KeyboardControls(this, gameplay.world);
        touchControls = new TouchControls(this, gameplay.world, keyboardControls);
        
        controls = (getControlScheme() == 1) ? keyboardControls : touchControls;
        vignette = new ImageRenderer(new Sprite2("GUI/screenFilters/vignette.png", null));
        nextScreen = tutorialScreen;
        loadingState = readyState;
	}
	
	public static void reset() {
		
		RootScreen.instance = null;
		
		if (gameplay != null)
			gameplay.currentLevel = null;
		
		RootScreen.gameplay = null;
		
		RootScreen.showingDialog = false;
	}

	/**
	 * Side effect: it sets one of pauseScreen's states to 1 and syncs its buttons. A stored "2"
	 * returns 2 and any other number returns 1. Any exception in the block, including a
	 * non-numeric stored value, returns 1.
	 */
	public int getControlScheme()
	{
		String control_scheme = GameStorage.load("control_scheme", null);
		int controlSchemeRet=2;
		try
		{
			if (control_scheme == null)
			{
				if(GameMain.proVersion || GameMain.sdkReady || GameMain.forceOffline)
					GameMain.pauseScreen.rightState = 1;
				else
					GameMain.pauseScreen.leftState = 1;
				
				GameMain.pauseScreen.syncButtons();
				// With nothing stored, the default is 1 for proVersion or sdkReady builds and 2
				// otherwise.
				controlSchemeRet=(GameMain.proVersion || GameMain.sdkReady ) ? 1 : 2;
			}
			else 
			{
				if (Integer.parseInt(control_scheme) == 2)
				{
					GameMain.pauseScreen.leftState = 1;
					GameMain.pauseScreen.syncButtons();
					controlSchemeRet=2;
				}
				else
				{
					GameMain.pauseScreen.rightState = 1;
					GameMain.pauseScreen.syncButtons();
					controlSchemeRet=1;
				}
			}
		}
		catch(Exception e)
		{
			controlSchemeRet=1;
		}
		return controlSchemeRet ; 
	}
	
	/**
	 * Expects setupControls to have run: saveControlScheme dereferences controls, which is null
	 * when the chosen control object has not been built.
	 */
	public void switchControlScheme() {
		
		if (getControlScheme() == 2) {
			controls = null;
			controls = touchControls;
		} else {
			controls = null;
			controls = keyboardControls;
		}
		
		saveControlScheme();
	}

	public void saveControlScheme() {
		// Writes back the id of the controls actually selected, so the stored value matches what
		// is in use.
		if (controls.getSchemeId() == 1) 
			GameStorage.save("control_scheme", String.valueOf(1));
		else 
			GameStorage.save("control_scheme", String.valueOf(2));
	}

	@Override
	public void onLocaleChanged(LocalizationManager.locale lastLang, String getLanguageCode) {
    	//English keeps the regular font size; every other language uses a different one
    	boolean differentFont = true;
    	if (lastLang == LocalizationManager.locale.english)
    		differentFont = false;
    	
		// The main font is reloaded without the differentFont flag, unlike the two small fonts.
		font = LocalizationManager.reloadFont(lastLang, font, font.folder, font.imageRoot);
		smallOffFont = LocalizationManager.reloadFont(lastLang, smallOffFont, smallOffFont.folder, smallOffFont.imageRoot, differentFont);
		smallOnFont = LocalizationManager.reloadFont(lastLang, smallOnFont, smallOnFont.folder, smallOnFont.imageRoot, differentFont);
	}
	
	@Override
	public int getStateId()
	{
		// Returns -1 when sdkReady is set, when no screen is active, or for any screen id other
		// than 1 (mapped to 4) or 2 (mapped to 0).
		int stateId = -1;
		if (activeScreen != null && !GameMain.sdkReady)
		{
			switch (activeScreen.screenId)
			{
				case 1: stateId = 4; break;
				case 2: stateId = 0; break;
			}
		}
		return stateId;
	}


}
