/*
 * Lets the user lay a music track over a sequence of videos. A ContinuesVideoView plays the
 * videos, the timeline picks the video span from timeA to timeB that gets music, and the clips
 * view picks the stretch of the track from cutStart to cutEnd. Video progress callbacks drive one
 * MediaPlayer, starting it at the matching track offset inside the span and pausing it outside the
 * span. Music comes from an incoming AudioMix extra, from a chooser (request 10) or from the
 * dubbing screen (request 11). Title menu item 9 packs the current settings into an AudioMix and
 * returns it as the result.
 */
package com.elnovio.ffmpeg;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnovio.basic.BasicActivity;
import com.elnovio.customview.ContinuesVideoView;
import com.elnovio.customview.MusicCut.MusicCutClipsView;
import com.elnovio.customview.videoEditView.VideoEditTimelineView;
import com.elnovio.ffmpeg.model.AudioMix;
import com.elnovio.interact.model.Music;
import com.elnovio.lover.R;
import com.elnovio.resouce.MaterialChooseActivity;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import timeline.TimelineListener;

import app.util.VideoLog;
import app.util.ScreenUtil;
import app.util.ToastUtils;
import util.UiUtils;

public class AudioMixActivity extends BasicActivity implements View.OnClickListener {
    /**
     * The single music player, created in onCreate and released in onDestroy; every listener below
     * that touches it depends on onCreate having created it.
     */
    private MediaPlayer player;
    private ContinuesVideoView videoView;
    private VideoEditTimelineView timelineView;
    private MusicCutClipsView clipsView;
    private TextView musicNameView;

    private TextView editTab, clipTab;
    private ImageButton muteButton, dubButton;
    private TextView previewButton;
    /**
     * Built once in initAnimations; the same two objects are reused for both directions of the tab
     * switch.
     */
    private TranslateAnimation slideInFromRight, slideInFromLeft;

    private Music music;//当前使用的音频

    private long cutStart;//音频裁剪的起始位置
    private long cutEnd;//音频裁剪的结束位置

    /**
     * Start and end of the video span that the music covers, in the video view's total-time units;
     * timeA starts at 0 and loadIntentData sets timeB to the full video length unless an AudioMix
     * overrides both.
     */
    private int timeA;
    private int timeB;

    /**
     * Toggles between the timeline (edit mode) and the music cutter. Each branch acts only when
     * its target view is currently hidden, so a click on the active tab does nothing. Cut mode
     * needs a chosen music and a span no longer than the track; otherwise a toast is shown and the
     * views stay as they are.
     */
    private void switchMode(boolean isEditMode) {
        if (isEditMode) {
            if (timelineView.getVisibility() == View.INVISIBLE) {
                timelineView.startAnimation(slideInFromLeft);
                clipsView.startAnimation(slideInFromRight);
                timelineView.setVisibility(View.VISIBLE);
                clipsView.setVisibility(View.INVISIBLE);

                // The active tab is disabled and coloured E, the other tab is enabled and coloured
                // C.
                editTab.setEnabled(false);
                clipTab.setEnabled(true);
                editTab.setTextColor(getResources().getColor(R.color.E));
                clipTab.setTextColor(getResources().getColor(R.color.C));
            }
        } else {
            //剪切模式
            if (clipsView.getVisibility() == View.INVISIBLE) {
                if (music == null) {
                    ToastUtils.show(getResources().getString(R.string.r1));
                } else {
                    // A span longer than the track cannot be cut from it, e.g. span 30000 against
                    // a 20000 track; in that case the music is looped instead (see
                    // onProgressChanged).
                    if (timeB - timeA > music.getDuration()) {
                        ToastUtils.show(getResources().getString(R.string.on));
                    } else {
                        VideoLog.warn("b - a %s duratation %s", timeB - timeA, music.getDuration());
                        // The first entry builds the clips for the span length against the track
                        // length; later entries only resize the selection window to the current
                        // span.
                        if (clipsView.getChildCount() == 0) {
                            clipsView.initClips(timeB - timeA, music.getDuration());
                        } else {
                            clipsView.setClipsLength(timeB - timeA);
                        }
                        // Scrolls the cutter so its window lines up with the previously chosen
                        // cutStart.
                        clipsView.setScrollPosition((int) cutStart);

                        clipsView.startAnimation(slideInFromLeft);
                        timelineView.startAnimation(slideInFromRight);
                        clipsView.setVisibility(View.VISIBLE);
                        timelineView.setVisibility(View.INVISIBLE);

                        editTab.setEnabled(true);
                        clipTab.setEnabled(false);
                        clipTab.setTextColor(getResources().getColor(R.color.E));
                        editTab.setTextColor(getResources().getColor(R.color.C));
                    }
                }
            }
        }
    }

