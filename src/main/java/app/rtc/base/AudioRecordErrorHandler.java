/*
 * Routes microphone-side failures from WebRTC's Java audio device module to the call's
 * stateListener. Each of the three callbacks (general, initialization and start errors) posts to
 * the UI thread. There it logs the message, adding the error code for start errors, and calls
 * onAudioRecordError; with no listener set the event is only logged. createAudioDeviceModule
 * builds one per module, and the handler holds the manager so it reads the listener current at
 * dispatch time.
 */
package app.rtc.base;

import org.webrtc.audio.JavaAudioDeviceModule;

import logging.Logger;

import util.UiUtils;

/**
 * 录音错误详细监听
 */
class AudioRecordErrorHandler implements JavaAudioDeviceModule.AudioRecordErrorCallback {
	final RtcCallManager manager;

	AudioRecordErrorHandler(RtcCallManager manager) {
		this.manager = manager;
	}

	@Override
	public void onWebRtcAudioRecordError(String errorMessage) {
		UiUtils.runOnUiThread(() -> {
			Logger.log("sloth, ->>MutilManager  onWebRtcAudioRecordError: " + errorMessage);
			if (manager.stateListener != null) {
				manager.stateListener.onAudioRecordError();
			}
		});

	}

	@Override
	public void onWebRtcAudioRecordInitError(String errorMessage) {
		UiUtils.runOnUiThread(() -> {
			Logger.log("sloth, ->>MutilManager onWebRtcAudioRecordInitError: " + errorMessage);
			if (manager.stateListener != null) {
				manager.stateListener.onAudioRecordError();
			}
		});

	}

	@Override
	public void onWebRtcAudioRecordStartError(JavaAudioDeviceModule.AudioRecordStartErrorCode errorCode, String errorMessage) {
		UiUtils.runOnUiThread(() -> {
			Logger.log("sloth, ->>MutilManager  onWebRtcAudioRecordStartError: " + errorCode + ". " + errorMessage);
			if (manager.stateListener != null) {
				manager.stateListener.onAudioRecordError();
			}
		});
	}
}
