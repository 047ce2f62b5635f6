package sengine.graphics2d;

/**
 * Anything whose material attributes an animation may change, e.g. the colour a fade sets.
 */
public interface Animatable {
	/** May return null when the target has no attributes. */
	<T extends MaterialAttribute> T getAttribute(Class<T> attribType);
}
