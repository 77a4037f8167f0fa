/*
 * Callbacks through which MusicPlayer reports completion, state codes, errors, progress and
 * duration.
 */
package app.player;

public interface PlaybackListener {

    void onCompletion();

    void onStateChanged(int state);

    void onError(String error);

    void onProgress(long progress);

    void onDuration(long duration);
}
