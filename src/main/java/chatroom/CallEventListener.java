package chatroom;

import com.elnovio.customview.gift.svga.models.GiftDataModel;
import com.elnovio.im.chat.chatbodys.MsgVideoCall;
import com.elnovio.room.model.RoomMemberModel;

import java.util.HashMap;

/**
 * A room listener that also follows the room's traffic member by member (bids, texts, gifts,
 * member updates): what a wall room screen needs.
 */
public interface CallEventListener extends ChatRoomListener {

    /** A member came in (isJoin) or left; isSelf when that member is this user. */
    default void onMemberInOut(int code, RoomMemberModel member, long time, boolean isJoin, boolean isSelf) {
    }

    default void onMemberUpdated(int code, RoomMemberModel member) {
    }

    /** A text of textType from a member. */
    default void onTextMessage(int messageType, int textType, RoomMemberModel member, String text) {
    }

    /** The server took one of this user's messages (its id) at clock. */
    default void onMessageStatus(int messageId, int messageType, int userId, long clock) {
    }

    default void onUserEvent(int messageType, int userId, int extType, long time) {
    }

    default void onVideoCall(int messageType, RoomMemberModel member, MsgVideoCall content) {
    }

    default void onGiftResult(int code, int messageType, RoomMemberModel member, GiftDataModel gift) {
    }

    default void onRoomEvent(int messageType) {
    }

    /** Any other member event of the room: its type, the clock, who, and its data. */
    default void onMemberEvent(int code, int messageType, long time, RoomMemberModel member, HashMap extra) {
    }

    default void onError(int code, String message) {
    }
}
