/*
 * Brings the game to a starting state in one fixed sequence. Platform services and dialogs come
 * first, then storage, settings, the game manager reset and state flags. Next come audio, caches
 * and event dispatch, then per-object asset loads and releases. It ends with an English locale, a
 * fresh font cache and an emptied level asset cache.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.localization.LocalizationManager;
import com.taltavik.controls.DoorPlatform;
import com.taltavik.bodies.ElectricBeam;
import com.taltavik.gameplay.obstacles.Hazard;
import com.taltavik.bodies.Ladder;
import com.taltavik.bodies.Laser;
import com.taltavik.gameplay.obstacles.moving.MovingObstacle;
import com.taltavik.gameplay.obstacles.moving.MovingObstacleTrack;
import com.taltavik.switches.EventDispatcher;
import com.taltavik.switches.InteractableSwitch;
import com.taltavik.switches.LeverSwitch;
import com.taltavik.switches.WeightSwitch;
import com.taltavik.platform.GameApplication;
import com.taltavik.platform.GameStorage;
import com.taltavik.platform.Sound;
import com.taltavik.platform.Sprite2;
import com.taltavik.newgameproject.core.GameState;

public class GameInitializer {

    public static void initAll() {
        GameApplication.init();
        com.taltavik.platform.Dialogs.init();

        Sprite2.init();
        GameStorage.init();
        GameSettings.init();
        GameManager.reset();
        resetFlags();
        com.taltavik.platform.MusicTrack.initRegistry();
        Sound.init();
        // TextureCache.loadTexture writes into the map that only this call creates, so this must
        // run before any texture is loaded.
        TextureCache.init();
        EventDispatcher.init();

        ElectricBeam.loadAssets();
        Laser.unloadAssets();
        Hazard.initAssets();
        DoorPlatform.loadSounds();
        MovingObstacleTrack.init();
        MovingObstacle.initAssets();
        LeverSwitch.releaseImages();
        InteractableSwitch.releaseImages();
        WeightSwitch.releaseImages();
        Ladder.unloadTexture();
        LocalizationManager.setLocale(LocalizationManager.locale.english);
        com.taltavik.controls.LevelManager.initFontCache();
        com.taltavik.controls.LevelManager.assetCache.clear();

    }

    /**
     * Clears GameState.initialized. initAll calls it right after the game manager reset.
     */
    public static void resetFlags() {
        GameState.initialized = false;
    }


}
