/*
 * Posted to the UI thread with one local session description. run hands the description to the
 * manager's eventListener for the observer's peer. Then, when mediaOptions.videoBitrate is
 * positive and the peer still has a connection, it caps that connection at the bitrate. With no
 * eventListener set, neither step happens.
 */
package app.rtc.base;

import org.webrtc.SessionDescription;

class PeerSdpRunnable implements Runnable {
	private final PeerObserver observer;
	private final SessionDescription desc;

	PeerSdpRunnable(PeerObserver observer, SessionDescription desc) {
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
