/*
 * Shows two tabs of tracks and plays a preview of one track at a time through a single
 * MediaPlayer. Rows of the first tab are downloaded into MEDIA_DIR before they can play, moving
 * from state 1 through 2 to 3; rows of the second tab play straight from their path. materialIndex
 * and musicIndex record which row plays, or -1, and stay in step with that row's state 4 through
 * the adapters' startPlaying and stopPlaying. Picking a row that has a local path returns it to
 * the caller as the "music" extra with RESULT_OK and closes the screen.
 */
package com.elnovio.resouce;

import storage.StorageUtils;

import download.DownloadProgressListener;

import app.music.LocalMusicFragment;
import app.music.NetMusicFragment;
import app.music.MusicListener;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.elnovio.basic.BasicActivity;
import com.elnovio.basic.TabPagerAdapter;
import com.elnovio.customview.ViewPagerTab;
import com.elnovio.interact.model.Music;
import com.elnovio.lover.R;
import com.elnovio.webview.SessionHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.util.VideoLog;
import app.util.ToastUtils;
import util.UiUtils;

public class MaterialChooseActivity extends BasicActivity {
    /**
     * Computed once when the class loads, with a trailing separator so file names can be appended
     * directly.
     */
    public static final String MEDIA_DIR = StorageUtils.getDir() + File.separator;
    private NetMusicFragment materialPage;
    /**
     * Row playing in the first tab, or -1; musicIndex does the same for the second tab, and
     * playSource clears one whenever it sets the other.
     */
    private int materialIndex;
    private int musicIndex;
    private LocalMusicFragment musicPage;
    private MediaPlayer player;
    private TabPagerAdapter pagerAdapter;
    private ViewPagerTab tabBar;
    private ViewPager viewPager;

    /**
     * Pauses rather than releases, so the player stays usable for the next reset in playSource. It
     * also runs after a track completes, when isPlaying is already false, so the index cleanup
     * doesn't depend on the pause.
     */
    public void stopPlayback() {
        if (this.player.isPlaying()) {
            this.player.pause();
        }
        if (this.materialIndex != -1) {
            this.materialPage.getAdapter().stopPlaying(this.materialIndex);
            this.materialIndex = -1;
        }
        if (this.musicIndex != -1) {
            this.musicPage.getAdapter().stopPlaying(this.musicIndex);
            this.musicIndex = -1;
        }
    }

    public void playSource(String source, int type, int index) {
        // A source equal to the string resource Hl is refused with a toast and never reaches the
        // player.
        if (source.equals(getString(R.string.Hl))) {
            ToastUtils.showToast(R.string.g0);
            return;
        }
        // reset returns the player to idle, which setDataSource requires whether or not a track
        // was loaded before; prepare is synchronous and blocks the calling thread while the source
        // opens.
        this.player.reset();
        try {
            this.player.setDataSource(source);
            this.player.prepare();
            this.player.start();
            // The row is marked playing only after start succeeds; a type other than 1 or 2 plays
            // audio without marking any row.
            if (type == 1) {
                this.materialIndex = index;
                this.materialPage.getAdapter().startPlaying(this.materialIndex);
                this.musicIndex = -1;
            } else if (type == 2) {
                this.materialIndex = -1;
                this.musicIndex = index;
                this.musicPage.getAdapter().startPlaying(this.musicIndex);
            }
        } catch (IOException e) {
            e.printStackTrace();
            this.materialIndex = -1;
            this.musicIndex = -1;
            if (type == 1) {
                // Back to 1 so the next tap downloads the track again.
                this.materialPage.getAdapter().getItem(index).setState(1);
                this.materialPage.getAdapter().notifyDataSetChanged();
            }
            ToastUtils.showToast(getResources().getString(R.string.F5));
        }
    }

    /**
     * Called from onDestroy; after release this player object can't be used again.
     */
    public void releasePlayer() {
        if (player != null) {
            player.release();
            this.materialIndex = -1;
            this.musicIndex = -1;
        }
    }

    @Override
    protected void doSearch(int searchType, String key) {
        // Tab positions follow the order the fragments are added in onCreate: 0 is materialPage, 1
        // is musicPage.
        switch (this.viewPager.getCurrentItem()) {
            case 0:
                this.materialPage.filter(key);
                return;
            case 1:
                this.musicPage.filter(key);
                return;
            default:
                return;
        }
    }

    @Override
    protected boolean isSearchType() {
        return true;
    }

