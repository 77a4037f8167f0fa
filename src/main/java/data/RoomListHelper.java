package data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.room.model.CacheRecUrlModel;
import com.elnovio.room.model.RecommendUrl;
import com.elnovio.webview.ApiRequest;

import java.util.List;

import app.util.PrefsStore;

/**
 * The recommended video sites of the cinema's network panel, from api/room/get_recommend_urls.
 * The last list is cached, so a failed request still gives the sites seen before.
 */
public class RoomListHelper {
    private static final String CACHE_KEY = "cinema_recommend_urls";
    private static RoomListHelper instance;

    public interface RoomListCallback {
        void onRoomsLoaded(List list);
    }

    public static synchronized RoomListHelper getInstance() {
        if (instance == null) {
            instance = new RoomListHelper();
        }
        return instance;
    }

    public void fetchRooms(final RoomListCallback callback) {
        ApiRequest request = new ApiRequest("api/room/get_recommend_urls");
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFinished(ApiRequest r) {
                JSONObject data = r.getData();
                JSONArray list = data == null ? null : data.getJSONArray("list");
                CacheRecUrlModel model = new CacheRecUrlModel();
                if (list != null) {
                    model.setUrls(list.toJavaList(RecommendUrl.class));
                    PrefsStore.putString(CACHE_KEY, JSON.toJSONString(model));
                }
                callback.onRoomsLoaded(model.getUrls());
            }

            @Override
            public void requestFailed(ApiRequest r, int code, String msg) {
                callback.onRoomsLoaded(cached());
            }
        });
        request.execute();
    }

    private static List<RecommendUrl> cached() {
        String text = PrefsStore.getString(CACHE_KEY);
        if (text == null || text.isEmpty()) {
            return null;
        }
        CacheRecUrlModel model = JSON.parseObject(text, CacheRecUrlModel.class);
        return model == null ? null : model.getUrls();
    }
}
