// Stand-in for the device's display, test classpath only: the GLSurfaceView's own thread never gets a
// surface under Robolectric, so this drives libGDX's renderer on the test's thread (surface created
// and sized, which runs the game's create(), then one onDrawFrame per frame) and taps the game's view.
package com.veldenix.tictactoe.device;

import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public final class DisplayDriver {
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] {GL10.class}, (proxy, method, args) -> {
                Class<?> type = method.getReturnType();
                if (type == String.class) return "OpenGL ES 2.0";
                if (type == boolean.class) return false;
                if (type == int.class) return 0;
                return null;
            });

    private final AndroidGraphics graphics;

    public DisplayDriver(AndroidApplication application) {
        graphics = (AndroidGraphics) application.getGraphics();
    }

    /** Creates and sizes the surface; this runs the game's create(). */
    public void start(int width, int height) {
        graphics.onSurfaceCreated(GL, null);
        graphics.onSurfaceChanged(GL, width, height);
    }

    public void frame() {
        graphics.onDrawFrame(GL);
    }

    public void frames(int count) {
        for (int i = 0; i < count; i++) frame();
    }

    /** Touches and releases the view at (x, y) in pixels from the top left; the stage gets it on the next frame. */
    public void tap(float x, float y) {
        View view = graphics.getView();
        long time = android.os.SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        frame();
    }
}
