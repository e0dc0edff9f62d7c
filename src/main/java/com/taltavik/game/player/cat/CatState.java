package com.taltavik.game.player.cat;

import com.taltavik.gamemanager.Transform3D;
import com.taltavik.player.PlayerState;

/** Base of the cat's states (as RatState is for the rat): copies the cat's input each update. */
public abstract class CatState extends PlayerState {
	public Cat cat;

	public CatState(int id, Cat cat) {
		super(id, cat.player);
		this.cat = cat;
	}

	@Override
	public void update() {
		input.x = cat.inputX;
		input.y = cat.inputY;
	}

	@Override
	public Transform3D getPosition() {
		return cat.position;
	}
}
