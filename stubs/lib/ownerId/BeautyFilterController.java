// Plain stand-in for the beauty/filter renderer of video calls (no GL beauty engine here): keeps the chosen filter,
// levels and effects and draws frames through the plain drawer.
package ownerId;

import android.content.Context;
import android.opengl.GLES20;

import app.filter.FilterItem;
import beauty.BeautyParams;

import com.cyranor.filter.glfilter.resource.bean.EffectType;

import org.webrtc.GlRectDrawer;
import org.webrtc.RendererCommon;

public class BeautyFilterController implements RendererCommon.GlDrawer {
    /** The pixel format frames are read back in. */
    public static final int FORMAT = GLES20.GL_RGBA;

    private final GlRectDrawer drawer = new GlRectDrawer();
    private String filterName;
    private float firstLevel, secondLevel;
    private BeautyParams params;
    private EffectType filterEffect, otherEffect;
    private boolean beautyEnabled = true;

    public void init(Context context, String filterName, float firstLevel, float secondLevel, BeautyParams params) {
        this.filterName = filterName;
        this.firstLevel = firstLevel;
        this.secondLevel = secondLevel;
        this.params = params;
    }

    public void applyFilterItem(FilterItem item) {
        filterName = item == null ? "none" : item.name;
    }

    public void applyFilterEffect(EffectType effect) {
        filterEffect = effect;
    }

    public void applyOtherEffect(EffectType effect) {
        otherEffect = effect;
    }

    public void setBeautyEnabled(boolean enabled) {
        beautyEnabled = enabled;
    }

    @Override
    public void drawOes(int oesTextureId, float[] texMatrix, int frameWidth, int frameHeight, int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
        drawer.drawOes(oesTextureId, texMatrix, frameWidth, frameHeight, viewportX, viewportY, viewportWidth, viewportHeight);
    }

    @Override
    public void drawRgb(int textureId, float[] texMatrix, int frameWidth, int frameHeight, int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
        drawer.drawRgb(textureId, texMatrix, frameWidth, frameHeight, viewportX, viewportY, viewportWidth, viewportHeight);
    }

    @Override
    public void drawYuv(int[] yuvTextures, float[] texMatrix, int frameWidth, int frameHeight, int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
        drawer.drawYuv(yuvTextures, texMatrix, frameWidth, frameHeight, viewportX, viewportY, viewportWidth, viewportHeight);
    }

    @Override
    public void release() {
        drawer.release();
    }
}
