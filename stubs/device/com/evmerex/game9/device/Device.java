// Stand-in for the phone around the app, which Robolectric leaves out: its GL thread (with EGLImpl and DeviceGL20), touch screen and media player.
package com.evmerex.game9.device;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;

/**
 * Device device = Device.start(Robolectric.buildActivity(MainActivity.class).setup()); then frames(n), idleFor(ms),
 * tap(x, y) on the test's (main) thread, which idles Robolectric's main looper meanwhile; at the end
 * controller.pause().stop() while the GL thread still runs (libGDX waits for it to pause the game), then stop().
 */
public class Device {
	static final long FRAME_NANOS = 1000000000L / 60;
	static final long TAP_MILLIS = 100;
	// Every sound file plays for a minute (its real length is unknown here)
	static final int MEDIA_MILLIS = 60000;
	static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
	static final int EGL_OPENGL_ES2_BIT = 4;

	public final AndroidApplication app;
	public final AndroidGraphics graphics;
	public final DeviceGL20 gl20 = new DeviceGL20();
	final Thread glThread;
	final int width;
	final int height;
	volatile boolean stopping = false;
	volatile long frames = 0;
	volatile Throwable failure = null;
	long lastIdle = System.nanoTime();

	Device(AndroidApplication app) {
		this.app = app;
		graphics = (AndroidGraphics) app.getGraphics();
		View view = graphics.getView();
		width = view.getWidth() > 0 ? view.getWidth() : app.getResources().getDisplayMetrics().widthPixels;
		height = view.getHeight() > 0 ? view.getHeight() : app.getResources().getDisplayMetrics().heightPixels;
		glThread = new Thread("GLThread") {
			public void run() {
				try {
					runGL();
				}
				catch (Throwable e) {
					Log.e("AndroidRuntime", "FATAL EXCEPTION: " + getName(), e);
					failure = e;
				}
			}
		};
	}

	/** Runs the set-up activity (Robolectric.buildActivity(...).setup()) on this device: its GL thread starts drawing. */
	public static Device start(ActivityController<? extends AndroidApplication> controller) {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(MEDIA_MILLIS, 0));
		Device device = new Device(controller.get());
		device.setGL("gl");
		device.setGL("gl20");
		Gdx.gl = device.gl20;
		Gdx.gl20 = device.gl20;
		device.glThread.start();
		return device;
	}

	void setGL(String name) {
		try {
			Field field = AndroidGraphics.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(graphics, gl20);
		}
		catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	// As GLSurfaceView's GL thread does: EGL set-up, then the renderer's surface callbacks and a frame every 1/60 s
	void runGL() throws InterruptedException {
		EGL10 egl = (EGL10) EGLContext.getEGL();
		EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		egl.eglInitialize(display, new int[2]);
		EGLConfig[] configs = new EGLConfig[1];
		egl.eglChooseConfig(display, new int[] { EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE }, configs, 1, new int[1]);
		EGLContext context = egl.eglCreateContext(display, configs[0], EGL10.EGL_NO_CONTEXT, new int[] { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE });
		EGLSurface surface = egl.eglCreateWindowSurface(display, configs[0], ((SurfaceView) graphics.getView()).getHolder(), null);
		egl.eglMakeCurrent(display, surface, surface, context);
		GL10 gl = (GL10) context.getGL();
		graphics.onSurfaceCreated(gl, configs[0]);
		graphics.onSurfaceChanged(gl, width, height);
		long next = System.nanoTime();
		while (!stopping) {
			graphics.onDrawFrame(gl);
			egl.eglSwapBuffers(display, surface);
			frames++;
			next += FRAME_NANOS;
			long wait = next - System.nanoTime();
			if (wait > 0)
				Thread.sleep(wait / 1000000, (int) (wait % 1000000));
			else
				next = System.nanoTime();
		}
	}

	/** Lets the main thread run what was posted to it (dialogs, runOnUiThread), its clock following real time. */
	public void idle() {
		long now = System.nanoTime();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - lastIdle));
		lastIdle = now;
		if (failure != null)
			throw new IllegalStateException("GL thread died", failure);
	}

	/** Runs for the given real time, the main thread idling. */
	public void idleFor(long millis) {
		long end = System.nanoTime() + millis * 1000000;
		while (System.nanoTime() < end) {
			idle();
			sleep(5);
		}
		idle();
	}

	/** Runs until the GL thread has drawn n more frames, the main thread idling. */
	public void frames(int n) {
		long end = frames + n;
		while (frames < end) {
			idle();
			sleep(1);
		}
		idle();
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		}
		catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** A finger on the screen: the MotionEvent goes to the activity's window, which hands it to libGDX's view. */
	public void touch(int action, float x, float y) {
		long time = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
		app.dispatchTouchEvent(event);
		event.recycle();
		idle();
	}

	/** A tap at screen pixels x, y: down, held for 0.1 s, up. */
	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		idleFor(TAP_MILLIS);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Ends the GL thread (after the activity is paused, as the phone's surface goes away). */
	public void stop() {
		stopping = true;
		while (glThread.isAlive()) {
			idle();
			sleep(1);
		}
		idle();
	}
}
