package com.taltavik.controls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.taltavik.bodies.ElectricBeam;
import com.taltavik.bodies.FadingBody;
import com.taltavik.bodies.InvisibleFreeBody;
import com.taltavik.bodies.Ladder;
import com.taltavik.bodies.Laser;
import com.taltavik.bodies.ScreenFade;
import com.taltavik.bodies.TerrainBody;
import com.taltavik.bodies.TimedBody;
import com.taltavik.game.entities.chain.ChainEntity;
import com.taltavik.game.player.PlayableCharacter;
import com.taltavik.game.player.Recorder;
import com.taltavik.gamemanager.CollisionPolygon;
import com.taltavik.gamemanager.ColoredSpriteLayer;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.MusicZone;
import com.taltavik.gamemanager.NamedProperties;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.gamemanager.animation.Animation;
import com.taltavik.gamemanager.animation.Keyframe;
import com.taltavik.gamemanager.animation.tracks.PositionTrack;
import com.taltavik.gameplay.obstacles.Hazard;
import com.taltavik.gameplay.obstacles.moving.MovingObstacle;
import com.taltavik.gameplay.obstacles.moving.MovingObstacleTrack;
import com.taltavik.log.Logger;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.newgameproject.camera.CameraNode;
import com.taltavik.platform.GlyphMap;
import com.taltavik.platform.ObjectList;
import com.taltavik.platform.Sprite2;
import com.taltavik.platform.SpriteSheet;
import com.taltavik.player.Pet;
import com.taltavik.player.Player;
import com.taltavik.switches.ActionInfo;
import com.taltavik.switches.EventDispatcher;
import com.taltavik.switches.InteractableSwitch;
import com.taltavik.switches.LeverSwitch;
import com.taltavik.switches.RecordingSwitch;
import com.taltavik.switches.SwitchBase;
import com.taltavik.switches.WeightSwitch;

/**
 * One chapter. load() reads folder/mapFile (JSON, pixels, y down, positions relative to the chapter's
 * origin) and builds its Box2D world, render layers, entities, camera nodes and, for the first chapter
 * of a run, the Player. The map's top level: "chapter" (index), "gravity", "playerLayer", "starts"
 * (level index -> [x,y]), "exit" ([x,y], where the next chapter's origin goes) and "objects": each
 * {"type", "name", "pos":[x,y(,deg)], "rect":[l,t,r,b] offsets, "layer", "color":[r,g,b,a], "attrs":{..}}
 * plus the type's own keys (see create()).
 */
public class AssetLoader {
	public String folder, mapFile;
	public int index;
	public World world, physics;
	public LevelManager game, manager, levelManager, view;
	public Transform3D origin = new Transform3D(), startPoint, spawnPoint, levelInfo;
	public boolean ready;
	/** The sheet chapter images are packed into; null (as now): each image has its own texture. */
	public SpriteSheet atlas, textureLoader, filter, basePath;
	public ObjectList<GameObject> entities = new ObjectList<GameObject>(), objects = entities;
	public Layers entityLayers = new Layers();
	public int playerLayer = 1;
	public ObjectList<GameObject> playerLayerEntities = new ObjectList<GameObject>();
	public HashMap<String, GameObject> entityMap = new HashMap<String, GameObject>();
	public ObjectList<FadingBody> overlays = new ObjectList<FadingBody>();
	public ObjectList<PlayableCharacter> characters = new ObjectList<PlayableCharacter>();
	public ObjectList<TimedBody> timedBodies = new ObjectList<TimedBody>();
	public ObjectList<CollisionPolygon> polygons = new ObjectList<CollisionPolygon>();

	/**
	 * Written by the loader thread and read by the GL thread in update().
	 */
	volatile JSONObject parsed;
	boolean built;
	final HashMap<String, Transform3D> starts = new HashMap<String, Transform3D>();
	final ArrayList<CameraNode> cameraNodes = new ArrayList<CameraNode>();
	final ArrayList<Animation> animations = new ArrayList<Animation>();
	/** Per object, the actors touching it and the tick they last overlapped it. */
	final HashMap<GameObject, HashMap<GameObject, Integer>> touching = new HashMap<GameObject, HashMap<GameObject, Integer>>();
	int ticks;
	static Sprite2 white;

	public AssetLoader(String folder, String mapFile) {
		this.folder = folder;
		this.mapFile = mapFile;
	}

