// Stand-in for the device's EGL context (android-all's com.google.android.gles_jni.EGLContextImpl, whose GLImpl is native).
package com.google.android.gles_jni;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public class EGLContextImpl extends EGLContext {
	// The context's GL 1.0 face: libGDX only calls glViewport on it; it draws nothing
	static final InvocationHandler NO_DRIVER = new InvocationHandler() {
		public Object invoke(Object proxy, Method method, Object[] args) {
			Class<?> type = method.getReturnType();
			if (type == boolean.class)
				return proxy == args[0];
			if (type == int.class)
				return 0;
			return null;
		}
	};

	private GL mGLContext;
	long mEGLContext;

	public EGLContextImpl(long ctx) {
		mEGLContext = ctx;
		mGLContext = (GL) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, NO_DRIVER);
	}

	public GL getGL() {
		return mGLContext;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof EGLContextImpl && ((EGLContextImpl) o).mEGLContext == mEGLContext;
	}

	@Override
	public int hashCode() {
		return (int) (mEGLContext ^ (mEGLContext >>> 32));
	}
}
