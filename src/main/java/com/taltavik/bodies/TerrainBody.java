package com.taltavik.bodies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.utils.Array;
import com.taltavik.controls.LevelManager;
import com.taltavik.player.Player;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.NamedProperties;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.RenderedEntity;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.platform.GlyphMap;

/**
 * Physics terrain piece whose body moves freely, drawn by a separate visual that shares its
 * transform.
 */
public class TerrainBody extends InvisibleFreeBody {
    RenderedEntity visual;

    public TerrainBody(String name, Body body, RenderedEntity visual, float[] size, boolean oneWay, boolean stateGated, GlyphMap<String,String > properties) {
        super(name, body, new Transform3D(body.a().x * 100.0f, body.a().y * 100.0f));
        typeId = 8;
        this.name = name;
        this.body = body;
        Array<Fixture> arrayFixture = body.g();
        // One user-data object is shared by the body and all its fixtures; terrainType defaults to
        // concrete.
        NamedProperties userData = new NamedProperties(name + "Fixture");
        userData.owner = this;
        userData.properties = new GlyphMap<>();
        userData.properties.put("terrainType", properties.getOrDefault("terrainType", "concrete"));
        body.setUserData(userData);
        for (int i = 0; i < arrayFixture.size; i++) {
            Fixture fixture = arrayFixture.a(i);
            fixture.a(LevelManager.filterPlatform);
            fixture.c(0);
            fixture.setUserData(userData);
            registerFixture(fixture);
        }
        this.visual = visual;
        // The visual and this body share one Transform3D, so position updates affect both.
        this.visual.transform = transform;
        left = this.visual.transform.posX + size[0];
        top = this.visual.transform.posY + size[1];
        right = this.visual.transform.posX + size[2];
        bottom = this.visual.transform.posY + size[3];
        if (properties.containsKey("boundingBox")) {
            String boxProp = properties.get("boundingBox");
            String[] dim = boxProp.split(",");
            int w = Integer.parseInt(dim[0]);
            int h = Integer.parseInt(dim[1]);
            // boundingBox changes the visual's bounds only, which overlaps() uses; the collision
            // bounds keep the size values.
            visual.left = transform.posX - w / 2;
            visual.top = transform.posY - h / 2;
            visual.right = transform.posX + w / 2;
            visual.bottom = transform.posY + h / 2;
        }
        // The rectangle keeps the width and height for expandBounds, which re-centres it on every
        // call.
        this.bounds = new Rectangle(this.visual.transform.posX, this.visual.transform.posY, right - left, bottom - top);
        transform = this.visual.transform;
        this.oneWay = oneWay;
        this.stateGated = stateGated;
        initialize();
    }

    @Override
    public void update() {}

    @Override
    public void render(PolygonSpriteBatch polySpriteBatch, Transform3D renderPoint) {
        visual.render(polySpriteBatch, renderPoint);
    }

    @Override
    public boolean collidesWith(Entity entity) {
        if (!super.collidesWith(entity)) {
            return false;
        }
        if (entity.typeId == 1) {
            Player player = (Player) entity;
            // A state-gated, two-way platform only collides with a player in state 4.
            if (stateGated && !oneWay) {
                return player.getCurrentState().id == 4;
            } else if (oneWay) {
                // A one-way platform collides only when the player faces toward it and the
                // player's posY is above this top.
                if ((isBlockedBy(player.groundId)) || !((player.transform.posX - transform.posX) * player.facing < 0 && top < player.transform.posY)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean overlaps(Rectangle rectangle) {
        return visual.overlaps(rectangle);
    }

    @Override
    public boolean onOverlap(Entity entity) {
        if (entity.typeId == 1) {
            Player player = (Player) entity;
            player.pendingAction.source = this;
            player.setPendingState(player.pendingAction);
            return true;
        }
        return false;
    }

    @Override
    public void restoreState() {
        super.restoreState();
        // Convert back to physics units, and reset rotation, velocity and the first fixture's
        // value before syncing.
        body.setTransform(transform.posX * 0.01f, transform.posY * 0.01f, 0);
        body.setLinearVelocity(0, 0);
        body.a(0.0f);
        body.a(true);
        ((Fixture) body.g().a(0)).b(0.2f);
        update();
    }

    @Override
    public void tick() {
        Vector2 bodyPosition = body.a();
        transform.posX = bodyPosition.x * 100.0f;
        transform.posY = bodyPosition.y * 100.0f;
        // Box2D angles run counter to screen rotation, so the angle is negated when converted to
        // degrees.
        visual.rotation = rotation = -body.b() * 57.29578f;
    }

    @Override
    public void expandBounds() {
        bounds.setCenter(transform.posX, transform.posY);
        left = bounds.left;
        top = bounds.top;
        right = bounds.right;
        bottom = bounds.bottom;
        visual.setPosition(transform.posX, transform.posY);
    }
}
