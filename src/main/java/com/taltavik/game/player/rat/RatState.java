package com.taltavik.game.player.rat;

import com.taltavik.player.PlayerState;
import com.taltavik.gamemanager.Transform3D;

public abstract class RatState extends PlayerState
{
	public RatPlayer rat;

	public RatState(int id, RatPlayer rat)
	{
		super(id, rat.player);
		this.rat=rat;
	}

	@Override
	public void update()
	{
		// Copies raw input each update so subclass states can read it from input.
		input.x=rat.inputX;
		input.y=rat.inputY;
	}

	@Override
	public Transform3D getPosition()
	{
		return rat.location;
	}

	/** The rat's states take the move input, so RatPlayer.setMoveInput keeps it from the player. */
	@Override
	public boolean takesMoveInput(float x, float y)
	{
		return true;
	}
}
