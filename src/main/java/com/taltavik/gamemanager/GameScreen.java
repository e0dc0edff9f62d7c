/*
 * Abstract base for a screen driven by GameManager, whose handlers forward frame, paint, lifecycle
 * and input callbacks to the matching method here. Each new screen starts with empty
 * pendingActions and events lists.
 */
package com.taltavik.gamemanager;

public abstract class GameScreen {
    public int lastInputCode;
    public com.taltavik.platform.StringList<String> pendingActions;
    public com.taltavik.platform.StringList<String> events;

    public GameScreen() {
        this.pendingActions = new com.taltavik.platform.StringList<String>();
        this.events = new com.taltavik.platform.StringList<String>();
    }

    /**
     * Screens that don't override this report -1.
     */
    public int getStateId() {
        return -1;
    }

    public abstract void update();

    public abstract void handleSwipe(int swipeDir, int duration);

    public abstract void onPointerPressed(int button, int x, int y);

    public abstract void paintGUI(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g);

    public abstract void paint(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g, float dt);

    public abstract void paint3D(com.badlogic.gdx.graphics.g3d.ModelBatch g);

    /**
     * GameManager.keyPressed discards the returned value.
     */
    public abstract boolean onKeyPressed(int key);

    public abstract void onBackKey();

    public abstract void onKeyReleased(int key);

    public abstract void onUserSelection(int code, int returnCode);

    public abstract void onPointerReleased(int button, int x, int y);

    public abstract void onPause();

    public abstract void onPointerDragged(int button, int x, int y);

    public abstract void onResume();
}
