/*
 * Owns the twelve chapter loaders and a three-slot window over them: previous, current and next.
 * loadLevel maps a level number to its chapter, rebuilds the static collision filters, loads the
 * chapter, places the player and prepares the camera. update, render and advance then drive the
 * current chapter and the next one while it streams in. The static font cache, current font and
 * filters are shared with the rest of the game. initFontCache must run before the constructor,
 * because loadFont reads fontCache.
 */
package com.taltavik.controls;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.physics.box2d.Filter;
import com.taltavik.controls.overlay.OverlayRenderer;
import com.taltavik.player.Player;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.TextureCache;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.gamemanager.ads.AdService;
import com.taltavik.gamemanager.localization.LocalizationManager;
import com.taltavik.log.Logger;
import com.taltavik.newgameproject.camera.CameraController;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.platform.Dialogs;
import com.taltavik.platform.GlyphMap;
import com.taltavik.platform.MusicTrack;
import com.taltavik.platform.Sound;
import com.taltavik.platform.Sprite2;
import com.taltavik.platform.StringList;
import com.taltavik.riextensions.admanager.AdManager;

public class LevelManager {
    public static final GlyphMap<String, Sprite2> assetCache = new GlyphMap<String, Sprite2>();
    /**
     * The filters are static so bodies built while a chapter loads, such as InvisibleAnimatedBody,
     * can read them; each loadLevel rebuilds them.
     */
    public static Filter filterSensor;
    public static Filter filterHero;
    public static Filter filterBullet;
    public static Filter filterTrigger;
    public static Filter filterPlatform;
    public static Filter filterItem;
    public static Filter filterWorld;

    public static GlyphMap<String, SpriteFont> fontCache;
    public static SpriteFont currentFont;

    public AssetLoader previousLevel;
    public AssetLoader currentLevel;
    public AssetLoader nextLevel;

    /**
     * currentIndex counts chapters, while levelIndex holds the level number that was passed to
     * loadLevel.
     */
    public int currentIndex;

    public Player world;
    /** Other names for world, set together in setPlayer. */
    public Player player, inventory, objects, entities;
    /** Another name for currentLevel. */
    public AssetLoader area;
    public CameraManager camera;
    public boolean showControls;
    public Transform3D cameraPos;
    public Rectangle screenRect;
    public boolean levelStarted;
    public boolean loaded;
    public int levelIndex;
    public boolean tutorialActive = false;
    public RootScreen game;

    public StringList<AssetLoader> chapters;

    /**
     * Maps a level number to its chapter; for example, level 12 maps to chapter 3. Indexes run
     * from 0 to 41, and any other value makes loadLevel throw ArrayIndexOutOfBoundsException.
     */
    public static final int[] chapterByIndex = {
            0, //Level 0
            1, //Level 1
            1, //Level 2
            1, //Level 3
            1, //Level 4
            1, //Level 5
            2, //Level 6
            2, //Level 7
            2, //Level 8
            2, //Level 9
            2, //Level 10
            3, //Level 11
            3, //Level 12
            3, //Level 13
            3, //Level 14
            4, //Level 15
            4, //Level 16
            4, //Level 17
            4, //Level 18
            5, //Level 19
            5, //Level 20
            5, //Level 21
            5, //Level 22
            6, //Level 23
            6, //Level 24
            6, //Level 25
            6, //Level 26
            7, //Level 27
            7, //Level 28
            7, //Level 29
            7, //Level 30
            8, //Level 31
            8, //Level 32
            8, //Level 33
            8, //Level 34
            9, //Level 35
            9, //Level 36
            9, //Level 37
            10, //Level 38
            10, //Level 39
            10, //Level 40
            11, //Level 41
    };

