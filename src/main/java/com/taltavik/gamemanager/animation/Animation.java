package com.taltavik.gamemanager.animation;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.animation.tracks.AnimationTrack;
import com.taltavik.platform.ObjectList;

/**
 * Keyframe timeline of one object at 120 frames per second (two frames per 60 Hz update). It
 * calls back its owner: onAnimationStart when it starts, onKeyframeStep for every step between
 * keys, and syncBody when it ends (the owner stops where it is). A looping timeline starts over.
 */
public class Animation
{
	public String name;
	public GameObject owner;
	public boolean loop;
	public boolean playing;
	public int frame;
	public ObjectList<AnimationTrack> tracks = new ObjectList<AnimationTrack>();

	public Animation(String name, GameObject owner, boolean loop)
	{
		this.name = name;
		this.owner = owner;
		this.loop = loop;
	}

	public void addTrack(AnimationTrack track)
	{
		tracks.add(track);
	}

	public void play()
	{
		// play() always restarts at frame 0, also when looping.
		frame = 0;
		playing = true;
		owner.onAnimationStart(this);
		for(int i = 0; i < tracks.size(); i++) tracks.getAt(i).start(owner);
	}

	/** Once per update. */
	public void update()
	{
		if(!playing) return;
		// Two frames per update. The first update reaches frame 2, so keys at frames 1 and 2 are
		// entered together.
		frame += 2;
		boolean running = false;
		// |= rather than ||, so every track updates even after one reports it is still running.
		for(int i = 0; i < tracks.size(); i++) running |= tracks.getAt(i).update(owner, frame);
		if(!running)
		{
			playing = false;
			// Puts the body at the final pixel pose the keyframe steps left it in.
			owner.syncBody();
			// A loop also calls onAnimationStart again.
			if(loop) play();
		}
	}
}