	/**
	 * Loads the chapter with its origin at spawn (null: 0,0), the exit point of previous, the chapter
	 * it follows. async reads the file on a worker; the objects, which need the GL thread, are then
	 * built by the next update(), after which ready is set.
	 */
	public void load(Transform3D spawn, AssetLoader previous, LevelManager mgr, boolean async) {
		if (built) unload();
		game = manager = levelManager = view = mgr;
		origin = spawn == null ? new Transform3D() : new Transform3D(spawn);
		ready = false;
		// Cleared so update() cannot build the previous map before the new read ends.
		parsed = null;
		if (async) {
			// If the map fails to parse, the exception ends this thread, parsed stays null and the
			// chapter never becomes ready.
			new Thread(new Runnable() {
				public void run() {
					parsed = readMap();
				}
			}, "load " + mapFile).start();
		} else {
			parsed = readMap();
			build();
		}
	}

	JSONObject readMap() {
		try {
			return new JSONObject(Gdx.files.internal(folder + "/" + mapFile).readString("UTF-8"));
		} catch (JSONException e) {
			throw new RuntimeException(folder + "/" + mapFile + ": " + e.getMessage(), e);
		}
	}

	/** Builds what the parsed map holds; the lists are empty here (new, or emptied by unload()). */
	void build() {
		JSONObject map = parsed;
		// Shared by all chapters and made once.
		if (white == null) white = new Sprite2("maps/white.png", null);

		index = map.optInt("chapter");
		playerLayer = map.optInt("playerLayer", 1);
		// Positive gravity pulls toward +y, which is down in the map's pixels. The default is 20.
		world = physics = new World(new Vector2(0, (float) map.optDouble("gravity", 20)), true);
		world.setContactListener(new ContactRouter());

		JSONObject s = map.optJSONObject("starts");
		for (Iterator<String> it = s == null ? null : s.keys(); it != null && it.hasNext(); ) {
			String k = it.next();
			starts.put(k, point(s.optJSONArray(k)));
		}
		spawnPoint = levelInfo = map.has("exit") ? point(map.optJSONArray("exit")) : new Transform3D(origin);
		// Must come after the starts are read and before the Player is made at startPoint.
		setChapter(game.levelIndex);

		Player player = game.world;
		// Only the first chapter of a run creates the Player; later chapters reuse it.
		if (player == null) {
			player = new Player(this, startPoint.x, startPoint.y);
			game.setPlayer(player);
			entityLayers.add(playerLayer, player);
		}
		// Registered in every chapter, including one where an earlier chapter made the player.
		entityMap.put("Player", player);

		JSONArray list = map.optJSONArray("objects");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			try {
				// A bad object is logged and skipped; the rest of the chapter still builds.
				create(o, i);
			} catch (Exception e) {
				Logger.log("map " + mapFile + ": object " + o + " not built: " + e);
				e.printStackTrace();
			}
		}
		// Runs only once every object is listed and named in entityMap.
		for (int i = 0; i < entities.size(); i++) entities.getAt(i).attach(this);
		built = true;
		ready = true;
	}

	/** Builds one map object and files it into the lists its kind belongs to. */
	void create(JSONObject o, int i) throws JSONException {
		String type = o.getString("type");
		// An unnamed object gets its type and index, e.g. "box.7".
		String name = o.optString("name", type + "." + i);
		// Padded to three values: "pos":[10,20] gives {10 + origin.x, 20 + origin.y, 0}.
		float[] pos = floats(o.optJSONArray("pos"), 3);
		pos[0] += origin.x;
		pos[1] += origin.y;
		float[] rect = floats(o.optJSONArray("rect"), 4);
		float[] color = floats(o.optJSONArray("color"), 4);
		// Without a colour the object is opaque mid grey, on a 0–255 scale.
		if (!o.has("color")) color = new float[]{128, 128, 128, 255};
		GlyphMap<String, String> attrs = attrs(o.optJSONObject("attrs"));
		int layer = o.optInt("layer", 1);
		GameObject made;

		if (type.equals("terrain") || type.equals("box")) {
			boolean box = type.equals("box");
			Body body = createBody(name, box ? BodyDef.BodyType.DynamicBody : BodyDef.BodyType.StaticBody, pos, rect, o);
			// Boxes default to a wooden box unless the map names a terrainType.
			if (box && !attrs.containsKey("terrainType")) attrs.put("terrainType", "woodenBox");
			made = new TerrainBody(name, body, art(name + ".art", pos, rect, color, attrs), rect,
					o.optBoolean("oneWay"), o.optBoolean("stateGated"), attrs);
		} else if (type.equals("wall")) {
			made = new InvisibleFreeBody(name, createBody(name, BodyDef.BodyType.StaticBody, pos, rect, o), new Transform3D(pos[0], pos[1]));
			if (o.has("enabled")) made.setEnabled(o.optBoolean("enabled"));
		} else if (type.equals("door") || type.equals("elevator") || type.equals("hydraulicLift") || type.equals("platform")) {
			Body body = createBody(name, BodyDef.BodyType.KinematicBody, pos, rect, o);
			made = new DoorPlatform(name, pos, body, art(name + ".art", pos, rect, color, attrs), o.optBoolean("stateGated"), type, attrs);
		} else if (type.equals("animatedBody")) {
			made = new InvisibleAnimatedBody(name, pos, createBody(name, BodyDef.BodyType.KinematicBody, pos, rect, o), attrs);
		} else if (type.equals("ladder")) {
			made = new Ladder(name, pos, rect, ints(color));
		} else if (type.equals("laser")) {
			made = new Laser(name, new Transform3D(pos[0], pos[1]), point0(o.optJSONArray("p1")), point0(o.optJSONArray("p2")), attrs, this);
		} else if (type.equals("electricBeam")) {
			made = new ElectricBeam(name, new Transform3D(pos[0], pos[1]), point0(o.optJSONArray("p1")), point0(o.optJSONArray("p2")), attrs, this);
		} else if (type.equals("screenFade")) {
			// ScreenFade takes an absolute rect: pos (100,50) with rect [-10,-20,10,20] gives
			// [90,30,110,70].
			made = new ScreenFade(name, new float[]{pos[0] + rect[0], pos[1] + rect[1], pos[0] + rect[2], pos[1] + rect[3]}, color, attrs, this);
		} else if (type.equals("soundZone")) {
			made = new SoundZone(name, pos, rect, attrs, this);
		} else if (type.equals("musicZone")) {
			made = new MusicZone(name, pos, rect, attrs, this);
		} else if (type.equals("activateTrigger")) {
			made = new ActivateTrigger(name, pos, rect, this);
		} else if (type.equals("switchTrigger")) {
			made = new SwitchTrigger(name, pos, rect, this, attrs);
		} else if (type.equals("boxObject")) {
			made = new BoxObject(name, pos, rect, this);
		} else if (type.equals("interactableSwitch")) {
			made = new InteractableSwitch(name, pos, rect, attrs, this);
		} else if (type.equals("leverSwitch")) {
			made = new LeverSwitch(name, pos, rect, attrs, this);
		} else if (type.equals("recordingSwitch")) {
			made = new RecordingSwitch(name, pos, rect, attrs, this);
		} else if (type.equals("weightSwitch")) {
			made = new WeightSwitch(name, pos, rect, attrs, this);
		} else if (type.equals("recorder")) {
			made = new Recorder(name, pos, rect, attrs, this);
		} else if (type.equals("hazard")) {
			made = new Hazard(name, pos, rect, attrs, this);
		} else if (type.equals("track")) {
			float[] pts = floats(o.optJSONArray("points"), 0);
			// Even indexes are x and odd ones are y.
			for (int k = 0; k < pts.length; k++) pts[k] += k % 2 == 0 ? origin.x : origin.y;
			new MovingObstacleTrack(name, pts, o.optBoolean("loop", true));
			// Tracks and camera nodes return here, so they get no entity entry, layer, polygon or
			// keys.
			return;
		} else if (type.equals("movingObstacle")) {
			made = new MovingObstacle(name, pos, rect, attrs, this);
		} else if (type.equals("chain")) {
			made = new ChainEntity(name, pos[0], pos[1], o.optInt("links", 6), this);
		} else if (type.equals("cameraNode")) {
			GlyphMap<String, String> cam = attrs(o.optJSONObject("camConfig"));
			if (!cam.containsKey("activateBy")) cam.put("activateBy", "playerCollision");
			CameraNode node = new CameraNode(name, new Transform3D(pos[0], pos[1]), attrs, cam);
			cameraNodes.add(node);
			CameraManager.addNode(node);
			return;
		} else if (type.equals("trigger")) {
			made = new Trigger(name, pos, rect, attrs, this);
		} else if (type.equals("art")) {
			made = art(name, pos, rect, color, attrs);
		} else if (type.equals("point")) {
			made = new GameObject();
			made.name = name;
			made.position.setPosition(pos[0], pos[1]);
		} else {
			throw new JSONException("unknown type " + type);
		}

		// Set for every kind, so the map's name overrides whatever the constructor chose.
		made.name = name;
		entityMap.put(name, made);
		entities.add(made);
		if (made instanceof TimedBody) timedBodies.add((TimedBody) made);
		// Only "terrain" (not "box") gets a collision polygon: the "points" around pos, or the
		// rect corners in the order left-top, right-top, right-bottom, left-bottom.
		if (type.equals("terrain")) polygons.add(new CollisionPolygon(o.has("points") ? points(o.getJSONArray("points"), pos)
				: new float[]{pos[0] + rect[0], pos[1] + rect[1], pos[0] + rect[2], pos[1] + rect[1], pos[0] + rect[2], pos[1] + rect[3], pos[0] + rect[0], pos[1] + rect[3]}));
		if (o.has("keys")) animate(made, o.getJSONArray("keys"), o.optBoolean("loop"));
		// Objects on the player's layer go to their own list, not entityLayers.
		if (layer == playerLayer) playerLayerEntities.add(made);
		else entityLayers.add(layer, made);
	}

	/** A coloured polygon (rect box, or "points" around pos) drawn with the white image. */
	ColoredSpriteLayer art(String name, float[] pos, float[] rect, float[] color, GlyphMap<String, String> attrs) {
		// Triangle strip order, relative to pos: (l,t), (l,b), (r,t), (r,b).
		float[] strip = {rect[0], rect[1], rect[0], rect[3], rect[2], rect[1], rect[2], rect[3]};
		// 0–255 becomes 0–1; for example 128 becomes about 0.502.
		float[] c = {color[0] / 255f, color[1] / 255f, color[2] / 255f, color[3] / 255f};
		return new ColoredSpriteLayer(name, pos, rect, new float[][][]{{strip}}, new int[][]{{4}}, null, new Sprite2[]{white}, attrs, new float[][]{c});
	}

	/** A keyframe timeline ("keys": [[frame, dx, dy, deg], ..] relative to the start) played from load on. */
	void animate(GameObject owner, JSONArray keys, boolean loop) throws JSONException {
		Keyframe[] k = new Keyframe[keys.length()];
		for (int i = 0; i < k.length; i++) {
			JSONArray a = keys.getJSONArray(i);
			// Offsets are from the owner's position at load, which already includes the origin.
			// The angle defaults to 0.
			k[i] = new Keyframe(a.getInt(0), owner.position.x + (float) a.getDouble(1), owner.position.y + (float) a.getDouble(2), (float) a.optDouble(3, 0));
		}
		Animation anim = new Animation(owner.name, owner, loop);
		anim.addTrack(new PositionTrack(k));
		animations.add(anim);
		// Plays from load on; clear() plays it again from its start.
		anim.play();
	}

	/** A body at pos with one fixture: the rect box, or the convex "points" polygon (offsets from pos). */
	Body createBody(String name, BodyDef.BodyType type, float[] pos, float[] rect, JSONObject o) throws JSONException {
		BodyDef def = new BodyDef();
		def.type = type;
		// 100 pixels per Box2D metre: x = 250 becomes 2.5.
		def.position.set(pos[0] * 0.01f, pos[1] * 0.01f);
		// Map degrees become radians with the sign flipped.
		def.angle = -pos[2] * MathUtils.degreesToRadians;
		// Unless the map says otherwise, only dynamic bodies may rotate.
		def.fixedRotation = o.optBoolean("fixedRotation", type != BodyDef.BodyType.DynamicBody);
		Body body = world.createBody(def);
		PolygonShape shape = new PolygonShape();
		if (o.has("points")) {
			float[] p = floats(o.getJSONArray("points"), 0);
			for (int i = 0; i < p.length; i++) p[i] *= 0.01f;
			// Box2D needs a convex polygon of 3 to 8 vertices here.
			shape.set(p);
		} else {
			// setAsBox takes half extents, hence 0.01 / 2. A rect of [-50,-20,50,20] gives a 0.5 ×
			// 0.2 half-size box centred on the body.
			shape.setAsBox((rect[2] - rect[0]) * 0.005f, (rect[3] - rect[1]) * 0.005f,
					new Vector2((rect[0] + rect[2]) * 0.005f, (rect[1] + rect[3]) * 0.005f), 0);
		}
		FixtureDef fd = new FixtureDef();
		fd.shape = shape;
		fd.density = (float) o.optDouble("density", 1);
		fd.friction = (float) o.optDouble("friction", 0.6);
		body.createFixture(fd);
		shape.dispose();
		// ContactRouter finds the owner through this when the fixture has no data of its own.
		body.setUserData(new NamedProperties(name));
		return body;
	}

	/** Picks the start point of a level index (LevelManager.chapterByIndex); unknown indexes use the first one. */
	public void setChapter(int levelIndex) {
		// Start keys are the level index as a string.
		startPoint = starts.get("" + levelIndex);
		// With no starts at all, the chapter's origin is used.
		if (startPoint == null) startPoint = starts.isEmpty() ? new Transform3D(origin) : starts.values().iterator().next();
	}

	/** Puts the player at a point of this chapter and makes it the respawn point. */
	public void place(Transform3D point, Player player) {
		player.setPosition(point.x, point.y);
		player.respawnPoint = new Transform3D(point);
	}

	public GameObject findEntity(String name) {
		return entityMap.get(name);
	}

	public GameObject findByName(String name) {
		return findEntity(name);
	}

	public GameObject find(String name) {
		return findEntity(name);
	}

	/**
	 * One frame: builds a chapter that was read in the background, then updates and ticks every
	 * object, runs the overlap contacts, steps the world, moves views and bounds of moving bodies
	 * after them and, for the current chapter, steps the camera.
	 */
	public void update() {
		if (!built) {
			// Building waits for both the parsed map and a manager, and happens here on the GL
			// thread.
			if (parsed != null && game != null) build();
			return;
		}
		// A copy, so objects added or removed during the pass do not disturb it.
		GameObject[] list = snapshot();
		for (GameObject e : list) {
			e.update();
			// An update may unload this chapter; its lists and world are gone, so the pass stops
			// at once.
			if (!built) return;
		}
		for (GameObject e : list) {
			e.tick();
			if (!built) return;
		}
		for (Animation a : animations) a.update();
		contacts(list);
		// Fixed 1/60 s step whatever the frame time, with 20 velocity and 20 position iterations.
		world.step(1f / 60, 20, 20);
		for (GameObject e : list) {
			e.syncToView();
			// Only non-static timed bodies move, so only their bounds follow the body.
			if (e instanceof TimedBody && e.body != null && e.body.getType() != BodyDef.BodyType.StaticBody) e.updateBounds();
		}
		// Only the current chapter steps the camera; other loaded chapters update without it.
		if (game.currentLevel == this) CameraManager.tick();
	}

	GameObject[] snapshot() {
		GameObject[] list = new GameObject[entities.size()];
		for (int i = 0; i < list.length; i++) list[i] = entities.getAt(i);
		return list;
	}

	/**
	 * overlaps(actor) -> onContact(actor) once per touch, for the player, the active pets and recorders. A
	 * touch ends only after 15 ticks apart, so a hop or a bump inside a switch is not a second touch. A
	 * recorder that still follows the player touches only recording switches (elsewhere it would
	 * double the player's touches); once it plays back on its own, it touches everything.
	 */
	void contacts(GameObject[] list) {
		ticks++;
		Player p = game.world;
		ArrayList<GameObject> actors = new ArrayList<GameObject>(), recorders = new ArrayList<GameObject>();
		if (p != null) actors.add(p);
		for (GameObject e : list) {
			if (e instanceof Pet && ((Pet) e).isActive) actors.add(e);
			if (e instanceof Recorder) recorders.add(e);
		}
		for (GameObject e : list) {
			// Actors and recorders never test against each other or themselves.
			if (actors.contains(e) || recorders.contains(e)) continue;
			HashMap<GameObject, Integer> was = touching.get(e);
			ArrayList<GameObject> touchers = new ArrayList<GameObject>(actors);
			for (GameObject r : recorders)
				if (e instanceof RecordingSwitch || p == null || !r.position.isSamePosition(p.position)) touchers.add(r);
			for (GameObject a : touchers) {
				Integer last = was == null ? null : was.get(a);
				if (e.overlaps(a)) {
					if (was == null) touching.put(e, was = new HashMap<GameObject, Integer>());
					was.put(a, ticks);
					// onContact fires only for a touch with no memory of an earlier one.
					if (last == null) e.onContact(a);
				} else if (last != null && ticks - last > 15) {
					was.remove(a);
				}
			}
		}
	}

	public void render(PolygonSpriteBatch batch, Transform3D cam) {
		drawBack(batch, cam);
		drawMiddle(batch, cam);
		drawFront(batch, cam);
		drawEffects(batch, cam);
		drawHud(batch, cam);
	}

	void drawLayer(int layer, PolygonSpriteBatch batch, Transform3D cam) {
		if (!built) return;
		ObjectList<GameObject> l = entityLayers.get(layer);
		if (layer == playerLayer && !l.contains(game.world))
			for (int i = 0; i < playerLayerEntities.size(); i++) playerLayerEntities.getAt(i).render(batch, cam);
		for (int i = 0; i < l.size(); i++) l.getAt(i).render(batch, cam);
	}

	public void drawBack(PolygonSpriteBatch batch, Transform3D cam) {
		drawLayer(0, batch, cam);
	}

	public void drawMiddle(PolygonSpriteBatch batch, Transform3D cam) {
		drawLayer(1, batch, cam);
	}

	public void drawFront(PolygonSpriteBatch batch, Transform3D cam) {
		drawLayer(2, batch, cam);
	}

	public void drawEffects(PolygonSpriteBatch batch, Transform3D cam) {
		drawLayer(3, batch, cam);
	}

	public void drawHud(PolygonSpriteBatch batch, Transform3D cam) {
		drawLayer(4, batch, cam);
	}

	/** Screen space: the running fades, then the player's HUD when it is in this chapter. */
	public void drawOverlay(PolygonSpriteBatch batch) {
		for (int i = 0; i < overlays.size(); i++) overlays.getAt(i).render(batch);
		// The HUD is drawn only by the chapter whose layer holds the player.
		if (game != null && game.world != null && entityLayers.get(playerLayer).contains(game.world)) game.world.render(batch);
	}

	/**
	 * Back to the state at load (death, reset_area): the player respawns, then every object restores itself, so
	 * what an object does on its reset (a beam's ray) meets the player at the respawn point, not the body left behind.
	 */
	public void clear() {
		if (game.world != null) game.world.onRespawn();
		for (GameObject e : snapshot()) e.restoreState();
		// Forgotten touches let objects at the respawn point fire onContact again.
		touching.clear();
		for (Animation a : animations) a.play();
	}

	/** Drops the chapter: objects leave, camera nodes go, the world is destroyed. */
	public void unload() {
		if (!built) {
			parsed = null;
			return;
		}
		built = ready = false;
		for (GameObject e : snapshot())
			if (e != game.world && !(e instanceof PlayableCharacter)) e.onLevelExit(this);
		for (CameraNode n : cameraNodes) CameraManager.removeNode(n);
		entities.clear();
		entityLayers.clear();
		playerLayerEntities.clear();
		entityMap.clear();
		overlays.clear();
		characters.clear();
		timedBodies.clear();
		polygons.clear();
		cameraNodes.clear();
		animations.clear();
		touching.clear();
		starts.clear();
		// Disposed only after the objects have left, since their bodies belong to this world.
		world.dispose();
		parsed = null;
	}

	// ---------------------------------------------------------------- map values

	Transform3D point(JSONArray a) {
		return new Transform3D((float) a.optDouble(0) + origin.x, (float) a.optDouble(1) + origin.y);
	}

	static Transform3D point0(JSONArray a) {
		return new Transform3D((float) a.optDouble(0), (float) a.optDouble(1));
	}

	static float[] floats(JSONArray a, int min) {
		// floats(null, 3) gives {0,0,0} and floats([5], 4) gives {5,0,0,0}; longer arrays keep
		// every value.
		float[] f = new float[Math.max(min, a == null ? 0 : a.length())];
		for (int i = 0; a != null && i < a.length(); i++) f[i] = (float) a.optDouble(i);
		return f;
	}

	static float[] points(JSONArray a, float[] pos) {
		float[] f = floats(a, 0);
		for (int i = 0; i < f.length; i++) f[i] += pos[i % 2];
		return f;
	}

	static int[] ints(float[] f) {
		// Truncates, and needs at least four values.
		return new int[]{(int) f[0], (int) f[1], (int) f[2], (int) f[3]};
	}

	/** Attribute values are strings; nested JSON (actions) is kept as its JSON text. */
	static GlyphMap<String, String> attrs(JSONObject o) {
		GlyphMap<String, String> m = new GlyphMap<String, String>();
		for (Iterator<String> it = o == null ? null : o.keys(); it != null && it.hasNext(); ) {
			String k = it.next();
			m.put(k, String.valueOf(o.opt(k)));
		}
		return m;
	}

	/** Routes Box2D contacts to the owners (NamedProperties.owner) of both fixtures. */
	static class ContactRouter implements ContactListener {
		static GameObject owner(Fixture f) {
			Object d = f.getUserData();
			// The fixture's own data takes precedence over the body's.
			if (!(d instanceof NamedProperties)) d = f.getBody().getUserData();
			return d instanceof NamedProperties ? ((NamedProperties) d).owner : null;
		}

		public void beginContact(Contact c) {
			GameObject a = owner(c.getFixtureA()), b = owner(c.getFixtureB());
			// Each owner is called with its own fixture first.
			if (a != null) a.onBeginContact(c, c.getFixtureA(), c.getFixtureB());
			if (b != null) b.onBeginContact(c, c.getFixtureB(), c.getFixtureA());
		}

		public void endContact(Contact c) {
			GameObject a = owner(c.getFixtureA()), b = owner(c.getFixtureB());
			if (a != null) a.onEndContact(c, c.getFixtureA(), c.getFixtureB());
			if (b != null) b.onEndContact(c, c.getFixtureB(), c.getFixtureA());
		}

		public void preSolve(Contact c, Manifold m) {
			// One-way platforms let a body pass up through them (TerrainBody.letsThrough).
			GameObject a = owner(c.getFixtureA()), b = owner(c.getFixtureB());
			// Box2D re-enables contacts every step, so this holds only for the current step.
			if ((a instanceof TerrainBody && ((TerrainBody) a).letsThrough(c)) || (b instanceof TerrainBody && ((TerrainBody) b).letsThrough(c))) c.setEnabled(false);
		}

		public void postSolve(Contact c, ContactImpulse i) {
		}
	}

	/** Objects by render layer (back, middle, front, effects, hud); the player sits in playerLayer. */
	public static class Layers {
		final ArrayList<ObjectList<GameObject>> layers = new ArrayList<ObjectList<GameObject>>();

		public ObjectList<GameObject> get(int layer) {
			while (layers.size() <= layer) layers.add(new ObjectList<GameObject>());
			return layers.get(layer);
		}

		public void add(int layer, GameObject e) {
			get(layer).add(e);
		}

		public void remove(GameObject e) {
			for (ObjectList<GameObject> l : layers) l.remove(e);
		}

		void clear() {
			for (ObjectList<GameObject> l : layers) l.clear();
		}
	}

	/**
	 * Map "trigger": a box that sends its actorAttributes (SwitchBase.createGrid rows) "on" actions when
	 * the player walks in and "off" actions when it leaves; attribute once=true fires once until reset.
	 */
	public static class Trigger extends GameObject {
		final ActionInfo[][] actions;
		final boolean once;
		final AssetLoader loader;
		boolean inside, fired;

		public Trigger(String name, float[] pos, float[] rect, GlyphMap<String, String> attrs, AssetLoader loader) throws JSONException {
			this.name = name;
			this.loader = loader;
			position = transform = new Transform3D(pos[0], pos[1]);
			left = pos[0] + rect[0];
			top = pos[1] + rect[1];
			right = pos[0] + rect[2];
			bottom = pos[1] + rect[3];
			once = Boolean.parseBoolean(attrs.get("once", "false"));
			actions = SwitchBase.createGrid(attrs, this, loader);
			initialize();
		}

		@Override
		public void tick() {
			Player p = loader.game.world;
			boolean now = p != null && overlaps(p);
			// Fires on every change of state: entering sends column 1, leaving sends column 0. A
			// once trigger sends its "on" actions a single time and never its "off" actions, until
			// reset.
			if (now != inside && !(once && fired)) {
				for (ActionInfo[] row : actions)
					if (row[now ? 1 : 0].params != null && row[now ? 1 : 0].target != null) EventDispatcher.dispatch(row[now ? 1 : 0]);
				fired |= now;
			}
			inside = now;
		}

		@Override
		public void onReset() {
			inside = fired = false;
			super.onReset();
		}
	}
}
