/*
 * Applies beauty filters and effects to camera frames in a WebRTC capture pipeline. The
 * constructor restores saved filter settings into a BeautyFilterController and registers this
 * object as the face tracker's callback. onFrameCaptured converts each texture frame to I420,
 * turns it into bytes with YuvProcessor and passes them to the tracker along with a per-frame
 * FaceTrackingCallback. When tracking finishes, PostDrawRunnable calls drawFrame and pushes the
 * result to the sink. Frames that are not texture buffers skip all of this and go to the sink
 * unchanged.
 */
package app.video;

import android.content.Context;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.cyranor.camera.utils.FaceDetectionTrackerVideoCall;
import com.cyranor.filter.glfilter.resource.EffectFilterHelper;
import com.cyranor.filter.glfilter.resource.bean.EffectMimeType;
import com.cyranor.filter.glfilter.resource.bean.EffectType;
import com.elnovio.im.chat.ImDbOpera;

import org.webrtc.GlTextureFrameBuffer;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoFrame;
import org.webrtc.VideoFrameDrawer;
import org.webrtc.VideoProcessor;
import org.webrtc.VideoSink;

import app.yuv.YuvProcessor;
import app.filter.FilterItem;
import app.util.ScreenUtil;
import app.util.StringUtils;
import util.UiUtils;
import beauty.BeautyParams;
import ownerId.BeautyFilterController;

public class FaceFilterVideoProcessor implements VideoProcessor, FaceDetectionTrackerVideoCall.FaceTrackerCallback {
  private Context context;
  /**
   * This field is package-visible because FaceTrackingCallback posts its drawing work to this
   * helper's handler.
   */
  SurfaceTextureHelper surfaceTextureHelper;
  private VideoFrameDrawer frameDrawer = new VideoFrameDrawer();
  private BeautyFilterController effectController;
  private Matrix transformMatrix = new Matrix();
  private int frameWidth = 0;
  private int frameHeight = 0;
  private final static int bufferFormat = GLES20.GL_RGBA;
  private final GlTextureFrameBuffer rgbaBuffer = new GlTextureFrameBuffer(bufferFormat);
  /**
   * Set by setSink and read by both onFrameCaptured and PostDrawRunnable; while it is null, both
   * filtered and pass-through frames are dropped.
   */
  VideoSink sink;

  public FaceFilterVideoProcessor(Context context, SurfaceTextureHelper surfaceTextureHelper) {
    this.context = context;
    this.surfaceTextureHelper = surfaceTextureHelper;
    effectController = new BeautyFilterController();
    String t_filter_name = ImDbOpera.getInstance().getStringSetting("u_f_f_name", "healthy");
    // An unparsable stored value falls back to 0.5, the same as the default used when the setting
    // is missing.
    float f_b = StringUtils.parseFloatOrDefault(ImDbOpera.getInstance().getStringSetting("u_f_f_b", "0.5"), 0.5f);
    float f_c = StringUtils.parseFloatOrDefault(ImDbOpera.getInstance().getStringSetting("u_f_f_c", "0.5"), 0.5f);
    String str_f_all =ImDbOpera.getInstance().getStringSetting("u_f_f_all", "");
    BeautyParams defaultFilterParams = null;
    // The stored params are parsed only when the string is non-empty; otherwise init receives
    // null.
    if(StringUtils.isNotEmpty(str_f_all)){
      defaultFilterParams = JSON.parseObject(str_f_all, BeautyParams.class);
    }
    effectController.init(context, t_filter_name, f_b, f_c, defaultFilterParams);

    yuvProcessor = new YuvProcessor();

    FaceDetectionTrackerVideoCall.getInstance()
            .initTracker().setTrackerCallback(this).createKitInstance(context)
            .setFrontCamera(true)
            .detectScreenRotate(context);
  }

  /**
   * Assigned in the constructor; PostDrawRunnable reads it directly to build the output buffer.
   */
  YuvProcessor yuvProcessor;

