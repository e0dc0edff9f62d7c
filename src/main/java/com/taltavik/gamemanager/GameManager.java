/*
 * Central dispatcher the platform layer calls for each frame and input event. It forwards update,
 * the paint passes, lifecycle changes and key, pointer, swipe, back and selection events to the
 * static currentScreen, and only logs when no screen is set. Each entry point reads its own
 * canvasGuards slot: when true, the work runs in a try block that logs the exception and shows an
 * error dialog; otherwise exceptions reach the caller. Early key and pointer input is also
 * collected as text to derive a device id, which is saved to storage.
 */
package com.taltavik.gamemanager;

import com.taltavik.controls.TargetLock;
import com.taltavik.switches.EventDispatcher;
import com.taltavik.log.Logger;
import com.taltavik.riextensions.admanager.implementations.AdShownCallback;

public class GameManager implements AdShownCallback {
    /**
     * Set by the constructor and cleared by reset(); startGame and setPointerPosition reach
     * pointerState through it.
     */
    public static GameManager instance;
    public static boolean isStarted;
    public static boolean uuidReady;
    public static int gameState;
    public static ScreenHolder screenHolder;
    /**
     * The screen every handler forwards to; when it is null, each handler only logs a code.
     */
    public static GameScreen currentScreen;
    /**
     * True once a device id exists, either found in storage at construction or produced by
     * finishUuid; while false, collectUuid keeps appending input.
     */
    public static boolean hasUuid;
    /**
     * Decimal text of collected input values, passed to computeUuid once it is longer than 13
     * characters.
     */
    public static String uuidBuffer;
    public static String uuid;
    /**
     * One flag per handler slot: update 0, paint 1, paintGUI 2, paint3D 3, pause 4, resume 5,
     * keyPressed 6, keyReleased 7, pointerPressed 9, pointerReleased 10, pointerDragged 11,
     * handleSwipe 12, onBackKey 13, userSelectionReceived 15. A true flag wraps that handler in a
     * catch that logs and shows a dialog.
     */
    public static boolean[] canvasGuards;
    public static boolean debugFlag;
    public static boolean featureEnabled;
    public static boolean optionEnabled;
    public static boolean settingEnabled;
    public static boolean petSelectionMode;
    public static boolean restartFlag;
    /**
     * Pointer position the unguarded key handlers use to synthesize presses and releases; it is
     * created in startGame and written by setPointerPosition, so those paths need startGame to
     * have run first.
     */
    public Transform3D pointerState;
    /**
     * update, paint and paintGUI only reach the screen while this array is empty.
     */
    String[] pendingScreens;

    public GameManager() {
        this.pendingScreens = new String[0];
        try {
            instance = this;
            screenHolder = new ScreenHolder();
            // A stored id means collectUuid gathers nothing this run; the stored value itself is
            // not copied into uuid here.
            GameManager.hasUuid = (com.taltavik.platform.GameStorage.load("UUID", null) != null);
            // The static initializer already allocates the array, so this only replaces it if it
            // has been set to null.
            if (GameManager.canvasGuards == null) {
                GameManager.canvasGuards = new boolean[17];
            }
        } catch (Exception e) {
            Logger.logException("GameManager->constructor", e);
            com.taltavik.platform.Dialogs.showException("GameManager->constructor", e);
        }
    }

    /**
     * Clears the session state but leaves canvasGuards, screenHolder and the boolean option flags
     * as they are. Afterwards instance is null, so setPointerPosition fails until a new
     * GameManager is constructed and startGame runs.
     */
    public static void reset() {
        instance = null;
        uuidReady = false;
        gameState = 1;
        currentScreen = null;
        hasUuid = false;
        GameManager.uuidBuffer = "";
        GameManager.uuid = "";
    }

