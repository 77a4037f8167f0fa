/*
 * Publishes a post to one or more circles, first uploading any local media it refers to. The
 * upload entry points check the post type and replace local paths with uploaded URLs: music and
 * video go through the big-file or image upload helpers, and images go through ImageUploader on
 * its own thread. Each entry point then calls publishToCircle, which sends one API request per
 * target and reports each outcome through the caller's BooleanCallback. compareProgress and
 * notifyResult are the helpers the image upload classes use to decide when a batch is finished and
 * to report it.
 */
package app.messaging;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.interact.model.BaseContentModel;
import com.elnovio.interact.model.BaseInteract;
import com.elnovio.interact.model.Interact;
import com.elnovio.utils.BigFileUploadUtils;
import com.elnovio.webview.ApiRequest;
import com.elnovio.webview.SessionHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.upload.FileUploader;
import app.util.BroadcastUtils;
import app.util.JsonUtils;
import app.util.StringUtils;

public abstract class InteractPublisher {

    /**
     * Returns 0 while results are still outstanding, 1 once all count items have succeeded, and -1
     * when every item has reported but at least one failed. With count 3, two successes and one
     * failure give -1, and three successes give 1. With count 0 it returns 1 at once.
     */
    static int compareProgress(AtomicInteger successCount, AtomicInteger failCount, int count) {
        if (successCount.get() + failCount.get() < count) {
            return 0;
        } else {
            return successCount.get() >= count ? 1 : -1;
        }
    }

    /**
     * A null callback is allowed and the result is simply dropped.
     */
    static void notifyResult(SessionHelper.BooleanCallback callback, boolean result) {
        if (callback != null) {
            callback.onResult(result);
        }

    }

