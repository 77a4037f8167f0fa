/*
 * Callback that both music fragments hand to their ChooseAdapter.
 */
package app.music;

import com.elnovio.interact.model.Music;

public interface MusicListener {
    void onPlaybackChanged(int state, int type, String name);

    void onSelected(int type, String name);

    void onMusicChosen(Music music);

    void onPause();
}
