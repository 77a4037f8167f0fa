package chatroom;

import com.elnovio.customview.gift.svga.models.GiftDataModel;
import com.elnovio.im.chat.chatbodys.MsgVideoCall;
import com.elnovio.room.model.ChatRoomModel;
import com.elnovio.room.model.RoomMemberModel;

import java.util.HashMap;

/**
 * What a chat room reports to the screens that joined or created it. The three room answers carry
 * the server's result code (0 = success) first, then the room's business type.
 */
public interface ChatRoomListener {

    void onJoinInOut(int code, int bType, ChatRoomModel room);

    void onRoomCreated(int code, int bType, ChatRoomModel room);

    void onRoomInfoGot(int code, int bType, ChatRoomModel room);

    /** A call signal (offer, answer, candidate, hang-up …) sent to this user in the room. */
    default void onSignalReceived(int bType, RoomMemberModel member, MsgVideoCall call) {
    }

    default void onMemberOnlineChanged(int bType, RoomMemberModel member, long time, boolean online, boolean actively) {
    }

    default void onMemberLeft(int bType, RoomMemberModel member) {
    }

    /** A room message of another kind (its type as code, its content or data as extra). */
    default void onMemberEvent(int bType, int code, RoomMemberModel member, String extra) {
    }

    default void onRoomMessage(int bType, String content) {
    }

    default void onRoomEnded(int bType) {
    }

    default void onRoomTime(int bType, long timeStart) {
    }

    default void onGiftSent(int bType, int code, RoomMemberModel member, GiftDataModel gift) {
    }

    default void onGiftReceived(int bType, RoomMemberModel member, GiftDataModel gift) {
    }

    default void onRoomResult(int bType, int code, int reason, long roomId) {
    }

    default void onRoomNotice(int bType, int code, int reason, long roomId) {
    }

    default void onRoomMembersGot(int bType, int code, long roomId, RoomMemberModel owner, HashMap members) {
    }

    default void onRoomStatus(int bType, int roomId) {
    }

    /** The server's heartbeat answer (its clock). */
    default void onRoomNotified(long clock) {
    }
}
