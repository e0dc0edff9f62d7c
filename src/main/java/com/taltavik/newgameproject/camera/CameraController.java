package com.taltavik.newgameproject.camera;

/**
 * The name the level code uses for the camera; all of it lives in CameraManager.
 */
public class CameraController extends CameraManager {
}
