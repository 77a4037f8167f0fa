// Stand-in for the filter SDK's base GL filter (obfuscated name kept): compiles its two shaders into a program on k();
// p() is the hook before drawing.
package com.cyranor.filter.glfilter.base;

import android.content.Context;
import android.opengl.GLES20;

public class a_2 {
    protected final Context context;
    protected final String vertexShader;
    protected final String fragmentShader;
    /** The GL program handle, 0 until k() has run. */
    protected int j;

    public a_2(Context context, String vertexShader, String fragmentShader) {
        this.context = context;
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /** Builds the program from the two shaders. */
    public void k() {
        int vs = compile(GLES20.GL_VERTEX_SHADER, vertexShader);
        int fs = compile(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        j = GLES20.glCreateProgram();
        GLES20.glAttachShader(j, vs);
        GLES20.glAttachShader(j, fs);
        GLES20.glLinkProgram(j);
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source == null ? "" : source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /** Called before drawing: selects the program. */
    public void p() {
        GLES20.glUseProgram(j);
    }
}
