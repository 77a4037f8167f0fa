package com.elnovio.im.videocall;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import com.elnovio.basic.LoverApplication;

/**
 * The phone's audio routing for calls: communication mode, microphone mute and the speakerphone.
 * selectedOutputIndex is the audio device chosen in the settings (index into the device list).
 */
public class AppRTCAudioManager {
    public static volatile int selectedOutputIndex = 0;

    private static AppRTCAudioManager instance;

    private final AudioManager audioManager;
    private boolean active;
    private boolean speakerOn = true;
    private int savedMode = AudioManager.MODE_NORMAL;

    private AppRTCAudioManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /** Creates the manager once, for the application. */
    public static synchronized void init() {
        if (instance == null) instance = new AppRTCAudioManager(LoverApplication.getInstance());
    }

    public static synchronized AppRTCAudioManager getInstance() {
        init();
        return instance;
    }

    /** true: the microphone is muted. */
    public void setMuted(boolean muted) {
        audioManager.setMicrophoneMute(muted);
    }

    /** Call audio on or off: communication mode while active, the mode saved before otherwise. */
    public void setActive(boolean on) {
        if (on == active) return;
        active = on;
        if (on) {
            savedMode = audioManager.getMode();
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(speakerOn);
        } else {
            audioManager.setMode(savedMode);
            audioManager.setMicrophoneMute(false);
        }
    }

    /** Call audio on with the microphone open, or off. */
    public void setAudioEnabled(boolean enabled) {
        setActive(enabled);
        if (enabled) audioManager.setMicrophoneMute(false);
    }

    public void setSpeakerphoneOn(boolean on) {
        speakerOn = on;
        audioManager.setSpeakerphoneOn(on);
    }

    public void setSpeakerphone(boolean on) {
        setSpeakerphoneOn(on);
    }

    /** After a phone call ended: the call's mode and speaker choice again. */
    public void restoreAudio() {
        if (active) audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(speakerOn);
    }

    /** The input device at the chosen index, or null for the system's default. */
    public AudioDeviceInfo getPreferredInputDevice() {
        AudioDeviceInfo[] inputs = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);
        int index = selectedOutputIndex;
        return inputs != null && index > 0 && index < inputs.length ? inputs[index] : null;
    }
}
