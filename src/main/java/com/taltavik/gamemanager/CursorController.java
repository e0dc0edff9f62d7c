/*
 * Runs a keyboard-driven cursor held in static state. onKeyDown and onKeyUp set four direction
 * flags, update moves cursorPos by moveSpeed for each set flag and keeps it on screen, and render
 * draws cursorImage there. init must run first, because update reads the image size whenever
 * cursorPos is set. Every entry point does nothing while GameMain.forceOffline is true.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.GameMain;
import com.taltavik.platform.Sprite2;

public class CursorController {

    public static Sprite2 cursorImage;
    public static Transform3D cursorPos;
    private static int moveSpeed;
    private static boolean moveRight;
    private static boolean moveDown;
    private static boolean moveLeft;
    private static boolean moveUp;
    /**
     * Starts false, so render draws nothing until a caller sets it.
     */
    public static boolean visible;

    public static void init() {
        moveSpeed = 5;

        cursorImage = new Sprite2("GUI/levelSelectScreen/cursor.png");
        cursorPos = new Transform3D(512, 360);
    }

    public static void render(PolygonSpriteBatch polygonSpriteBatch) {
        if (GameMain.forceOffline) {
            return;
        }
        if (cursorImage != null && cursorPos != null && visible) {
            Sprite2.drawImage(polygonSpriteBatch, cursorImage, cursorPos.x, cursorPos.y);
        }
    }

    public static void update() {
        if (GameMain.forceOffline) {
            return;
        }
        if (cursorPos != null) {
            if (moveRight) cursorPos.x += moveSpeed;
            // Down lowers y and up raises it. Holding opposite keys cancels out: right and left
            // from x 512 end back at 512.
            if (moveDown) cursorPos.y -= moveSpeed;
            if (moveLeft) cursorPos.x -= moveSpeed;
            if (moveUp) cursorPos.y += moveSpeed;

            // Each axis passes through MathUtil.clamp with 0 and the screen size less the image
            // size, then is cast to int, which drops any fraction.
            cursorPos.x = (int) MathUtil.clamp(0, ScreenHolder.WIDTH - cursorImage.getWidth(), cursorPos.x);
            cursorPos.y = (int) MathUtil.clamp(0, ScreenHolder.HEIGHT - cursorImage.getHeight(), cursorPos.y);
        }
    }

    public static void onKeyDown(int key) {
        if (GameMain.forceOffline) {
            return;
        }
        switch (key){
            case 114:
                moveDown = true;
                break;
            case 115:
                moveUp = true;
                break;
            case 116:
                moveLeft = true;
                break;
            case 117:
                moveRight = true;
                break;
                default:
        }
    }

    public static void onKeyUp(int key) {
        if (GameMain.forceOffline) {
            return;
        }
        // Releasing any of the four keys clears every direction flag, so a key still held stops
        // moving the cursor until it sends another key-down.
        switch (key){
            case 114:
            case 115:
            case 116:
            case 117:
                moveRight = false;
                moveLeft = false;
                moveDown = false;
                moveUp = false;
                break;
                default:
        }
    }
}
