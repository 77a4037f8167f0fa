/*
 * Runs on the UI thread for one local description of a reconnected peer. It passes the description
 * to the manager's eventListener. Then, if a positive videoBitrate is configured and the peer's
 * connection is still registered, it applies that bitrate as the connection's maximum. Nothing
 * happens without an eventListener.
 */
package app.rtc.base;

import org.webrtc.SessionDescription;

class ReconnectSdpRunnable implements Runnable {
	private final ReconnectObserver observer;
	private final SessionDescription desc;

	ReconnectSdpRunnable(ReconnectObserver observer, SessionDescription desc) {
		this.observer = observer;
		this.desc = desc;
	}

	@Override
	public void run() {
		RtcCallManager manager = observer.manager;
		if (manager.eventListener != null) {
			if (observer.initiator) {
				manager.eventListener.onAnswer(observer.peerId, this.desc);
			} else {
				manager.eventListener.onOffer(observer.peerId, this.desc);
			}
			if (manager.mediaOptions.videoBitrate > 0 && manager.peerConnections.containsKey(observer.peerId)) {
				CinemaRoomHelper client = (CinemaRoomHelper) manager.peerConnections.get(observer.peerId);
				if (client != null) {
					client.setMaxBitrate(manager.mediaOptions.videoBitrate);
				}
			}
		}
	}
}
