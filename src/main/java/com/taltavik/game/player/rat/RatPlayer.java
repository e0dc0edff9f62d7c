/*
 * Builds and runs the rat character. The constructor prepares a Box2D body definition, creates the
 * body, and waits for the skeleton textures to load. It then makes the states and starts in the
 * in-air state. Each update re-centers hitbox and bounds on location and copies the bounds edges
 * into the inherited edge fields. syncPosition picks stand, run or in-air from ground contact and
 * an air-frame counter.
 */
package com.taltavik.game.player.rat;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.controls.AssetLoader;
import com.taltavik.game.player.PlayableCharacter;
import com.taltavik.player.Player;
import com.taltavik.gamemanager.MathUtil;
import com.taltavik.gamemanager.NamedProperties;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.SkeletonBounds;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.platform.Dialogs;
import com.taltavik.platform.Sound;
import com.taltavik.platform.SpineActor;

public class RatPlayer extends PlayableCharacter
{
	RatClimbState climbState;
	RatInAirState inAirState;
	TextureAtlas atlas;
	public float bodyWidth=46;
	/**
	 * volatile so the spin loop in loadSkeleton sees the write made inside the posted runnable,
	 * even if that runs on another thread.
	 */
	volatile boolean atlasLoaded = false;
	private BodyDef bodyDef;
	private NamedProperties bodyUserData;
	private FixtureDef fixtureDef;
	public Rectangle hitbox;

	public RatPlayer(Player player)
	{
		super(player);
		name = "Rat";
		transform=new Transform3D();
		// Body coordinates are location scaled by 0.01, so a location of (250, 100) starts the
		// body at (2.5, 1.0).
		Vector2 position = new Vector2(location.x * 0.01f, location.y * 0.01f);
		this.bodyDef=new BodyDef();
		this.bodyDef.type = BodyDef.BodyType.DynamicBody;
		this.bodyDef.angle = 0;
		this.bodyDef.angularDamping = 0;
		this.bodyDef.angularVelocity = 0;
		this.bodyDef.awake = true;
		this.bodyDef.bullet = true;
		this.bodyDef.fixedRotation = true;
		this.bodyDef.linearVelocity.set(0, 0);
		this.bodyDef.linearDamping = 0;
		this.bodyDef.position.set(position);
		this.bodyDef.allowSleep = false;

		this.bodyUserData = new NamedProperties("rat");
		this.bodyUserData.owner = this;

		CircleShape shape = new CircleShape();
		shape.setRadius(0.19999999f);

		this.fixtureDef=new FixtureDef();
		this.fixtureDef.friction = 0.2f;
		this.fixtureDef.density = 0.3f;
		this.fixtureDef.restitution = 0.0f;
		this.fixtureDef.shape = shape;

		// Order matters: the body needs bodyDef and fixtureDef, and createStates ends in changeState,
		// which can play animations from the skeleton loaded just before.
		initPhysics(player.assetLoader);
		loadSkeleton();
		createStates();

		callSound = Sound.load(1.0f, "audio/sound/pet/rat").getId();

		// With bodyWidth 46 the bounds are 96 wide and 95 tall.
		bounds=new Rectangle(location.x, location.y, bodyWidth + 50, 95);
		hitbox = new Rectangle(location.x, location.y, 20, 20);

		// indexed by the player's level
		availableAtCheckpoint=new boolean[] {true, false, false, false, false, false, false, false, true, true, true, true, true, true, true, false, false, false, false, false, false, false, false, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, false, false, false, false};
		// levelIndex must be a valid index into the array above, or the lookup throws
		// ArrayIndexOutOfBoundsException.
		isAvailable=availableAtCheckpoint[player.levelManager.levelIndex];
	}

	@Override
	public void update()
	{
		super.update();

		hitbox.setCenter(location.x, location.y);
		bounds.setCenter(location.x,location.y);

		left=bounds.left;
		right=bounds.right;
		top=bounds.top;
		bottom=bounds.bottom;
	}