    public LevelManager(RootScreen game) {
        this.game = game;
        String path = "fonts/A";
        // After the first manager, the font folder gets the current language's suffix, so a
        // language change applies from the next LevelManager; the very first one uses "fonts/A".
        if(currentFont != null){
            path = currentFont.folder + LocalizationManager.getFontSuffix(LocalizationManager.getLanguage());
        }
        currentFont = loadFont(path, "A");

        chapters = new StringList<AssetLoader>();

        // The order of adds matters, since list position is the chapter number used by
        // chapterByIndex and advance.
        chapters.add(new AssetLoader("maps/chapter0", "chapter_0.map"));
        chapters.add(new AssetLoader("maps/chapter1", "chapter_1.map"));
        chapters.add(new AssetLoader("maps/chapter2", "chapter_2.map"));
        chapters.add(new AssetLoader("maps/chapter3", "chapter_3.map"));
        chapters.add(new AssetLoader("maps/chapter4", "chapter_4.map"));
        chapters.add(new AssetLoader("maps/chapter5", "chapter_5.map"));
        chapters.add(new AssetLoader("maps/chapter6", "chapter_6.map"));
        chapters.add(new AssetLoader("maps/chapter7", "chapter_7.map"));
        chapters.add(new AssetLoader("maps/chapter8", "chapter_8.map"));
        chapters.add(new AssetLoader("maps/chapter9", "chapter_9.map"));
        chapters.add(new AssetLoader("maps/chapter10", "chapter_10.map"));
        chapters.add(new AssetLoader("maps/chapter11", "chapter_11.map"));

        MusicTrack.disposeAll();
        Sound.stopAll();
    }

    public static void initFontCache(){
        fontCache = new GlyphMap<String, SpriteFont>();
    }

    public void loadLevel(int index) {
        loaded = false;

        world = null;
        currentLevel = null;

        // The filters and sounds are set up before the chapter loads, so objects built during load
        // find them.
        int chapterNum = chapterByIndex[index];
        initFilters();
        loadSounds();

        currentLevel = chapters.get(chapterNum);
        currentIndex = chapterNum;

        previousLevel = null;
        nextLevel = null;

        // Chapter 0 gets no neighbours, and chapter 1 gets only a next one. The last chapter gets
        // no next, because 12 is past index 11. For chapter 3, next is 4 and previous is 2.
        if (chapterNum != 0) {
            if (chapterNum + 1 <= chapters.size() - 1) nextLevel = chapters.get(chapterNum + 1);

            if (chapterNum > 1) previousLevel = chapters.get(chapterNum - 1);
        }

        // The camera is prepared twice: once with only the manager before loading, and again with
        // world after the player is placed.
        CameraController.prepare(this);
        camera = CameraManager.instance;
        area = currentLevel;

        levelIndex = index;

        currentLevel.load(null, previousLevel, this, false);
        currentLevel.setChapter(index);

        // world was cleared above, so it is non-null here only if load set it through this
        // manager, for example via setPlayer.
        currentLevel.place(currentLevel.startPoint, world);

        levelStarted = false;

        // New zeroed screen and camera values; render passes cameraPos to every draw call.
        screenRect = new Rectangle(0, 0, 0, 0);
        cameraPos = new Transform3D();

        CameraController.prepare(this, world);

        levelIndex = index;
        loaded = true;

        // On level 1, clearing introPlayed makes the next update show the "beginning" dialog once.
        // Autosave is turned off and the tutorial screen switch is armed.
        if (levelIndex == 1) {
            RootScreen.introPlayed = false;
            RootScreen.autoSaveEnabled = false;
            tutorialActive = true;
        }

        // From level 9 on, and never on desktop, the "middle" ad is shown when it is both ready
        // and loaded.
        if (levelIndex >= 9 && Gdx.app.getType() != Application.ApplicationType.Desktop) {
            if(AdService.isReady("middle") && AdService.isLoaded("middle")){
               AdService.showAd("middle");
            }
        }

    }

    private void loadSounds() {
        // Only the ladder climb entry is preloaded.
        TextureCache.loadTexture("ladderClimb", "audio/sound/ladderClimb").preload();
        TextureCache.loadTexture("leverSwitch", "audio/sound/leverSwitch");
        TextureCache.loadTexture("playerDie", "audio/sound/playerDie");
    }

