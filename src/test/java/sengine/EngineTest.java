/*
 * Runs sengine's frame loop, entity lifecycle and input dispatch without a real application. setUp
 * swaps in a proxy Gdx.app, a Renderer whose render and resize do nothing, and a 400x200 Sys, then
 * activates the universe U. tearDown puts the three saved globals back. U and E append to the
 * shared log on recreate, render and release, and E also logs input, so each test asserts the
 * exact order of calls. The tests drive either the listener's render, through frame(), or the
 * universe's loopIterator directly.
 */
package sengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Camera;

import sengine.graphics2d.Renderer;

/** A universe of logging entities run by Sys's listener and FastLoopIterator as the game runs its Grid. */
public class EngineTest {
	final List<String> log = new ArrayList<String>();
	Application oldApp;
	Renderer oldRenderer;
	Sys oldSystem;
	Sys sys;
	U u;

	class U extends Universe {
		/**
		 * Starting out destroyed means the first listener frame calls recreate, which is logged as
		 * "recreate u".
		 */
		U() { super(0.1f, 2); destroyed = true; }
		protected void pause() {}
		protected void resume() {}
		protected void stopped() {}
		/**
		 * Returns height over width, 200 / 400 = 0.5, the view length used to turn screen touches
		 * into view units.
		 */
		protected float resize(int width, int height) { return (float) height / width; }
		public Camera getCamera() { return null; }
		protected boolean recreate(Universe v) { log.add("recreate u"); return true; }
		protected void process(Universe v, float t) {}
		protected void render(Universe v, float r, float t) { log.add("render u"); }
	}

	/** Logs its life, frames and input, as the game's entities that take touches do. */
	class E extends Entity<Universe> implements Touchable<Universe> {
		final String name;
		boolean refuse, takes;
		int processed;
		float processTime;

		/**
		 * Attaching in the constructor does not recreate at once: the log stays empty until the
		 * next frame.
		 */
		E(String name, Entity<?> parent) { this.name = name; destroyed = true; attach(parent); }

		/**
		 * When refuse is set, returning false keeps this entity and its subtree out until it is
		 * attached again.
		 */
		protected boolean recreate(Universe v) { log.add("recreate " + name); return !refuse; }
		protected void process(Universe v, float t) { processed++; processTime = t; }
		protected void render(Universe v, float r, float t) { log.add("render " + name); }
		protected void release(Universe v) { log.add("release " + name); }
		/**
		 * takes decides whether the touch is consumed and stops further dispatch; the logged
		 * coordinates are in view units.
		 */
		public boolean touchDown(float x, float y, int p, Universe v) { log.add(name + " down " + x + " " + y); return takes; }
		public boolean touchMove(float x, float y, int p, Universe v) { return false; }
		public boolean touchUp(float x, float y, int p, Universe v) { return false; }
		public boolean keyDown(int keycode, Universe v) { log.add(name + " key " + keycode); return takes; }
		public boolean keyUp(int keycode, Universe v) { return false; }
	}

