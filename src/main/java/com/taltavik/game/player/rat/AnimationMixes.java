/*
 * Fills a character's Spine actor with one value for every ordered pair of fifteen named
 * animations, 15 times 14 giving 210 calls. Each call passes a first name, a second name and a
 * number. Nearly all values are 0.0, and only six pairs get small nonzero values. RatPlayer runs
 * this once, at the end of loading its skeleton.
 */
package com.taltavik.game.player.rat;

import com.taltavik.gamemanager.AnimationOwner;

public class AnimationMixes 
{	
	/**
	 * The owner's spineActor must already exist when this runs. Pairs are keyed by name strings,
	 * not by the int ids that state classes compare. Each pair is directional, so setting A to B
	 * says nothing about B to A, and no name is ever paired with itself.
	 */
	public static void setupAnimationMixes(AnimationOwner owner)
	{
		// Each block fixes one first name and lists the other fourteen in sorted order. Adding an
		// animation needs a new block plus one call in every existing block.
		owner.spineActor.setMix("climbStand2","die",0.0f);
		owner.spineActor.setMix("climbStand2","inAir",0.0f);
		owner.spineActor.setMix("climbStand2","jump_inAir",0.0f);
		owner.spineActor.setMix("climbStand2","land",0.0f);
		owner.spineActor.setMix("climbStand2","run",0.0f);
		owner.spineActor.setMix("climbStand2","stand",0.0f);
		owner.spineActor.setMix("climbStand2","standToClimbDown",0.0f);
		owner.spineActor.setMix("climbStand2","standToClimbDown2",0.0f);
		owner.spineActor.setMix("climbStand2","standToClimbUp",0.0f);
		owner.spineActor.setMix("climbStand2","standToClimbUp2",0.0f);
		owner.spineActor.setMix("climbStand2","stand_walk",0.0f);
		owner.spineActor.setMix("climbStand2","walk",0.0f);
		owner.spineActor.setMix("climbStand2","walk_og",0.0f);
		owner.spineActor.setMix("climbStand2","walk_stand",0.0f);
		
		// All fourteen pairs leaving die are 0.0, and every pair entering die from the other
		// blocks is 0.0 as well.
		owner.spineActor.setMix("die","climbStand2",0.0f);
		owner.spineActor.setMix("die","inAir",0.0f);
		owner.spineActor.setMix("die","jump_inAir",0.0f);
		owner.spineActor.setMix("die","land",0.0f);
		owner.spineActor.setMix("die","run",0.0f);
		owner.spineActor.setMix("die","stand",0.0f);
		owner.spineActor.setMix("die","standToClimbDown",0.0f);
		owner.spineActor.setMix("die","standToClimbDown2",0.0f);
		owner.spineActor.setMix("die","standToClimbUp",0.0f);
		owner.spineActor.setMix("die","standToClimbUp2",0.0f);
		owner.spineActor.setMix("die","stand_walk",0.0f);
		owner.spineActor.setMix("die","walk",0.0f);
		owner.spineActor.setMix("die","walk_og",0.0f);
		owner.spineActor.setMix("die","walk_stand",0.0f);
		
		// inAir has one nonzero entry, toward stand_walk; the reverse pair in the stand_walk block
		// is 0.0.
		owner.spineActor.setMix("inAir","climbStand2",0.0f);
		owner.spineActor.setMix("inAir","die",0.0f);
		owner.spineActor.setMix("inAir","jump_inAir",0.0f);
		owner.spineActor.setMix("inAir","land",0.0f);
		owner.spineActor.setMix("inAir","run",0.0f);
		owner.spineActor.setMix("inAir","stand",0.0f);
		owner.spineActor.setMix("inAir","standToClimbDown",0.0f);
		owner.spineActor.setMix("inAir","standToClimbDown2",0.0f);
		owner.spineActor.setMix("inAir","standToClimbUp",0.0f);
		owner.spineActor.setMix("inAir","standToClimbUp2",0.0f);
		// At 0.005 this equals the land-to-run and stand-to-stand_walk values, half of the 0.01
		// that run to walk_stand gets.
		owner.spineActor.setMix("inAir","stand_walk",0.005f);
		owner.spineActor.setMix("inAir","walk",0.0f);
		owner.spineActor.setMix("inAir","walk_og",0.0f);
		owner.spineActor.setMix("inAir","walk_stand",0.0f);
		
		// jump_inAir is 0.0 against every other name, inAir included, and inAir to jump_inAir is
		// 0.0 too.
		owner.spineActor.setMix("jump_inAir","climbStand2",0.0f);
		owner.spineActor.setMix("jump_inAir","die",0.0f);
		owner.spineActor.setMix("jump_inAir","inAir",0.0f);
		owner.spineActor.setMix("jump_inAir","land",0.0f);
		owner.spineActor.setMix("jump_inAir","run",0.0f);
		owner.spineActor.setMix("jump_inAir","stand",0.0f);
		owner.spineActor.setMix("jump_inAir","standToClimbDown",0.0f);
		owner.spineActor.setMix("jump_inAir","standToClimbDown2",0.0f);
		owner.spineActor.setMix("jump_inAir","standToClimbUp",0.0f);
		owner.spineActor.setMix("jump_inAir","standToClimbUp2",0.0f);
		owner.spineActor.setMix("jump_inAir","stand_walk",0.0f);
		owner.spineActor.setMix("jump_inAir","walk",0.0f);
		owner.spineActor.setMix("jump_inAir","walk_og",0.0f);
		owner.spineActor.setMix("jump_inAir","walk_stand",0.0f);
		
		// Only land to run is nonzero here; run to land in the run block stays 0.0.
		owner.spineActor.setMix("land","climbStand2",0.0f);
		owner.spineActor.setMix("land","die",0.0f);
		owner.spineActor.setMix("land","inAir",0.0f);
		owner.spineActor.setMix("land","jump_inAir",0.0f);
		// Five times the 0.001 used for stand to walk.
		owner.spineActor.setMix("land","run",0.005f);
		owner.spineActor.setMix("land","stand",0.0f);
		owner.spineActor.setMix("land","standToClimbDown",0.0f);
		owner.spineActor.setMix("land","standToClimbDown2",0.0f);
		owner.spineActor.setMix("land","standToClimbUp",0.0f);
		owner.spineActor.setMix("land","standToClimbUp2",0.0f);
		owner.spineActor.setMix("land","stand_walk",0.0f);
		owner.spineActor.setMix("land","walk",0.0f);
		owner.spineActor.setMix("land","walk_og",0.0f);
		owner.spineActor.setMix("land","walk_stand",0.0f);
		
		// run has one nonzero entry, toward walk_stand; walk_stand to run is 0.0.
		owner.spineActor.setMix("run","climbStand2",0.0f);
		owner.spineActor.setMix("run","die",0.0f);
		owner.spineActor.setMix("run","inAir",0.0f);
		owner.spineActor.setMix("run","jump_inAir",0.0f);
		owner.spineActor.setMix("run","land",0.0f);
		owner.spineActor.setMix("run","stand",0.0f);
		owner.spineActor.setMix("run","standToClimbDown",0.0f);
		owner.spineActor.setMix("run","standToClimbDown2",0.0f);
		owner.spineActor.setMix("run","standToClimbUp",0.0f);
		owner.spineActor.setMix("run","standToClimbUp2",0.0f);
		owner.spineActor.setMix("run","stand_walk",0.0f);
		owner.spineActor.setMix("run","walk",0.0f);
		owner.spineActor.setMix("run","walk_og",0.0f);
		// 0.01 is the largest value in the table, twice the 0.005 pairs and ten times stand to
		// walk.
		owner.spineActor.setMix("run","walk_stand",0.01f);
		
		// stand is the only first name with two nonzero entries, toward stand_walk and walk. The
		// reverse pairs are both 0.0.
		owner.spineActor.setMix("stand","climbStand2",0.0f);
		owner.spineActor.setMix("stand","die",0.0f);
		owner.spineActor.setMix("stand","inAir",0.0f);
		owner.spineActor.setMix("stand","jump_inAir",0.0f);
		owner.spineActor.setMix("stand","land",0.0f);
		owner.spineActor.setMix("stand","run",0.0f);
		owner.spineActor.setMix("stand","standToClimbDown",0.0f);
		owner.spineActor.setMix("stand","standToClimbDown2",0.0f);
		owner.spineActor.setMix("stand","standToClimbUp",0.0f);
		owner.spineActor.setMix("stand","standToClimbUp2",0.0f);
		owner.spineActor.setMix("stand","stand_walk",0.005f);
		// 0.001 is the smallest nonzero value, a fifth of the 0.005 for stand to stand_walk just
		// above.
		owner.spineActor.setMix("stand","walk",0.001f);
		owner.spineActor.setMix("stand","walk_og",0.0f);
		owner.spineActor.setMix("stand","walk_stand",0.0f);
		
		// This block and the three climb transition blocks after it are all 0.0, also among
		// themselves, as is climbStand2. A switch between climb clips therefore gets no nonzero
		// value from this table.
		owner.spineActor.setMix("standToClimbDown","climbStand2",0.0f);
		owner.spineActor.setMix("standToClimbDown","die",0.0f);
		owner.spineActor.setMix("standToClimbDown","inAir",0.0f);
		owner.spineActor.setMix("standToClimbDown","jump_inAir",0.0f);
		owner.spineActor.setMix("standToClimbDown","land",0.0f);
		owner.spineActor.setMix("standToClimbDown","run",0.0f);
		owner.spineActor.setMix("standToClimbDown","stand",0.0f);
		owner.spineActor.setMix("standToClimbDown","standToClimbDown2",0.0f);
		owner.spineActor.setMix("standToClimbDown","standToClimbUp",0.0f);
		owner.spineActor.setMix("standToClimbDown","standToClimbUp2",0.0f);
		owner.spineActor.setMix("standToClimbDown","stand_walk",0.0f);
		owner.spineActor.setMix("standToClimbDown","walk",0.0f);
		owner.spineActor.setMix("standToClimbDown","walk_og",0.0f);
		owner.spineActor.setMix("standToClimbDown","walk_stand",0.0f);
		
		// Same fourteen-name layout as the block before, with standToClimbDown taking the place of
		// its own name.
		owner.spineActor.setMix("standToClimbDown2","climbStand2",0.0f);
		owner.spineActor.setMix("standToClimbDown2","die",0.0f);
		owner.spineActor.setMix("standToClimbDown2","inAir",0.0f);
		owner.spineActor.setMix("standToClimbDown2","jump_inAir",0.0f);
		owner.spineActor.setMix("standToClimbDown2","land",0.0f);
		owner.spineActor.setMix("standToClimbDown2","run",0.0f);
		owner.spineActor.setMix("standToClimbDown2","stand",0.0f);
		owner.spineActor.setMix("standToClimbDown2","standToClimbDown",0.0f);
		owner.spineActor.setMix("standToClimbDown2","standToClimbUp",0.0f);
		owner.spineActor.setMix("standToClimbDown2","standToClimbUp2",0.0f);
		owner.spineActor.setMix("standToClimbDown2","stand_walk",0.0f);
		owner.spineActor.setMix("standToClimbDown2","walk",0.0f);
		owner.spineActor.setMix("standToClimbDown2","walk_og",0.0f);
		owner.spineActor.setMix("standToClimbDown2","walk_stand",0.0f);
		
		// standToClimbUp and standToClimbUp2 point at each other with 0.0 in both directions.
		owner.spineActor.setMix("standToClimbUp","climbStand2",0.0f);
		owner.spineActor.setMix("standToClimbUp","die",0.0f);
		owner.spineActor.setMix("standToClimbUp","inAir",0.0f);
		owner.spineActor.setMix("standToClimbUp","jump_inAir",0.0f);
		owner.spineActor.setMix("standToClimbUp","land",0.0f);
		owner.spineActor.setMix("standToClimbUp","run",0.0f);
		owner.spineActor.setMix("standToClimbUp","stand",0.0f);
		owner.spineActor.setMix("standToClimbUp","standToClimbDown",0.0f);
		owner.spineActor.setMix("standToClimbUp","standToClimbDown2",0.0f);
		owner.spineActor.setMix("standToClimbUp","standToClimbUp2",0.0f);
		owner.spineActor.setMix("standToClimbUp","stand_walk",0.0f);
		owner.spineActor.setMix("standToClimbUp","walk",0.0f);
		owner.spineActor.setMix("standToClimbUp","walk_og",0.0f);
		owner.spineActor.setMix("standToClimbUp","walk_stand",0.0f);
		
		// Last of the climb transition blocks, still all 0.0.
		owner.spineActor.setMix("standToClimbUp2","climbStand2",0.0f);
		owner.spineActor.setMix("standToClimbUp2","die",0.0f);
		owner.spineActor.setMix("standToClimbUp2","inAir",0.0f);
		owner.spineActor.setMix("standToClimbUp2","jump_inAir",0.0f);
		owner.spineActor.setMix("standToClimbUp2","land",0.0f);
		owner.spineActor.setMix("standToClimbUp2","run",0.0f);
		owner.spineActor.setMix("standToClimbUp2","stand",0.0f);
		owner.spineActor.setMix("standToClimbUp2","standToClimbDown",0.0f);
		owner.spineActor.setMix("standToClimbUp2","standToClimbDown2",0.0f);
		owner.spineActor.setMix("standToClimbUp2","standToClimbUp",0.0f);
		owner.spineActor.setMix("standToClimbUp2","stand_walk",0.0f);
		owner.spineActor.setMix("standToClimbUp2","walk",0.0f);
		owner.spineActor.setMix("standToClimbUp2","walk_og",0.0f);
		owner.spineActor.setMix("standToClimbUp2","walk_stand",0.0f);
		
		// stand_walk sends 0.0 to every name, even though stand and inAir both enter it with
		// 0.005.
		owner.spineActor.setMix("stand_walk","climbStand2",0.0f);
		owner.spineActor.setMix("stand_walk","die",0.0f);
		owner.spineActor.setMix("stand_walk","inAir",0.0f);
		owner.spineActor.setMix("stand_walk","jump_inAir",0.0f);
		owner.spineActor.setMix("stand_walk","land",0.0f);
		owner.spineActor.setMix("stand_walk","run",0.0f);
		owner.spineActor.setMix("stand_walk","stand",0.0f);
		owner.spineActor.setMix("stand_walk","standToClimbDown",0.0f);
		owner.spineActor.setMix("stand_walk","standToClimbDown2",0.0f);
		owner.spineActor.setMix("stand_walk","standToClimbUp",0.0f);
		owner.spineActor.setMix("stand_walk","standToClimbUp2",0.0f);
		owner.spineActor.setMix("stand_walk","walk",0.0f);
		owner.spineActor.setMix("stand_walk","walk_og",0.0f);
		owner.spineActor.setMix("stand_walk","walk_stand",0.0f);
		
		// walk leaves with 0.0 to every name; only stand enters walk with a nonzero value.
		owner.spineActor.setMix("walk","climbStand2",0.0f);
		owner.spineActor.setMix("walk","die",0.0f);
		owner.spineActor.setMix("walk","inAir",0.0f);
		owner.spineActor.setMix("walk","jump_inAir",0.0f);
		owner.spineActor.setMix("walk","land",0.0f);
		owner.spineActor.setMix("walk","run",0.0f);
		owner.spineActor.setMix("walk","stand",0.0f);
		owner.spineActor.setMix("walk","standToClimbDown",0.0f);
		owner.spineActor.setMix("walk","standToClimbDown2",0.0f);
		owner.spineActor.setMix("walk","standToClimbUp",0.0f);
		owner.spineActor.setMix("walk","standToClimbUp2",0.0f);
		owner.spineActor.setMix("walk","stand_walk",0.0f);
		owner.spineActor.setMix("walk","walk_og",0.0f);
		owner.spineActor.setMix("walk","walk_stand",0.0f);
		
		// walk_og is 0.0 in both directions against every name, walk included.
		owner.spineActor.setMix("walk_og","climbStand2",0.0f);
		owner.spineActor.setMix("walk_og","die",0.0f);
		owner.spineActor.setMix("walk_og","inAir",0.0f);
		owner.spineActor.setMix("walk_og","jump_inAir",0.0f);
		owner.spineActor.setMix("walk_og","land",0.0f);
		owner.spineActor.setMix("walk_og","run",0.0f);
		owner.spineActor.setMix("walk_og","stand",0.0f);
		owner.spineActor.setMix("walk_og","standToClimbDown",0.0f);
		owner.spineActor.setMix("walk_og","standToClimbDown2",0.0f);
		owner.spineActor.setMix("walk_og","standToClimbUp",0.0f);
		owner.spineActor.setMix("walk_og","standToClimbUp2",0.0f);
		owner.spineActor.setMix("walk_og","stand_walk",0.0f);
		owner.spineActor.setMix("walk_og","walk",0.0f);
		owner.spineActor.setMix("walk_og","walk_stand",0.0f);
		
		// walk_stand's only nonzero exit is toward stand. That makes land to run, run to
		// walk_stand, walk_stand to stand, then stand to walk or stand_walk a chain where every
		// step has a nonzero value.
		owner.spineActor.setMix("walk_stand","climbStand2",0.0f);
		owner.spineActor.setMix("walk_stand","die",0.0f);
		owner.spineActor.setMix("walk_stand","inAir",0.0f);
		owner.spineActor.setMix("walk_stand","jump_inAir",0.0f);
		owner.spineActor.setMix("walk_stand","land",0.0f);
		owner.spineActor.setMix("walk_stand","run",0.0f);
		// 0.005 here, while the reverse, stand to walk_stand, is 0.0.
		owner.spineActor.setMix("walk_stand","stand",0.005f);
		owner.spineActor.setMix("walk_stand","standToClimbDown",0.0f);
		owner.spineActor.setMix("walk_stand","standToClimbDown2",0.0f);
		owner.spineActor.setMix("walk_stand","standToClimbUp",0.0f);
		owner.spineActor.setMix("walk_stand","standToClimbUp2",0.0f);
		owner.spineActor.setMix("walk_stand","stand_walk",0.0f);
		owner.spineActor.setMix("walk_stand","walk",0.0f);
		owner.spineActor.setMix("walk_stand","walk_og",0.0f);
	}
}
