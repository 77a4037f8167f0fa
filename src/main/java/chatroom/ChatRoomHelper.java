package chatroom;

import com.elnovio.room.model.DecModel;
import com.elnovio.webview.ApiRequest;

/**
 * The suggested descriptions for pushing a room to a wall: type 1 cinema, 2 play room.
 */
public class ChatRoomHelper {

    public interface RoomListCallback {
        void onResult(boolean success, DecModel model);
    }

    public interface ResultCallback extends RoomListCallback {
    }

    public static void requestRooms(int type, final RoomListCallback callback) {
        ApiRequest request = new ApiRequest("api/synch/get_wall_descriptions");
        request.addParam("type", type);
        request.setResultClass(DecModel.class);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFinished(ApiRequest r) {
                Object model = r.getResult();
                callback.onResult(model instanceof DecModel, model instanceof DecModel ? (DecModel) model : null);
            }

            @Override
            public void requestFailed(ApiRequest r, int code, String msg) {
                callback.onResult(false, null);
            }
        });
        request.send(0);
    }

    public static void loadList(int type, RoomListCallback callback) {
        requestRooms(type, callback);
    }
}
