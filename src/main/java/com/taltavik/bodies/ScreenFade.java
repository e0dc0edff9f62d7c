/*
 * Makes a full-screen white fade that carries the player into the next level. When the player
 * enters, alpha starts at 0 and the fade becomes an overlay of its level. Each update raises alpha
 * by 2 while the game's current level is this fade's level. At 255 the fade loads and swaps in the
 * next level, moves the player to "PlayerSpawnPoint", joins that level's objects and overlays, and
 * refocuses the camera. Otherwise alpha falls by 2 until 0, when the overlay is removed.
 */
package com.taltavik.bodies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.ScreenHolder;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.newgameproject.camera.CameraController;
import com.taltavik.platform.Dialogs;
import com.taltavik.platform.GlyphMap;
import com.taltavik.platform.Sprite2;
import com.taltavik.controls.AssetLoader;

public class ScreenFade extends FadingBody {
    private AssetLoader fadeLevel;
    private AssetLoader level;
    public ScreenFade(String name, float[] rect, float[] tints, GlyphMap<String, String> attributes, AssetLoader level)
    {
        super(name, rect, tints, attributes, level);
        // -999 marks the fade as not started.
        alpha = -999;
        this.level = level;
    }

    @Override
    public void update()
    {
        // From 0, alpha reaches 255 on the 128th update, because 256 is clamped.
        if (alpha != -999)
        {
            if (loader.game.currentLevel == level)
            {
                alpha += 2;
                alpha = alpha > 255 ? 255 : alpha;
            }
            else
            {
                alpha -= 2;
                alpha = alpha < 0 ? 0 : alpha;
            }
            if (alpha == 255)
            {
                loader.game.nextLevel.load(loader.levelInfo, loader, loader.game, false);

                loader.game.swapLevels();

                Transform3D spawnPos = loader.game.currentLevel.findByName("PlayerSpawnPoint").position;
                loader.game.player.setPosition(spawnPos.x, spawnPos.y);
                fadeLevel.objects.add(this);
                fadeLevel.overlays.add(this);
                CameraController.focusOn(loader.game, loader.game.player);
                Dialogs.sleep(25);
            }
            else if (alpha == 0)
            {
                fadeLevel.overlays.remove(this);
            }
        }
    }

    /**
     * Nothing is drawn in world space; the fade is drawn only in screen space.
     */
    @Override
    public void render(PolygonSpriteBatch g, Transform3D frameOffset)
    {
    }
    @Override
    public void render(PolygonSpriteBatch g)
    {
        if (alpha != -999) {
            Sprite2.fillRect(g, 0, 0, ScreenHolder.WIDTH, ScreenHolder.HEIGHT, 255, 255, 255, alpha);
        }
    }

    @Override
    public void onPlayerEnter(GameObject player)
    {
        // The overlay check keeps a second entry from restarting a fade that is already running.
        if (!level.overlays.contains(this)) {
            fadeLevel = level.game.nextLevel;
            alpha = 0;
            level.overlays.add(this);
        }
    }

    @Override
    public boolean overlaps(Rectangle rect)
    {
        // Every rectangle counts as overlapping.
        return true;
    }

}
