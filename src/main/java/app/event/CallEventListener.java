package app.event;

import com.elnovio.customview.gift.svga.models.GiftDataModel;
import com.elnovio.im.chat.chatbodys.MsgVideoCall;
import com.elnovio.room.model.ChatRoomModel;
import com.elnovio.room.model.RoomMemberModel;

import java.util.HashMap;

/**
 * Events of a room WebSocket (PlayRoomSignalClient, signaling.SignalingClient), one callback per
 * server event. Connection and login callbacks are declared by the sub-interfaces.
 */
public interface CallEventListener {

    /** 5012 */
    void onRoomCreated(int code, int bType, ChatRoomModel room);

    /** 5022 */
    void onJoinInOut(int code, int bType, ChatRoomModel room);

    /** 5032 */
    void onRoomInfoGot(int code, int bType, ChatRoomModel room);

    /** 5082: the server clock */
    void onHeartbeat(long clock);

    /** 5042, 5052, 5062, 5072, 5132: the acknowledgement of a room operation */
    void onRoomUpdate(int code, int event, int bType, long id);

    /** Above 11000, ending in 2: the acknowledgement of a sent message */
    void onRoomAck(int event, int bType, int code, long id);

    /** Above 11000, ending in 3: a member's message */
    void onMemberMessage(int event, int bType, RoomMemberModel user, String content);

    /** 10001 to 11000: a member's command; params carries "data" for types ending in 3 */
    void onMemberChanged(int event, int bType, long clock, RoomMemberModel user, HashMap params);

    /** 5023 */
    void onMemberInOut(int bType, RoomMemberModel user, long host, boolean in, boolean active);

    /** 5043 */
    void onMemberKicked(int bType, RoomMemberModel user);

    /** 5053 */
    void onHostChanged(int bType, long host);

    /** 5063 */
    void onPermissionChanged(int bType, int permission);

    /** 5073 */
    void onRoomMessage(int bType, String content);

    /** 5093 */
    void onVideoCall(int bType, RoomMemberModel user, MsgVideoCall msg);

    /** 5133 */
    void onAudioToggled(int bType);

    /** 5103: a gift sent to the room */
    void onGiftReceived(int bType, RoomMemberModel sender, GiftDataModel gift);

    /** 5102: the acknowledgement of my gift */
    void onGiftSent(int bType, int code, RoomMemberModel sender, GiftDataModel gift);
}
