package sengine.audio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;

import sengine.File;
import sengine.Sys;

/**
 * Background music, one track at a time, and the sound effect type.
 */
public class Audio {
	
	/**
	 * A sound effect. Pitch is a multiplier, 1 is normal.
	 */
	public interface Sound {
		void play();
		void play(float volume, float pitch);
		/** Plays repeatedly until the returned stream is stopped. */
		Stream loop();
	}
	
	static Music music = null;
	static String musicPath = null;
	/** Only paused music comes back on resume; stopped music does not. */
	static boolean musicPaused = false;
	
	/**
	 * Plays the track, looping. The track already loaded keeps playing on from where it is,
	 * unless restart is true. A null path stops the music.
	 */
	public static void playMusic(String path, boolean restart) {
		if(path == null) {
			stopMusic();
			return;
		}
		if(music != null && path.equals(musicPath)) {
			if(restart)
				music.stop();
		}else{
			if(music != null)
				music.dispose();
			Sys.debug("Audio", "Playing music: " + path);
			music = Gdx.audio.newMusic(File.open(path));
			music.setLooping(true);
			musicPath = path;
		}
		music.play();
		musicPaused = false;
	}
	
	public static void stopMusic() {
		if(music != null)
			music.stop();
		musicPaused = false;
	}
	
	public static void pauseMusic() {
		if(music != null && music.isPlaying()) {
			music.pause();
			musicPaused = true;
		}
	}
	
	public static void resumeMusic() {
		resumeMusic(true);
	}
	
	/**
	 * Every call site passes true; the flag changes nothing here.
	 */
	public static void resumeMusic(boolean b) {
		if(musicPaused) {
			music.play();
			musicPaused = false;
		}
	}
	
	public static boolean isMusicPlaying() {
		return music != null && music.isPlaying();
	}
}
