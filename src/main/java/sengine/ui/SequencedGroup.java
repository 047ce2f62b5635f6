package sengine.ui;

import sengine.Universe;
import sengine.audio.Audio;

/**
 * Attaches each element once, when its time in the schedule (seconds since the group went live)
 * has come. The elements attach to their own viewports.
 */
public class SequencedGroup extends UIElement<Universe> {
	
	/**
	 * Plays its sound when it appears, then leaves.
	 */
	public static class SoundQueue extends UIElement<Universe> {
		final Audio.Sound sound;
		
		public SoundQueue(UIElement<?> viewport, Audio.Sound sound) {
			super(viewport);
			this.sound = sound;
		}
		
		@Override
		protected boolean recreate(Universe universe) {
			return true;
		}
		
		@Override
		protected void process(Universe universe, float renderTime) {
		}
		
		@Override
		protected void render(Universe universe, float r, float renderTime) {
			sound.play();
			detach();
		}
	}
	
	/**
	 * Starts its music when it appears, then leaves.
	 */
	public static class MusicQueue extends UIElement<Universe> {
		final String path;
		final boolean restart;
		
		public MusicQueue(UIElement<?> viewport, String path, boolean restart) {
			super(viewport);
			this.path = path;
			this.restart = restart;
		}
		
		@Override
		protected boolean recreate(Universe universe) {
			return true;
		}
		
		@Override
		protected void process(Universe universe, float renderTime) {
		}
		
		@Override
		protected void render(Universe universe, float r, float renderTime) {
			Audio.playMusic(path, restart);
			detach();
		}
	}
	
	final UIElement[] elements;
	final float[] tAttachSchedule;
	
	float tElapsed = 0;
	boolean exiting = false;
	
	public SequencedGroup(UIElement<?> viewport, UIElement[] elements, float[] tAttachSchedule) {
		super(viewport);
		this.elements = elements;
		this.tAttachSchedule = tAttachSchedule;
		destroyed = true;
	}
	
	@Override
	protected boolean recreate(Universe universe) {
		tElapsed = 0;
		exiting = false;
		return true;
	}
	
	@Override
	protected void process(Universe universe, float renderTime) {
	}
	
	@Override
	protected void render(Universe universe, float r, float renderTime) {
		calculateWindow();
		if(exiting) {
			// Leaves once every element has gone.
			for(UIElement e : elements) {
				if(e.isAttached()) return;
			}
			detach();
			return;
		}
		// Each element whose time falls in [previous frame's time, this frame's time) attaches.
		float tPrevious = tElapsed;
		tElapsed += getRenderDeltaTime();
		for(int i = 0; i < elements.length; i++) {
			if(tAttachSchedule[i] >= tPrevious && tAttachSchedule[i] < tElapsed) {
				elements[i].attach();
			}
		}
	}
	
	/**
	 * Elements still to come are not attached any more; the others leave with their end
	 * animations, then the group detaches.
	 */
	@Override
	public void detachWithAnim() {
		for(UIElement e : elements) {
			if(e.isAttached()) e.detachWithAnim();
		}
		exiting = true;
	}
}
