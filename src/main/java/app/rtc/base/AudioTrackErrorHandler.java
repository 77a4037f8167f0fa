/*
 * Does for playback what the record handler does for capture. General, initialization and start
 * failures of the module's audio track each post to the UI thread, log the message (start errors
 * with their code) and call the manager's stateListener.onAudioError. When no listener is set, the
 * failure is only logged. The listener is looked up on the manager when the task runs, not
 * captured at construction.
 */
package app.rtc.base;

import org.webrtc.audio.JavaAudioDeviceModule;

import logging.Logger;

import util.UiUtils;

/**
 * 音频播放错误详细监听
 */
class AudioTrackErrorHandler implements JavaAudioDeviceModule.AudioTrackErrorCallback {
	final RtcCallManager manager;

	AudioTrackErrorHandler(RtcCallManager manager) {
		this.manager = manager;
	}

	@Override
	public void onWebRtcAudioTrackError(String errorMessage) {
		UiUtils.runOnUiThread(() -> {
			Logger.log("sloth, ->>MutilManager  onWebRtcAudioTrackError: " + errorMessage);
			if (manager.stateListener != null) {
				manager.stateListener.onAudioError();
			}
		});

	}

	@Override
	public void onWebRtcAudioTrackInitError(String errorMessage) {
		UiUtils.runOnUiThread(() -> {
			Logger.log("sloth, ->>MutilManager  onWebRtcAudioTrackInitError: " + errorMessage);
			if (manager.stateListener != null) {
				manager.stateListener.onAudioError();
			}
		});

	}

	@Override
	public void onWebRtcAudioTrackStartError(JavaAudioDeviceModule.AudioTrackStartErrorCode errorCode, String errorMessage) {
		UiUtils.runOnUiThread(() -> {
			Logger.log("sloth, ->>MutilManager  onWebRtcAudioTrackStartError: " + errorCode + ". " + errorMessage);
			if (manager.stateListener != null) {
				manager.stateListener.onAudioError();
			}
		});
	}
}
