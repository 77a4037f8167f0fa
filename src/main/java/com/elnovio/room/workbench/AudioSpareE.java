package com.elnovio.room.workbench;

import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.webview.ApiRequest;

import java.util.HashMap;

/**
 * The workbench room of a friend (type 1) or a group (type 2): cached per target in the setting
 * "workbench_room_id_prefix__<target>", else made by the server.
 */
public abstract class AudioSpareE {

    public interface RoomIdListener {
        void onGetError();

        void onGetRoomId(long roomId);
    }

    public static void requestRoom(int type, long targetId, final RoomIdListener listener) {
        if (type < 1 || type > 2 || targetId <= 0) {
            listener.onGetError();
            return;
        }
        // Type 1 keeps the stored key; type 2 gets its own, so the same id never shares a cached room.
        final String key = "workbench_room_id_prefix__" + targetId + (type == 1 ? "" : "_" + type);
        long roomId = ImDbOpera.getInstance().getLongSetting(key, 0);
        if (roomId > 0) {
            listener.onGetRoomId(roomId);
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("target_id", targetId);
        new ApiRequest("api/room/generate_workbench_room", params).setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFinished(ApiRequest r) {
                long id = r.getResponse().getLongValue("room_id");
                if (id > 0) {
                    ImDbOpera.getInstance().updateLongSetting(key, id);
                    listener.onGetRoomId(id);
                } else {
                    listener.onGetError();
                }
            }

            @Override
            public void requestFailed(ApiRequest r, int errCode, String errMsg) {
                listener.onGetError();
            }
        }).execute(0);
    }
}
