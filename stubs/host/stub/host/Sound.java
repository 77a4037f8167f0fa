// Stand-in: the device's sound. Its media player knows the length of a file of this machine or an http address
// that the app plays (read with ffprobe, as the metadata reader does), and its microphone records silence for the time it ran
// into the file that the app's MediaRecorder names (Debian's ffmpeg writes it in the format asked).
package stub.host;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.TimeUnit;

final class Sound {

    private Sound() {
    }

    /** The media player reads a played file's or http address's length (a source it cannot read plays as a minute). */
    static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String address = address(source);
            File f = address == null ? null : new File(address.startsWith("file://") ? address.substring(7) : address);
            long length = f != null && f.isFile() ? MediaProbe.probe(f)[0]
                    : address != null && address.startsWith("http") ? MediaProbe.probe(address, address)[0] : 0;
            return new ShadowMediaPlayer.MediaInfo(length > 0 ? (int) length : 60000, 0);
        });
    }

    private static String address(DataSource source) {
        try {
            java.lang.reflect.Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            return (String) f.get(source);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** The microphone: stop writes the silence that was recorded since start into the output file. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        private long started;
        private int format;

        @Override
        @Implementation
        protected void setOutputFormat(int outputFormat) {
            super.setOutputFormat(outputFormat);
            format = outputFormat;
        }

        @Override
        @Implementation
        protected void start() {
            super.start();
            started = SystemClock.uptimeMillis();
        }

        @Override
        @Implementation
        protected void stop() {
            super.stop();
            String out = getOutputPath();
            if (out == null) return;
            double seconds = Math.max(0.1, (SystemClock.uptimeMillis() - started) / 1000.0);
            String container = format == MediaRecorder.OutputFormat.MPEG_4 || format == MediaRecorder.OutputFormat.THREE_GPP ? "mp4" : "adts";
            try {
                Process p = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "anullsrc=r=44100:cl=mono",
                        "-t", String.valueOf(seconds), "-c:a", "aac", "-f", container, out).redirectErrorStream(true).start();
                p.getInputStream().readAllBytes();
                p.waitFor(30, TimeUnit.SECONDS);
                System.out.println("# microphone: " + String.format("%.1f", seconds) + " s recorded into " + out);
            } catch (Exception e) {
                System.out.println("# microphone: nothing written: " + e);
            }
        }
    }
}
