package sengine.audio;

/**
 * A sound playing in a loop.
 */
public class Stream {
	final com.badlogic.gdx.audio.Sound sound;
	final long id;
	
	Stream(com.badlogic.gdx.audio.Sound sound, long id) {
		this.sound = sound;
		this.id = id;
	}
	
	public void stop() {
		sound.stop(id);
	}
}
