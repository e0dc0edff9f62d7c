package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Timer;
import com.taltavik.gamemanager.MathUtil;
import com.taltavik.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A sound effect: the counterpart of {@link MusicTrack} for short sounds (path without extension,
 * ".ogg" appended). Several copies may play at once; a play that does not loop tells its listener
 * when it has run its length.
 */
public class Sound {
	/**
	 * One libGDX sound per path, shared by every Sound made for that path.
	 */
	private static HashMap<String, com.badlogic.gdx.audio.Sound> registry;
	private static ArrayList<Sound> instances;
	private static float globalVolume = 1;

	private String path;
	private float baseVolume;
	private com.badlogic.gdx.audio.Sound sound;
	private float duration;
	private final HashMap<Long, Timer.Task> endTasks = new HashMap<Long, Timer.Task>();

	public static void init() {
		registry = new HashMap<String, com.badlogic.gdx.audio.Sound>();
		instances = new ArrayList<Sound>();
	}

	/** Stops every sound that is playing, e.g. when a level is rebuilt. */
	public static void stopAll() {
		for (Sound s : new ArrayList<Sound>(instances))
			s.stop();
	}

	/** The volume of all sound effects, 0..1. */
	public static void setVolume(float volume) {
		globalVolume = MathUtil.clamp(0, 1, volume);
	}

	/** Describes a sound; {@link #load()} reads it. */
	public static Sound create(float volume, String path) {
		Sound s = new Sound();
		if (path.startsWith("/"))
			path = path.substring(1);
		// "/sfx/hit" becomes "sfx/hit.ogg"; a path already ending in ".ogg" is kept as it is.
		s.path = path.endsWith(".ogg") ? path : path + ".ogg";
		s.baseVolume = MathUtil.clamp(0, 1, volume);
		// Every created Sound, copies included, is listed so stopAll reaches it.
		synchronized (instances) {
			instances.add(s);
		}
		return s;
	}

	public static Sound load(float volume, String path) {
		return create(volume, path).load();
	}

	public Sound load() {
		if (sound == null) {
			synchronized (registry) {
				sound = registry.get(path);
				if (sound == null) {
					Logger.logCode("Loading..." + path, (short) 64);
					sound = Gdx.audio.newSound(Gdx.files.internal(path));
					registry.put(path, sound);
					ResourceManager.add(sound);
				}
			}
			// The length is read on each object's first load, even when the sound came from the
			// registry.
			duration = oggDuration(path);
		}
		return this;
	}

	public Sound preload() {
		return load();
	}

	public Sound prepare() {
		return load();
	}

	public Sound createPlayer() {
		return load();
	}

	public Sound getId() {
		return load();
	}

	/** A copy of this sound with its own plays and listener calls. */
	public Sound newInstance() {
		Sound s = create(baseVolume, path);
		s.sound = sound;
		s.duration = duration;
		return s;
	}

	public long play(boolean loop) {
		return play(1, 1, 0, loop, null);
	}

	public long play(float volume, float pitch, float pan, boolean loop, final SoundListener listener) {
		load();
		float v = baseVolume * volume * globalVolume;
		final long id = loop ? sound.loop(v, pitch, pan) : sound.play(v, pitch, pan);
		// -1 means the play failed, so no end is reported; loops never end on their own.
		if (!loop && listener != null && id != -1) {
			Timer.Task end = new Timer.Task() {
				@Override
				public void run() {
					synchronized (endTasks) {
						endTasks.remove(id);
					}
					listener.onSoundFinished(Sound.this, id);
				}
			};
			synchronized (endTasks) {
				endTasks.put(id, end);
			}
			// Pitch 2 reports a 3 s sound as finished after 1.5 s.
			Timer.schedule(end, duration / pitch);
		}
		return id;
	}

	public void setPanAndVolume(long id, float pan, float volume) {
		if (sound != null)
			sound.setPan(id, pan, baseVolume * volume * globalVolume);
	}

	public void stop(long id) {
		if (sound != null)
			sound.stop(id);
		synchronized (endTasks) {
			// Cancelling the end task keeps the listener from hearing about a play that was
			// stopped.
			Timer.Task end = endTasks.remove(id);
			if (end != null)
				end.cancel();
		}
	}

	public void stop() {
		synchronized (endTasks) {
			for (Long id : new ArrayList<Long>(endTasks.keySet()))
				stop(id);
		}
		// The libGDX sound is shared by path, so this also stops plays started through other Sound
		// objects for it.
		if (sound != null)
			sound.stop();
	}

	/** Length in seconds of an Ogg Vorbis file: last page's granule position / sample rate. */
	private static float oggDuration(String path) {
		try {
			byte[] data = Gdx.files.internal(path).readBytes();
			long rate = 0, samples = 0;
			// Scans for every "OggS" page header (27 bytes); the last page with a positive granule
			// gives the sample count.
			for (int i = 0; i + 27 < data.length; i++) {
				if (data[i] != 'O' || data[i + 1] != 'g' || data[i + 2] != 'g' || data[i + 3] != 'S')
					continue;
				// The Vorbis identification packet: the 'v' of "vorbis" follows the packet type at
				// offset 28, and the sample rate is at 40.
				if (rate == 0 && i + 40 < data.length && data[i + 29] == 'v')
					rate = littleEndian(data, i + 40, 4);
				long granule = littleEndian(data, i + 6, 8);
				// Skips 0 on header pages and -1 on pages where no packet ends.
				if (granule > 0)
					samples = granule;
			}
			// Granule 88200 at 44100 Hz gives 2 s; with no rate found, or on any read error, 1 s.
			return rate > 0 ? (float) samples / rate : 1;
		} catch (Exception e) {
			return 1;
		}
	}

	/**
	 * Bytes 44 AC 00 00 (hex) read as 0xAC44 = 44100.
	 */
	private static long littleEndian(byte[] data, int at, int n) {
		long v = 0;
		for (int i = n - 1; i >= 0; i--)
			v = (v << 8) | (data[at + i] & 0xff);
		return v;
	}

	@Override
	public String toString() {
		return "Sound{" + "path='" + path + '\'' + '}';
	}
}
