/*
 * Publishes a wall content item and uploads the media it needs, reporting each outcome through
 * SessionHelper.ResultCallback. The upload methods start new threads. Each upload's callback
 * raises a success or failure counter, and compareResults decides when the batch has finished.
 * uploadPictures hands the work to UploadTask, which uploads the files one at a time. uploadMedia
 * starts the cover, video and interaction-file uploads back to back and gathers their URLs in a
 * three-slot array.
 */
package app.chat;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.synchwall.model.SSWallContentModel;
import com.elnovio.utils.BigFileUploadUtils;
import com.elnovio.webview.ApiRequest;
import com.elnovio.webview.SessionHelper;

import app.upload.FileUploader;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.util.ImageUploader;
import app.util.StringUtils;
import app.util.UserInfoHolder;

public abstract class ContentPublisher {
    /**
     * Returns 0 while results are still outstanding (succeed + fail < total), 1 when every upload
     * succeeded, and -1 when all have reported but at least one failed. With total 3, counts of
     * 2/0 give 0, 3/0 give 1 and 2/1 give -1. Callers check after each increment, so the report
     * that completes the count is the one that sees a nonzero value.
     */
    static int compareResults(AtomicInteger succeed,AtomicInteger fail,int total){
        if(succeed.get()+fail.get() >= total){
            if(succeed.get()>=total){
                return 1;
            }else {
                return -1;
            }
        }
        return 0;
    }

    /**
     * The callback receives (false, null) when the request fails and (true, the response's "id"
     * string) when it succeeds. The fields sent depend on the type: type 1 adds the video, frame
     * and cover URLs and the size, type 2 sends the cover URL as "pictures", and any other type
     * sends only the common fields.
     */
    public static void publishContent(SSWallContentModel contentModel, SessionHelper.ResultCallback callback){
        ApiRequest request=new ApiRequest("api/synch/publish_content");
        request.addParam("type",contentModel.getType());
        request.addParam("title",contentModel.getTitle());
        // The topic field is left out entirely when the name is null or empty.
        if(StringUtils.isNotEmpty(contentModel.getTopicName())){
            request.addParam("topic",contentModel.getTopicName());
        }
        if(contentModel.getType()==1){
           request.addParam("video_url",contentModel.getVideoUrl());
           request.addParam("frame_url",contentModel.getFrameUrl());
           request.addParam("cover_url",contentModel.getCoverUrl());
           request.addParam("width",contentModel.getWidth());
           request.addParam("height",contentModel.getHeight());
        }else if(contentModel.getType()==2){
            request.addParam("pictures",contentModel.getCoverUrl());
        }
        request.addParam("lng",contentModel.getLng());
        request.addParam("lat",contentModel.getLat());
        request.addParam("top",contentModel.getTop());
        // A positive UserInfoHolder.userId tags the post with c_type 1 and sends that id as
        // lover_uid. A zero or negative id omits both fields.
        if(UserInfoHolder.userId>0){
            request.addParam("c_type",1);
            request.addParam("lover_uid",UserInfoHolder.userId);
        }
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest apiRequest, int i, String s) {
                callback.onResult(false,null);
            }

