/*
 * Plays PeerObserver's role for a connection rebuilt by reconnectPeer, including the one
 * setRemoteDescription creates for a peer it no longer has. It forwards that connection's events
 * to RtcCallManager's listeners, tagged with its peer id. Local descriptions and ICE candidates
 * reach the eventListener on the UI thread through ReconnectSdpRunnable and ReconnectIceRunnable.
 * Data, remote mute state, signaling and errors go straight to messageListener on the calling
 * thread, each dropped while that listener is null. The track getters return the manager's shared
 * local tracks as they are at call time.
 */
package app.rtc.base;

import org.webrtc.IceCandidate;
import org.webrtc.MediaStreamTrack;
import org.webrtc.SessionDescription;

import util.UiUtils;

// 被动重连时实现PeerConnectionEvents接口
class ReconnectObserver implements CinemaRoomHelper.PeerConnectionEvents {
	final RtcCallManager manager;
	final long peerId;
	/**
	 * Passed in by reconnectPeer's caller; setRemoteDescription always passes false.
	 * ReconnectSdpRunnable reads it to pick the eventListener method.
	 */
	final boolean initiator;

	ReconnectObserver(RtcCallManager manager, long peerId, boolean initiator) {
		this.manager = manager;
		this.peerId = peerId;
		this.initiator = initiator;
	}

	@Override
	public void onPeerReady() {

	}

	@Override
	public void onPeerClosed() {

	}

	@Override
	public void onLocalDescription(SessionDescription sdp) {
		UiUtils.runOnUiThread(new ReconnectSdpRunnable(this, sdp));
	}

	@Override
	public void onPeerFailed(String description) {
		if (manager.messageListener != null) {
			manager.messageListener.onPeerConnected(peerId);
		}
	}

	@Override
	public void onDataReceived(byte[] binaryData) {
		if (manager.messageListener != null) {
			manager.messageListener.onBinaryMessage(peerId, binaryData);
		}
	}

	@Override
	public MediaStreamTrack getLocalAudioTrack() {
		return manager.localAudioTrack;
	}

	@Override
	public MediaStreamTrack getLocalVideoTrack() {
		return manager.localVideoTrack;
	}

	@Override
	public void onRemoteMuteChanged(boolean enabled) {
		if (manager.messageListener != null) {
			manager.messageListener.onRemoteAudioState(peerId, enabled);
		}
	}

	@Override
	public void onConnectionError(String description) {
		if (manager.messageListener != null) {
			manager.messageListener.onPeerError(peerId, false, description);
		}
	}

	@Override
	public void onIceCandidate(IceCandidate candidate) {
		UiUtils.runOnUiThread(new ReconnectIceRunnable(this, candidate));
	}

	@Override
	public void onIceCandidatesRemoved(IceCandidate[] candidates) {

	}

	@Override
	public void onSignalingMessage(String message) {
		if (manager.messageListener != null) {
			manager.messageListener.onSignalingMessage(message);
		}
	}

	@Override
	public void onChannelError(String errorDescription) {
		if (manager.messageListener != null) {
			manager.messageListener.onPeerError(peerId, false, errorDescription);
		}
	}

	@Override
	public void onStatsError(String errorDescription) {
		if (manager.messageListener != null) {
			manager.messageListener.onPeerError(peerId, true, errorDescription);
		}
	}
}
