package com.taltavik.gamemanager;

/**
 * Second name of GameObject; every member lives in GameObject.
 */
public class Entity extends GameObject {
}
