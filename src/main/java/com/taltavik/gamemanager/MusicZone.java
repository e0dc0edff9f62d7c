/*
 * An entity that plays a music track while the camera centre is inside its zone. On each update it
 * starts loading the track if it is not playing, and sets full volume inside an inner zone and
 * lower volume near the outer edge. It disposes the track once the camera leaves. onExit also
 * disposes it when the entity no longer collides with the camera rectangle.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.controls.AssetLoader;
import com.taltavik.newgameproject.camera.CameraController;
import com.taltavik.platform.GlyphMap;
import com.taltavik.platform.MusicTrack;

public class MusicZone extends Entity {
    Rectangle zone;
    Rectangle innerZone;
    Rectangle triggerRect;
    MusicTrack musicPlayer;

    AssetLoader loader;

    public MusicZone(String name, float[] rect, float[] size, GlyphMap<String, String> params, AssetLoader loader) {
        this.name = name;
        type = 24;
        position = new Transform3D(rect[0], rect[1]);
        left = rect[0] + size[0];
        top = rect[1] + size[1];
        right = rect[0] + size[2];
        bottom = rect[1] + size[3];
        musicPlayer = new MusicTrack(1, params.get("music").replace("\\","/"), -1);

        // Rectangle takes a centre, so the zone is centred on rect[0], rect[1], with width and
        // height taken from the size offsets.
        this.zone = new Rectangle(rect[0], rect[1], right - left, bottom - top);
        // Inside the inner zone the music plays at full volume
        this.innerZone = new Rectangle(rect[0], rect[1], zone.getWidth() - 800, zone.getHeight() - 800);
        this.triggerRect = new Rectangle(0,0,0,0);
        this.loader = loader;
    }

    @Override
    public void update() {
        Transform3D camXY = loader.view.camera.getCenter();
        if (zone.contains(camXY.x, camXY.y)) {
            if (!musicPlayer.isPlaying()) {
                musicPlayer.loadAsync();
            }
            if (!innerZone.contains(camXY.x, camXY.y)){
                // Fade by the horizontal distance to the nearest outer edge
                float innerRange = (zone.getWidth() - innerZone.getWidth()) / 2;
                float nearestWall = Math.min(camXY.x - zone.left, zone.right - camXY.x);
                // With a 400 band, a camera 100 from the left edge gives volume 0.25, and one 400
                // in gives 1.
                float factor = nearestWall / innerRange;
                try {
                    musicPlayer.setVolume(factor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    musicPlayer.setVolume(1f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (musicPlayer.isPlaying()) {
            musicPlayer.dispose();
        }
    }

    @Override
    public void render(PolygonSpriteBatch ps, Transform3D camXY) {
    }

    @Override
    public void onExit() {
        // triggerRect is passed to CameraController.updateRect before the collision test uses it.
        CameraController.updateRect(triggerRect);
        if (!collidesWith(triggerRect) && musicPlayer.isPlaying()) {
            musicPlayer.dispose();
        }
    }
}
