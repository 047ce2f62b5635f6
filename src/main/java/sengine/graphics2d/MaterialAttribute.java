package sengine.graphics2d;

/**
 * Per-instance state of a {@link MaterialInstance}. Implementations need a public no-arg constructor.
 */
public interface MaterialAttribute {
	void copy(MaterialAttribute from);
	/** Copies this attribute's current state into the queued instruction. */
	void configure(MaterialConfiguration config);
}
