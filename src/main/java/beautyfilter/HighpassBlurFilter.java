/*
 * Runs a high-pass fragment shader read from the assets path with a pass-through vertex shader,
 * and feeds it a second texture through the blurTexture uniform. After the base step, k looks up
 * that uniform's location against j. After its own base step, p binds the texture at that location
 * using the unit passed to setTextureUnit. So k must run before p, and setTextureUnit should be
 * called before drawing.
 */
package beautyfilter;

import android.content.Context;
import android.opengl.GLES20;

import gl.GlUtils;

class HighpassBlurFilter extends com.cyranor.filter.glfilter.base.a_2 {

    private int blurTextureLocation;
    private int textureUnit;

    /**
     * Copies the position unchanged and forwards only the xy of the texture coordinate.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;                                  \n" +
            "attribute vec4 aTextureCoord;                              \n" +
            "varying vec2 textureCoordinate;                            \n" +
            "void main() {                                              \n" +
            "    gl_Position = aPosition;                               \n" +
            "    textureCoordinate = aTextureCoord.xy;                  \n" +
            "}                                                          \n";

    public HighpassBlurFilter(Context context) {
        this(context, VERTEX_SHADER, GlUtils.readShaderFromAssets(context, "shader/beauty/fragment_beauty_highpass.glsl"));
    }

    public HighpassBlurFilter(Context context, final String vertexShader, final String fragmentShader) {
        super(context, vertexShader, fragmentShader);
    }

    /**
     * The value is read only in p, so it takes effect on the next draw; if it is never set, it is
     * 0.
     */
    public void setTextureUnit(int textureFactor) {
        textureUnit = textureFactor;
    }

    // Looks up the location of the blur texture uniform.
    @Override
    public void k() {
        super.k();
        // GL returns -1 when the compiled shader has no active blurTexture uniform.
        blurTextureLocation = GLES20.glGetUniformLocation(j, "blurTexture");
    }

    // Binds the blur texture before drawing.
    @Override
    public void p() {
        super.p();
        GlUtils.bindTexture(blurTextureLocation, textureUnit, 1);
    }
}
