/*
 * Callback contract through which the call layer reports signaling steps (local and remote session
 * descriptions, local ICE candidates), mute and option changes, network state, hangup and call
 * end. It also carries CallOptions, the mutable per-call flag holder passed along by
 * onCallOptionsUpdate.
 */
package com.elnovio.im.videocall;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public interface CallEvents {
    
    void onPeerChanged(long remoteUserId);
    
    /**
     * Audio and Video call options.
     */
    public static class CallOptions {
        /**
         * All fields are public and mutable, so any holder of the object can change them after
         * construction.
         */
        public long callId;
        public boolean audioEnabled;
        public boolean videoEnabled;
        public boolean screenShare; 
        public boolean isCaller;
        
        /**
         * The mute flags are not constructor arguments and always start false.
         */
        public boolean localMuted = false;
        public boolean remoteMuted = false;

        public CallOptions(long id, boolean audio, boolean video, boolean caller, boolean screenShare) {
            this.callId = id;
            this.audioEnabled = audio;
            this.videoEnabled = video;
            this.isCaller = caller;
            this.screenShare = screenShare;
        }
    }

    void onLocalDescription(final SessionDescription sdp, int callMode, boolean isOffer);

    void onRemoteDescription(final SessionDescription sdp, int oUid, boolean isOffer);
    
    void onLocalIceCandidate(final IceCandidate candidate, int ou_id, boolean isOffer);

    void onCallStarted();

    void onMuteChanged(final boolean muted);

    void onCallHangup();

    void onCallOptionsUpdate(final CallOptions callOptions);

    void onNetworkState(int state);
    
    void onCallEnded();

    void onDisconnected();
}