    public void update() {
        // Pulsed every frame, before the guard check and whether or not a screen is set.
        TargetLock.pulse();
        if (GameManager.canvasGuards[0]) {
            try {
                // Events are dispatched even when no screen is set or screens are pending.
                EventDispatcher.dispatchEvents();
                if (currentScreen != null && this.pendingScreens.length == 0) {
                    currentScreen.update();
                    // The cursor updates after the screen, and only while it is visible.
                    if (CursorController.visible) {
                        CursorController.update();
                    }
                }
                else {
                    Logger.logCode("Game.update:->currentCanvas null", (short) 64);
                }
            } catch (Exception e) {
                Logger.logException("GameManager->update", e);
                com.taltavik.platform.Dialogs.showException("GameManager->update", e);
            }
        }
        else {
            EventDispatcher.dispatchEvents();
            if (currentScreen != null && this.pendingScreens.length == 0) {
                currentScreen.update();
                if (CursorController.visible) {
                    CursorController.update();
                }
            }
            else {
                Logger.logCode("Game.update:->currentCanvas null", (short) 64);
            }
        }
    }

    public void paint(final com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g, final float dt) {
        if (GameManager.canvasGuards[1]) {
            try {
                if (currentScreen != null && this.pendingScreens.length == 0) {
                    currentScreen.paint(g, dt);
                }
                else {
                    Logger.logCode("Game.paint:->currentCanvas null", (short) 64);
                    // With no screen to draw, the frame is still cleared to the game's clear
                    // colour and flushed.
                    com.taltavik.platform.Sprite2.clear(GameColors.clearColor);
                    com.taltavik.platform.Sprite2.flush();
                }
            } catch (Exception e) {
                Logger.logException("GameManager->paint", e);
                com.taltavik.platform.Dialogs.showException("GameManager->paint", e);
            }
        }
        else if (currentScreen != null && this.pendingScreens.length == 0) {
            currentScreen.paint(g, dt);
        }
        else {
            Logger.logCode("Game.paint:->currentCanvas null", (short) 64);
            com.taltavik.platform.Sprite2.clear(GameColors.clearColor);
            com.taltavik.platform.Sprite2.flush();
        }
    }

