package com.taltavik.game.player.rat;

import com.taltavik.game.player.PetState;

public abstract class RatState extends PetState
{
	public RatPlayer rat;

	public RatState(int id, RatPlayer Rat)
	{
		super(id, Rat);
		rat=Rat;
	}
}
