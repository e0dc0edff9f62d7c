package com.taltavik.player;

import com.badlogic.gdx.physics.box2d.Fixture;
import com.taltavik.controls.AssetLoader;
import com.taltavik.game.player.DieState;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.newgameproject.camera.CameraNode;

/**
 * What the Player sees of a pet (rat, cat, snail): presence, availability per checkpoint,
 * control hand-over and the camera focus while it is controlled.
 */
public abstract class Pet extends Entity {
    /**
     * Presence and availability are separate: a pet can be in the level yet not summonable at this
     * checkpoint.
     */
    public boolean isActive; // in the level, updated and drawn
    public boolean isAvailable; // may be summoned at the current checkpoint
    public boolean highlightHud;
    /** Indexed by checkpoint; Player also reads checkpoint + 1 on a chapter change. */
    public boolean[] availableAtCheckpoint = new boolean[42];
    public Transform3D focusPosition;
    public float focusTimer;
    public Transform3D cameraFocus; // the pet's position, set by PlayableCharacter
    public DieState deathState;
    /**
     * Null until setCameraNode is first called, so getCameraNode may return null.
     */
    private CameraNode cameraNode;

    public CameraNode getCameraNode() {
        return cameraNode;
    }

    public void setCameraNode(CameraNode node) {
        cameraNode = node;
    }

    public abstract void changeState(PlayerState state);

    /** Present, available and alive: control may be handed to it. */
    public abstract boolean isControllable();

    public abstract boolean canSummon();

    /** Asked by Player.setPet; true takes control, a summon (goNearby) only brings it over. */
    public abstract boolean acceptsSummon(Pet current, boolean goNearby);

    /** true when the pet takes the input; the player then keeps still. */
    public abstract boolean setMoveInput(float x, float y);

    public abstract boolean triggerAction(int action);

    /** Control moves from this pet to next (null = back to the player). */
    public abstract void setPet(Pet next, boolean goNearby);

    public abstract void spawnAt(float x, float y, boolean snap);

    public abstract void enterLevel(AssetLoader loader);

    /**
     * Lets contact handling tell whether a fixture is one of this pet's own.
     */
    public abstract boolean ownsFixture(Fixture fixture);
}