    public void paintGUI(final com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g) {
        if (GameManager.canvasGuards[2]) {
            try {
                if (currentScreen != null && this.pendingScreens.length == 0) {
                    currentScreen.paintGUI(g);
                    if (CursorController.visible) {
                        CursorController.render(g);
                    }
                    // The promo layer has its own catch, so a failure there only prints a stack
                    // trace and never reaches the outer log and dialog. It is drawn after the
                    // screen GUI and the cursor.
                    try {
                        PromoAnimationClient.render(g);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    Logger.logCode("Game.paintGUI:->currentCanvas null", (short) 64);
                }
            } catch (Exception e) {
                Logger.logException("GameManager->paintGUI", e);
                com.taltavik.platform.Dialogs.showException("GameManager->paintGUI", e);
            }
        }
        else if (currentScreen != null && this.pendingScreens.length == 0) {
            currentScreen.paintGUI(g);
            // The target-lock indicator is drawn over the screen GUI and before the cursor and
            // promo layer.
            TargetLock.drawIndicator(g);
            if (CursorController.visible) {
                CursorController.render(g);
            }
            try {
                PromoAnimationClient.render(g);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            Logger.logCode("Game.paintGUI:->currentCanvas null", (short) 64);
        }
    }

    /**
     * paint3D, pause and resume forward whenever a screen exists, regardless of pendingScreens.
     */
    public void paint3D(final com.badlogic.gdx.graphics.g3d.ModelBatch g) {
        if (GameManager.canvasGuards[3]) {
            try {
                if (currentScreen != null) {
                    currentScreen.paint3D(g);
                }
                else {
                    Logger.logCode("Game.paint3D:->currentCanvas null", (short) 64);
                }
            } catch (Exception e) {
                Logger.logException("GameManager->paint3D", e);
                com.taltavik.platform.Dialogs.showException("GameManager->paint3D", e);
            }
        }
        else if (currentScreen != null) {
            currentScreen.paint3D(g);
        }
        else {
            Logger.logCode("Game.paint3D:->currentCanvas null", (short) 64);
        }
    }

    public void pause() {
        if (GameManager.canvasGuards[4]) {
            try {
                if (currentScreen != null) {
                    currentScreen.onPause();
                }
                else {
                    Logger.logCode("Game.pause:->currentCanvas null", (short) 64);
                }
            } catch (Exception e) {
                Logger.logException("GameManager->pause", e);
                com.taltavik.platform.Dialogs.showException("GameManager->pause", e);
            }
        }
        else if (currentScreen != null) {
            currentScreen.onPause();
        }
        else {
            Logger.logCode("Game.pause:->currentCanvas null", (short) 64);
        }
    }

    public void resume() {
        if (GameManager.canvasGuards[5]) {
            try {
                if (currentScreen != null) {
                    currentScreen.onResume();
                }
                else {
                    Logger.logCode("Game.resume:->currentCanvas null", (short) 64);
                }
            } catch (Exception e) {
                Logger.logException("GameManager->resume", e);
                com.taltavik.platform.Dialogs.showException("GameManager->resume", e);
            }
        }
        else if (currentScreen != null) {
            currentScreen.onResume();
        }
        else {
            Logger.logCode("Game.resume:->currentCanvas null", (short) 64);
        }
    }

    public void keyPressed(final int keyCode) {
        // Target lock sees every pressed key before the guard and screen checks.
        TargetLock.onKeyCode(keyCode);
        if (GameManager.canvasGuards[6]) {
            try {
                if (currentScreen != null) {
                    // While the cursor is visible, keys drive the cursor instead of the screen.
                    // Key 173 also becomes a pointer press at the cursor position, truncated to
                    // int.
                    if (CursorController.visible) {
                        CursorController.onKeyDown(keyCode);
                        if (keyCode == 173) {
                            this.pointerPressed(keyCode, (int)CursorController.cursorPos.x, (int)CursorController.cursorPos.y);
                        }
                    }
                    else {
                        currentScreen.onKeyPressed(keyCode);
                    }
                }
                else {
                    Logger.logCode("Game.keyPressed:->currentCanvas null", (short) 64);
                }
                // Runs whether or not a screen exists. With key 173 and a visible cursor at (300,
                // 200), pointerPressed first appends "300200", then this call appends "173173".
                this.collectUuid(keyCode, keyCode);
            } catch (Exception e) {
                Logger.logException("GameManager->keyPressed", e);
                com.taltavik.platform.Dialogs.showException("GameManager->keyPressed", e);
            }
        }
        else if (currentScreen != null) {
            if (CursorController.visible) {
                CursorController.onKeyDown(keyCode);
                if (keyCode == 173) {
                    this.pointerPressed(keyCode, (int)CursorController.cursorPos.x, (int)CursorController.cursorPos.y);
                }
            }
            else {
                currentScreen.onKeyPressed(keyCode);
            }
            // With target lock enabled, key 173 also presses at pointerState, so together with a
            // visible cursor one key can produce two presses.
            if (TargetLock.isEnabled() && keyCode == 173) {
                this.pointerPressed(keyCode, (int)this.pointerState.x, (int)this.pointerState.y);
            }
            // On this path, keys 108 and 118 always synthesize a press at pointerState.
            switch (keyCode) {
                case 108:
                case 118: {
                    this.pointerPressed(keyCode, (int)this.pointerState.x, (int)this.pointerState.y);
                    break;
                }
            }
            this.collectUuid(keyCode, keyCode);
        }
        else {
            Logger.logCode("Game.keyPressed:->currentCanvas null", (short) 64);
            this.collectUuid(keyCode, keyCode);
        }
    }

    public void keyReleased(final int keyCode) {
        // Target lock receives every released key first.
        TargetLock.onArrowKey(keyCode);
        if (GameManager.canvasGuards[7]) {
            try {
                if (currentScreen != null) {
                    if (CursorController.visible) {
                        CursorController.onKeyUp(keyCode);
                        if (keyCode == 173) {
                            this.pointerReleased(keyCode, (int)CursorController.cursorPos.x, (int)CursorController.cursorPos.y);
                        }
                    }
                    else {
                        currentScreen.onKeyReleased(keyCode);
                    }
                }
                else {
                    Logger.logCode("Game.keyReleased:->currentCanvas null", (short) 64);
                }
            } catch (Exception e) {
                Logger.logException("GameManager->keyReleased", e);
                com.taltavik.platform.Dialogs.showException("GameManager->keyReleased", e);
            }
        }
        else if (currentScreen != null) {
            if (CursorController.visible) {
                CursorController.onKeyUp(keyCode);
                if (keyCode == 173) {
                    this.pointerReleased(keyCode, (int)CursorController.cursorPos.x, (int)CursorController.cursorPos.y);
                }
            }
            else {
                currentScreen.onKeyReleased(keyCode);
            }
            if (TargetLock.isEnabled() && keyCode == 173) {
                this.pointerReleased(keyCode, (int)this.pointerState.x, (int)this.pointerState.y);
            }
            // Keys 108 and 118 release at pointerState. Keys 179 and 123 are routed through
            // onBackKey, which applies its own guard slot 13.
            switch (keyCode) {
                case 108:
                case 118: {
                    this.pointerReleased(keyCode, (int)this.pointerState.x, (int)this.pointerState.y);
                    break;
                }
                case 179:
                case 123: {
                    this.onBackKey();
                    break;
                }
            }
        }
        else {
            Logger.logCode("Game.keyReleased:->currentCanvas null", (short) 64);
        }
    }

    public void pointerDragged(final int button, final int x, final int y) {
        if (GameManager.canvasGuards[11]) {
            try {
                if (currentScreen != null) {
                    currentScreen.onPointerDragged(button, x, y);
                }
                else {
                    Logger.logCode("Game.pointerDragged:->currentCanvas null", (short) 64);
                }
            } catch (Exception e) {
                Logger.logException("GameManager->pointerDragged", e);
                com.taltavik.platform.Dialogs.showException("GameManager->pointerDragged", e);
            }
        }
        else if (currentScreen != null) {
            currentScreen.onPointerDragged(button, x, y);
        }
        else {
            Logger.logCode("Game.pointerDragged:->currentCanvas null", (short) 64);
        }
    }

    public void pointerPressed(final int button, final int x, final int y) {
        if (GameManager.canvasGuards[9]) {
            try {
                // A click consumed by the promo animation goes no further: the screen doesn't see
                // it and it isn't collected toward the device id.
                if (!PromoAnimationClient.handleClick(x, y)) {
                    if (currentScreen != null) {
                        currentScreen.onPointerPressed(button, x, y);
                    }
                    else {
                        Logger.logCode("Game.pointerPressed:->currentCanvas null", (short) 64);
                    }
                    // Pointer coordinates feed the device id even when no screen is set.
                    this.collectUuid(x, y);
                }
            } catch (Exception e) {
                Logger.logException("GameManager->pointerPressed", e);
                com.taltavik.platform.Dialogs.showException("GameManager->pointerPressed", e);
            }
        }
        else if (!PromoAnimationClient.handleClick(x, y)) {
            if (currentScreen != null) {
                currentScreen.onPointerPressed(button, x, y);
            }
            else {
                Logger.logCode("Game.pointerPressed:->currentCanvas null", (short) 64);
            }
            this.collectUuid(x, y);
        }
    }

    public void pointerReleased(final int button, final int x, final int y) {
        if (GameManager.canvasGuards[10]) {
            try {
                if (currentScreen != null) {
                    currentScreen.onPointerReleased(button, x, y);
                }
                else {
                    Logger.logCode("Game.pointerReleased:->currentCanvas null", (short) 64);
                }
            } catch (Exception e) {
                Logger.logException("GameManager->pointerReleased", e);
                com.taltavik.platform.Dialogs.showException("GameManager->pointerReleased", e);
            }
        }
        else if (currentScreen != null) {
            currentScreen.onPointerReleased(button, x, y);
        }
        else {
            Logger.logCode("Game.pointerReleased:->currentCanvas null", (short) 64);
        }
    }

    public void handleSwipe(final int direction, final int pressDuration) {
        if (GameManager.canvasGuards[12]) {
            try {
                if (currentScreen != null) {
                    currentScreen.handleSwipe(direction, pressDuration);
                }
                else {
                    Logger.logCode("Game.handleSwipe:->currentCanvas null", (short) 64);
                }
            } catch (Exception e) {
                Logger.logException("GameManager->handleSwipe", e);
                com.taltavik.platform.Dialogs.showException("GameManager->handleSwipe", e);
            }
        }
        else if (currentScreen != null) {
            currentScreen.handleSwipe(direction, pressDuration);
        }
        else {
            Logger.logCode("Game.handleSwipe:->currentCanvas null", (short) 64);
        }
    }

    public void onBackKey() {
        if (GameManager.canvasGuards[13]) {
            try {
                if (currentScreen != null) {
                    currentScreen.onBackKey();
                }
                else {
                    Logger.logCode("Game.onBackKey:->currentCanvas null", (short) 64);
                }
            } catch (Exception e) {
                Logger.logException("GameManager->onBackKey", e);
                com.taltavik.platform.Dialogs.showException("GameManager->onBackKey", e);
            }
        }
        else if (currentScreen != null) {
            currentScreen.onBackKey();
        }
        else {
            Logger.logCode("Game.onBackKey:->currentCanvas null", (short) 64);
        }
    }

    public void userSelectionReceived(final int requestCode, final int returnCode) {
        if (GameManager.canvasGuards[15]) {
            try {
                if (currentScreen != null) {
                    currentScreen.onUserSelection(requestCode, returnCode);
                }
                else {
                    Logger.logCode("Game.onBackKey:->currentCanvas null", (short) 64);
                }
            } catch (Exception e) {
                Logger.logException("GameManager->userSelectionReceived", e);
                com.taltavik.platform.Dialogs.showException("GameManager->userSelectionReceived", e);
            }
        }
        else if (currentScreen != null) {
            currentScreen.onUserSelection(requestCode, returnCode);
        }
        else {
            Logger.logCode("Game.onBackKey:->currentCanvas null", (short) 64);
        }
    }

    // Appends early input values as text until enough characters exist to derive a device id.
    public void collectUuid(final int a, final int b) {
        if (!GameManager.hasUuid) {
            // Each call appends a and then b in decimal; for example, (120, 45) appends "12045".
            GameManager.uuidBuffer = GameManager.uuidBuffer + a + b;
        }
        // The length is checked after appending, so the id is built on the first call that makes
        // the buffer 14 or more characters long; hasUuid then stops further collection.
        if (!GameManager.hasUuid && GameManager.uuidBuffer.length() > 13) {
            finishUuid();
        }
    }

    public static void finishUuid() {
        // Saving under "UUID" makes the next constructor set hasUuid, so later runs skip
        // collection.
        GameManager.uuid = com.taltavik.platform.Dialogs.computeUuid(GameManager.uuidBuffer);
        GameManager.hasUuid = true;
        com.taltavik.platform.GameStorage.save("UUID", GameManager.uuid);
    }

    public void startGame() {
        // Must happen before any handler or setPointerPosition touches pointerState.
        GameManager.instance.pointerState = new Transform3D();
        // A pro build forces the stored count to "1" before the increment below, so it reads 2
        // after each start.
        if (com.taltavik.newgameproject.GameMain.proVersion) {
            com.taltavik.platform.GameStorage.save("launchCount", "1");
        }
        try {
            PromoAnimationClient.spineAnim=null;
            PromoAnimationClient.initialize();
            // On first launch nothing is stored, so "0" is written and the increment below stores
            // "1".
            if (com.taltavik.platform.GameStorage.load("launchCount", null) == null) {
                com.taltavik.platform.GameStorage.save("launchCount", "0");
            }
            // A stored value that isn't an integer makes parseInt throw; the catch logs it, and
            // initGame is not reached.
            com.taltavik.platform.GameStorage.save("launchCount", "" + (Integer.parseInt(com.taltavik.platform.GameStorage.load("launchCount", "0")) + 1));
            // Dialogs are initialized only while the application has no overlay.
            if (com.taltavik.platform.GameApplication.instance.overlay == null) {
                com.taltavik.platform.Dialogs.initDialogs();
            }
            com.taltavik.newgameproject.GameMain.initGame();
        } catch (Exception e) {
            Logger.logException("GameManager->startGame", e);
            com.taltavik.platform.Dialogs.showException("GameManager->startGame", e);
        }
    }

    public static void setPointerPosition(final float x, final float y) {
        // Coordinates are truncated toward zero, so 10.7 stores 10 and -0.5 stores 0.
        GameManager.instance.pointerState.x = (int)x;
        GameManager.instance.pointerState.y = (int)y;
    }

    @Override
    public void onAdShown() {
    }

    static {
        // All flags start false, so every handler runs unguarded until its slot is set.
        GameManager.canvasGuards = new boolean[17];
        GameManager.optionEnabled = false;
        GameManager.settingEnabled = false;
    }
}
