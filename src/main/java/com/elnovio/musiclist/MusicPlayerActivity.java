/*
 * Full-screen player screen that both mirrors and drives the shared MusicDataManager. onCreate
 * registers two listeners with MusicDataManager and builds a three-page ViewPager (song list,
 * disc, lyrics) together with the transport buttons and a seek bar. It then takes a copy of the
 * playlist, index and state and fills the views from it. Every button, seek bar gesture or lyric
 * tap becomes a MusicDataManager call, and the resulting listener callbacks update the views. The
 * service is started in onCreate unless auto-play is on, bound in onResume, and unbound in onStop
 * and onDestroy; the bound flag turns extra bind or unbind calls into no-ops. Duration, progress
 * and playback-state view updates are posted through UiUtils.runOnUiThread.
 */
package com.elnovio.musiclist;

import app.player.MusicDiscFragment;
import app.player.MusicUtils;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elnovio.basic.BasicActivity;
import com.elnovio.customview.loadingview.LoadingView;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.musiclist.model.MusicColumnModel;

import java.util.ArrayList;
import java.util.List;

import app.util.IntentLauncher;
import app.util.StringUtils;
import app.util.VideoLog;
import util.UiUtils;

/**
 * The activity is its own click listener for all eight buttons, and onClick dispatches on the view
 * id.
 */
public class MusicPlayerActivity extends BasicActivity implements View.OnClickListener {
    /**
     * Set before bindService is called and cleared before unbindService, so the onStop and
     * onDestroy calls cannot unbind twice.
     */
    private boolean bound;

    @Override
    protected int myLayoutId() {
        return R.layout.S;
    }

    private ViewPager viewPager;
    private MusicDiscFragment discFragment;
    private SongListFragment listFragment;
    private LyricFragment lyricFragment;

