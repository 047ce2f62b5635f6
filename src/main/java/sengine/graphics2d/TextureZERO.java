package sengine.graphics2d;

public class TextureZERO {
	/** Seconds a texture takes to fade in after it has loaded. */
	public static float tTransitionTime = 0.3f;
}
