package com.evmerex.game9;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import android.view.KeyEvent;

import com.badlogic.gdx.Gdx;
import com.evmerex.game9.device.Device;
import com.evmerex.game9.gb.Globals;

import game9.grid.HomeMenu;
import sengine.Entity;
import sengine.File;
import sengine.Sys;
import sengine.ui.UIElement;

/** The game started as a phone starts it (MainActivity on the stand-in device), with what a user does to it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public abstract class GameRun {
	protected ActivityController<MainActivity> controller;
	protected Device device;
	/** Written to save.fs (Gdx.files.local, as Grid reads it) after onCreate and before the GL thread loads the game. */
	protected HashMap<String, Object> save;

	protected void start() {
		// Globals outlive a test class (one sandbox class loader): waiting on them must wait for this start's loading
		Globals.maps = null;
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		if (save != null)
			File.FileSystem.encode(Gdx.files.local("save.fs"), save);
		device = Device.start(controller);
	}

	/** Starts the game, taps through the intro once it has loaded, and waits for the home menu. */
	protected void startHome() {
		start();
		waitFor(() -> Globals.maps != null, 60);
		int w = device.app.getGraphics().getWidth(), h = device.app.getGraphics().getHeight();
		device.tap(w / 2, h / 2);
		waitFor(() -> Globals.homeMenu.isAttached(), 30);
	}

	/** From home: the ship opens the maps menu, the first map point starts a day. */
	protected void startDay() {
		startHome();
		openMap(0);
		waitFor(() -> Globals.grid.map != null && Globals.grid.map.isAttached(), 10);
	}

	/** From home, taps the ship (the maps menu opens), then map point i. */
	protected void openMap(int i) {
		dismissAnchor();
		tapSlot(Globals.homeMenu.upgrades.length - 1);
		waitFor(() -> Globals.mapsMenu.isAttached(), 10);
		press(Globals.mapsMenu.mapButtons[i]);
	}

	/** Waits for the cat's dialog, which opens the home menu, and taps it away (it takes the next tap anywhere). */
	protected void dismissAnchor() {
		int w = device.app.getGraphics().getWidth(), h = device.app.getGraphics().getHeight();
		waitFor(() -> get(Globals.homeMenu, "currentAnchor") != null, 10);
		device.tap(w / 2, h / 2);
		waitFor(() -> get(Globals.homeMenu, "currentAnchor") == null, 10);
	}

	/** Taps the picture of home menu slot i (HomeMenu.touchUp's hit test). */
	protected void tapSlot(int i) {
		int w = device.app.getGraphics().getWidth(), h = device.app.getGraphics().getHeight();
		float[] xy = onGL(() -> {
			HomeMenu.UpgradeSlot u = Globals.homeMenu.upgrades[i];
			return new float[] { u.x + 0.5f, 0.5f - u.y / Globals.homeMenu.bg[Globals.grid.getLevel()].length };
		});
		device.tap(xy[0] * w, xy[1] * h);
		device.frames(2);
	}

	/** Taps an element once it is shown (attached and laid out by a render). */
	protected void press(UIElement<?> e) {
		waitFor(() -> e.isAttached(), 10);
		device.frames(3);
		tap(e);
	}

	/** Idles the main thread (where dialogs and the publisher SDK run) until condition holds there. */
	protected void waitOnMain(BooleanSupplier condition, float seconds) {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (!condition.getAsBoolean()) {
			assertTrue("Timed out", System.currentTimeMillis() < end);
			device.idleFor(20);
		}
	}

	/** The first entity under root (depth first, itself included) whose class has the given simple name; on the GL thread. */
	@SuppressWarnings("unchecked")
	protected static <T> T find(Entity<?> root, String simpleName) {
		if (root.getClass().getSimpleName().equals(simpleName))
			return (T) root;
		for (Entity<?> e : GameRun.<List<Entity<?>>>get(root, "childs")) {
			T found = find(e, simpleName);
			if (found != null)
				return found;
		}
		return null;
	}

	/** A field of o or of its superclasses, which the game keeps to itself. */
	@SuppressWarnings("unchecked")
	protected static <T> T get(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			}
			catch (NoSuchFieldException e) {
			}
			catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("No field " + name + " in " + o.getClass());
	}

	@After
	public void stopGame() {
		if (device == null)
			return;
		Device running = device;
		device = null;
		// A GL thread that died can't answer the pause: report why instead of waiting
		running.idle();
		controller.pause().stop();
		running.stop();
		controller.destroy();
	}

	/** Runs c on the GL thread between frames, as the game's own code runs, and returns its result. */
	protected <T> T onGL(Callable<T> c) {
		AtomicReference<Object> result = new AtomicReference<>();
		Gdx.app.postRunnable(() -> {
			try {
				result.set(new Object[] { c.call() });
			}
			catch (Throwable e) {
				result.set(e);
			}
		});
		long end = System.currentTimeMillis() + 30000;
		while (result.get() == null) {
			assertTrue("GL thread did not answer", System.currentTimeMillis() < end);
			device.idleFor(5);
		}
		if (result.get() instanceof Throwable)
			throw new AssertionError((Throwable) result.get());
		@SuppressWarnings("unchecked")
		T value = (T) ((Object[]) result.get())[0];
		return value;
	}

	protected void waitFor(Callable<Boolean> condition, float seconds) {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (!onGL(condition)) {
			assertTrue("Timed out", System.currentTimeMillis() < end);
			device.idleFor(50);
		}
	}

	/** Taps the middle of an element's window, in screen pixels, as a finger does. */
	protected void tap(UIElement<?> e) {
		float[] xy = onGL(() -> new float[] { e.childX, e.childY, Sys.system.getLength() });
		int w = device.app.getGraphics().getWidth(), h = device.app.getGraphics().getHeight();
		device.tap(xy[0] * w, (1 - xy[1] / xy[2]) * h);
		device.frames(2);
	}

	protected void back() {
		device.app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		device.app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		device.frames(2);
	}
}
