/*
 * Shows the current track's disc cover, title and a singer-album line, all read from the
 * MusicDataManager singleton. onCreateView builds the views and sets the cover; onResume rebinds
 * the text each time the fragment comes back. showMusic swaps the cover through a stop, fade-out,
 * set, fade-in sequence and then rebinds the text.
 */
package app.player;

import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnovio.lover.R;
import com.elnovio.musiclist.MusicDataManager;
import com.elnovio.musiclist.MusicDiscView;
import com.elnovio.musiclist.model.MusicColumnModel;

import app.util.LogRecorder;
import app.util.ScreenUtil;
import util.UiUtils;

public class MusicDiscFragment extends Fragment {

    private TextView artistView;
    private TextView titleView;
    private View rootView;
    private MusicDiscView discView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.e2, container, false);
        discView = rootView.findViewById(R.id.of);
        MusicColumnModel model = MusicDataManager.getInstance().getCurrentMusic();
        discView.setCover(model.getImage(), false);
        titleView = rootView.findViewById(R.id.mf);
        artistView = rootView.findViewById(R.id.nf);
        // When playback is already in the playing state, pauseDisc runs, which calls play on the
        // disc view.
        if (MusicDataManager.getInstance().getPlaybackState() != null) {
            if (MusicDataManager.getInstance().getPlaybackState().getState() == PlaybackState.STATE_PLAYING) {
                pauseDisc();
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        bindMusicInfo(MusicDataManager.getInstance().getCurrentMusic());
    }

    /**
     * Does nothing until onCreateView has created the disc view.
     */
    public void pauseDisc() {
        if (discView == null) {
            return;
        }
        discView.play();
    }

    /**
     * Joins singer and album with a dash: singer A with album B gives A-B, singer only gives A-,
     * album only gives B. Text is set on the UI thread, where the views are checked because this
     * can run before onCreateView. Each non-null model, including every onResume, also records a
     * play for its id.
     */
    public void bindMusicInfo(MusicColumnModel model) {
        if (model == null) {
            return;
        } else {
            StringBuilder singerName = new StringBuilder();
            if (model.getSinger() != null && !model.getSinger().equals("")) {
                singerName.append(model.getSinger());
                singerName.append("-");
            }
            if (model.getAlbum() != null && !model.getAlbum().equals("")) {
                singerName.append(model.getAlbum());
            }
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (titleView != null && artistView != null) {
                        titleView.setText(model.getMusicName());
                        artistView.setText(singerName.toString());
                    }
                }
            });
        }
        LogRecorder.recordMusicPlay(model.getId());
    }

    /**
     * Without a disc view the cover steps are skipped, but the text is still bound.
     */
    public void showMusic(MusicColumnModel model) {
        if (discView != null) {
            discView.stop();
            discView.fadeOut();
            discView.setCover(model.getImage(), true);
            discView.fadeIn();
        }
        bindMusicInfo(model);
    }

    /**
     * From KitKat on this pauses the disc view; on older versions it stops it.
     */
    public void resumeDisc() {
        if (discView != null) {
            if (ScreenUtil.sdkVersion >= Build.VERSION_CODES.KITKAT) {
                discView.pause();
            } else {
                if (discView != null) {
                    discView.stop();
                }
            }
        }
    }
}
