package sengine;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import sengine.graphics2d.Matrices;
import sengine.graphics2d.Renderer;

/**
 * The application: libGDX runs applicationListener, which runs the active universe.
 * 
 * <p>
 * Each frame, no sooner than minTimeInterval after the last one: Processor tasks are completed a
 * step, the GarbageCollector polls, deferred releases and recreates run, posted messages run, the
 * universe is stepped by its LoopIterator, and Renderer.renderer draws.
 * </p>
 * 
 * <p>
 * Touches reach the universe's touchables in world units relative to the centre of the view: x
 * from -0.5 to 0.5 (left to right), y from -length/2 to length/2 (bottom to top), where length is
 * what the universe's resize returned. BACK is caught and passed on as a key.
 * </p>
 */
public abstract class Sys {
	static final long tStart = System.nanoTime();

	public static Sys system;
	public static SpriteBatch sb;

	public final ApplicationListener applicationListener = new Listener();
	/** Minimum seconds between frames; 0 for no limit. */
	public float minTimeInterval = 0;

	Universe universe = null;
	float length = 1;
	float tLastFrame = 0;

	public Sys() {
	}

	protected abstract void created();

	protected abstract void destroyed();

	public static void debug(String tag, String msg) {
		Gdx.app.debug(tag, msg);
	}

	public static void error(String tag, String msg) {
		Gdx.app.error(tag, msg);
	}

	public static void error(String tag, String msg, Throwable e) {
		Gdx.app.error(tag, msg, e);
	}

	/**
	 * Seconds since the engine was loaded.
	 */
	public static float getTime() {
		return (System.nanoTime() - tStart) / 1e9f;
	}

	public int getWidth() {
		return Gdx.graphics.getWidth();
	}

	public int getHeight() {
		return Gdx.graphics.getHeight();
	}

	/**
	 * Height in world units of the active universe's view (screen height / width before one is
	 * active).
	 */
	public float getLength() {
		return length;
	}

	/**
	 * Makes universe the one that runs, resized to the screen. Its tree is recreated at the start
	 * of the next frame.
	 */
	public void activate(Universe universe) {
		debug("Sys", "Activated " + universe.getClass().getName());
		this.universe = universe;
		length = universe.resize(getWidth(), getHeight());
		Entity.changed = true;
	}

	class Listener implements ApplicationListener, InputProcessor {
		@Override
		public void create() {
			system = Sys.this;
			// Releases left from an earlier run in this process belong to its universes, not to this one's
			Entity.detached.clear();
			sb = new SpriteBatch();
			length = (float) getHeight() / getWidth();
			Gdx.input.setCatchBackKey(true);
			Gdx.input.setInputProcessor(this);
			created();
			tLastFrame = getTime();
		}

		@Override
		public void resize(int width, int height) {
			if (universe != null)
				length = universe.resize(width, height);
			Renderer.renderer.resize(width, height);
		}

		@Override
		public void render() {
			float wait = tLastFrame + minTimeInterval - getTime();
			if (wait > 0) {
				try {
					Thread.sleep((long) (wait * 1000));
				} catch (InterruptedException e) {
				}
			}
			float time = getTime();
			float delta = time - tLastFrame;
			tLastFrame = time;

			Processor.completeTasks();
			GarbageCollector.collect(false);
			if (universe != null) {
				Entity.sync(universe);
				universe.runMessages();
				Matrices.reset();
				universe.loopIterator.iterate(universe, delta);
			}
			Renderer.renderer.render();
		}

		@Override
		public void pause() {
			if (universe != null)
				universe.pause();
			GarbageCollector.collect(true);
			NamedCache.releaseAll(true);
		}

		@Override
		public void resume() {
			NamedCache.recreateAll(true);
			// The time spent paused is not played back.
			tLastFrame = getTime();
			if (universe != null)
				universe.resume();
		}

		@Override
		public void dispose() {
			if (universe != null)
				universe.stopped();
			GarbageCollector.collect(true);
			NamedCache.releaseAll(false);
			destroyed();
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		boolean input(int type, float x, float y, int value) {
			if (universe == null)
				return false;
			for (Touchable t : universe.listTouchables()) {
				boolean handled;
				switch (type) {
				case 0:
					handled = t.touchDown(x, y, value, universe);
					break;
				case 1:
					handled = t.touchMove(x, y, value, universe);
					break;
				case 2:
					handled = t.touchUp(x, y, value, universe);
					break;
				case 3:
					handled = t.keyDown(value, universe);
					break;
				default:
					handled = t.keyUp(value, universe);
					break;
				}
				if (handled)
					return true;
			}
			return false;
		}

		boolean touch(int type, int screenX, int screenY, int pointer) {
			float x = (float) screenX / getWidth() - 0.5f;
			float y = (0.5f - (float) screenY / getHeight()) * length;
			return input(type, x, y, pointer);
		}

		@Override
		public boolean touchDown(int screenX, int screenY, int pointer, int button) {
			return touch(0, screenX, screenY, pointer);
		}

		@Override
		public boolean touchDragged(int screenX, int screenY, int pointer) {
			return touch(1, screenX, screenY, pointer);
		}

		@Override
		public boolean touchUp(int screenX, int screenY, int pointer, int button) {
			return touch(2, screenX, screenY, pointer);
		}

		@Override
		public boolean keyDown(int keycode) {
			return input(3, 0, 0, keycode);
		}

		@Override
		public boolean keyUp(int keycode) {
			return input(4, 0, 0, keycode);
		}

		@Override
		public boolean keyTyped(char character) {
			return false;
		}

		@Override
		public boolean mouseMoved(int screenX, int screenY) {
			return false;
		}

		@Override
		public boolean scrolled(int amount) {
			return false;
		}
	}
}
