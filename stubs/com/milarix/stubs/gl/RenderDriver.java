/*
 * Draws on the caller's own thread and only as many frames as frames() is asked for, whereas a
 * GLSurfaceView's render thread runs its own loop on a separate thread.
 */
package com.milarix.stubs.gl;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/** Stand-in for the render thread of libGDX's GLSurfaceView, which never runs without EGL and OpenGL (as under
 * Robolectric): it does that thread's part for an application that has made its GL view. With {@link StandInGL20} as
 * Gdx.gl, it tells the application's graphics of the window's size (which creates and resizes the ApplicationListener)
 * and draws frames, each of which also runs what postRunnable queued. */
public class RenderDriver {
	private final AndroidApplication application;
	private final AndroidGraphics graphics;
	/** The render thread's GL10 handle: the calls that libGDX makes on it do nothing. */
	private final GL10 gl10 = (GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
		(proxy, method, args) -> null);

	public RenderDriver (AndroidApplication application) {
		this.application = application;
		graphics = (AndroidGraphics)application.getGraphics();
		graphics.setGL20(new StandInGL20());
	}

	/** The surface came up at this size: creates the listener the first time, then resizes it. */
	public void surfaceChanged (int width, int height) {
		graphics.onSurfaceChanged(gl10, width, height);
	}

	/** Draws the given number of frames. */
	public void frames (int count) {
		for (int i = 0; i < count; i++)
			graphics.onDrawFrame(gl10);
	}

	/** The surface goes away for good: pauses and disposes the listener, as the render thread's last frame does. */
	public void destroy () {
		application.getApplicationListener().pause();
		application.getApplicationListener().dispose();
	}
}