  public void setFilter(final FilterItem filter) {
    if (effectController != null) {
      // The controller switches immediately, but the name is persisted later on the UI thread, and
      // a null filter is stored as "none".
      effectController.applyFilterItem(filter);
      //记录名称可以把美颜设置上。
      UiUtils.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          ImDbOpera.getInstance().updateStringSetting("u_f_f_name", filter != null ? filter.name : "none");//默认人像美颜 healthy
        }
      });
    }
  }

  public void applyEffect(EffectType effectType) {
    if (effectController != null) {
      EffectMimeType effectMimeType = EffectFilterHelper.getEffectTypeById(effectType.getId());
      // Effects whose id maps to the FILTER mime type take the filter path; every other result
      // goes to applyOtherEffect.
      if(effectMimeType == EffectMimeType.FILTER) {
        effectController.applyFilterEffect(effectType);
      } else {
        effectController.applyOtherEffect(effectType);
      }
    }
  }

  public void release() {
    try {
      if(yuvProcessor != null) {
        yuvProcessor.release();
      }
      if(frameDrawer != null) {
        frameDrawer.release();
      }

    } catch (Exception e) {
      e.printStackTrace();
    }

    // This has its own try block, so a failure while releasing the YUV processor or drawer does
    // not skip tearing down the tracker.
    try {
      FaceDetectionTrackerVideoCall.getInstance().destroyTracker();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onCapturerStarted(boolean success) {

  }

  @Override
  public void onCapturerStopped() {

  }

  @Override
  public void onFrameCaptured(final VideoFrame frame) {
    if (frame == null) {
      return;
    }
    if (frame.getBuffer() instanceof VideoFrame.TextureBuffer) {
      VideoFrame.I420Buffer i420Buffer = ((VideoFrame.TextureBuffer) frame.getBuffer()).toI420();
      // If the conversion yields nothing, the frame is dropped and never reaches the sink.
      if(i420Buffer == null) {
        return;
      }
      byte[] data_dst = yuvProcessor.process(i420Buffer.getDataY(), i420Buffer.getStrideY(),
              i420Buffer.getDataU(), i420Buffer.getStrideU(),
              i420Buffer.getDataV(), i420Buffer.getStrideV(),
              frame.getBuffer().getWidth(), frame.getBuffer().getHeight()
      );
      try {
        // The I420 buffer is released as soon as its bytes are produced; the original frame stays
        // alive through its own retain below.
        i420Buffer.release();
      } catch (Exception e) {
        e.printStackTrace();
      }
      // Screen width divided by screen height; for example, 1080 by 2340 gives about 0.46. The
      // value stays 0 while the screen height is unknown.
      float showRadio = 0f;
      if(ScreenUtil.screenHeight > 0) {
        showRadio = (float) ScreenUtil.screenWidth / (float) ScreenUtil.screenHeight;
      }
      Log.d("sloth", " showRadio w: " + ScreenUtil.screenWidth + " h: " + ScreenUtil.screenHeight + " radio: " + showRadio);
      // Nothing reaches the sink from this branch yet. The frame is drawn and sent by
      // FaceTrackingCallback once tracking finishes, so it is retained until PostDrawRunnable
      // releases it.
      frame.retain();
      FaceDetectionTrackerVideoCall.getInstance().trackFace(data_dst, frame.getBuffer().getWidth(), frame.getBuffer().getHeight(), frame.getRotation(), showRadio,
              new FaceTrackingCallback(this, frame)
      );

      Log.d("sloth", "sloth drawOes trackFace...");
    } else {
      if (sink != null) {
        sink.onFrame(frame);
      }
    }
  }

  public void drawFrame(VideoFrame frame) {
    // The three pre-operations compose into a vertical flip about the texture centre: y maps to 1
    // - y (for example, 0.2 becomes 0.8), and x is unchanged.
    transformMatrix.reset();
    //前置摄像头
    transformMatrix.preTranslate(0.5f, 0.5f);
    transformMatrix.preScale(1.f, -1.f);  // I420-frames are upside down
    transformMatrix.preTranslate(-0.5f, -0.5f);

    // Draws at the rotated size, starting from the origin, into whatever GL target is current,
    // which is why PostDrawRunnable calls it on the helper's handler thread.
    frameDrawer.drawFrame(frame, effectController, transformMatrix,
            0, 0, frame.getRotatedWidth(), frame.getRotatedHeight());
  }

  @Override
  public void onTrackingFinish() {

  }
  public void setBeautyEnabled(boolean enabled) {
      if(effectController != null) {
        effectController.setBeautyEnabled(enabled);
      }
  }

  @Override
  public void setSink(VideoSink sink) {
    this.sink = sink;
  }
}