    /**
     * Both animations last 450 ms and move only horizontally, by the view's own width:
     * slideInFromLeft moves from one width left into place, while slideInFromRight moves from its
     * place to one width right.
     */
    private void initAnimations() {
        slideInFromLeft = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        slideInFromLeft.setDuration(450);

        slideInFromRight = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, +0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        slideInFromRight.setDuration(450);

    }


    /**
     * Reads the videos list and an optional earlier AudioMix from the launching intent. Without an
     * AudioMix the span is 0 to the total video time; with one, the span, cut range, sound setting
     * and music are all restored from it.
     */
    private void loadIntentData() {
        List videos = (List) getIntent().getSerializableExtra("videos");
        videoView.setVideos(AudioMixActivity.this, videos, false);
        timeB = videoView.getTotalTime();

        AudioMix audioMix = (AudioMix) getIntent().getSerializableExtra("audio");
        if (audioMix != null) {
            cutStart = audioMix.getCutStart();
            cutEnd = audioMix.getCutEnd();
            clipsView.initClips(cutEnd - cutStart, audioMix.getMusicDuration());

            timeA = (int) audioMix.getTimeA();
            timeB = (int) audioMix.getTimeB();
            // The muteButton tag holds the keep-video-sound flag. True keeps the video sound, so
            // the video is not muted and icon W is shown.
            boolean mute = audioMix.isKeepVideoSound();
            muteButton.setTag(mute);
            muteButton.setImageResource(mute ? R.mipmap.W : R.mipmap.X);
            videoView.setMuteMode(!mute);

            music = new Music();
            music.setLocalPath(audioMix.getMusicPath());
            music.setDuration((int) audioMix.getMusicDuration(), true);
            music.setName(audioMix.getMusicName());
            musicNameView.setText(music.getName());
        }
    }

    /**
     * Wires the music to the video: video callbacks start, seek or pause the player, the timeline
     * reports new span ends, and the cutter reports a new cut range.
     */
    private void setupListeners() {
        //视频预览
        videoView.setPlayingStateListener(new ContinuesVideoView.PlayingStateListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd() {
                // At the end of the video, music restarts from cutStart only when the span begins
                // at 0; otherwise it is paused, and onProgressChanged starts it again once
                // progress reaches timeA.
                if (music != null) {
                    if (timeA == 0) {
                        setMusicPlaying(true);
                    } else {
                        if (player.isPlaying()) {
                            player.pause();
                        }
                    }
                }
            }

            @Override
            public void onPause() {
                if (player.isPlaying()) {
                    player.pause();
                }
            }
        });

