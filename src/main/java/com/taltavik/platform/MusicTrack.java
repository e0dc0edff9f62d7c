/*
 * Wraps a libGDX Music stream for one .ogg asset. A static registry, keyed by the path without its
 * leading slash, lets setGlobalVolume and disposeAll reach every track that has been loaded.
 * initRegistry must run before any load. Output volume is baseVolume times the per-track factor,
 * times GameMain.volume.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.taltavik.gamemanager.MathUtil;
import com.taltavik.log.Logger;
import com.taltavik.newgameproject.GameMain;

import java.util.concurrent.ConcurrentHashMap;

public class MusicTrack implements Music.OnCompletionListener
{
	private static ConcurrentHashMap<String, MusicTrack> registry;
	public static void initRegistry()
	{
		registry = new ConcurrentHashMap<String, MusicTrack>();
	}
	private String path;
	private float volume;
	private float baseVolume;
	private int loopMode;
	private Music music;
	public MusicTrack(float gameControlVolume,String path, int loopMode)
	{
		if (path.startsWith("/")) //root directory
			path = path.substring(1);
		// The volume passes through MathUtil.clamp with bounds 0 and 1.
		this.baseVolume = MathUtil.clamp(0, 1, gameControlVolume);
		this.path = path;
		this.loopMode = loopMode;
	}
	public MusicTrack load()
	{
		String file = path;
		// Example: path "theme" opens "theme.ogg", but the registry key stays "theme".
		if (!path.endsWith(".ogg"))
			file += ".ogg";
		// Only the first call creates the stream; later calls return the same track unchanged.
		if(music==null)
		{
			Logger.logCode("Loading..." + file, (short) 64);
			music = Gdx.audio.newMusic(Gdx.files.internal(file));
			registry.put(this.path, this);
			volume = baseVolume;
			music.setVolume(volume);
			// This second call sets the volume that takes effect: volume times GameMain.volume.
			music.setVolume(volume * GameMain.volume);
			// -1 loops forever
			music.setLooping(loopMode == -1);
			music.setOnCompletionListener(this);
		}
		return this;
	}

	private volatile Thread loadThread = null;

	static void logMessage(String message) {
		Logger.log("Music >>> " + message);
	}

	public void loadAsync()
	{
		// Skipped while the track is playing or another load thread is running.
		if (isPlaying() || loadThread != null )//If music is already playing,or was trying to load, ignore
			return;

		try
		{
			loadThread = new Thread(new Runnable() {
				@Override
				public void run()
				{
						try
						{
							load();
							volume = baseVolume;
							music.play();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						finally
						{
							// Cleared in finally, so dispose stops waiting and loadAsync can start
							// again even after a failure.
							loadThread = null;
						}
				}
			});
			loadThread.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void dispose()
	{
		// Polls until any load thread ends, so the stream is not disposed while it is still being
		// created.
		while (loadThread != null)
		{
			logMessage(path + " is loading while stop is called");
			Dialogs.sleep(5);
		}
		Logger.logCode("Disposing..." + this, (short) 64);
		// Disposal runs on its own thread; the registry entry stays until disposeAll or finalize
		// removes it.
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				try
				{
					if (music != null)
						music.dispose();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				music = null;
			}
		}).start();
	}

	@Override
	public void onCompletion(Music music) {

	}

	public boolean isPlaying()	{return music != null && music.isPlaying();}
	public void setVolume(float volume)
	{
		if( music != null)
		{
			// Example: baseVolume 0.8 and factor 0.5 give 0.4, which is then multiplied by
			// GameMain.volume.
			this.volume = baseVolume * volume;
			this.volume = MathUtil.clamp(0, 1, this.volume);
			music.setVolume(this.volume * GameMain.volume);
		}

	}
	@Override
	public String toString() {
		return "Music{" +
				"path='" + path + '\'' +
				'}';
	}
	@Override
	protected void finalize()throws Throwable
	{
		super.finalize();
		try
		{
			dispose();
		}
		catch(Exception e) { e.printStackTrace(); }
		registry.remove(path);
	}
	private void applyVolume(float gameVolume)
	{
		if(isPlaying())
			music.setVolume(gameVolume == 1?volume:baseVolume * gameVolume);
	}

	public static void setGlobalVolume(float gameVolume) {
		// ConcurrentHashMap iteration tolerates tracks being added during the loop.
		for (String key :registry.keySet()) { registry.get(key).applyVolume(gameVolume); }
	}
	public static void disposeAll() {
		for (String key :registry.keySet()) { registry.get(key).dispose(); }
		registry.clear();
	}
}