    @Override
    protected int myLayoutId() {
        return R.layout.n;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        List fragments;
        super.onCreate(savedInstanceState);
        hideEditCursor();
        // -1 is the "no row playing" marker that stopPlayback and playSource test for.
        this.musicIndex = -1;
        this.materialIndex = -1;
        this.materialPage = new NetMusicFragment();
        this.materialPage.setListener(new MusicListener() {
            @Override
            public void onSelected(int index, String filePath) {
                // Stopping first puts the old row back to 3 before the new one is marked 4.
                if (MaterialChooseActivity.this.player.isPlaying()) {
                    MaterialChooseActivity.this.stopPlayback();
                }
                MaterialChooseActivity.this.playSource(filePath, 1, index);
            }

            @Override
            public void onMusicChosen(Music music) {
                Intent intent = new Intent();
                intent.putExtra("music", music);
                MaterialChooseActivity.this.setResult(RESULT_OK, intent);
                MaterialChooseActivity.this.finish();
            }

            @Override
            public void onPause() {
                MaterialChooseActivity.this.stopPlayback();
            }

            @Override
            public void onPlaybackChanged(final int index, int id, String url) {
                // The local file is named by id, e.g. id 42 gives MEDIA_DIR + "m_42.mp3". Ids that
                // don't parse (-1) are named by a hash of the url instead.
                final String path = MEDIA_DIR + "m_"
                        + (id == -1 ? "u" + Integer.toHexString(url.hashCode()) : String.valueOf(id))
                        + ".mp3";
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(getResources().getString(R.string.ua));
                    }
                });
                // The row is queued (2) while it downloads: a download that ends in its first report
                // then still moves it to 3, and a failed one back to 1.
                MaterialChooseActivity.this.materialPage.getAdapter().markQueued(index);
                // The callbacks find the row again by the captured index, so they rely on the list
                // keeping the same order until the download ends.
                SessionHelper.getNetworkManager()
                        .download(path, url, new DownloadProgressListener() {
                            @Override
                            public void onFailure(int error, String msg) {
                                MaterialChooseActivity.this.materialPage.getAdapter()
                                        .cancelQueued(index);
                                UiUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils
                                                .showToast(getResources().getString(R.string.F5));
                                    }
                                });
                            }

                            @Override
                            public void onLoading(long total, long current) {
                                // A report with current at or above total finishes the row: total
                                // 5000 and current 5000 calls markDownloaded, which stores path.
                                // Earlier reports hit markQueued, a no-op once the row is 2, and
                                // reports after the row reached 3 are ignored by both methods.
                                if (current >= total) {
                                    MaterialChooseActivity.this.materialPage.getAdapter()
                                            .markDownloaded(index, path);
                                } else {
                                    MaterialChooseActivity.this.materialPage.getAdapter()
                                            .markQueued(index);
                                }
                            }

                        });
            }
        });
        this.musicPage = new LocalMusicFragment();
        this.musicPage.setListener(new MusicListener() {
            @Override
            public void onSelected(int index, String filePath) {
                if (MaterialChooseActivity.this.player.isPlaying()) {
                    MaterialChooseActivity.this.stopPlayback();
                }
                MaterialChooseActivity.this.playSource(filePath, 2, index);
            }

            // Left empty, so tapping a row at state 1 in this tab starts nothing.
            @Override
            public void onPlaybackChanged(int index, int id, String url) {
            }

            @Override
            public void onMusicChosen(Music music) {
                Intent data = new Intent();
                data.putExtra("music", music);
                MaterialChooseActivity.this.setResult(RESULT_OK, data);
                VideoLog.warn("intent %s", new Object[]{data});
                MaterialChooseActivity.this.finish();
            }

            @Override
            public void onPause() {
                // Unlike the first tab, this checks isPlaying first, so a pause with nothing
                // playing leaves the row and indexes as they are.
                if (MaterialChooseActivity.this.player.isPlaying()) {
                    MaterialChooseActivity.this.stopPlayback();
                }
            }
        });
        this.viewPager = (ViewPager) findViewById(R.id.A2);
        this.tabBar = (ViewPagerTab) findViewById(R.id.B2);
        fragments = new ArrayList();
        fragments.add(this.materialPage);
        fragments.add(this.musicPage);
        // Tab titles come from the string array a, in the same order as the fragments.
        this.pagerAdapter = new TabPagerAdapter(fragments,
                getSupportFragmentManager(), getResources().getStringArray(R.array.a));
        this.viewPager.setAdapter(this.pagerAdapter);
        this.tabBar.setViewPager(this.viewPager);
        this.player = new MediaPlayer();
        // When a preview ends, its row goes from 4 back to 3 and its index is cleared.
        this.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                MaterialChooseActivity.this.stopPlayback();
            }
        });

        // The player is reset to idle; returning false makes MediaPlayer also call the completion
        // listener, which then clears the playing row.
        this.player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mp.reset();
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    /**
     * Leaving the screen pauses any preview and puts its row back to 3.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopPlayback();
    }
}
