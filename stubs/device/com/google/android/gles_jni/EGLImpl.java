// Stand-in for the device's EGL (android-all's native com.google.android.gles_jni.EGLImpl): one OpenGL ES 2 config, no driver.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {
	static final int EGL_OPENGL_ES2_BIT = 4;
	static final EGLDisplay DISPLAY = new EGLDisplayImpl(1);
	static final EGLConfig CONFIG = new EGLConfig() {};
	// The one config: RGBA8888, 16 bit depth, no stencil, no multisampling, renders OpenGL ES 2
	static final int[] CONFIG_ATTRIBS = {
		EGL_RED_SIZE, 8, EGL_GREEN_SIZE, 8, EGL_BLUE_SIZE, 8, EGL_ALPHA_SIZE, 8,
		EGL_DEPTH_SIZE, 16, EGL_STENCIL_SIZE, 0, EGL_SAMPLE_BUFFERS, 0, EGL_SAMPLES, 0,
		EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL_CONFIG_CAVEAT, EGL_NONE,
	};

	private EGLContext mContext = EGL_NO_CONTEXT;
	private EGLDisplay mDisplay = EGL_NO_DISPLAY;
	private EGLSurface mSurface = EGL_NO_SURFACE;
	private long names = 0;

	public boolean eglInitialize(EGLDisplay display, int[] major_minor) {
		if (major_minor != null) {
			major_minor[0] = 1;
			major_minor[1] = 4;
		}
		return true;
	}

	public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
		return false;
	}

	public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
		return false;
	}

	public boolean eglReleaseThread() {
		return true;
	}

	public boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config) {
		if (configs != null && config_size > 0)
			configs[0] = CONFIG;
		num_config[0] = 1;
		return true;
	}

	public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
		for (int c = 0; c < CONFIG_ATTRIBS.length; c += 2) {
			if (CONFIG_ATTRIBS[c] == attribute) {
				value[0] = CONFIG_ATTRIBS[c + 1];
				return true;
			}
		}
		return false;
	}

	public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int config_size, int[] num_config) {
		return eglChooseConfig(display, null, configs, config_size, num_config);
	}

	public int eglGetError() {
		return EGL_SUCCESS;
	}

	public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
		return true;
	}

	public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
		return true;
	}

	public synchronized boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
		mDisplay = display;
		mSurface = draw;
		mContext = context;
		return true;
	}

	public String eglQueryString(EGLDisplay display, int name) {
		if (name == EGL_VERSION)
			return "1.4";
		return "";
	}

	public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
		return true;
	}

	public boolean eglTerminate(EGLDisplay display) {
		return true;
	}

	public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object native_pixmap) {
		return true;
	}

	public boolean eglWaitGL() {
		return true;
	}

	public boolean eglWaitNative(int engine, Object bindTarget) {
		return true;
	}

	public synchronized EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share_context, int[] attrib_list) {
		return new EGLContextImpl(++names);
	}

	public synchronized EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attrib_list) {
		return new EGLSurfaceImpl(++names);
	}

	public synchronized EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object native_pixmap, int[] attrib_list) {
		return new EGLSurfaceImpl(++names);
	}

	public synchronized EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object native_window, int[] attrib_list) {
		return new EGLSurfaceImpl(++names);
	}

	public synchronized EGLDisplay eglGetDisplay(Object native_display) {
		return DISPLAY;
	}

	public synchronized EGLContext eglGetCurrentContext() {
		return mContext;
	}

	public synchronized EGLDisplay eglGetCurrentDisplay() {
		return mDisplay;
	}

	public synchronized EGLSurface eglGetCurrentSurface(int readdraw) {
		return mSurface;
	}
}