	@Before
	public void setUp() {
		oldApp = Gdx.app;
		oldRenderer = Renderer.renderer;
		oldSystem = Sys.system;
		// Sys only logs through Gdx.app here
		Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[] { Application.class }, (p, m, a) -> null);
		Renderer.renderer = new Renderer(0) {
			public void render() {}
			public void resize(int width, int height) {}
		};
		// The fixed 400x200 size is what resize and touch conversion work from.
		sys = new Sys() {
			protected void created() {}
			protected void destroyed() {}
			public int getWidth() { return 400; }
			public int getHeight() { return 200; }
		};
		Sys.system = sys;
		u = new U();
		sys.activate(u);
	}

	@After
	public void tearDown() {
		Gdx.app = oldApp;
		Renderer.renderer = oldRenderer;
		Sys.system = oldSystem;
	}

	List<String> frame() {
		log.clear();
		sys.applicationListener.render();
		// A copy is returned because the next frame clears log.
		return new ArrayList<String>(log);
	}

	@Test
	public void processAtFixedIntervalRenderInTreeOrder() {
		E a = new E("a", u), b = new E("b", a), c = new E("c", u);
		// Applies the pending attachments, so the tree is in place when loopIterator is driven
		// directly.
		Entity.sync(u);
		// A multiplier of 2 on a carries down to its child b: 5 steps for b against 3 for c over
		// 0.23 s.
		a.timeMultiplier = 2;
		log.clear();
		u.loopIterator.iterate(u, 0.23f);
		assertEquals(Arrays.asList("render u", "render a", "render b", "render c"), log);
		// steps of 0.1 up to the first one past the render time: 0.1, 0.2, 0.3 (b runs twice as fast: up to 0.5)
		assertEquals(3, c.processed);
		assertEquals(0.3f, c.processTime, 1e-4f);
		assertEquals(0.3f, c.getRenderTimeR(), 1e-4f);
		assertEquals(5, b.processed);
		// The render time of 0.28 is still below the processed 0.3, so no step runs; the next call
		// reaches 0.33 and runs a fourth.
		u.loopIterator.iterate(u, 0.05f);
		assertEquals(3, c.processed);
		assertEquals(0.8f, c.getRenderTimeR(), 1e-4f);
		u.loopIterator.iterate(u, 0.05f);
		assertEquals(4, c.processed);
		// a disabled parent stops its subtree; a hidden entity still processes
		int bProcessed = b.processed;
		a.processEnabled = false;
		c.renderingEnabled = false;
		log.clear();
		// At 0.63 c steps through 0.5, 0.6 and 0.7 to reach 7; b stays frozen under the disabled
		// a; the hidden c isn't rendered.
		u.loopIterator.iterate(u, 0.3f);
		assertEquals(Arrays.asList("render u", "render a", "render b"), log);
		assertEquals(bProcessed, b.processed);
		assertEquals(7, c.processed);
	}

	@Test
	public void recreateDeferredParentsFirstReleaseOnDetach() {
		E a = new E("a", u), b = new E("b", a);
		assertTrue(log.isEmpty());
		// Parents are recreated before children, then everything renders in tree order within the
		// same frame.
		assertEquals(Arrays.asList("recreate u", "recreate a", "recreate b", "render u", "render a", "render b"), frame());
		a.detach();
		u.postMessage(() -> log.add("message"));
		// Release runs children first, then the posted message, and only u is left to render.
		assertEquals(Arrays.asList("release b", "release a", "message", "render u"), frame());
		// detached and attached again before the release ran: released, then recreated
		a.attach(u);
		frame();
		a.detach();
		a.attach(u);
		// A detach followed by an attach within one frame still releases, then recreates.
		assertEquals(Arrays.asList("release b", "release a", "recreate a", "recreate b", "render u", "render a", "render b"), frame());
		// moving a live entity releases nothing
		E c = new E("c", u);
		frame();
		b.attach(c);
		// The live b moves under c without release or recreate and now renders after c.
		assertEquals(Arrays.asList("render u", "render a", "render c", "render b"), frame());
		// a refused recreate keeps the subtree out until asked again
		E f = new E("f", u), g = new E("g", f);
		f.refuse = true;
		// f refused, so g is never recreated and neither is rendered.
		assertEquals(Arrays.asList("recreate f", "render u", "render a", "render c", "render b"), frame());
		assertFalse(g.isEffectivelyAttached());
		f.refuse = false;
		g.attach(f);
		// Attaching g again makes f's recreate run once more, parent first.
		assertEquals(Arrays.asList("recreate f", "recreate g"), frame().subList(0, 2));
	}

	@Test
	public void touchesByDepthDeeperFirstAndBackCaught() {
		InputProcessor input = (InputProcessor) sys.applicationListener;
		E low = new E("low", u), top = new E("top", u), newer = new E("newer", u);
		low.takes = newer.takes = true;
		// The second argument is a depth: deeper touchables are asked first, as top at 1 comes
		// before both at 0.
		u.attachTouchable(low, 0);
		u.attachTouchable(newer, 0);
		u.attachTouchable(top, 1);
		// screen (300, 50) of 400x200 is x 0.25, y 0.125 in a view 0.5 units long
		assertTrue(input.touchDown(300, 50, 0, 0));
		assertEquals(Arrays.asList("top down 0.25 0.125", "newer down 0.25 0.125"), log);
		log.clear();
		// Re-attaching low puts it ahead of newer at depth 0, so low takes BACK and newer is never
		// asked.
		u.attachTouchable(low, 0);
		assertTrue(input.keyDown(Keys.BACK));
		assertEquals(Arrays.asList("top key " + Keys.BACK, "low key " + Keys.BACK), log);
		u.detachTouchable(low);
		u.detachTouchable(newer);
		// Only top remains and it doesn't take keys, so keyDown reports BACK as not handled.
		assertFalse(input.keyDown(Keys.BACK));
	}
}
