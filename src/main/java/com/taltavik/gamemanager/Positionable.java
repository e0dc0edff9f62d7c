/*
 * Common access to an object's position, bounds size, active state, visibility and alpha.
 */
package com.taltavik.gamemanager;

public interface Positionable {
  float getX();
  float getY();
  boolean isActive();
  default boolean isHidden() {
    return isActive();
  }
  void setVisible(boolean visible);
  void setAlpha(float alpha);

  float getBoundsWidth();
  float getBoundsHeight();
}