    /**
     * Must run before loadPlayerState's data reaches updatePlaylist and updatePlaybackState in
     * onCreate, because those use the fragments and buttons assigned here.
     */
    private void initViews() {
        viewPager = findViewById(R.id.rf);

        listFragment = new SongListFragment();
        listFragment.setListener(new SongListFragment.OnSongSelectedListener() {
            @Override
            public void onSongSelected(int index) {
                // playAt selects the track and play starts it, so a tapped song plays right away.
                MusicDataManager.getInstance().playAt(index);
                playPlayback();
            }
        });

        lyricFragment = new LyricFragment();
        lyricFragment.setLyricLineClickListener(new LyricFragment.OnLyricLineClickListener() {
            @Override
            public void onLineSelected(long milliSeconds, String line) {
                // Moves the bar and clock straight away instead of waiting for the next progress
                // callback; parseIntFromObject falls back to 0.
                seekTo(milliSeconds);
                updateProgress(StringUtils.parseIntFromObject(milliSeconds, 0));
            }
        });

        discFragment = new MusicDiscFragment();

        // Page order is list 0, disc 1, lyric 2, matching tabTitles in PlayerPagerAdapter. An
        // offscreen limit of 2 keeps all three pages created whichever page shows, and
        // setCurrentItem(1) opens on the disc.
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(listFragment);
        fragments.add(discFragment);
        fragments.add(lyricFragment);
        viewPager.setAdapter(new PlayerPagerAdapter(fragments, getSupportFragmentManager()));
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(1);
        seekBar = findViewById(R.id.kf);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user refresh the clock, and only when the whole second
                // changes. Example: lastProgress 65000 and a drag to 65400 both give 65 s, so no
                // update; a drag to 66100 shows 66 s. Progress set from updateProgress is skipped
                // here.
                if(fromUser){
                    int seconds = progress/1000;
                    if(seconds!=(lastProgress/1000)){
                        currentTimeView.setText(StringUtils.formatClock(seconds));
                        lastProgress = progress;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback pauses while the thumb is held, so progress callbacks do not fight the
                // drag.
                pausePlayback();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The bar's max is the duration in ms, so its progress is a position in ms.
                // Playback resumes 100 ms after the seek through a post on the seek bar.
                seekTo(seekBar.getProgress());
                MusicPlayerActivity.this.seekBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playPlayback();
                    }
                }, 100);
            }
        });
        currentTimeView = findViewById(R.id.bf);
        durationView = findViewById(R.id.lf);

        loadingView = findViewById(R.id.cf);

        playButton = findViewById(R.id.if__2);
        playButton.setOnClickListener(this);

        pauseButton = findViewById(R.id.hf);
        pauseButton.setOnClickListener(this);

        nextButton = findViewById(R.id.gf);
        nextButton.setOnClickListener(this);

        prevButton = findViewById(R.id.jf);
        prevButton.setOnClickListener(this);

        cycleListButton = findViewById(R.id.df);
        cycleListButton.setOnClickListener(this);

        randomButton = findViewById(R.id.ef);
        randomButton.setOnClickListener(this);

        singleCycleButton = findViewById(R.id.ff);
        singleCycleButton.setOnClickListener(this);

        favoriteButton = findViewById(R.id.Af);
        favoriteButton.setOnClickListener(this);
    }

    private void pausePlayback() {
        MusicDataManager.getInstance().pause();
    }

    private void playPlayback() {
        MusicDataManager.getInstance().play();
    }

    private void seekTo(long milliSeconds) {
        MusicDataManager.getInstance().seekTo(milliSeconds);
    }

    private void skipToNext() {
        MusicDataManager.getInstance().skipToNext();
    }

    private void skipToPrevious() {
        MusicDataManager.getInstance().skipToPrevious();
    }

    /**
     * Starting as well as binding lets the service outlive this activity's binding.
     */
    private void startPlayerService() {
        Intent intent = new Intent(this, MusicPlayerService.class);
        startService(intent);
    }

    private void bindPlayerService() {
        if (bound) {
            return;
        }
        bound = true;
        Intent intent = new Intent(this, MusicPlayerService.class);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    private void unbindPlayerService() {
        if (!bound) {
            return;
        }
        bound = false;
        unbindService(serviceConnection);
    }

    private void updatePlaylist(List<MusicColumnModel> playlist, int selectedIndex) {
        listFragment.setSongs(playlist, selectedIndex);
    }

    /**
     * Takes the mode whose button was tapped and moves on in the cycle list → single → random →
     * list. It sets the new mode on MusicDataManager, hides the tapped button and shows the next
     * mode's button.
     */
    private void switchPlayCycleMode(MusicDataManager.PlayCycleMode currentMode) {
        switch (currentMode) {
            case CYCLE_IN_LIST:
                // 切换单曲循环模式
                MusicDataManager.getInstance().setPlayCycleMode(MusicDataManager.PlayCycleMode.SINGLE);
                cycleListButton.setVisibility(View.GONE);
                singleCycleButton.setVisibility(View.VISIBLE);
                break;
            case SINGLE:
                // 切换随机播放模式
                MusicDataManager.getInstance().setPlayCycleMode(MusicDataManager.PlayCycleMode.RANDOM);
                singleCycleButton.setVisibility(View.GONE);
                randomButton.setVisibility(View.VISIBLE);
                break;
            case RANDOM:
                // 切换顺序播放模式
                MusicDataManager.getInstance().setPlayCycleMode(MusicDataManager.PlayCycleMode.CYCLE_IN_LIST);
                randomButton.setVisibility(View.GONE);
                cycleListButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Once connected, the binder's session token is handed to MusicDataManager.connect; a
     * disconnect is not handled.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            serviceBinder = (MusicPlayerService.PlayerBinder) iBinder;
            MusicDataManager.getInstance().connect(serviceBinder.getSessionToken());
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView durationView;

    /**
     * Durations arrive in ms and are narrowed to int before updateDuration uses them.
     */
    private MusicDataManager.MusicDurationListener progressListener = new MusicDataManager.MusicDurationListener() {
        @Override
        public void onDurationChanged(long durationMilliseconds) {
            updateDuration((int) durationMilliseconds);
        }
    };

    private MusicDataManager.MusicPlaybackListener playbackListener =
            new MusicDataManager.MusicPlaybackListener() {
        @Override
        public void onProgressChanged(long millseconds) {
            updateProgress((int) millseconds);
        }

        // Null metadata is ignored. Otherwise the index and track are read back from
        // MusicDataManager, not from the metadata, and the disc, list highlight and lyrics are
        // refreshed from them.
        @Override
        public void onMetadataChanged(MediaMetadataCompat mediaMetadataCompat) {
            if (mediaMetadataCompat != null) {
                currentIndex = MusicDataManager.getInstance().getCurrentIndex();
                mMusic = MusicDataManager.getInstance().getCurrentMusic();
                discFragment.showMusic(mMusic);
                listFragment.selectIndex(MusicDataManager.getInstance().getCurrentIndex());

                lyricFragment.refreshLyric();
                if (mMusic != null) {
                    VideoLog.warn("mMusic.getMusicPath() %s mediruri %s",
                            mMusic.getMusicPath(),
                            mediaMetadataCompat.getDescription().getMediaUri());
                }
            }
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat playbackStateCompat) {
            // A null state is dropped before it reaches the cache, so playbackState keeps the last
            // real value.
            if (playbackStateCompat == null) {
                return;
            }
            playbackState = playbackStateCompat;
            updatePlaybackState(playbackStateCompat);
            if (playbackStateCompat.getState() != PlaybackStateCompat.STATE_PLAYING) {
                discFragment.resumeDisc();
            } else {
                lyricFragment.setLyricPlayable(true);
                discFragment.pauseDisc();
            }
        }
    };

    private ImageView playButton;
    private ImageView pauseButton;
    private ImageView nextButton;
    private ImageView prevButton;
    private ImageView favoriteButton;
    private ImageView cycleListButton;
    private ImageView singleCycleButton;
    private ImageView randomButton;
    private LoadingView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Listeners are added before the views exist, then initViews, then loadPlayerState takes
        // the copy, and finally the playlist and state are pushed into the views.
        super.onCreate(savedInstanceState);
        dismissTitle();
        MusicDataManager.getInstance().addMetadataListener(playbackListener);
        MusicDataManager.getInstance().addDurationListener(progressListener);
        if(!MusicDataManager.getInstance().isAutoPlay()){
            startPlayerService();
        }

        initViews();
        loadPlayerState();
        updatePlaylist(musicList, currentIndex);
        updatePlaybackState(playbackState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindPlayerService();
        MusicDataManager.getInstance().removeMetadataListener(playbackListener);
        MusicDataManager.getInstance().removeDurationListener(progressListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Each return to the foreground rebinds, calls hide() on MusicDataManager, and re-reads
        // the duration, since duration callbacks may have come while unbound.
        super.onResume();
        bindPlayerService();
        MusicDataManager.getInstance().hide();
        updateDuration((int) MusicDataManager.getInstance().getDuration());
    }

    @Override
    protected void onStop() {
        super.onStop();
        unbindPlayerService();
    }

    private PlaybackStateCompat playbackState;
    private MusicPlayerService.PlayerBinder serviceBinder;
    private int currentIndex;
    private MusicColumnModel mMusic;

    private List<MusicColumnModel> musicList = new ArrayList<>();

    /**
     * Copies the playlist into musicList with clear and addAll instead of keeping the manager's
     * list, and caches index, state and current track for onCreate.
     */
    protected void loadPlayerState() {
        currentIndex = MusicDataManager.getInstance().getCurrentIndex();
        musicList.clear();
        musicList.addAll(MusicDataManager.getInstance().getPlayList());
        playbackState = MusicDataManager.getInstance().getPlaybackState();

        mMusic = MusicDataManager.getInstance().getCurrentMusic();
    }

    /**
     * Buffering and STATE_NONE both hide the play and pause buttons and show the loading view.
     * States not listed leave the visibility as it was.
     */
    private void updatePlaybackState(PlaybackStateCompat state) {
        if (state == null) {
            return;
        }
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                int playbackState = state.getState();
                switch (playbackState){
                    case PlaybackStateCompat.STATE_PLAYING:
                        pauseButton.setVisibility(View.VISIBLE);
                        playButton.setVisibility(View.INVISIBLE);
                        loadingView.setVisibility(View.GONE);
                        break;
                    case PlaybackStateCompat.STATE_BUFFERING:
                        pauseButton.setVisibility(View.INVISIBLE);
                        playButton.setVisibility(View.INVISIBLE);
                        loadingView.setVisibility(View.VISIBLE);
                        break;
                    case PlaybackStateCompat.STATE_PAUSED:
                        playButton.setVisibility(View.VISIBLE);
                        pauseButton.setVisibility(View.INVISIBLE);
                        loadingView.setVisibility(View.GONE);
                        break;
                    case PlaybackStateCompat.STATE_NONE:
                        pauseButton.setVisibility(View.INVISIBLE);
                        playButton.setVisibility(View.INVISIBLE);
                        loadingView.setVisibility(View.VISIBLE);
                }

            }
        });

    }

    /**
     * lastProgress is used only by the seek bar's drag handling and lastSecond only by
     * updateProgress, so each throttle keeps its own counter.
     */
    private int lastProgress;
    private int lastSecond;

    /**
     * Example: 215000 ms shows formatClock(215) and sets the bar max to 215000. Zero or negative
     * values show formatClock(0) with max 0.
     */
    private void updateDuration(final int duration) {
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (duration > 0) {
                    durationView.setText(StringUtils.formatClock(duration / 1000));
                    seekBar.setMax(duration);
                } else {
                    durationView.setText(StringUtils.formatClock(0));
                    seekBar.setMax(0);
                }
            }
        });
    }

    /**
     * Negative positions are ignored. Posts at most one UI update per new whole second: 65000
     * posts 65 s, 65800 is skipped, and 66010 posts 66 s; the bar therefore moves in one-second
     * steps.
     */
    private void updateProgress(final int progress) {
        if (progress < 0) {
            return;
        }
        int seconds = progress / 1000;
        if (seconds != lastSecond) {
            lastSecond = seconds;
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    seekBar.setProgress(progress);
                    currentTimeView.setText(StringUtils.formatClock(progress / 1000));
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.if__2) {
            playPlayback();
        } else if (id == R.id.gf) {
            skipToNext();
        } else if (id == R.id.jf) {
            skipToPrevious();
        } else if (id == R.id.hf) {
            pausePlayback();
        } else if (id == R.id.df) {
            switchPlayCycleMode(MusicDataManager.PlayCycleMode.CYCLE_IN_LIST);
        } else if (id == R.id.ff) {
            switchPlayCycleMode(MusicDataManager.PlayCycleMode.SINGLE);
        } else if (id == R.id.ef) {
            switchPlayCycleMode(MusicDataManager.PlayCycleMode.RANDOM);
        } else if (id == R.id.Af) {
            // isLoggedInOrPrompt(true) gates the favorite action; the current track is converted
            // with MusicUtils.toMusic before the publish screen is opened.
            if (SessionManager.getInstance().isLoggedInOrPrompt(true)) {
                IntentLauncher.startInteractPublish(this, 6, MusicUtils.toMusic(mMusic));
            }
        }
    }

    /**
     * getCount comes from tabTitles, so it is always 3 whatever list is passed in, and that list
     * must hold at least three fragments in tab order. getItem returns null if no list was given.
     */
    private class PlayerPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> fragments;
        private final String[] tabTitles = {"list", "disc", "lyric"};


        public PlayerPagerAdapter(ArrayList<Fragment> fragments, FragmentManager fm) {
            super(fm);
            this.fragments = fragments;
        }


        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            if (fragments == null) {
                return null;
            }
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // 系统会自动回调此方法，获取标题
            // 相当于重写了这个方法
            return tabTitles[position];
        }
    }
}
