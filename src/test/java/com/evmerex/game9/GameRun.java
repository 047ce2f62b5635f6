package com.evmerex.game9;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;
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

import sengine.Sys;
import sengine.ui.UIElement;

/** The game started as a phone starts it (MainActivity on the stand-in device), with what a user does to it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public abstract class GameRun {
	protected ActivityController<MainActivity> controller;
	protected Device device;

	protected void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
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

	@After
	public void stopGame() {
		if (device == null)
			return;
		controller.pause().stop();
		device.stop();
		controller.destroy();
		device = null;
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