            @Override
            public void requestFinished(ApiRequest apiRequest) {
                callback.onResult(true,apiRequest.getResponseJson().getString("id"));
            }
        }).send(1);
    }

    /**
     * 上传多图
     */
    public static void uploadPictures(List pics,SessionHelper.ResultCallback uplaodCallback){
        // The pics list itself becomes UploadTask's results list, and each path in it is
        // overwritten by its uploaded URL at the same index, so the caller's list is changed in
        // place. NUM is its size, so an empty list starts no upload and leaves the callback
        // uncalled.
        AtomicInteger success = new AtomicInteger(0);
        AtomicInteger fail = new AtomicInteger(0);
        int NUM = pics.size();
        Thread task = new Thread(new UploadTask(NUM,pics,uplaodCallback,success,fail));
        task.start();
    }

    /**
     * 上传视频，封面和交互文件，注意 uplaodCallback 的回调数据，按3张图片问题处理
     * @param local 是否本地视频
     */
    public static void uploadMedia(final String coverUrl, final String videoUrl, final String touchCSVurl,
                                   final boolean local, final SessionHelper.ResultCallback uplaodCallback){
        // The Runnable runs on a started thread, so the loop does not block the caller. Each
        // upload reports through its own callback, possibly in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // These counters and the urls array are shared by all three upload callbacks. Slot
                // 0 holds the cover, slot 1 the video and slot 2 the interaction file. On success
                // the caller receives this same array.
                AtomicInteger success = new AtomicInteger(0);
                AtomicInteger fail = new AtomicInteger(0);
                final String[] urls = new String[3];
                final int NUM = 3;     //总数
                // Each pass only starts an upload and does not wait, so the three uploads can
                // finish in any order. The i branches simply route each pass to its own file.
                for (int i = 0; i < NUM;i++){
                    if(i==0){
                        // A local video, or a missing cover URL, makes the cover a MINI_KIND
                        // thumbnail frame taken from the video file. Otherwise the image at
                        // coverUrl is uploaded as it is.
                        if (local||StringUtils.isEmpty(coverUrl)) {
                            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoUrl,  MediaStore.Images.Thumbnails.MINI_KIND);
                            ImageUploader.uploadBitmap(bitmap, 0, new SessionHelper.ResultCallback() {
                                @Override
                                public void onResult(boolean result, Object data) {
                                    if(result){
                                        String url= data.toString();
                                        urls[0] = url;
                                        success.incrementAndGet();
                                    }else{
                                        fail.incrementAndGet();
                                    }
                                    // The nonzero outcome appears once all three results are in.
                                    // For example, successes in slots 0 and 2 plus a video failure
                                    // give 2 + 1 = 3 and a value of -1, so the caller gets (false,
                                    // null) and none of the collected URLs.
                                    int r = compareResults(success,fail,NUM);
                                    if(r>0){
                                        //全部上传成功
                                        uplaodCallback.onResult(true,urls);
                                    }else if(r<0){
                                        uplaodCallback.onResult(false,null);
                                    }
                                }
                            });
                        }else{
                            ImageUploader.uploadImage(coverUrl, false, 0, new SessionHelper.ResultCallback() {
                                @Override
                                public void onResult(boolean result, Object data) {
                                    if(result){
                                        String url= data.toString();
                                        urls[0] = url;
                                        success.incrementAndGet();
                                    }else{
                                        fail.incrementAndGet();
                                    }
                                    int r = compareResults(success,fail,NUM);
                                    if(r>0){
                                        //全部上传成功
                                        uplaodCallback.onResult(true,urls);
                                    }else if(r<0){
                                        uplaodCallback.onResult(false,null);
                                    }
                                }
                            });
                        }
                    }else if(i==1){
                        //视频文件
                        File videoFile=new File(videoUrl);
                        //判断是本地视频还是录制视频
                        if(local){
                            // Local videos go through ImageUploader.uploadFile with its boolean
                            // argument set to true. Videos that are not local take the
                            // BigFileUploadUtils path in the else branch.
                            ImageUploader.uploadFile(videoFile,videoFile.getName(), 0,true, new SessionHelper.ResultCallback() {
                                @Override
                                public void onResult(boolean result, Object data) {
                                    if(result){
                                        String url= (String) data;
                                        urls[1] = url;
                                        success.incrementAndGet();
                                    }else{
                                        fail.incrementAndGet();
                                    }
                                    int r = compareResults(success,fail,NUM);
                                    if(r>0){
                                        //全部上传成功
                                        uplaodCallback.onResult(true,urls);
                                    }else if(r<0){
                                        uplaodCallback.onResult(false,null);
                                    }
                                }
                            });
                        }else {
                            //超大文件
                            BigFileUploadUtils.upload(videoUrl, BigFileUploadUtils.MediaType.MEDIA_TYPE_VIDEO, 0,new FileUploader.UploadListener() {
                                @Override
                                public void onProgress(long l, long l1) {

                                }

                                @Override
                                public void onFinished(boolean b, Object o) {
                                    if(b){
                                        // On success this uploader hands back a JSONObject rather
                                        // than a string, and its "key" value is what gets stored
                                        // as the video URL.
                                        JSONObject object= (JSONObject) o;
                                        String url= object.getString("key");
                                        urls[1] = url;
                                        success.incrementAndGet();
                                    }else{
                                        fail.incrementAndGet();
                                    }
                                    int r = compareResults(success,fail,NUM);
                                    if(r>0){
                                        //全部上传成功
                                        uplaodCallback.onResult(true,urls);
                                    }else if(r<0){
                                        uplaodCallback.onResult(false,null);
                                    }
                                }
                            });
                        }
                    }else{
                        //交互文件
                        File jsonFile = new File(touchCSVurl);
                        // The interaction file is uploaded under its own file name with the same
                        // boolean flag false used for pictures.
                        ImageUploader.uploadFile(jsonFile,jsonFile.getName(), 0,
                                false, new SessionHelper.ResultCallback() {
                                    @Override
                                    public void onResult(boolean result, Object data) {
                                        if(result){
                                            String url= data.toString();
                                            urls[2] = url;
                                            success.incrementAndGet();
                                        }else{
                                            fail.incrementAndGet();
                                        }
                                        int r = compareResults(success,fail,NUM);
                                        if(r>0){
                                            //全部上传成功
                                            uplaodCallback.onResult(true,urls);
                                        }else if(r<0){
                                            uplaodCallback.onResult(false,null);
                                        }
                                    }
                                });
                    }
                }
            }
        }).start();
    }
}
