// Stand-in for the LAN DLNA media renderer (UPnP DMR): keeps the renderer's state and reports what is played; no network
// discovery: the renderers that are on are listed (renderers()) for a controller on the device's LAN (the start command's cast line).
package dlna;

import android.content.Context;

import com.elnovio.dlanmediarender.center.DlnaMediaModel;

/**
 * The cinema as a DLNA renderer named after the user: start turns it on (onDmrStatusChanged
 * true), cancel turns it off; play requests from a controller arrive as onMediaSelected. The
 * room reports its player state back through report*.
 */
public class ScreenShareManager {

    public interface DlnaListener {
        void onVideoParseError();

        void onMediaSelected(DlnaMediaModel model);

        void onDmrStatusChanged(boolean on);
    }

    /** The renderers that are on, oldest first. */
    private static final java.util.List<ScreenShareManager> ON = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** The renderers that a controller on the LAN finds: those that are on. */
    public static java.util.List<ScreenShareManager> renderers() {
        return new java.util.ArrayList<>(ON);
    }

    private final Context context;
    private String title;
    private DlnaListener listener;
    private boolean running;
    private int duration;
    private int progress;
    private int state;

    public ScreenShareManager(Context context) {
        this.context = context;
    }

    public void setTitle(String title, DlnaListener listener) {
        this.title = title;
        this.listener = listener;
    }

    public String getTitle() {
        return title;
    }

    public void start() {
        running = true;
        ON.remove(this);
        ON.add(this);
        if (listener != null) {
            listener.onDmrStatusChanged(true);
        }
    }

    /** Reports the current on/off state again. */
    public void refresh() {
        if (listener != null) {
            listener.onDmrStatusChanged(running);
        }
    }

    public void stop() {
        running = false;
        ON.remove(this);
    }

    public void cancel() {
        running = false;
        ON.remove(this);
        if (listener != null) {
            listener.onDmrStatusChanged(false);
        }
        listener = null;
    }

    /** A controller on the LAN asks to play a media URL. */
    public void play(String title, String url) {
        if (listener == null || !running) {
            return;
        }
        if (url == null || url.isEmpty()) {
            listener.onVideoParseError();
            return;
        }
        listener.onMediaSelected(new DlnaMediaModel(title, url));
    }

    public void reportDuration(int duration) {
        this.duration = duration;
    }

    public void reportProgress(int progress) {
        this.progress = progress;
    }

    public void reportPlaying() {
        state = 1;
    }

    public void reportBuffering() {
        state = 2;
    }

    public boolean isRunning() {
        return running;
    }
}
