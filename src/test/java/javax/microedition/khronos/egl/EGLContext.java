/*
 * One shared EGL11 proxy answers every EGL call: calls that return boolean report success, and all
 * others return null. eglChooseConfig also writes 1 into its num_config array at args[4], when one
 * is passed, so the caller sees exactly one matching config.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for the device's EGL, which Robolectric lacks (Android's EGLImpl is native), in place of
 * the platform's EGLContext on the test class path: the display initializes and offers one
 * config, so libGDX's Android backend makes its GL view. Nothing is drawn through it;
 * com.milarix.stubs.gl.RenderDriver does the render thread's part.
 */
public abstract class EGLContext {

    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[] {EGL11.class}, (proxy, method, args) -> {
                if (method.getName().equals("eglChooseConfig") && args[4] != null) {
                    ((int[]) args[4])[0] = 1;
                }
                return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
