/*
 * Edits one video passed as the "video" extra. The timeline handles report start and end
 * positions, and three buttons pick an edit mode and move the handles to the paused player
 * position. startTime, endTime and editMode are shared by the timeline listener, the buttons and
 * the title-bar action, which returns them with a mode-specific result code and finishes. Preview
 * plays part of the video with a faster progress timer. Mode 1 plays start to end, mode 2 plays
 * the second before start, and mode 3 plays around the range while skipping it. The player's
 * progress listener performs the mode-3 jump and the end-of-preview pause, clearing its pending
 * values once they fire.
 */
package com.elnovio.ffmpeg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.elnovio.basic.BasicActivity;
import com.elnovio.customview.ContinuesVideoView;
import com.elnovio.customview.videoEditView.VideoEditTimelineView;
import com.elnovio.ffmpeg.model.EditorVideo;
import com.elnovio.lover.R;

import java.util.ArrayList;
import java.util.List;

import timeline.OnTimeHandleListener;

import app.util.ScreenUtil;

public class VEEditActivity extends BasicActivity implements View.OnClickListener {
    /**
     * Holds which edit button is selected: 0 none, 1 the AB button, 2 the A button, 3 the B
     * button. It picks both the result code in onTitleBarMenuClicked and the preview path in
     * onClick.
     */
    private int editMode;

    /**
     * Modes 1 to 3 leave exactly one of the three buttons selected, and mode 0 leaves none. Any
     * other value is stored in editMode but leaves the buttons unchanged.
     */
    private void selectMode(int mode) {
        editMode = mode;
        if (mode == 1) {
            editABButton.setSelected(true);
            editAButton.setSelected(false);
            editBButton.setSelected(false);
        } else if (mode == 2) {
            editABButton.setSelected(false);
            editAButton.setSelected(true);
            editBButton.setSelected(false);
        } else if (mode == 3) {
            editABButton.setSelected(false);
            editAButton.setSelected(false);
            editBButton.setSelected(true);
        } else if (mode == 0) {
            editABButton.setSelected(false);
            editAButton.setSelected(false);
            editBButton.setSelected(false);
        }
    }

    @Override
    protected int myLayoutId() {
        return R.layout.activity_ve_edit;
    }

    @Override
    protected int myTitleBarTextMenu() {
        return R.string.ve_edit_menu;
    }


    /**
     * Handle positions reported by onTimeChanged: startTime for handle type 1, endTime for any
     * other type. Both start at 0.
     */
    private int startTime;
    private int endTime;
    private int currentPosition;
    private EditorVideo video;

    private ContinuesVideoView videoView;
    private VideoEditTimelineView timelineView;
    private View editAButton;
    private View editABButton;
    private View editBButton;
    private View previewButton;
    private final int fastTimerPeriod = 100;
    private final int slowTimerPeriod = 300;
    /**
     * savedPosition and savedSeekTime hold a pending jump during a mode-3 preview: near
     * savedPosition the player seeks to savedSeekTime. previewStopTime is where a preview pauses.
     * For all three, 0 means nothing is pending, so a jump or stop at position 0 cannot be
     * expressed.
     */
    private int savedPosition;
    private int previewStopTime;
    private int savedSeekTime;

    @Override
    protected void onTitleBarMenuClicked(int buttonId) {
        // Start is always sent, end only for modes 1 and 3, and each mode has its own result code
        // (21, 22, 23). With editMode 0 no result is set, yet the activity still finishes.
        Intent intent = new Intent();
        intent.putExtra("start", startTime);
        switch (editMode) {
            case 1:
                intent.putExtra("end", endTime);
                setResult(21, intent);
                break;
            case 2:
                setResult(22, intent);
                break;
            case 3:
                intent.putExtra("end", endTime);
                setResult(23, intent);
                break;
        }
        finish();
    }

    @Override
    protected boolean needBackGround() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        video = (EditorVideo) getIntent().getSerializableExtra("video");

