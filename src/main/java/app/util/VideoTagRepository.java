/*
 * Caches video tags and categories fetched from the server, and keeps the raw JSON in preference
 * strings so it survives restarts. The constructor runs once through the synchronized getInstance
 * and restores the saved tag and category arrays or starts network loads. requestTags and
 * requestBigTypes answer from memory when the wanted list is non-empty; otherwise they fetch, save
 * the response text and reparse. Tag and video-type requests that arrive while a fetch is
 * outstanding join it through pendingCallbacks or pendingTypeCallbacks, which are emptied and
 * notified when that fetch ends.
 */
package app.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.data.BigType;
import com.elnovio.data.VideoTag;
import com.elnovio.webview.ApiRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class VideoTagRepository {
    private static VideoTagRepository instance;
    private List primaryTags; //一级标签
    private List videoTypes; //视频类型
    private List secondaryTags; //二级标签
    private List bigTypesCategory; //大分类
    private List otherBigTypes;    //非大分类
    /**
     * Holds tags whose classify is neither 1 nor 2, keyed by id. requestTags with type 0 returns
     * its values.
     */
    private HashMap tagMap;

    // 缓存未处理的请求
    private List pendingCallbacks = new ArrayList(4);
    /**
     * Waiters for the single in-flight video-type fetch (type 3 in requestTags).
     */
    private List pendingTypeCallbacks = new ArrayList(4);

    // 用于快速查找的缓存
    private HashMap tagById = new HashMap();


    // 私有构造函数
    private VideoTagRepository()
    {
        // Saved tags come from "live_tag_saved", or a network load starts. Categories come from
        // "live_type_saved", or requestBigTypes(true, null) runs with no callback just to fill the
        // cache. Exceptions are printed and leave the fields null, which requestTags and
        // requestBigTypes then treat as empty and fetch.
        try {
            String liveTags = PrefsStore.getString("live_tag_saved");
            if (StringUtils.isNotEmpty(liveTags)) {
                JSONArray jsonArray = JSON.parseArray(liveTags);
                if (jsonArray != null) {
                    parseTags(jsonArray);
                }
            } else {
                loadTagsFromNetwork();
            }
            String bigType = PrefsStore.getString("live_type_saved");

            if (StringUtils.isNotEmpty(bigType)) {
                JSONArray jsonArray = JSON.parseArray(bigType);
                if (jsonArray != null) {
                    parseBigTypes(jsonArray);
                    return;
                }

                requestBigTypes(true, null);
                return;
            }

            requestBigTypes(true, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static interface TypeCallback
    {
        /**
         * Used by requestBigTypes. Pending queues are not used for this callback type.
         */
        void onResult(boolean success, Collection items);
    }

    public static interface TagCallback
    {
        void onResult(boolean success, Collection items);
    }

    /**
     * Walks from the end and removes each entry before calling it, so callbacks run in reverse
     * order of registration. Null entries, which forOwnType produces for null callbacks, are
     * removed and skipped.
     */
    private void notifyPending(boolean success, Collection items)
    {
        for (int size = pendingCallbacks.size() - 1; size >= 0; size--) {
            TagCallback tagCallback = (TagCallback) pendingCallbacks.remove(size);
            if (tagCallback != null) {
                tagCallback.onResult(success, items);
            }
        }
    }

    private void notifyTypeWaiters(boolean success, Collection items)
    {
        for (int size = pendingTypeCallbacks.size() - 1; size >= 0; size--) {
            TagCallback tagCallback = (TagCallback) pendingTypeCallbacks.remove(size);
            if (tagCallback != null) {
                tagCallback.onResult(success, items);
            }
        }
    }

    /**
     * Makes each waiter receive its own type's collection on success, not the one chosen by the
     * request that started the fetch. Example: a type-1 caller starts the fetch and a type-2
     * caller queues. On success the second wrapper swaps the passed primaryTags for secondaryTags.
     * Types other than 1 and 2 get tagMap.values(). On failure, items passes through unchanged.
     */
    private TagCallback forOwnType(final int type, final TagCallback callback)
    {
        if (callback == null) {
            return null;
        }
        return new TagCallback() {
            @Override
            public void onResult(boolean success, Collection items) {
                if (success) {
                    items = type == 1 ? primaryTags : type == 2 ? secondaryTags : tagMap.values();
                }
                callback.onResult(success, items);
            }
        };
    }

    /**
     * 网络获取标签数据 - 并保存到偏好设置
     */
    private void loadTagsFromNetwork() {
        // Used by the constructor only. It does not notify pendingCallbacks and ignores failures,
        // so a requestTags call made before it finishes starts its own fetch. The text is saved
        // only when it parses as an array.
        VideoLog.debug("api/video/get_tags  2");
        new ApiRequest("api/video/get_tags")
                .setCallback(new ApiRequest.RequestCallback() {
                    @Override
                    public void requestFinished(ApiRequest pRequester) {

                        JSONArray jsArray = pRequester.getResponseArray();
                        if (jsArray != null) {
                            PrefsStore.putString("live_tag_saved", pRequester.getResponseText());
                            parseTags(jsArray);
                        }
                    }

                    @Override
                    public void requestFailed(ApiRequest pRequester, int pErrorCode, String pMessage) {

                    }

                }).send();
    }

    /**
     * 同步方法获取单例实例
     */
    public static synchronized VideoTagRepository getInstance()
    {
        if (instance == null) {
            instance = new VideoTagRepository();
        }
        return instance;
    }

    //拉取视频类型
    private void loadVideoTypes()
    {
        // Answers every waiter that requestTags queued for video types.
        new ApiRequest("api/video/get_video_type")
                .setCallback(new ApiRequest.RequestCallback() {
                    @Override
                    public void requestFinished(ApiRequest pRequester) {

                        // The raw text is saved under "video_type_saved" before parsing. A
                        // response that isn't an array counts as a failure for every waiter.
                        JSONArray jsArray = pRequester.getResponseArray();
                        if (jsArray != null) {
                            PrefsStore.putString("video_type_saved", pRequester.getResponseText());
                            parseVideoTypes(jsArray);
                            notifyTypeWaiters(true, videoTypes);
                        } else{
                            notifyTypeWaiters(false, null);
                        }
                    }

                    @Override
                    public void requestFailed(ApiRequest pRequester, int pErrorCode, String pMessage) {
                        notifyTypeWaiters(false, null);
                    }
                }).send();
    }

    //解析直播标签数据
    private void parseTags(JSONArray jsonArray)
    {
        // Fresh lists are built and assigned at the end, so the three tag collections are replaced
        // together. Each element is reserialized and parsed into VideoTag. Classify 1 goes to
        // primaryTags and tagById, 2 to secondaryTags, and anything else to tagMap keyed by id.
        // The local tagMap is written to the field only at the end.
        List primaryList = new ArrayList<>();
        List midList = new ArrayList<>();
        HashMap tagMap = new HashMap(jsonArray.size());
        for (int i = 0; i < jsonArray.size(); i++) {
            VideoTag videoTag = JSON.parseObject(jsonArray.getJSONObject(i).toJSONString(), VideoTag.class);
            if (videoTag != null) {
                if (videoTag.getClassify() == 1) {
                    primaryList.add(videoTag);
                    tagById.put(videoTag.getId (), videoTag);
                } else if (videoTag.getClassify() == 2) {
                    midList.add(videoTag);
                } else {
                    tagMap.put(videoTag.getId(), videoTag);
                }
            }
        }
        primaryTags = primaryList;
        secondaryTags = midList;
        this.tagMap = tagMap;
    }

    //解析大分类 非大分类
    private void parseBigTypes(JSONArray jsonArray)
    {
        // typeFor 2 goes to bigTypesCategory and every other value to otherBigTypes. A null array
        // leaves both existing lists untouched.
        if (jsonArray != null) {
            List bigTypes = new ArrayList();
            List commonTypes = new ArrayList();
            for (int i = 0; i < jsonArray.size(); i++) {
                BigType bigType = JSON.parseObject(jsonArray.getJSONObject(i).toJSONString(), BigType.class);
                if (bigType != null) {
                    if (bigType.getTypeFor() == 2) {
                        bigTypes.add(bigType);
                    } else {
                        commonTypes.add(bigType);
                    }
                }
            }

            bigTypesCategory = bigTypes;
            otherBigTypes = commonTypes;
        }
    }

    //解析视频类型
    private void parseVideoTypes(JSONArray jsonArray) {
        List videoTagList = new ArrayList();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // Entries with a negative id are skipped. Only id and type_name, stored as the name,
            // are copied into each VideoTag.
            if (jsonObject != null && jsonObject.getLong("id") >= 0) {
                VideoTag videoTag = new VideoTag();
                videoTag.setId(jsonObject.getLong("id"));
                videoTag.setName(jsonObject.getString("type_name"));
                videoTagList.add(videoTag);
            }
        }

        videoTypes = videoTagList;
    }

    /**
     * 请求标签数据
     */
    public synchronized void requestTags(final int type, final TagCallback callback) {
        // Types 1, 2 and 0 are answered from cache when it is non-empty, and type 3 takes the
        // video-type path. Any other type, or an empty cache, falls through to the shared tag
        // fetch; there forOwnType gives an unlisted type, such as 4, tagMap.values().
        if (type == 1) {
            if (primaryTags != null && !primaryTags.isEmpty()) {
                callback.onResult(true, primaryTags);
                return;
            }
        } else  {
            if (type == 2) {
                if (!StringUtils.isCollectionEmpty(secondaryTags)) {
                    callback.onResult(true, secondaryTags);
                    return;
                }
            } else {
                if (type == 0) {
                    if (tagMap != null && !tagMap.isEmpty()) {
                        callback.onResult(true, tagMap.values());
                        return;
                    }
                } else {
                    if (type == 3) {
                        if (videoTypes != null && !videoTypes.isEmpty()) {
                            callback.onResult(true, videoTypes);
                            return;
                        }

                        // A non-empty queue means a video-type fetch is already running, so the
                        // caller only waits. Only the first waiter starts loadVideoTypes.
                        // Callbacks are queued unwrapped because every waiter wants videoTypes.
                        if (StringUtils.isNotEmptyCollection(pendingTypeCallbacks)) {
                            pendingTypeCallbacks.add(callback);
                            return;
                        } else{
                            pendingTypeCallbacks.add(callback);
                            loadVideoTypes();
                            return;
                        }
                    }
                }
            }
        }

        // Each waiter of a tag fetch gets the collection chosen by its own type.
        if (StringUtils.isNotEmptyCollection(pendingCallbacks)) {
            pendingCallbacks.add(forOwnType(type, callback));
            return;
        }

        // The first waiter starts the fetch. A null callback adds a null entry but still sends the
        // request.
        pendingCallbacks.add(forOwnType(type, callback));

        VideoLog.debug("api/video/get_tags  1");
        new ApiRequest("api/video/get_tags")
                .setCallback(new ApiRequest.RequestCallback() {
                    @Override
                    public void requestFinished(ApiRequest pRequester) {

                        JSONArray jsArray = pRequester.getResponseArray();
                        if (jsArray != null) {
                            PrefsStore.putString("live_tag_saved", pRequester.getResponseText());
                            parseTags(jsArray);
                            // 通知所有等待的回调
                            if (type == 1) {
                                notifyPending(true, primaryTags);
                            } else if (type == 2) {
                                notifyPending(true, secondaryTags);
                            } else  {
                                notifyPending(true, tagMap.values());
                            }
                        } else {
                            notifyPending(false, null);
                        }
                    }

                    @Override
                    public void requestFailed(ApiRequest pRequester, int pErrorCode, String pMessage) {
                        notifyPending(false, null);
                    }

                }).send();
    }

    /**
     * onlyBigType picks bigTypesCategory, otherwise otherBigTypes. Either is served from cache
     * when non-empty. There is no pending queue, so overlapping calls each send their own request.
     * A null typeCallback only refreshes the cache.
     */
    public void requestBigTypes(final boolean onlyBigType, final TypeCallback typeCallback)
    {
        if (onlyBigType) {
            if (bigTypesCategory != null && !bigTypesCategory.isEmpty()) {
                if (typeCallback != null) {
                    typeCallback.onResult(true, bigTypesCategory);
                }
                return;
            }
        } else if (otherBigTypes != null && !otherBigTypes.isEmpty()) {
            if (typeCallback != null) {
                typeCallback.onResult(true, otherBigTypes);
            }

            return;
        }

       new ApiRequest("api/video/get_category")
                .setCallback(new ApiRequest.RequestCallback() {
                    @Override
                    public void requestFinished(ApiRequest pRequester) {
                        JSONArray jsArray = pRequester.getResponseArray();
                        if (jsArray != null) {
                            // One response fills both lists, so a later call for the other flag is
                            // served from cache if that list came out non-empty.
                            PrefsStore.putString("live_type_saved", pRequester.getResponseText());
                            parseBigTypes(jsArray);
                            if (typeCallback != null) {
                                typeCallback.onResult(true, onlyBigType ? bigTypesCategory : otherBigTypes);
                            }
                        } else if (typeCallback != null) {
                            typeCallback.onResult(false, null);
                        }
                    }

                    @Override
                    public void requestFailed(ApiRequest pRequester, int pErrorCode, String pMessage) {
                        if (typeCallback != null) {
                            typeCallback.onResult(false, null);
                        }
                    }

                }).send();
    }
}
