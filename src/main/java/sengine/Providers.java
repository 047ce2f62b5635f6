package sengine;

/**
 * Interfaces of objects that provide something to others.
 */
public interface Providers {
	interface Camera {
		com.badlogic.gdx.graphics.Camera getCamera();
	}
}
