/*
 * Static helpers over ImDbOpera settings for two kinds of local state. One is a favorites set of
 * UrlFavorModel, stored as one JSON value and cached in the static favorites field. The other is
 * room ids cached per target under prefixed keys. fetchCinemaRoomId and fetchMapRoomId return a
 * cached id when it is positive. Otherwise they ask the server to generate one, store it, and
 * report it through RoomIdCallback. getFavorites fills the cache from storage whenever the cache
 * is empty, and the other favorites methods call it first so stored entries are kept.
 */
package com.elnovio.room.cinema;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.room.model.UrlFavor;
import com.elnovio.room.model.UrlFavorModel;
import com.elnovio.webview.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.util.StringUtils;
import util.UiUtils;

public abstract class CinemaRoomManager {

    /**
     * getFavorites runs first, so stored favorites are loaded into the cache before the add. A
     * fresh UrlFavor is used only when none exist. The whole set is then written back as JSON.
     */
    public static void addFavorite(UrlFavorModel domainModel)
    {
        if(!StringUtils.isNotEmptyCollection(getFavorites()) || favorites == null)
        {
            favorites = new UrlFavor();
        }
        favorites.addOneModel(domainModel);
        saveFavorites(JSON.toJSONString(favorites));
    }

    /**
     * Writes 0 to the cinema room key, which fetchCinemaRoomId treats as "not cached", so the next
     * fetch asks the server. Pay-cinema and map keys are not touched.
     */
    public static void removeRoomId(long id)
    {
        String key = roomKey(id);
        ImDbOpera.getInstance().updateLongSetting(key,0);
    }

    /**
     * Does nothing when no favorites are stored or cached. Otherwise it deletes the model and
     * rewrites the stored JSON.
     */
    public static void removeFavorite(UrlFavorModel domainModel)
    {
        if(StringUtils.isNotEmptyCollection(getFavorites()) && favorites != null)
        {
            favorites.delOneModel(domainModel);
            saveFavorites(JSON.toJSONString(favorites));
        }
    }

    /**
     * Prefers the in-memory list. Otherwise getFavorites loads from storage and never returns
     * null, so an empty store yields 0.
     */
    public static int getFavoriteCount()
    {
        if(favorites != null)
        {
            ArrayList<UrlFavorModel> models = favorites.getModels();
            if(models != null && models.size() > 0)
            {
                return models.size();
            }
        }

        ArrayList<UrlFavorModel> c = getFavorites();
        if(c.size() > 0)
        {
            return c.size();
        }

        return 0;
    }

    private static String loadFavoritesJson()
    {
        String json = ImDbOpera.getInstance().getStringSetting(FAVORITES_KEY,"");
        return json;
    }

    private static String mapRoomKey(long id)
    {
        return MAP_ROOM_KEY_PREFIX + id;
    }

    /**
     * The id must be positive, or onGetError is called immediately. A stored value of 0 means no
     * mapped room is cached yet.
     */
    public static void fetchMapRoomId(long id, RoomIdCallback callback)
    {
        if(id <= 0)
        {
            callback.onGetError();
            return;
        }
        final String key = mapRoomKey(id);
        long room_id = ImDbOpera.getInstance().getLongSetting(key,0);
        if(room_id <= 0)
        {
            Map<String,Object> params = new HashMap<>();
            params.put("target_id",id);
            ApiRequest request = new ApiRequest("api/room/generate_map_room",params);
            request.setCallback(new ApiRequest.RequestCallback() {
                @Override
                public void requestFinished(ApiRequest apiRequest) {
                    final JSONObject respJson = apiRequest.getResponseJson();
                    // fastjson's getLongValue gives 0 for a missing field, so a response without
                    // room_id takes the error path.
                    long room_id = respJson.getLongValue("room_id");
                    if(room_id > 0)
                    {
                        ImDbOpera.getInstance().updateLongSetting(key,room_id);
                        if(callback != null)
                        {
                            callback.onGetRoomId(room_id);
                        }
                    }
                    else
                    {
                        if(callback != null)
                        {
                            callback.onGetError();
                        }
                    }
                }

                @Override
                public void requestFailed(ApiRequest apiRequest, int i, String s) {
                    if(callback != null)
                    {
                        callback.onGetError();
                    }
                }
            }).execute(0);
        }
        else
        {
            if(callback != null)
            {
                callback.onGetRoomId(room_id);
            }
        }
    }

