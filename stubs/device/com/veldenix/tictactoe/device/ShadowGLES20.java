// Stand-in for the device's GPU: a Robolectric shadow of android.opengl.GLES20 (register it with
// shadows= in robolectric.properties; it replaces Robolectric's own). Shaders and programs get ids
// and compile and link, with no active attributes or uniforms, so libGDX's SpriteBatch, Stage,
// Texture and BitmapFont work; nothing is drawn, and every other call does nothing.
package com.veldenix.tictactoe.device;

import android.opengl.GLES20;

import java.nio.IntBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLES20.class)
public class ShadowGLES20 {
    private static int lastId;

    @Implementation
    protected static int glCreateShader(int type) {
        return ++lastId;
    }

    @Implementation
    protected static int glCreateProgram() {
        return ++lastId;
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
        params.put(params.position(), pname == GLES20.GL_COMPILE_STATUS ? 1 : 0);
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
        params.put(params.position(), pname == GLES20.GL_LINK_STATUS ? 1 : 0);
    }

    @Implementation
    protected static String glGetString(int name) {
        // Every name gives the same string here, unlike GLES20, whose answer depends on the name.
        return "OpenGL ES 2.0";
    }
}
