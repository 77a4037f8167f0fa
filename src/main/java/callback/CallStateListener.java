package callback;

import com.elnovio.room.model.RoomMemberModel;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * The screen-share call signals (IM message type 7017 or a chat room) that CallSignalController
 * decodes for its controller, one callback per signal type.
 */
public interface CallStateListener {
    /** 100 */
    void onOfferReceived(SessionDescription remoteDescription, int rtcType, boolean isExchange, long userId);

    /** 101 */
    void onAnswerReceived(SessionDescription remoteDescription, int rtcType, boolean isExchange, long userId);

    /** 102 */
    void onCandidateReceived(IceCandidate remoteCandidate, int rtcType, boolean isExchange, long userId);

    /** 103 */
    void onEndCall(long sourceId);

    /** 105 (and 104 in a room): the answer to a request. */
    void onResponse(long sourceId, boolean agree, boolean isDoubleRtc);

    /** 106 */
    void onCancel(long sourceId);

    /** 107 */
    void onReject(long sourceId, String sourceName);

    /** 108: the peer asks to swap sides. */
    void onExchangeInvite(boolean isDoubleRtc);

    /** 109 */
    void onResponseExchangeScreen(boolean isAgree, boolean withVideo);

    /** 120 */
    void onRemoteContent(String content);

    /** 130 */
    void onNotice();

    /** 140 */
    void onGiftRequest();

    /** 141 */
    void onReplyNotice();

    /** 150 */
    void onGiftReceived(long id, String giftId);

    /** 170 */
    void onRoomStatusReceived(long userId, String status);

    /** 180 */
    void onHangUpReceived();

    /** 110 off / 111 on */
    void onCameraStateChanged(boolean open);

    /** 112 on / 113 off */
    void onVideoStateChanged(boolean enabled);

    /** A room member came, went or left. */
    void onMemberChanged(RoomMemberModel member, boolean online);
}