        videoView = findViewById(R.id.ve_edit_video);
        // The slow period is used while idle. Preview switches to the fast period so that a
        // progress tick can land inside the ±50 window checked in onProgressChanged. At 300 per
        // tick, playback can step past that window.
        videoView.setTimerPeriod(slowTimerPeriod);
        // Square player: both sides use the screen width.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtil.screenWidth, ScreenUtil.screenWidth);
        videoView.setLayoutParams(params);


        timelineView = findViewById(R.id.ve_edit_timeline);
        editAButton = findViewById(R.id.ve_edit_a);
        editABButton = findViewById(R.id.ve_edit_ab);
        editBButton = findViewById(R.id.ve_edit_b);
        previewButton = findViewById(R.id.ve_edit_preview);

        editAButton.setOnClickListener(this);
        editABButton.setOnClickListener(this);
        editBButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);

        List<EditorVideo> videos = new ArrayList<>();
        videos.add(video);
        videoView.setVideosAndPlay(this, videos);

        timelineView.setMax((int) video.getDuration());
        timelineView.setListener(new OnTimeHandleListener() {
            @Override
            public void onTimeSelected(int type, final int progress) {
                // Selecting a handle only pauses, records the active handle and seeks to it 50
                // later via postDelayed. startTime and endTime are left as they are.
                videoView.pause();
                if (type == 1) {
                    activeHandle = 1;
                    videoView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            videoView.seekAndUpdate(progress);
                        }
                    },50);

                } else {
                    activeHandle = 2;
                    videoView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            videoView.seekAndUpdate(progress);
                        }
                    },50);
                }
            }

            @Override
            public void onTimeChanged(int type, final int progress) {
                if (type == 1) {
                    activeHandle = 1;
                    videoView.pause();
                    // Seeks only on a real change, so repeated callbacks with the same value do
                    // not re-seek the player.
                    if (startTime != progress) {
                        videoView.seekAndUpdate(progress);
                        startTime = progress;
                    }
                } else {
                    activeHandle = 2;
                    videoView.pause();
                    if (endTime != progress) {
                        // When the end handle sits at the video's total time, endTime is still
                        // updated but no seek to that end point is made.
                        if (progress != videoView.getTotalTime()) {
                            videoView.seekAndUpdate(progress);
                        }
                        endTime = progress;
                    }

                }
            }
        });

        videoView.setModifyListener(new ContinuesVideoView.ModifyListener() {
            @Override
            public void onVideoLengthChanged(int totalLength, int oldControlLength, int newControlLength) {
                // Keeps the timeline progress in step when the player reports a new controlled
                // length.
                timelineView.updateProgress(newControlLength, true);
            }
        });

        videoView.setMoveListener(new ContinuesVideoView.MoveListener() {
            @Override
            public void onStartTrackingTouch() {

            }

            @Override
            public void onProgressChanged(int current, int total, int residue, boolean followByMoving) {
                // Ticks caused by dragging are ignored, so only real playback triggers the jump or
                // the stop.
                if (!followByMoving) {
                    // jump over the cut part once playback reaches it
                    if (savedPosition != 0) {
                        // Matches within ±50 rather than exactly, because ticks arrive at timer
                        // intervals and rarely hit the target value. Clearing both fields
                        // afterwards makes the jump fire once per preview.
                        if (Math.abs(current - savedPosition) <= 50) {
                            videoView.seekAndUpdate(savedSeekTime);
                            videoView.resumePlayback();
                            savedPosition = 0;
                            savedSeekTime = 0;
                        }
                    }

                    // stop the preview at its end time
                    if (previewStopTime != 0) {
                        if (Math.abs(current - previewStopTime) <= 50) {
                            previewStopTime = 0;
                            videoView.pause();
                            // Puts back the idle timer period that the preview raised.
                            videoView.setTimerPeriod(slowTimerPeriod);
                        }
                    }
                }
            }

            @Override
            public void onDragStopped(int current, int total, int residue) {
            }
        });
    }

    // 1: handle A is active, 2: handle B is active
    private int activeHandle = 1;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A mode clears handle B and places handle A at the paused player position.
        if (id == R.id.ve_edit_a) {
            videoView.pause();
            currentPosition = videoView.getCurrentPP();
            selectMode(2);
            timelineView.setEditMode(VideoEditTimelineView.EditMode.EDIT_A);
            timelineView.clearTimeB();
            timelineView.setTimeA(currentPosition);
        } else if (id == R.id.ve_edit_ab) {
            videoView.pause();
            currentPosition = videoView.getCurrentPP();
            selectMode(1);
            timelineView.setEditMode(VideoEditTimelineView.EditMode.EDIT_AB);
            // Handle A moves only if it stays at or before B, or if B is unset (-1), in which case
            // B is first initialised. Handle B moves only if it stays at or after A; otherwise the
            // timeline is left unchanged. Example: A 2000, B 6000, activeHandle 2, player at 1500:
            // 2000 <= 1500 fails, so B stays.
            if (activeHandle == 1 &&
                    (timelineView.getTimeB() == -1 || currentPosition <= timelineView.getTimeB())) {
                if (timelineView.getTimeB() == -1) {
                    timelineView.initTimeB();
                }
                timelineView.setTimeA(currentPosition);
            } else if (activeHandle == 2 && timelineView.getTimeA() <= currentPosition) {
                timelineView.setTimeB(currentPosition);
            }
        } else if (id == R.id.ve_edit_b) {
            videoView.pause();
            currentPosition = videoView.getCurrentPP();
            selectMode(3);
            // B mode reuses the AB timeline mode and the same ordering checks. Only editMode
            // differs, which changes the preview and the result code.
            timelineView.setEditMode(VideoEditTimelineView.EditMode.EDIT_AB);
            if (activeHandle == 1 &&
                    (currentPosition <= timelineView.getTimeB() || timelineView.getTimeB() == -1)) {
                if (timelineView.getTimeB() == -1) {
                    timelineView.initTimeB();
                }
                timelineView.setTimeA(currentPosition);
            } else if (activeHandle == 2 && timelineView.getTimeA() <= currentPosition) {
                timelineView.setTimeB(currentPosition);
            }

        } else if (id == R.id.ve_edit_preview) {
            // Fast ticks are switched on before any seek so the ±50 checks in onProgressChanged
            // can catch the stop and jump points.
            videoView.setTimerPeriod(fastTimerPeriod);
            switch (editMode) {
                // Plays the selected range: from startTime, paused once it reaches endTime.
                case 1:
                    previewStopTime = endTime;
                    videoView.seekAndUpdate(startTime);
                    videoView.resumePlayback();
                    break;
                case 2:
                    // Plays up to 1000 before startTime and stops at startTime; for example,
                    // startTime 2500 plays 1500 to 2500. With startTime 0 there is nothing before
                    // it and a stop at 0 could not be marked, so the player stays paused and the
                    // timer goes back to slow.
                    previewStopTime = startTime;
                    videoView.seekAndUpdate(Math.max(startTime - 1000, 0));
                    if (startTime != 0) {
                        videoView.resumePlayback();
                    } else {
                        videoView.pause();
                        videoView.setTimerPeriod(slowTimerPeriod);
                    }
                    break;
                case 3:
                    // Integer division makes this true for startTime 0 to 99. The range then
                    // starts at the beginning, so playback simply starts at endTime with no stop
                    // point.
                    if (startTime / 100 == 0) {
                        videoView.seekAndUpdate(endTime);
                        videoView.resumePlayback();
                    } else {
                        // Plays across the skipped range. Example: startTime 5000, endTime 8000,
                        // duration 20000 starts at 4000, jumps to 8000 near 5000 and stops at
                        // 9000. The stop is clamped to the duration.
                        savedPosition = startTime;
                        savedSeekTime = endTime;
                        previewStopTime = Math.min(endTime + 1000, (int) video.getDuration());

                        videoView.seekAndUpdate(Math.max(startTime - 1000, 0));
                        videoView.resumePlayback();
                    }
                    break;
            }


        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null-checked so release is skipped when the view was never assigned.
        if (videoView != null) {
            videoView.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pauseAndSave();
    }

}
