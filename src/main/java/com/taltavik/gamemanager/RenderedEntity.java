package com.taltavik.gamemanager;

/**
 * Second name of VisualEntity.
 */
public class RenderedEntity extends VisualEntity {
}
