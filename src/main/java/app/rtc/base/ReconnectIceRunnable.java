/*
 * Delivers one local ICE candidate from a connection rebuilt by reconnectPeer, tagged with that
 * peer's id, to the manager's eventListener on the UI thread; it is skipped without a listener.
 */
package app.rtc.base;

import org.webrtc.IceCandidate;

class ReconnectIceRunnable implements Runnable {
	private final ReconnectObserver observer;
	private final IceCandidate candidate;

	ReconnectIceRunnable(ReconnectObserver observer, IceCandidate candidate) {
		this.observer = observer;
		this.candidate = candidate;
	}

	@Override
	public void run() {
		if (observer.manager.eventListener != null) {
			observer.manager.eventListener.onIceCandidate(observer.peerId, this.candidate);
		}
	}
}