	@Override
	protected void syncPosition()
	{
		if(groundContact != null)
		{
			// Stand, run and activate are left alone on ground contact. Any other state picks
			// stand when inputX is exactly 0 and run otherwise.
			if(currentState!=standState && currentState!=runState && currentState!=activateState)
			{
				if(inputX==0)
					changeState(standState);
				else
					changeState(runState);
			}
			airFrames=0;
		}
		else
		{
			// fall after more than 20 updates without ground contact
			airFrames+=1;
			// Climbing is excluded, so losing ground contact while climbing does not force the
			// in-air state.
			if(airFrames>20 && currentState!=inAirState && currentState!=climbState)
			{
				// Cleared first, so on this path the in-air state is entered with jumpTriggered
				// false.
				inAirState.jumpTriggered = false;
				changeState(inAirState);
			}
		}
	}


	private void createStates()
	{
		standState=new RatStandState(this);
		runState=new RatRunState(this);
		inAirState=new RatInAirState(this);
		climbState=new RatClimbState(this);
		deathState=new com.taltavik.game.player.DieState(this);
		activateState=new com.taltavik.game.player.ActionState(this);

		deathState.animationId=Dialogs.stringToId("die");
		try
		{
			// A failure to build the death event is only printed, so deathState keeps no completion
			// event.
			deathState.completionEvent =new com.taltavik.game.switches.SwitchEvent(0, player, this, "{\"Rat\":\"died\"}");
		} catch(Exception e) { e.printStackTrace(); }

		// Starting in the air means the first ground contact seen by syncPosition moves the rat to
		// stand or run.
		changeState(inAirState);
	}

	private void loadSkeleton()
	{
		// Atlas and textures are created inside the posted runnable. The polling loop below has no
		// timeout, so the rest of loadSkeleton, and the constructor, continue only after the
		// runnable sets atlasLoaded.
		MathUtil.postRunnable(new Runnable(){
			public void run(){
				atlas = new TextureAtlas(Gdx.files.internal("player/rat/skeleton.atlas"));

				texture = atlas.getRegions().first().getTexture();
				tintedTexture = new Texture("player/rat/skeleton_tinted.png");

				atlasLoaded=true;
			}
		});

		// wait until the runnable above has loaded the atlas
		while(!atlasLoaded)
			Dialogs.sleep(100);

		SkeletonBinary binary=new SkeletonBinary(atlas);
		binary.setScale(0.25f);

		SkeletonData skeletonData=binary.readSkeletonData(Gdx.files.internal("player/rat/skeleton.skel"));
		SpineActor sa=new SpineActor(this, atlas, skeletonData);

		animation=new SkeletonBounds(this, sa);

		anchorOffset=new Transform3D(0, 20);
		defaultAnchorOffset=new Transform3D(anchorOffset);

		AnimationMixes.setupAnimationMixes(animation);
	}

	@Override
	public void onContact(Contact contact, Fixture f1, Fixture f2)
	{
		// mirror the vertical velocity on a nearly horizontal contact
		if(contact.getWorldManifold().getNormal().y>0.95)
			body.setLinearVelocity(velocity.x, -velocity.y);

		contact.setRestitution(0);
	}
	
	@Override
	public void setSlopeAngle(float angle)
	{
		// Angle 30 with facingDirection -1 gives rotation -30; an angle of 45 or more leaves
		// rotation unchanged.
		if(Math.abs(angle)<45)
			rotation = facingDirection*angle;
	}

	@Override
	public float getScaleFactor()
	{
		return 0.2f;
	}

	@Override
	public void updateSkeleton()
	{
		animation.spineActor.skeleton.setFlipY(true);
	}

	public void initPhysics(AssetLoader loader)
	{
		markedForRemoval = false;
		removed = false;

		if(player.activePet != this)
			isActive = false;

		body = loader.world.createBody(bodyDef);
		body.setUserData(bodyUserData);
		Fixture fixture = body.createFixture(fixtureDef);
		fixture.setFilterData(collisionFilter);
		fixture.setUserData(bodyUserData);

		fixtures.clear();
		addFixture(fixture);

		// The contains check keeps repeated initPhysics calls from adding the rat twice.
		if(!loader.characters.contains(this))
		{
			loader.characters.add(this);
		}

		// With groundContact null, syncPosition counts air frames until contact returns.
		groundContact = null;
		groundFixture = null;
	}

	@Override
	public boolean setMoveInput(float x,float y)
	{
		// The state is asked only when the base call accepts, because && short-circuits.
		return super.setMoveInput(x, y) && currentState.takesMoveInput(inputX, inputY);
	}

	@Override
	public void setPosition(float x, float y)
	{
		super.setPosition(x, y);

		hitbox.setCenter(location.x, location.y);
	}
}
