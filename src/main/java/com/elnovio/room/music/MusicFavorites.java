/*
 * Keeps a list of music favorites and resolves a cached room id for a music target. The favorites
 * sit in a static UrlFavor, loaded lazily from the JSON stored under the "network_music_favorites"
 * setting; add and remove call loadFavorites first so the cache reflects storage, then rewrite the
 * whole object as JSON. getRoomId answers from a stored long setting when one exists, otherwise
 * asks the server, stores a positive answer and reports it to the callback.
 */
package com.elnovio.room.music;

import com.alibaba.fastjson.JSON;
import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.room.model.UrlFavor;
import com.elnovio.room.model.UrlFavorModel;
import com.elnovio.webview.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.StringUtils;

public abstract class MusicFavorites {
    private static UrlFavor favorites;

    public static void addFavorite(UrlFavorModel model) {
        List<UrlFavorModel> models = loadFavorites();
        // When nothing is stored, any cached object is replaced by an empty UrlFavor before the
        // add, so the saved JSON then holds just this model.
        if (!StringUtils.isNotEmptyCollection(models) || favorites == null) {
            favorites = new UrlFavor();
        }
        favorites.addOneModel(model);
        saveFavorites(JSON.toJSONString(favorites));
    }

    public static void removeFavorite(UrlFavorModel model) {
        List<UrlFavorModel> models = loadFavorites();
        // With no stored favorites there is nothing to delete, and storage is left untouched.
        if (!StringUtils.isNotEmptyCollection(models) || favorites == null) {
            return;
        }
        favorites.delOneModel(model);
        saveFavorites(JSON.toJSONString(favorites));
    }

    public static int getFavoriteCount() {
        if (favorites != null) {
            List<UrlFavorModel> list = favorites.getModels();
            if (list != null && list.size() > 0) {
                return list.size();
            }
        }
        // Falls back to storage when the cache is absent or empty; loadFavorites may fill the
        // cache as a side effect.
        ArrayList list = loadFavorites();
        if (list.size() > 0) {
            return list.size();
        }
        return 0;
    }

    private static String getFavoritesJson() {
        return ImDbOpera.getInstance().getStringSetting("network_music_favorites", "");
    }

    public static void getRoomId(int type, long id, RoomIdCallback listener) {
        // Only types 1 and 2 and a positive id are accepted; anything else reports an error at
        // once, without touching storage or the network.
        if (type < 1 || type > 2 || id <= 0) {
            listener.onGetError();
            return;
        }
        // Type 1 keeps the stored key; type 2 gets its own, so the same id never shares a cached room.
        String roomIdKey = type == 1 ? buildRoomIdKey(id) : buildRoomIdKey(id) + "_" + type;
        long roomId = ImDbOpera.getInstance().getLongSetting(roomIdKey, 0);
        // A stored value of 0 or below, including the default when the key is missing, means no
        // room is cached yet.
        if (roomId <= 0) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("type", type);
            params.put("target_id", id);
            ApiRequest request = new ApiRequest("api/room/generate_music_room", params);
            request.setCallback(new ApiRequest.RequestCallback() {
                @Override
                public void requestFinished(ApiRequest r) {
                    long id = r.getResponse().getLongValue("room_id");
                    // Only a positive room_id is stored, so a bad answer leaves the key unset and
                    // the next call asks again.
                    if (id > 0) {
                        ImDbOpera.getInstance().updateLongSetting(roomIdKey, id);
                        if (listener != null) {
                            listener.onGetRoomId(id);
                        }
                    } else {
                        if (listener != null) {
                            listener.onGetError();
                        }
                    }
                }

                @Override
                public void requestFailed(ApiRequest r, int errCode, String errMsg) {
                    if (listener != null) {
                        listener.onGetError();
                    }
                }
            })
            .execute(0);
        } else if (listener != null) {
            // A cached id is reported synchronously, before getRoomId returns.
            listener.onGetRoomId(roomId);
        }
    }

    private static String buildRoomIdKey(long id) {
        // For id 42 the key is "music_room_id_prefix__42"; getRoomId appends "_2" for type 2, so
        // each target keeps its own cached room.
        return "music_room_id_prefix__" + id;
    }

    public static ArrayList loadFavorites() {
        if (favorites != null && StringUtils.isNotEmptyCollection(favorites.getModels())) {
            // Returns a copy, so callers that change the list do not change the cached models.
            return new ArrayList(favorites.getModels());
        }
        String str = getFavoritesJson();
        if (StringUtils.isNotEmpty(str)) {
            // The parsed object becomes the cache even when its model list is empty; the method
            // then still returns an empty list.
            favorites = JSON.parseObject(str, UrlFavor.class);
            if (favorites != null && StringUtils.isNotEmptyCollection(favorites.getModels())) {
                return new ArrayList(favorites.getModels());
            }
        }
        return new ArrayList();
    }

    private static void saveFavorites(String json) {
        ImDbOpera.getInstance().updateStringSetting("network_music_favorites", json);
    }

    public static interface RoomIdCallback {
        public void onGetError();
        public void onGetRoomId(long roomId);
    }
}
