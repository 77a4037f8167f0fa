/*
 * Receives one peer connection's events from CinemaRoomHelper and forwards them to
 * RtcCallManager's listeners, tagged with the peer id this observer was built with. Local
 * descriptions and ICE candidates are wrapped in runnables and posted to the UI thread for the
 * eventListener. Data, remote mute state, signaling and errors go straight to messageListener on
 * the calling thread, each skipped while that listener is null. The two track getters return the
 * manager's shared local tracks as they are at call time, so every connection is handed the same
 * tracks, which may still be null before the executor has created them.
 */
package app.rtc.base;

import org.webrtc.IceCandidate;
import org.webrtc.MediaStreamTrack;
import org.webrtc.SessionDescription;

import util.UiUtils;

// 实现PeerConnectionEvents接口
class PeerObserver implements CinemaRoomHelper.PeerConnectionEvents {
	final RtcCallManager manager;
	final long peerId;
	/**
	 * Set from addPeerConnection's isInitiator; PeerSdpRunnable reads it to choose which
	 * eventListener method receives the local description.
	 */
	final boolean initiator;

	PeerObserver(RtcCallManager manager, long peerId, boolean initiator) {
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
		UiUtils.runOnUiThread(new PeerSdpRunnable(this, sdp));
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
		UiUtils.runOnUiThread(new PeerIceRunnable(this, candidate));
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

	/**
	 * Stats errors are the only ones reported with byStats set to true.
	 */
	@Override
	public void onStatsError(String errorDescription) {
		if (manager.messageListener != null) {
			manager.messageListener.onPeerError(peerId, true, errorDescription);
		}
	}
}
