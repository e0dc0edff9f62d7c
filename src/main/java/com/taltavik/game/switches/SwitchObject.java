package com.taltavik.game.switches;

/**
 * A switch that a map action can power, open or disable from outside (the key-card reader the
 * Player answers).
 */
public interface SwitchObject
{
	/**
	 * Passing false to setActive disables the switch; the other two set power and open.
	 */
	void setActive(boolean active);
	void setPowered(boolean powered);
	void setOpen(boolean open);
}
