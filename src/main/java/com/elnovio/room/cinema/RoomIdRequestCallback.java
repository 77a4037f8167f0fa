/*
 * An ApiRequest callback for room generation, used for the delayed pay-cinema request. A positive
 * "room_id" in the response is saved under the given settings key and passed to onGetRoomId. A
 * zero or missing id, or a failed request, calls onGetError. The id is still cached when the
 * callback is null.
 */
package com.elnovio.room.cinema;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.webview.ApiRequest;

class RoomIdRequestCallback implements ApiRequest.RequestCallback
{

    @Override
    public void requestFailed(ApiRequest apiRequest, int i, String s) {
        if(callback != null)
        {
            callback.onGetError();
        }
    }

    RoomIdRequestCallback(String k, CinemaRoomManager.RoomIdCallback c)
    {
        this.key = k;
        callback = c;
    }

    @Override
    public void requestFinished(ApiRequest apiRequest) {
        final JSONObject respJson = apiRequest.getResponseJson();
        // getLongValue returns 0 when the field is absent, which routes to onGetError.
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

    final CinemaRoomManager.RoomIdCallback callback;
    final String key;
}
