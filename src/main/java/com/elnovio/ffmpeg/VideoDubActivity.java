/*
 * Records a microphone track while a video plays and returns it as an AudioMix placed at the video
 * position where recording began. Videos come from the "videos" extra. When that list is empty,
 * they come from a picker started for request 11, whose result becomes a one-item list. Recording
 * state lives in the record button's selected flag and label. toggleRecording starts a take and
 * stops it on a second click or when the video ends. After a take, one MediaPlayer holds the
 * audio, and the progress listener plays it only while the video position lies inside the recorded
 * window, keeping the dub in step on replay.
 */
package com.elnovio.ffmpeg;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.elnovio.basic.BasicActivity;
import com.elnovio.customview.ContinuesVideoView;
import com.elnovio.ffmpeg.model.AudioMix;
import com.elnovio.ffmpeg.model.EditorVideo;
import com.elnovio.lover.R;
import com.elnovio.resourcepick.photopicker.LocalImageHelper;
import com.elnovio.resourcepick.videopicker.VideoSelectActivity;
import com.elnovio.webview.SessionHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.util.StringUtils;
import app.util.VideoLog;
import util.UiUtils;

public class VideoDubActivity extends BasicActivity implements View.OnClickListener {
    /**
     * Raw list from the intent, passed straight to the player; an empty or missing list opens the
     * picker instead.
     */
    private List videos;
    private ContinuesVideoView videoView;
    private Button recordButton;//录音button
    private Button hiddenButton;
    private Button playButton;
    private ImageView actionButton;

    private MediaPlayer audioPlayer;
    private MediaRecorder audioRecorder;

    /**
     * Path of the latest take; null after a failed start. recordStartTime and recordDuration place
     * it on the video timeline in player position units.
     */
    private String audioPath;
    private long recordStartTime = 0;
    private long recordDuration = 0;

    /**
     * Value 0 allows recording and hides the play button. Any other value shows the play button
     * and ignores record clicks, and value 1 also changes the record label.
     */
    private int videoType = 0;

    @Override
    protected int myLayoutId() {
        return R.layout.activity_video_dub;
    }

    @Override
    protected int myTitleBarTextMenu() {
        return R.string.video_dub_menu;
    }

    @Override
    protected boolean needBackGround() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        videos = (List) getIntent().getSerializableExtra("videos");

        videoType = getIntent().getIntExtra("video_type",0);

        initViews();

