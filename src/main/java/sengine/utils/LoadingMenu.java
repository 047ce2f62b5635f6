package sengine.utils;

import sengine.Sys;
import sengine.Touchable;
import sengine.Universe;
import sengine.ui.Menu;
import sengine.ui.UIElement;

/**
 * Shows its elements while the handler loads, then hands over. It stays up at least
 * tMinLoadingTime and at most tMaxLoadingTime seconds and normally leaves at
 * tStandardLoadingTime; once loaded, time counts readyTimeMultiplier times as fast, and with
 * skipping allowed a tap ends it as soon as the minimum time has passed.
 */
public class LoadingMenu extends Menu<Universe> implements Touchable<Universe> {
	
	public interface Handler {
		/** Runs on the render thread, once the elements have been drawn. */
		void load();
		void exception(LoadingMenu menu, Throwable e);
		void complete(LoadingMenu menu);
	}
	
	final UIElement<?>[] elements;
	final float tMinLoadingTime, tStandardLoadingTime, tMaxLoadingTime, readyTimeMultiplier;
	final boolean allowSkipping;
	
	Handler loader = null;
	float tElapsed = 0;
	int frames = 0;
	boolean loaded = false;
	boolean skipped = false;
	boolean completed = false;
	boolean exiting = false;
	
	public LoadingMenu(UIElement<?> root, UIElement<?>[] elements, float tMinLoadingTime, float tStandardLoadingTime, float tMaxLoadingTime, float readyTimeMultiplier, boolean allowSkipping) {
		root.setViewport(viewport);
		root.attach();
		this.elements = elements;
		this.tMinLoadingTime = tMinLoadingTime;
		this.tStandardLoadingTime = tStandardLoadingTime;
		this.tMaxLoadingTime = tMaxLoadingTime;
		this.readyTimeMultiplier = readyTimeMultiplier;
		this.allowSkipping = allowSkipping;
		destroyed = true;
	}
	
	public void setHandler(Handler handler) {
		this.loader = handler;
	}
	
	@Override
	public void detachWithAnim() {
		for(UIElement<?> e : elements)
			e.detachWithAnim();
		exiting = true;
	}
	
	@Override
	protected boolean recreate(Universe universe) {
		for(UIElement<?> e : elements)
			e.attach();
		universe.attachTouchable(this);
		return true;
	}
	
	@Override
	protected void process(Universe universe, float renderTime) {
	}
	
	@Override
	protected void render(Universe universe, float r, float renderTime) {
		if(exiting) {
			// Leaves once every element has gone.
			for(UIElement<?> e : elements)
				if(e.isAttached())
					return;
			detach();
			return;
		}
		if(completed)
			return;
		if(!loaded) {
			tElapsed += getRenderDeltaTime();
			// The elements attach their own elements as they first render, and those are drawn on
			// the second frame. Loading blocks this thread, so it waits until then.
			if(++frames > 2) {
				Sys.debug("LoadingMenu", "Loading");
				try {
					loader.load();
				} catch(Throwable e) {
					loader.exception(this, e);
				}
				loaded = true;
				// The next frame's delta holds the loading time, which the elements must not skip.
				timeMultiplier = 0;
			}
			return;
		}
		timeMultiplier = 1;
		tElapsed += getRenderDeltaTime() * readyTimeMultiplier;
		if(tElapsed >= tMaxLoadingTime || (tElapsed >= tMinLoadingTime && (skipped || tElapsed >= tStandardLoadingTime))) {
			completed = true;
			universe.detachTouchable(this);
			Sys.debug("LoadingMenu", "Loaded, complete after " + tElapsed + "s");
			loader.complete(this);
		}
	}
	
	@Override
	public boolean touchDown(float x, float y, int pointer, Universe universe) {
		if(loaded && allowSkipping)
			skipped = true;
		return true;
	}
	
	@Override
	public boolean touchMove(float x, float y, int pointer, Universe universe) {
		return false;
	}
	
	@Override
	public boolean touchUp(float x, float y, int pointer, Universe universe) {
		return false;
	}
	
	@Override
	public boolean keyDown(int keycode, Universe universe) {
		return false;
	}
	
	@Override
	public boolean keyUp(int keycode, Universe universe) {
		return false;
	}
}