        videoView.setModifyListener(new ContinuesVideoView.ModifyListener() {
            @Override
            public void onVideoLengthChanged(int previousTime, int previousVideoIndex, int totalTime) {
                timelineView.updateMax(totalTime, true);
            }
        });
        videoView.setMoveListener(new ContinuesVideoView.MoveListener() {
            @Override
            public void onProgressChanged(int totalTime, int previousTime, int previousVideoIndex, boolean fromUser) {
                // Only timer-driven progress moves the music; drags are handled by
                // onStartTrackingTouch and onDragStopped.
                if (!fromUser && music != null) {
                    if (!player.isPlaying()) {
                        // Music starts when progress is within 100 of timeA, or inside the span
                        // but more than 100 before its end, so a tick right before timeB does not
                        // start playback that would stop at once.
                        if (Math.abs(totalTime - timeA) <= 100 || (totalTime > timeA && totalTime < timeB - 100)) {
                            int musicPosition;
                            // A span longer than the track loops the track: span 0–30000, track
                            // 20000, progress 25000 gives 25000 % 20000 = 5000. Otherwise the
                            // offset into the span is added to cutStart: timeA 2000, cutStart
                            // 4000, progress 3000 gives 5000.
                            if ((timeB - timeA) > music.getDuration()) {
                                musicPosition = (totalTime - timeA) % music.getDuration();
                            } else {
                                musicPosition = totalTime - timeA + (int) cutStart;
                            }

                            // Progress up to 100 before timeA can give a negative position; that
                            // case is skipped rather than seeked.
                            if (musicPosition >= 0) {
                                setMusicPlayingAt(true, musicPosition);
                            }
                        }
                    } else if (Math.abs(totalTime - timeB) <= 100 || totalTime < timeA || totalTime > timeB) {
                        player.pause();
                    }
                }
            }

            @Override
            public void onDragStopped(int totalTime, int previousTime, int previousVideoIndex) {
                // After a drag the music stays paused unless the video itself is playing; if it
                // is, the next progress tick restarts the music at the matching position.
                if (music != null) {
                    if (!videoView.isPlaying()) {
                        if (player.isPlaying()) {
                            player.pause();
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch() {
                if (music != null) {
                    if (player.isPlaying()) {
                        player.pause();
                    }
                }
            }
        });
        //选择加音的视频长度
        timelineView.setListener(new TimelineListener() {
            @Override
            public void onWidthChanged(int width, int length) {

            }

            // Type 1 is the A handle; any other type is taken as the B handle.
            @Override
            public void onTimeChanged(int type, int time) {
                if (type == 1) {
                    timeA = time;
                } else {
                    timeB = time;
                }
            }
        });
        //裁剪音乐
        clipsView.setOnCutListener(new MusicCutClipsView.OnCutListener() {
            @Override
            public void onScrollChanged(long offset, long progress) {

            }

            // Only the first clip's range becomes the cut range.
            @Override
            public void onCut(int index, long a, long b) {
                if (index == 0) {
                    cutStart = a;
                    cutEnd = b;
                }
            }
        });

    }

    private void findViews() {
        videoView = (ContinuesVideoView) findViewById(R.id.r0);
        // Makes the video view square, as wide as the screen.
        videoView.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtil.screenWidth, ScreenUtil.screenWidth));
        videoView.setTimerPeriod(200);
        timelineView = (VideoEditTimelineView) findViewById(R.id.p0);
        clipsView = (MusicCutClipsView) findViewById(R.id.k0);
        musicNameView = (TextView) findViewById(R.id.A0);
        musicNameView.setOnClickListener(this);

        editTab = (TextView) findViewById(R.id.q0);
        clipTab = (TextView) findViewById(R.id.l0);

        editTab.setOnClickListener(this);
        editTab.setEnabled(false);
        clipTab.setOnClickListener(this);
        clipTab.setEnabled(true);

        muteButton = (ImageButton) findViewById(R.id.m0);
        // Starts as true, meaning the video sound is kept until the button toggles it or an
        // AudioMix restores it.
        muteButton.setTag(true);
        muteButton.setOnClickListener(this);
        dubButton = (ImageButton) findViewById(R.id.o0);
        dubButton.setOnClickListener(this);
        previewButton = (TextView) findViewById(R.id.n0);
        previewButton.setOnClickListener(this);
    }

    /**
     * Position 0 makes setMusicPlayingAt seek to cutStart, so this plays from the start of the
     * cut.
     */
    private void setMusicPlaying(boolean isPlaying) {
        setMusicPlayingAt(isPlaying, 0);
    }

    /**
     * Reloads the track on every call (reset, set source, synchronous prepare) and then seeks. A
     * position of 0 means from cutStart, so an explicit offset of exactly 0 also lands on
     * cutStart. An IOException is caught and printed.
     */
    private void setMusicPlayingAt(boolean isPlaying, int position) {
        if (music != null) {
            player.reset();
            try {
                player.setDataSource(music.getLocalPath());
                player.prepare();
                if (position != 0) {
                    player.seekTo(position);
                } else {
                    player.seekTo((int) cutStart);
                }

                if (isPlaying) {
                    if (!player.isPlaying()) {
                        player.start();
                    }
                } else {
                    if (player.isPlaying()) {
                        player.pause();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int myLayoutId() {
        return R.layout.d;
    }

    @Override
    protected int myTitleBarTextMenu() {
        return R.string.Yc;
    }

    @Override
    protected boolean needBackGround() {
        return false;
    }

    /**
     * Request 10 returns a chosen Music. Request 11 returns an AudioMix from the dubbing screen
     * that replaces the music, span and cut range.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        VideoLog.warn("onActivityResult request code %s result %s %s", requestCode, resultCode, data);
        if (requestCode == 10 && resultCode == RESULT_OK) {
            // 音乐选择
            music = (Music) data.getSerializableExtra("music");

            // If the span is longer than the new track, the whole track is used (cutStart 0,
            // cutEnd its duration) and the view returns to the timeline; otherwise the cutter is
            // rebuilt for the new track.
            if (timeB - timeA > music.getDuration()) {
                ToastUtils.show(getResources().getString(R.string.on));
                cutStart = 0;
                cutEnd = music.getDuration();
                switchMode(true);
            } else {
                clipsView.initClips(timeB - timeA, music.getDuration());
            }
            // ".mp3" is removed only from the displayed name.
            musicNameView.setText(music.getName().replace(".mp3", ""));
        } else if (requestCode == 11 && resultCode == RESULT_OK) {
            //配音
            AudioMix audioMix = (AudioMix) data.getSerializableExtra("audio");
            if (audioMix != null) {
                cutStart = audioMix.getCutStart();
                cutEnd = audioMix.getCutEnd();

                timeA = (int) audioMix.getTimeA();
                timeB = (int) audioMix.getTimeB();

                music = new Music();
                music.setLocalPath(audioMix.getMusicPath());
                music.setDuration((int) audioMix.getMusicDuration(), true);
                music.setName(audioMix.getMusicName());

                musicNameView.setText(music.getName());

                VideoLog.warn("videoTimeA %s b %s", timeA, timeB);

                timelineView.setTimeA(timeA);
                // A timeB of 0 or less places the timeline's B handle at the full video length,
                // while the timeB field keeps the returned value.
                timelineView.setTimeB(timeB > 0 ? timeB : videoView.getTotalTime());
            }

            // After 500 ms the video restarts from 0, and the music follows it the same way as in
            // onEnd.
            UiUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (music != null) {
                        videoView.seekAndUpdate(0);
                        videoView.resumePlayback();
                        if (timeA == 0) {
                            setMusicPlaying(true);
                        } else {
                            if (player.isPlaying()) {
                                player.pause();
                            }
                        }
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == editTab) {
            switchMode(true);
        } else if (v == clipTab) {
            switchMode(false);
        } else if (v == previewButton) {
            if (music != null) {
                videoView.seekToPosition(timeA, true);
                setMusicPlaying(true);
            } else {
                ToastUtils.show(getResources().getString(R.string.r1));
            }
        } else if (v == muteButton) {
            // The tag flips between sound kept (true) and muted (false). setMuteMode receives the
            // old value, so turning keep-sound off mutes the video.
            boolean isMute = (boolean) v.getTag();
            v.setTag(!isMute);
            int msgId = 0;
            if (isMute) {
                muteButton.setImageResource(R.mipmap.X);
                msgId = R.string.s;
            } else {
                muteButton.setImageResource(R.mipmap.W);
                msgId = R.string.t;
            }
            videoView.setMuteMode(isMute);
            ToastUtils.show(getResources().getString(msgId));
        } else if (v == dubButton) {
            Intent intent = new Intent(this, VideoDubActivity.class);
            List videos = (List) getIntent().getSerializableExtra("videos");
            intent.putExtra("videos", (Serializable) videos);
            // The dub screen receives the mute state, which is the inverse of the keep-sound tag.
            intent.putExtra("mute", !(boolean) muteButton.getTag());
            startActivityForResult(intent, 11);
        } else if (v == musicNameView) {
            //去选择音乐
            startActivityForResult(new Intent(AudioMixActivity.this, MaterialChooseActivity.class), 10);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViews();
        loadIntentData();
        setupListeners();
        initAnimations();

        player = new MediaPlayer();
        // When the track ends it is reloaded and played again from cutStart, so the music loops.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final MediaPlayer mp) {
                //音频播放完后重新播放
                setMusicPlaying(true);
            }
        });

        // After 300 ms the timeline's range is set to the video's total time, it is put in EDIT_AB
        // mode, and both handles are placed at the restored or default span.
        videoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                timelineView.reset();
                timelineView.setMax(videoView.getTotalTime());
                timelineView.setEditMode(VideoEditTimelineView.EditMode.EDIT_AB);
                timelineView.setTimeA(timeA);
                timelineView.setTimeB(timeB);
            }
        }, 300);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the activity pauses both the video and the music.
        videoView.pauseAndSave();
        if (player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player; no MediaPlayer call may follow this.
        player.release();
    }

    @Override
    protected void onTitleBarMenuClicked(int menuId) {
        // Menu 9 confirms the mix. Without music a toast is shown and the screen stays open.
        // Otherwise the span, cut range, track and keep-sound flag go back in an AudioMix under
        // "audio", the same extra that loadIntentData reads.
        if (menuId == 9) {

            if (music == null) {
                ToastUtils.show(getResources().getString(R.string.r1));
            } else {
                AudioMix audioMix = new AudioMix();
                audioMix.setMusicPath(music.getLocalPath());
                audioMix.setTimeA(timeA);
                audioMix.setTimeB(timeB);
                audioMix.setCutStart(cutStart);
                audioMix.setCutEnd(cutEnd);
                audioMix.setMusicName(music.getName());
                audioMix.setMusicDuration(music.getDuration());
                audioMix.setKeepVideoSound((Boolean) muteButton.getTag());

                Intent intent = new Intent();
                intent.putExtra("audio", audioMix);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
