/*
 * Edits timed subtitles over a square preview of the clips passed in the "videos" extra, and
 * returns the result as a "subtitles" extra. SubOverlayView holds the subtitle list;
 * SubtitleAdapter keeps no copy and reads the overlay on each call, so list rows and overlay views
 * share positions. A list panel and an edit panel swap with slide animations, and the two header
 * buttons change meaning with the panel shown. In the edit panel, the text field supplies the
 * subtitle text and the timeline's A and B markers supply its start and end times.
 */
package com.elnovio.ffmpeg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnovio.basic.BasicActivity;
import com.elnovio.customview.ContinuesVideoView;
import com.elnovio.customview.videoEditView.VideoEditTimelineView;
import com.elnovio.ffmpeg.model.Subtitle;
import com.elnovio.ffmpeg.view.SubOverlayView;
import com.elnovio.lover.R;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import timeline.TimelineListener;

import app.util.ScreenUtil;
import app.util.StringUtils;
import app.util.VideoLog;

import overlay.SubtitleView;

public class SubtitleEditActivity extends BasicActivity implements View.OnClickListener {

    private SubOverlayView overlayView;
    private ContinuesVideoView videoView;

    private TextView leftButton;
    private TextView rightButton;

    private EditText subtitleInput;
    private ListView subtitleList;
    private SubtitleAdapter adapter;
    private VideoEditTimelineView timelineView;

    private LinearLayout editPanel;
    private TranslateAnimation slideInAnimation;
    private TranslateAnimation slideOutAnimation;

    @Override
    protected int myLayoutId() {
        return R.layout.Q4;
    }

    protected int myTitleBarTextMenu() {
        return R.string.Yc;
    }

    /**
     * Menu index 9 finishes with RESULT_CANCELED when the overlay has no subtitles, otherwise with
     * RESULT_OK and the overlay's list.
     */
    protected void onTitleBarMenuClicked(int i) {
        if (i == 9) {
            List<Subtitle> subtitles = overlayView.getSubtitles();
            if (StringUtils.isCollectionEmpty(subtitles)) {
                this.setResult(RESULT_CANCELED);
            } else {
                Intent intent = new Intent();
                intent.putExtra("subtitles", (Serializable) subtitles);
                this.setResult(RESULT_OK, intent);
            }
            this.finish();
        }
    }

    @Override
    protected boolean needBackGround() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAnimations();

        initViews();

