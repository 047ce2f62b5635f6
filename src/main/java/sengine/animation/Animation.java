package sengine.animation;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import sengine.graphics2d.Animatable2D;

/**
 * A stateless description of a change to a target over a length in seconds. One animation can be
 * shared: each runner, from {@link #start()} or {@link #loop()}, keeps its own progress. Graphs
 * are sampled at the progress, 0 to 1, and each frame applies absolute values (not increments).
 */
public abstract class Animation {
	
	/** Reads an animation written by {@link #write}, which may be null. */
	public static Animation read(Kryo kryo, Input input) {
		return (Animation)kryo.readClassAndObject(input);
	}
	
	public static void write(Kryo kryo, Output output, Animation animation) {
		kryo.writeClassAndObject(output, animation);
	}
	
	/** Seconds. */
	final float length;
	
	Animation(float length) {
		this.length = length;
	}
	
	/**
	 * Applies the animation at the given progress, 0 to 1. renderTime is the time in seconds the
	 * caller has run it for.
	 */
	public abstract void apply(float renderTime, float progress, Animatable2D target);
	
	/** A runner that plays once. It is inactive until reset. */
	public Instance start() {
		return new Instance(this);
	}
	
	/** A runner that repeats. It is inactive until reset. */
	public Loop loop() {
		return new Loop(this);
	}
	
	public static abstract class Handler {
		final Animation anim;
		float length;
		float progress = 0;
		boolean active = false;
		
		Handler(Animation anim) {
			this.anim = anim;
			this.length = anim.length;
		}
		
		/** Advances by delta seconds; returns false once inactive. */
		public abstract boolean update(float delta);
		
		/** Restarts from progress 0. A length set with setLength is kept. */
		public void reset() {
			progress = 0;
			active = true;
		}
		
		public void stop() {
			active = false;
		}
		
		public boolean isActive() {
			return active;
		}
		
		/** Applies the current progress without advancing. */
		public void apply(Animatable2D target) {
			anim.apply(progress * length, progress, target);
		}
		
		/**
		 * Advances, then applies. The frame that finishes an Instance returns false and is still
		 * applied; later calls keep applying its end.
		 */
		public boolean updateAndApply(Animatable2D target, float delta) {
			boolean running = update(delta);
			apply(target);
			return running;
		}
		
		/** Seconds for this runner only; for a Loop, seconds per cycle. */
		public void setLength(float length) {
			this.length = length;
		}
		
		public float getLength() {
			return length;
		}
		
		public float getProgress() {
			return progress;
		}
		
		public void setProgress(float progress) {
			this.progress = progress;
		}
	}
	
	public static class Instance extends Handler {
		Instance(Animation anim) {
			super(anim);
		}
		
		@Override
		public boolean update(float delta) {
			if (!active)
				return false;
			progress += delta / length;
			// Written so that a zero length, which gives NaN with a zero delta, also ends here.
			if (!(progress < 1)) {
				progress = 1;
				active = false;
				return false;
			}
			return true;
		}
	}
	
	public static class Loop extends Handler {
		Loop(Animation anim) {
			super(anim);
		}
		
		@Override
		public boolean update(float delta) {
			if (!active)
				return false;
			progress = (progress + delta / length) % 1;
			return true;
		}
	}
}