    /**
     * Each filter has a category bit in categoryBits and a collision mask in maskBits. Two
     * fixtures collide only if
     * each one's mask holds the other's category. For example, hero (1) and world (1024) collide,
     * since 1024 is in the hero mask and 1 is in the world mask.
     */
    private void initFilters() {
        filterHero = new Filter();
        filterHero.categoryBits = 1;
        filterHero.maskBits = 2 | 4 | 8 | 16 | 128 | 1024;


        filterSensor = new Filter();
        filterSensor.categoryBits = 1;
        filterSensor.maskBits = 2 | 4 | 8 | 16 | 512;

        filterBullet = new Filter();
        filterBullet.categoryBits = 2;
        filterBullet.maskBits = 1 | 4 | 8 | 64;

        filterTrigger = new Filter();
        // As a worked case, a trigger (4) and a bullet (2) collide, since each mask holds the
        // other's category. An item (16) hits platforms but never another item, because 16 is not
        // in its own mask. The sensor shares category 1 with the hero, so any mask holding 1 hits
        // both.
        filterTrigger.categoryBits = 4;
        filterTrigger.maskBits = 2 | 1;

        filterPlatform = new Filter();
        filterPlatform.categoryBits = 8;
        filterPlatform.maskBits = 1 | 2 | 8 | 16 | 32;

        filterItem = new Filter();
        filterItem.categoryBits = 16;
        filterItem.maskBits = 1 | 8;

        filterWorld = new Filter();
        filterWorld.categoryBits = 1024;
        filterWorld.maskBits = 1;
    }

    public void update() {
        // levelStarted is set only by prepareNextLevel after it loads nextLevel, so the next
        // chapter is ticked only once it is streaming.
        if (levelStarted) nextLevel.update();

        if (levelIndex == 1 && !RootScreen.introPlayed) {
            RootScreen.introPlayed = true;
            Dialogs.showDialog("beginning", true, GameManager.currentScreen);
        }

        // While tutorialActive is set, every update in which loading has reached readyState
        // switches to nextScreen; start clears the flag.
        if (tutorialActive && game.loadingState == game.readyState) {
            game.setScreen(game.nextScreen);
        }

        currentLevel.update();
        world.update();
    }

    /**
     * Shifts the window one chapter on and expects nextLevel to be non-null. For example, going
     * from chapter 10 to 11 gives no new next, since 12 is not below 12; arriving at chapter 11
     * also requests a save and shows a dialog.
     */
    public void advance() {
        previousLevel = currentLevel;
        currentLevel = nextLevel;
        currentIndex++;

        if (currentIndex + 1 < chapters.size()) {
            nextLevel = chapters.get(currentIndex + 1);
        } else {
            nextLevel = null;
        }

        if (currentIndex == 11) {
            RootScreen.autoSaveEnabled = false;
            RootScreen.saveRequested = true;
            Dialogs.showDialog("savinng", false, GameManager.currentScreen);
        }

        levelStarted = false;
        area = currentLevel;

        // The player enters the new chapter before the old one is unloaded.
        world.enterLevel(currentLevel);
        previousLevel.unload();
    }

    public void setPlayer(Player p) {
        // All five names refer to the same Player object.
        world = player = inventory = objects = entities = p;
    }

    /** The tutorial screen starts play: it is shown once. */
    public void start() {
        tutorialActive = false;
    }

    public void swapLevels() {
        advance();
    }

