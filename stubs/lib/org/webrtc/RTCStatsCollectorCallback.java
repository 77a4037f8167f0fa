// Stand-in for WebRTC's RTCStatsCollectorCallback interface (plain Java).
package org.webrtc;

public interface RTCStatsCollectorCallback {
    void onStatsDelivered(RTCStatsReport report);
}
