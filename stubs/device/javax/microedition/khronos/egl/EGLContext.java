// Stand-in for the device's EGL context (javax.microedition.khronos.egl.EGLContext), test classpath
// only: getEGL() gives an EGL10 that finds one config, hands out plain display/context/config objects
// and answers every boolean call with true, so libGDX's Android backend can build its view.
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    private static final int EGL_SUCCESS = 0x3000;

    private static final EGL EGL_STAND_IN = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[] {EGL10.class}, (proxy, method, args) -> {
                Class<?> type = method.getReturnType();
                if (method.getName().equals("eglChooseConfig") && args[4] != null) ((int[]) args[4])[0] = 1;
                // Every boolean call answers true here, unlike real EGL, which can report failure.
                if (type == boolean.class) return true;
                if (type == int.class) return method.getName().equals("eglGetError") ? EGL_SUCCESS : 0;
                if (type == EGLDisplay.class) return new EGLDisplay() { };
                if (type == EGLContext.class) return new EGLContext() {
                    @Override
                    public GL getGL() {
                        return null;
                    }
                };
                if (type == EGLConfig.class) return new EGLConfig() { };
                return null;
            });

    public static EGL getEGL() {
        return EGL_STAND_IN;
    }

    public abstract GL getGL();
}
