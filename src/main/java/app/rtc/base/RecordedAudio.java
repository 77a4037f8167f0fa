package app.rtc.base;

import org.webrtc.audio.JavaAudioDeviceModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;

/**
 * Saves the microphone samples of a call to a raw 16-bit PCM file (opened on the first samples,
 * named after their rate and channel count). The writes run on the given executor so the audio
 * thread never waits on the disk.
 */
public class RecordedAudio implements JavaAudioDeviceModule.SamplesReadyCallback {
    private final ExecutorService executor;
    private OutputStream out;

    public RecordedAudio(ExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public void onWebRtcAudioRecordSamplesReady(JavaAudioDeviceModule.AudioSamples samples) {
        if (samples == null) return;
        final byte[] data = samples.getData();
        final int rate = samples.getSampleRate();
        final int channels = samples.getChannelCount();
        executor.execute(() -> {
            try {
                if (out == null) {
                    String name = "recorded_audio_16bits_" + rate + "Hz" + (channels == 1 ? "_mono" : "_stereo") + ".pcm";
                    out = new FileOutputStream(new File(System.getProperty("java.io.tmpdir"), name));
                }
                out.write(data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }
}
