package sengine.graphics2d;

/**
 * An animation target that can be moved, turned and scaled. The calls post-multiply the current
 * transform, so animations applied one after another in a frame compose. The target is one unit
 * wide and {@link #getLength()} units tall, centred on its origin.
 */
public interface Animatable2D extends Animatable {
	void translate(float x, float y);
	/** Positive degrees turn clockwise. */
	void rotate(float degrees);
	void scale(float x, float y);
	/** Height over width. */
	float getLength();
}
