package sengine.audio;

import com.badlogic.gdx.Gdx;

import java.util.HashMap;

import sengine.File;

/**
 * A sound effect loaded from one file.
 */
public class Sound implements Audio.Sound {
	
	static final HashMap<String, Sound> cache = new HashMap<String, Sound>();
	
	/**
	 * Loads the file, or returns the sound already loaded from it.
	 */
	public static Sound load(String path) {
		Sound sound = cache.get(path);
		if(sound == null) {
			sound = new Sound(Gdx.audio.newSound(File.open(path)));
			cache.put(path, sound);
		}
		return sound;
	}
	
	final com.badlogic.gdx.audio.Sound sound;
	
	Sound(com.badlogic.gdx.audio.Sound sound) {
		this.sound = sound;
	}
	
	@Override
	public void play() {
		sound.play();
	}
	
	@Override
	public void play(float volume, float pitch) {
		sound.play(volume, pitch, 0);
	}
	
	@Override
	public Stream loop() {
		return new Stream(sound, sound.loop());
	}
}