        // Timeline setup runs 300 ms after creation and reads videoView.getTotalTime() at that
        // moment. It places default markers at a quarter and half of the total, e.g. 20000 gives A
        // 5000 and B 10000.
        videoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                timelineView.reset();
                timelineView.setMax(videoView.getTotalTime());
                timelineView.setEditMode(VideoEditTimelineView.EditMode.EDIT_AB);
                timelineView.setTimeA(videoView.getTotalTime() / 4);
                timelineView.setTimeB(videoView.getTotalTime() / 2);
            }
        }, 300);
    }

    private void initAnimations() {
        // 进入动画（从左向右）
        slideInAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f
        );
        slideInAnimation.setDuration(450);

        slideOutAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f
        );
        slideOutAnimation.setDuration(450);
    }

    private void initViews() {
        this.overlayView = (SubOverlayView) this.findViewById(R.id.qq);
        // The overlay and the video view are both made screen-width squares, so subtitle positions
        // line up with the video frame.
        this.overlayView.getLayoutParams().height = this.overlayView.getLayoutParams().width = ScreenUtil.screenWidth;
        overlayView.setOnOverlayListener(new SubOverlayView.OnOverlayListener() {
            @Override
            public void onViewSelected(SubtitleView subtitleView) {

            }

            @Override
            public void onEditingChanged(boolean b) {

            }

            @Override
            public void onViewMoved(SubtitleView subtitleView) {

            }

            @Override
            public void onViewDeleted(SubtitleView subtitleView) {

            }
        });

        this.editPanel = (LinearLayout) this.findViewById(R.id.jq);


        this.leftButton = (TextView) this.findViewById(R.id.fq);
        this.leftButton.setOnClickListener(this);

        this.rightButton = (TextView) this.findViewById(R.id.gq);
        this.rightButton.setOnClickListener(this);

        this.subtitleInput = (EditText) this.findViewById(R.id.iq);


        this.subtitleList = (ListView) this.findViewById(R.id.pq);
        this.adapter = new SubtitleAdapter(this);
        // Incoming subtitles go through the adapter into the overlay, which is already assigned
        // above; the list panel is then shown if it was hidden.
        List lst = (List) this.getIntent().getSerializableExtra("subtitles");
        if (StringUtils.isNotEmptyCollection(lst)) {
            Iterator iterator = lst.iterator();
            while (iterator.hasNext()) {
                Subtitle subtitle = (Subtitle) iterator.next();
                adapter.addSubtitle(subtitle);
            }
            this.showListPanel();
        }
        this.subtitleList.setAdapter(adapter);
        this.subtitleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // The tapped row's position indexes the overlay's subtitle views, which works
                // because the adapter's rows are the overlay's list.
                showEditPanel(overlayView.getSubtitleView(position));
            }
        });

        this.videoView = (ContinuesVideoView) this.findViewById(R.id.hq);
        this.videoView.getLayoutParams().height = this.videoView.getLayoutParams().width = ScreenUtil.screenWidth;
        List videos = (List) this.getIntent().getSerializableExtra("videos");
        videoView.setVideosAndPlay(this, videos);
        videoView.setMoveListener(new ContinuesVideoView.MoveListener() {
            @Override
            public void onStartTrackingTouch() {

            }

            @Override
            public void onDragStopped(int id, int current, int total) {

            }

            @Override
            public void onProgressChanged(int id, int current, int total, boolean fromUser) {
                // Playback progress drives the overlay, which receives the id reported by the
                // video view.
                overlayView.updateProgress(id);
            }
        });
        videoView.setModifyListener(new ContinuesVideoView.ModifyListener() {
            @Override
            public void onVideoLengthChanged(int id, int index, int length) {
                // Clip length changes are forwarded to the timeline as its new maximum;
                // timelineView is read when the listener fires, not when it is set.
                timelineView.updateMax(length, true);
            }
        });

        this.timelineView = (VideoEditTimelineView) this.findViewById(R.id.kq);
        this.timelineView.setListener(new TimelineListener() {
            @Override
            public void onTimeChanged(int first, int second) {

            }

            @Override
            public void onEditFinished(int type, int onFinish) {

            }
        });




    }

    /**
     * A null view means a new subtitle: no seek, and the text and markers keep their previous
     * values. The view is stored as the panel's tag so the save step in onClick can tell adding
     * from editing.
     */
    private void showEditPanel(SubtitleView subtitleview) {
        if (subtitleview != null) {
            videoView.seekToPosition((int) subtitleview.getSubtitle().getStartTime(), false);
        }

        VideoLog.warn("openEditView %s", videoView.isPlaying());

        // Playback is paused on every call, even when the edit panel is already visible and the
        // swap below is skipped.
        if (this.videoView.isPlaying()) {
            videoView.pause();
        }
        if (editPanel.getVisibility() == View.INVISIBLE) {
            editPanel.startAnimation(this.slideInAnimation);
            subtitleList.startAnimation(slideOutAnimation);
            editPanel.setVisibility(View.VISIBLE);
            subtitleList.setVisibility(View.INVISIBLE);
            rightButton.setText(this.getResources().getString(R.string.Yc));
            leftButton.setText(this.getResources().getString(R.string.j0));
            editPanel.setTag(subtitleview);
            if (subtitleview != null) {
                this.overlayView.setSelectedView(subtitleview);
                Subtitle subtitle = subtitleview.getSubtitle();
                subtitleInput.setText(subtitle.getText());
                timelineView.setTimeA((int) subtitle.getStartTime());
                timelineView.setTimeB((int) subtitle.getEndTime());
            }
        }
    }

    private void showListPanel() {
        // Does nothing if the list is already visible, so it can be called from setup and after
        // saving without replaying the animations.
        if (subtitleList.getVisibility() == View.INVISIBLE) {
            subtitleList.startAnimation(this.slideInAnimation);
            editPanel.startAnimation(this.slideOutAnimation);
            subtitleList.setVisibility(View.VISIBLE);
            editPanel.setVisibility(View.INVISIBLE);
            leftButton.setText(this.getResources().getString(R.string.hn));
            rightButton.setText(this.getResources().getString(R.string.Yf));
        }
    }

    public void onClick(View v) {
        // The left button toggles panels: from the edit panel it returns to the list and discards
        // unsaved input; from the list it opens a new subtitle.
        if (v == leftButton) {
            if (editPanel.getVisibility() == View.VISIBLE) {
                showListPanel();
            } else {
                showEditPanel(null);
            }
        } else if (v == rightButton) {  // 判断编辑界面的内容
            // Saving needs non-empty text; with empty input the edit panel stays open. The overlay
            // selection is cleared either way.
            if (editPanel.getVisibility() == View.VISIBLE) {
                String content = subtitleInput.getText().toString();
                if (StringUtils.isNotEmpty(content)) {
                    SubtitleView subtitleView = (SubtitleView) editPanel.getTag();
                    boolean isAdd = true;
                    if (subtitleView != null) {
                        isAdd = false;
                    }
                    Subtitle subtitle;
                    if (subtitleView == null) {
                        subtitle = new Subtitle();
                    } else {
                        subtitle = subtitleView.getSubtitle();
                    }
                    subtitle.setText(content);
                    // Start and end are taken from the timeline's A and B markers as they stand.
                    subtitle.setStartTime(timelineView.getTimeA());
                    subtitle.setEndTime(timelineView.getTimeB());
                    if (isAdd) {
                        adapter.addSubtitle(subtitle);
                    } else {
                        // An edited subtitle is the same object already held by the overlay; it is
                        // set back on its view, and the overlay and list are redrawn.
                        subtitleView.setSubtitle(subtitle);
                        overlayView.invalidate();
                        overlayView.refresh();
                        adapter.notifyDataSetChanged();
                    }
                    subtitleInput.setText("");
                    showListPanel();
                }
                overlayView.setSelectedView(null);
            } else {
                // 定位到第一个字幕片段
                if (adapter.getCount() > 0) {
                    Subtitle subtitle = (Subtitle) adapter.getItem(0);
                    // Only seeks when at least one subtitle exists, passing true here while
                    // showEditPanel passes false.
                    videoView.seekToPosition((int) subtitle.getStartTime(), true);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is paused and saved whenever the activity leaves the foreground.
        videoView.pauseAndSave();
    }

    private class SubtitleAdapter extends BaseAdapter {
        private Context context;

        public SubtitleAdapter(Context context) {
            this.context = context;
        }

        /**
         * Both times are narrowed from long to int before StringUtils.formatDuration formats them.
         */
        private String formatTimeRange(long startTime, long endTime) {
            return StringUtils.formatDuration((int)startTime)
                    + "~" +
                    StringUtils.formatDuration((int)endTime);
        }

        /**
         * Adds to the overlay, the shared store, then refreshes the rows.
         */
        public void addSubtitle(Subtitle subtitle) {
            overlayView.addSubtitle(subtitle);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            List<Subtitle> lst = overlayView.getSubtitles();
            // A null list from the overlay counts as zero rows.
            if (lst == null) return 0;
            return lst.size();
        }

        @Override
        public Object getItem(int position) {
            return overlayView.getSubtitles().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = View.inflate(context, R.layout.R4, null);
                holder = new ViewHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.lq);
                holder.timeText = (TextView) convertView.findViewById(R.id.oq);
                holder.indexText = (TextView) convertView.findViewById(R.id.nq);
                holder.deleteButton = (ImageView) convertView.findViewById(R.id.mq);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 获取当前字幕数据
            Subtitle subtitle = overlayView.getSubtitles().get(position);

            // 设置文本内容
            holder.titleText.setText(subtitle.getText());
            holder.timeText.setText(formatTimeRange(subtitle.getStartTime(), subtitle.getEndTime()));
            // Pads to two digits: position 0 shows "01", position 9 shows "10".
            holder.indexText.setText((position < 9 ? "0" : "") + (position + 1));

            // A new listener is bound on each getView with the row's current position. After a
            // removal, later subtitles shift down and notifyDataSetChanged rebinds the rows, so
            // each delete button again targets its own row.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    overlayView.removeSubtitle(position);
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }


        class ViewHolder {
            TextView titleText;
            TextView timeText;
            TextView indexText;
            ImageView deleteButton;
        }
    }
}
