// Stand-in for the media SDK's MediaRenderProcess: only its callback type is used here.
package com.cyranor.video.utils;

public class MediaRenderProcess {
    public interface OnRenderCallBack {
        void onFinished(int result, String outPutVideoPath);

        void onProcess(int id, int progress);
    }
}