    /** The respawn's reset; the level's data is then loaded again by RootScreen.levelData. */
    public void resetLevel() {
        currentLevel.clear();
        world.snailPet.reset();
    }

    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        render(polygonSpriteBatch);
    }

    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        // While the next chapter is ready, each layer is drawn for both chapters before the next
        // layer starts. That way, the next chapter's background never covers the current chapter's
        // front layer.
        if (nextLevel != null && nextLevel.ready) {
            currentLevel.drawBack(polygonSpriteBatch, cameraPos);
            nextLevel.drawBack(polygonSpriteBatch, cameraPos);
            currentLevel.drawMiddle(polygonSpriteBatch, cameraPos);
            nextLevel.drawMiddle(polygonSpriteBatch, cameraPos);
            currentLevel.drawFront(polygonSpriteBatch, cameraPos);
            nextLevel.drawFront(polygonSpriteBatch, cameraPos);
            currentLevel.drawEffects(polygonSpriteBatch, cameraPos);
            nextLevel.drawEffects(polygonSpriteBatch, cameraPos);
            currentLevel.drawHud(polygonSpriteBatch, cameraPos);
            nextLevel.drawHud(polygonSpriteBatch, cameraPos);
        } else {
            currentLevel.render(polygonSpriteBatch, cameraPos);
        }
    }

    /**
     * These functions convert between coordinates relative to a chapter's origin and world
     * coordinates. For example, with origin.x 2000, adjustX(150) gives 2150 and unadjustX(2150)
     * gives 150.
     */
    public static float adjustX(float prevNextX, AssetLoader current) {
        prevNextX = current.origin.x + prevNextX;
        return prevNextX;
    }

    public static float adjustY(float prevNextY, AssetLoader current) {
        prevNextY = current.origin.y + prevNextY;
        return prevNextY;
    }

    public static float unadjustX(float currentX, AssetLoader current) {
        currentX = currentX - current.origin.x;
        return currentX;
    }

    public static float unadjustY(float currentY, AssetLoader current) {
        currentY = currentY - current.origin.y;
        return currentY;
    }

    public void prepareNextLevel() {
        // The ready check keeps the next chapter from loading twice; it spawns at the current
        // chapter's spawn point, with the current chapter as its neighbour.
        if (!nextLevel.ready) {
            levelStarted = true;
            nextLevel.load(currentLevel.spawnPoint, currentLevel, this, true);
        }
        // From level 10 up, and not on desktop, every call loads both ads; above level 20 it also
        // shows the two video ads.
        if (levelIndex > 9 && Gdx.app.getType() != Application.ApplicationType.Desktop) {
            AdManager.load("start");
            AdManager.load("middle");

            if (levelIndex > 20) {
                AdService.showAd("video_1");
                AdService.showAd("video_2");
            }

        }
    }

    public void dispose() {
        currentLevel.clear();
        // The simulation is run again after clearing so that physics and camera settle before the
        // snail is reset.
        preloadSimulation();

        world.snailPet.reset();
    }

    public void renderOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        currentLevel.drawOverlay(polygonSpriteBatch);
        OverlayRenderer.drawOverlay(polygonSpriteBatch);
    }

    /**
     * Works on RootScreen.gameplay, not necessarily this instance. It runs up to 300 physics steps
     * of 1/60 s and stops once one second of real time has passed; at 5 ms per step, about 200
     * steps run. Then it syncs the player and ticks the camera 300 times.
     */
    public void preloadSimulation() {

        CameraController.prepare(RootScreen.gameplay, RootScreen.gameplay.world);

        int maxFrames = 5 * 60;

        // Step the physics for at most one second of real time
        long start = Dialogs.timeMillis();
        for (int i = 0; i < maxFrames; i++) {
            if (Dialogs.timeMillis() - start > 1000)
                break;

            RootScreen.gameplay.currentLevel.physics.step(1f / 60, 20, 20);
        }

        RootScreen.gameplay.world.syncPosition();
        for (int i = 0; i < maxFrames; i++) {
            CameraController.tick();
        }
    }

    public static SpriteFont loadFont(String gameFontFolder, String gameFontName) {
        SpriteFont gameFont = null;
        try {
            // Fonts are cached by folder only, so asking again for the same folder returns the
            // cached font whatever name is given. On any exception, null is returned.
            gameFont = fontCache.get(gameFontFolder);

            Logger.log("<<<GameFont>>gameFont+" + gameFont);

            if (gameFont == null) {

                gameFont = new SpriteFont(gameFontFolder, gameFontName);
                fontCache.put(gameFontFolder, gameFont);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gameFont;
    }

    public static void cacheFont(String gameFontFolder, String gameFontName) {
        try {
            // Works like loadFont but stores the result in currentFont; on failure currentFont
            // keeps the lookup's result.
            currentFont = fontCache.get(gameFontFolder);
            if (currentFont == null) {
                currentFont = new SpriteFont(gameFontFolder, gameFontName);
                fontCache.put(gameFontFolder, currentFont);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