    /**
     * Sends one request per element of list. A String element is a resource circle id and goes to
     * the topic endpoint; any other element goes through StringUtils.parseLongFromObject with
     * default -1 and goes to the state endpoint. The callback runs once per request, so with three
     * targets it fires three times and may receive a mix of true and false.
     */
    public static void publishToCircle(BaseInteract interact, List list, SessionHelper.BooleanCallback callback) {
        Iterator iterator = list.iterator();

        while (iterator.hasNext()) {
            Object circle = iterator.next();
            long groupId = StringUtils.parseLongFromObject(circle, -1L);
            boolean isRes = circle instanceof String;
            ApiRequest request = new ApiRequest(isRes ? "api/sns/add_circle_topic" : "api/sns/add_circle_state");
            String text = interact.getContentText();

            try {
                // The content is percent-encoded as UTF-8 before sending, so the preview below is
                // cut on the encoded form.
                text = URLEncoder.encode(text, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            request.addParam("content", text);
            request.addParam("type", interact.getType());
            if (!isRes) {
                request.addParam("group_id", groupId);
                request.addParam("permission", ((Interact) interact).getPermissionString());
            } else {
                request.addParam("is_app", 1);
                request.addParam("resource_circle_id", circle);
                request.addParam("title", interact.getTitle());
                // The preview is the first 50 characters of the encoded content, trimmed back by
                // cutEncoded. Null text gives an empty preview.
                String finalText = text == null ? "" : (text.length() > 50 ? cutEncoded(text, 50) : text);
                request.addParam("preview", finalText);
            }

            // Each branch casts getContentObj() to the model for that type, so the content object
            // must match the type string. Types not listed send only the common fields.
            if ("img".equals(interact.getType())) {

                request.addParam(
                    "images",
                    JsonUtils
                        .toJsonArray(
                            ((BaseContentModel.ImageContentModels) interact.getContentObj()).getImageUrls()
                        )
                        .toString()
                );
            } else {
                if ("video".equals(interact.getType())) {
                    BaseContentModel.VideoContentModels video = (BaseContentModel.VideoContentModels) interact.getContentObj();
                    request.addParam("video_img_url", video.getImageUrl());
                    request.addParam("video_url", video.getVideoUrl());
                    request.addParam("video_id", video.getVideoId());
                } else {
                    if ("live".equals(interact.getType())) {
                        BaseContentModel.LiveContentModels live = (BaseContentModel.LiveContentModels) interact.getContentObj();
                        request.addParam("live_title", live.getTitle());
                        request.addParam("live_tags", live.getTags());
                        request.addParam("live_id", live.getLiveId());
                        request.addParam("kind", live.getType());
                    } else {
                        if ("link".equals(interact.getType())) {
                            BaseContentModel.LinkContentModels link = (BaseContentModel.LinkContentModels) interact.getContentObj();
                            request.addParam("link_title", link.getTitle());
                            request.addParam("link_icon", link.getIconUrl());
                            request.addParam("link_url", link.getLinkUrl());
                        } else {
                            if ("music".equals(interact.getType())) {
                                BaseContentModel.AudioContentModels audio = (BaseContentModel.AudioContentModels) interact.getContentObj();
                                request.addParam("music_id", audio.getAudioId());
                                // The music name, path and singer are sent only for a negative
                                // music id, and the singer is added only when it is non-empty.
                                if (audio.getAudioId() < 0L) {
                                    request.addParam("music_name", audio.getName());
                                    request.addParam("music_path", audio.getUrl());
                                    if (StringUtils.isNotEmpty(audio.getAuthor())) {
                                        request.addParam("music_singer", audio.getAuthor());
                                    }
                                }
                            } else if ("sync".equals(interact.getType())) {
                                BaseContentModel.RoomContentModels room = (BaseContentModel.RoomContentModels) interact.getContentObj();
                                request.addParam("sync_room", room.getId());
                                request.addParam("sync_type", room.getType());
                                request.addParam("sync_title", room.getTitle());
                                request.addParam("sync_message", room.getIntro());
                                request.addParam("sync_icon", room.getIcon());
                                request.addParam("sync_content", room.getContent());
                            }
                        }
                    }
                }
            }

            request
                .setCallback(
                    new ApiRequest.RequestCallback() {
                        @Override
                        public void requestFailed(ApiRequest failedRequest, int code, String message) {
                            notifyResult(callback, false);
                        }

                        @Override
                        public void requestFinished(ApiRequest finishedRequest) {
                            notifyResult(callback, true);
                            // The broadcast fires only after a successful request. It carries the
                            // resource id string for resource circles and the group id as text
                            // otherwise.
                            broadcastCircleChanged(isRes ? (String) circle : ("" + groupId), isRes);
                        }
                    }
                )
                .send(1);
        }
    }

    // Cuts at most max characters without splitting an escape or a multi-byte character.
    private static String cutEncoded(String text, int max) {
        // First steps back if the cut would leave a bare '%', or a '%' plus one hex digit, at the
        // end.
        int end = max;
        if (text.charAt(end - 1) == '%') {
            end -= 1;
        } else if (text.charAt(end - 2) == '%') {
            end -= 2;
        }
        // While the cut sits on an escape whose first hex digit is 8 to B (a UTF-8 continuation
        // byte), it steps back three characters, so the whole character is dropped. Example: one
        // three-byte character has escapes at 45, 48 and 51, and max is 50. The check above moves
        // end to 48, the loop moves it to 45, and the lead escape stops the loop, giving the first
        // 45 characters.
        while (end >= 3 && text.charAt(end) == '%' && "89AB".indexOf(text.charAt(end + 1)) >= 0) {
            end -= 3;
        }
        return text.substring(0, end);
    }

    /**
     * Announces the change app-wide through BroadcastUtils, with the target id as a string and a
     * flag telling whether it is a resource circle.
     */
    private static void broadcastCircleChanged(String groupId, boolean isRes) {
        Intent intent = new Intent("broadcast_action_circle_changed_ivideo");
        intent.putExtra("group_id", groupId);
        intent.putExtra("is_res", isRes);
        BroadcastUtils.send(intent);
    }

    /**
     * For a music post, publishes at once when the audio URL already starts with "http". Otherwise
     * it uploads the local file with the big-file helper, stores the returned JSON "key" as the
     * audio URL and then publishes. Any other post type, or a failed upload, reports false.
     */
    public static void uploadMusic(BaseInteract interact, List list, SessionHelper.BooleanCallback callback) {
        if (!interact.getType().equals("music")) {
            notifyResult(callback, false);
        } else {
            BaseContentModel.AudioContentModels audio = (BaseContentModel.AudioContentModels) interact.getContentObj();
            String filePath = audio.getUrl();
            if (filePath.startsWith("http")) {
                publishToCircle(interact, list, callback);
            } else {
                BigFileUploadUtils
                    .uploadFile(
                        filePath,
                        BigFileUploadUtils.MediaType.MEDIA_TYPE_MUSIC,
                        0,
                        new FileUploader.UploadListener() {
                            @Override
                            public void onFinished(boolean success, Object result) {
                                if (success) {
                                    String url = ((JSONObject) result).getString("key");
                                    audio.setUrl(url);
                                    publishToCircle(interact, list, callback);
                                } else {
                                    notifyResult(callback, false);
                                }
                            }

                            @Override
                            public void onProgress(long current, long total) {
                            }
                        }
                    );
            }
        }
    }

    /**
     * Returns at once; the image work runs on a new thread because ImageUploader blocks between
     * uploads. The counters start at zero and are shared by that thread and every upload callback.
     */
    public static void uploadImages(BaseInteract interact, List list, SessionHelper.BooleanCallback callback) {
        if (!interact.getType().equals("img")) {
            notifyResult(callback, false);
        } else {
            List imageUrls = ((BaseContentModel.ImageContentModels) interact.getContentObj()).getImageUrls();
            AtomicInteger successCount = new AtomicInteger(0);
            AtomicInteger failCount = new AtomicInteger(0);
            int size = imageUrls.size();
            new Thread(new ImageUploader(size, imageUrls, successCount, failCount, interact, list, callback)).start();
        }
    }

    /**
     * Publishes at once when the video URL already starts with "http". For a local file it first
     * tries to upload a thumbnail, then uploads the video itself: through the image upload helper
     * when the video id is -1, otherwise through the big-file helper. It stores the returned URL
     * before publishing; a missing file or a failed upload reports false.
     */
    public static void uploadVideo(BaseInteract interact, List list, SessionHelper.BooleanCallback callback) {
        if (!interact.getType().equals("video")) {
            notifyResult(callback, false);
        } else {
            BaseContentModel.VideoContentModels video = (BaseContentModel.VideoContentModels) interact.getContentObj();
            String videoUrl = video.getVideoUrl();
            if (videoUrl.startsWith("http")) {
                publishToCircle(interact, list, callback);
            } else {
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(
                    videoUrl,
                    1
                );
                // A null thumbnail is skipped and the video upload still goes ahead. The same
                // happens after a failed thumbnail upload, which only leaves the image URL
                // unchanged.
                if (bitmap != null) {
                    try {
                        final Object lock = new Object();
                        // The done flag covers a callback that notifies before this thread starts
                        // waiting, which would otherwise leave it waiting with no wakeup.
                        // Meanwhile the calling thread stays blocked.
                        final boolean[] done = {false};
                        app.util.ImageUploader.uploadBitmap(
                            bitmap,
                            0,
                            new SessionHelper.ResultCallback() {
                                @Override
                                public void onResult(boolean result, Object data) {
                                    if (result) {
                                        video.setImageUrl((String) data);
                                    }

                                    synchronized (lock) {
                                        done[0] = true;
                                        lock.notify();
                                    }
                                }
                            }
                        );
                        synchronized (lock) {
                            while (!done[0]) {
                                lock.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                File videoFile = new File(videoUrl);
                if (!videoFile.exists()) {
                    notifyResult(callback, false);
                } else {
                    // The two routes return the URL differently: the image helper hands it back as
                    // a String, and the big-file helper returns it as the "key" field of a JSON
                    // object.
                    if (video.getVideoId() == -1L) {
                        app.util.ImageUploader.uploadFile(
                            videoFile,
                            videoFile.getName(),
                            0,
                            true,
                            new SessionHelper.ResultCallback() {
                                @Override
                                public void onResult(boolean result, Object data) {
                                    if (result) {
                                        String url = (String) data;
                                        video.setVideoUrl(url);
                                        publishToCircle(interact, list, callback);
                                    } else {
                                        notifyResult(callback, false);
                                    }
                                }
                            }
                        );
                    } else {
                        BigFileUploadUtils
                            .uploadFile(
                                videoUrl,
                                BigFileUploadUtils.MediaType.MEDIA_TYPE_VIDEO,
                                0,
                                new FileUploader.UploadListener() {
                                    @Override
                                    public void onFinished(boolean result, Object data) {
                                        if (result) {
                                            String url = ((JSONObject) data).getString("key");
                                            video.setVideoUrl(url);
                                            publishToCircle(interact, list, callback);
                                        } else {
                                            notifyResult(callback, false);
                                        }
                                    }

                                    @Override
                                    public void onProgress(long current, long total) {
                                    }
                                }
                            );
                    }
                }
            }
        }
    }
}