        videoView.setMoveListener(new ContinuesVideoView.MoveListener() {
            @Override
            public void onStartTrackingTouch() {

            }

            @Override
            public void onProgressChanged(final int current, int total, int residue, boolean progressTriggerByMove) {

                // Nothing is played while a take is running or before one exists. This check runs
                // before the task is posted to the main thread.
                if (StringUtils.isNotEmpty(audioPath) && audioPlayer != null && !isRecording()) {
                    UiUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Rechecked inside the task because the title-bar action or onDestroy
                            // may release and null the player before the posted task runs.
                            if (audioPlayer == null) {
                                return;
                            }
                            // Window example: recordStartTime 3000 and recordDuration 4500 play
                            // the dub for positions 3001 to 7500. At position 5000 it seeks to
                            // 2000 in the audio.
                            if (current > recordStartTime + recordDuration) {
                                // 控制播放录音的时间，录音结束之后不再播放音频
                                if (audioPlayer.isPlaying()) {
                                    audioPlayer.pause();
                                }
                            } else if (current > recordStartTime) {
                                // Seek and start happen only when the audio is not already
                                // playing, so ticks do not restart it. Each start seeks afresh, so
                                // the audio lines up with the video after a jump.
                                if (!audioPlayer.isPlaying()) {
                                    audioPlayer.seekTo((int) (current - recordStartTime));
                                    audioPlayer.start();
                                }
                            }
                        }
                    });

                }
            }

            @Override
            public void onDragStopped(int current, int total, int residue) {
            }
        });

        videoView.setPlayingStateListener(new ContinuesVideoView.PlayingStateListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onEnd() {
                // If the video ends during a take, the take is closed with the total time as its
                // end.
                if (getString(R.string.dub_recording).equals(recordButton.getText())) {
                    toggleRecording(true);
                }

            }
        });
        if (StringUtils.isCollectionEmpty(videos)) {
            startActivityForResult(new Intent(this, VideoSelectActivity.class), 11);
        } else {
            videoView.setVideosAndPlay(this, videos);
            videoView.setMuteMode(getIntent().getBooleanExtra("mute", true));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (audioRecorder != null) {
            audioRecorder.release();
            audioRecorder = null;
        }
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        videoView.pauseAndSave();
    }

    @Override
    protected void onTitleBarMenuClicked(int buttonId) {
        // Only menu button id 9 is handled.
        if (buttonId == 9) {
            // The player is stopped and released first so nothing keeps playing after finish. The
            // AudioMix spans the whole take: start and end on the video, clip 0 to the recorded
            // duration.
            if (!StringUtils.isEmpty(audioPath) && !isRecording()) {
                videoView.pause();
                if (audioPlayer != null) {
                    if (audioPlayer.isPlaying()) {
                        audioPlayer.stop();
                    }
                    audioPlayer.release();
                    audioPlayer = null;
                }
                Intent intent = new Intent();
                AudioMix mix = new AudioMix();
                mix.setPath(audioPath);
                mix.setDuration(recordDuration);
                mix.setStartTime(recordStartTime);
                mix.setEndTime(recordStartTime + recordDuration);
                mix.setClipStartTime(0L);
                mix.setClipEndTime(recordDuration);
                mix.setName(getString(R.string.dub_audio_name));
                intent.putExtra("audio", mix);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                UiUtils.showToast(R.string.dub_no_record, 1);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with data is accepted regardless of resultCode. The picked file becomes the
        // single video, with mute read from the launching intent as in onCreate.
        if (requestCode == 11 && data != null) {
            LocalImageHelper.LocalVideoFile selectedVideo = (LocalImageHelper.LocalVideoFile) data.getSerializableExtra("video");
            if (selectedVideo != null) {
                EditorVideo editorVideo = new EditorVideo();
                editorVideo.setPath(selectedVideo.getPath());
                editorVideo.setDuration(selectedVideo.getDuration());
                ArrayList<EditorVideo> editorVideos = new ArrayList<>(1);
                editorVideos.add(editorVideo);
                videoView.setVideosAndPlay(this, editorVideos);
                videoView.setMuteMode(getIntent().getBooleanExtra("mute", true));
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    public void onClick(View v) {
        if (v == recordButton) {
            // Recording is only possible when videoType is 0.
            if(videoType == 0){
                toggleRecording(false);
            }
        } else if (v == hiddenButton) {
        } else if (v == playButton) {
            // The tag holds the play state; a missing tag counts as not playing.
            boolean playing = v.getTag() != null && (Boolean) v.getTag();
            if (playing) {
                videoView.pause();
                playButton.setTag(false);
                playButton.setText(R.string.dub_play);
            } else {
                videoView.resumePlayback();
                playButton.setTag(true);
                playButton.setText(R.string.dub_pause);
            }

        } else if (v == actionButton) {
            videoView.start();
        }
    }

    private void toggleRecording(boolean videoPlayFinish) {
        // The selected flag decides the direction. Starting resumes the video and the recorder
        // first, then samples recordStartTime, so the take is anchored to the position after
        // playback restarts.
        if (!recordButton.isSelected()) {// 开始录制
            recordButton.setSelected(true);
            recordButton.setText(R.string.dub_recording);
            videoView.resumePlayback();
            startRecording();
            recordStartTime = videoView.getCurrentPP();
        } else {// 结束录制
            stopRecording();

            // Duration example: start 3000 stopped by a click at 7500 gives 4500; stopped by the
            // video end with total 10000 it gives 7000.
            recordDuration = (videoPlayFinish ? videoView.getTotalTime() : videoView.getCurrentPP()) - recordStartTime;

            videoView.pause();

            // Shows the plain record label after a failed start (null path), otherwise the
            // re-record label.
            recordButton.setText(StringUtils.isEmpty(audioPath) ? R.string.dub_record : R.string.dub_rerecord);
            recordButton.setSelected(false);
        }
    }

    private void initViews() {
        videoView = findViewById(R.id.dub_video);
        recordButton = findViewById(R.id.dub_record_button);
        UiUtils.setRoundBackground(recordButton, 0, -1, 3, UiUtils.dp2px(50));
        recordButton.setOnClickListener(this);
        if(videoType == 1){
            recordButton.setText(R.string.dub_record_sound);
        }

        hiddenButton = findViewById(R.id.dub_hidden_button);
        hiddenButton.setVisibility(View.GONE);
        hiddenButton.setOnClickListener(this);
        playButton = findViewById(R.id.dub_play_button);
        playButton.setVisibility(videoType == 0 ? View.GONE : View.VISIBLE);
        playButton.setOnClickListener(this);
        actionButton = findViewById(R.id.dub_action_button);
        actionButton.setOnClickListener(this);
    }

    private boolean isRecording() {
        // Reads state from the label, not the selected flag, so changing the labels set in
        // toggleRecording or startRecording changes this check.
        return getString(R.string.dub_recording).equals(recordButton.getText());
    }

    /**
     * Each take uses a new recorder and a new path. A prepare failure is printed, the recorder is
     * released and the take is dropped.
     */
    private void startRecording() {
        audioRecorder = new MediaRecorder();
        audioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        audioRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        audioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        // A fresh path is fetched for each take. On failure it is reset to null, so
        // onTitleBarMenuClicked refuses to return it.
        audioPath = SessionHelper.getRecordAudioPath();
        audioRecorder.setOutputFile(audioPath);
        try {
            audioRecorder.prepare();
            audioRecorder.start();
        } catch (IOException e) {
            e.printStackTrace();
            audioRecorder.release();
            audioRecorder = null;
            audioPath = null;
            recordButton.setSelected(false);
            recordButton.setText(R.string.dub_record);
        }
    }

    private void stopRecording() {
        if (audioRecorder != null) {
            // The stopped recorder is released before it is dropped.
            audioRecorder.stop();
            audioRecorder.release();
            audioRecorder = null;
        }
        // Revealing actionButton lets the user restart the video, during which the progress
        // listener plays the take.
        actionButton.setVisibility(View.VISIBLE);

        // One player is reused across takes, and reset clears the previous data source before the
        // new path is set. A prepare failure is only logged.
        if (audioPlayer == null) {
            audioPlayer = new MediaPlayer();
            audioPlayer.setLooping(false);
        }

        audioPlayer.reset();
        try {
            audioPlayer.setDataSource(audioPath);
            audioPlayer.prepare();
        } catch (IOException e) {
            VideoLog.warn("audio player prepare failed %s", e);
        }
    }
}
