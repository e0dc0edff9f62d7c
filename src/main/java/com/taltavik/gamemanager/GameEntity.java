package com.taltavik.gamemanager;

/**
 * Level object without a body of its own (e.g. PathMover); every member lives in GameObject.
 */
public class GameEntity extends GameObject {
}
