package com.taltavik.game.player.cat;

import com.taltavik.game.player.PetState;

/** Base of the cat's states (as RatState is for the rat). */
public abstract class CatState extends PetState {
	/**
	 * The same object given to the superclass, held with the Cat type.
	 */
	public Cat cat;

	public CatState(int id, Cat cat) {
		super(id, cat);
		this.cat = cat;
	}
}