    private static String payCinemaKey(long movieId)
    {
        return PAY_CINEMA_KEY_PREFIX + movieId;
    }
    private static String roomKey(long id)
    {
        return ROOM_KEY_PREFIX + id;
    }
    /**
     * type must be 1 to 3 and id positive. Type 3 uses the pay-cinema key and types 1 and 2 share
     * the room key. Example: type 3 with id 7 uses "pay_cinema_prefix__7", while type 1 or 2 with
     * id 7 uses "room_id_prefix__7".
     */
    public static void fetchCinemaRoomId(final int type, final long id, final boolean removeTicket, final RoomIdCallback callback)
    {
        if(type < 1 || type > 3 || id <= 0)
        {
            callback.onGetError();
            return;
        }
        final String key = (type == 3) ? payCinemaKey(id) : roomKey(id);
        long room_id = ImDbOpera.getInstance().getLongSetting(key,0);
        if(room_id <= 0)
        {
            // An uncached pay room without removeTicket waits 2500 ms before the request.
            // RoomIdRequestCallback handles the response the same way as the inline callback
            // below.
            if(type == 3 && !removeTicket)
            {
                // Pay cinema rooms are requested after a short delay
                UiUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Map<String,Object> params = new HashMap<>();
                        params.put("type",type);
                        params.put("target_id",id);
                        ApiRequest request = new ApiRequest("api/room/generate_cinema_room",params);
                        request.setCallback(new RoomIdRequestCallback(key,callback)).execute(0);
                    }
                },2500);
            }
            else
            {
                Map<String,Object> params = new HashMap<>();
                params.put("type",type);
                params.put("target_id",id);
                ApiRequest request = new ApiRequest("api/room/generate_cinema_room",params);
                request.setCallback(new ApiRequest.RequestCallback() {
                    @Override
                    public void requestFinished(ApiRequest apiRequest) {
                        final JSONObject respJson = apiRequest.getResponseJson();
                        // A positive id is cached under the chosen key before the callback, so
                        // later fetches skip the server.
                        long room_id = respJson.getLongValue("room_id");
                        if(room_id > 0)
                        {
                            ImDbOpera.getInstance().updateLongSetting(key,room_id);
                            if(callback != null)
                            {
                                callback.onGetRoomId(room_id);
                            }
                        }
                        else
                        {
                            if(callback != null)
                            {
                                callback.onGetError();
                            }
                        }
                    }

                    @Override
                    public void requestFailed(ApiRequest apiRequest, int i, String s) {
                        if(callback != null)
                        {
                            callback.onGetError();
                        }
                    }
                }).execute(0);
            }
        }
        else
        {
            if(callback != null)
            {
                callback.onGetRoomId(room_id);
            }
        }
    }

    /**
     * Returns a new list copied from the cache, so callers cannot change the cached list. When
     * neither the cache nor storage has entries, it returns an empty list.
     */
    public static ArrayList<UrlFavorModel> getFavorites()
    {
        if(favorites != null && StringUtils.isNotEmptyCollection(favorites.getModels()))
        {
            ArrayList<UrlFavorModel> models = new ArrayList<>(favorites.getModels());
            return models;
        }

        String favoriteJson = loadFavoritesJson();

        if(StringUtils.isNotEmpty(favoriteJson))
        {
            favorites = JSON.parseObject(favoriteJson,UrlFavor.class);
            if(favorites != null && StringUtils.isNotEmptyCollection(favorites.getModels()))
            {
                ArrayList<UrlFavorModel> models = new ArrayList<>(favorites.getModels());
                return models;
            }
        }

        return new ArrayList<>();
    }

    private static void saveFavorites(String json)
    {
        ImDbOpera.getInstance().updateStringSetting(FAVORITES_KEY,json);
    }

    /**
     * Each fetch call reports through exactly one of these methods, unless the callback is null on
     * the server paths.
     */
    public interface RoomIdCallback
    {
        void onGetError();
        void onGetRoomId(long id);
    }

    /**
     * The shared cache. It stays null until getFavorites parses stored JSON or addFavorite creates
     * a set.
     */
    private static UrlFavor favorites;
    private static final String ROOM_KEY_PREFIX = "room_id_prefix__";
    private static final String PAY_CINEMA_KEY_PREFIX = "pay_cinema_prefix__";
    private static final String MAP_ROOM_KEY_PREFIX = "map_room_id_prefix__";
    private static final String FAVORITES_KEY = "network_video_favorites";
}
