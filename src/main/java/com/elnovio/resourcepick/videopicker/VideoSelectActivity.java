/*
 * Lets the user pick one local video from a three-column grid and then hands it on. initViews
 * reads the options from the launching intent, starts an asynchronous load through
 * LocalVideoLoader into VideoSelectAdapter, and wires item taps to a single selected position kept
 * in the adapter. The title-bar menu with id 9 drives the exit: when compressMode is 1 the video
 * may first go through VideoCompressor, then returnOrOpenVideo enforces maxDuration and either
 * opens VideoEditActivity for a result, returns the video with result code 11, or opens
 * SocialVideoActivity, depending on pickMode. selectedVideo carries a copy of the pick between
 * starting the editor and onActivityResult, which fills in the edited path, duration and cover.
 */
package com.elnovio.resourcepick.videopicker;

import format.AudioDurationFormat;
import storage.StorageUtils;

import logging.Logger;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyranor.video.activity.VideoEditActivity;
import com.elnovio.basic.BasicActivity;
import com.elnovio.interact.space.SocialVideoActivity;
import com.elnovio.lover.R;
import com.elnovio.resourcepick.photopicker.LocalImageHelper;
import com.elnovio.webview.SessionHelper;

import compress.VideoCompressor;

import app.dialog.MessageDialog2;

import media.LocalVideoLoader;

import java.io.File;

import app.util.StringUtils;
import app.util.VideoLog;
import app.util.VideoSizeHelper;
import util.UiUtils;

/**
 * 本地视频选择界面。
 */
public class VideoSelectActivity extends BasicActivity {
    /**
     * Read as an int; only 1 shows the compress panel and enables compression.
     */
    public static String EXTRA_NEED_COMPRESS = "need_compress";
    /**
     * Also passed to LocalVideoLoader.getVideos and shown in the title in whole megabytes.
     */
    public static String EXTRA_MAX_SIZE = "video_picker_max_size";//单位字节
    /**
     * Read as an int where 1 means true, then forwarded to the editor as a boolean.
     */
    public static String EXTRA_EDIT_COVER = "edit_cover";
    /**
     * Read as a boolean defaulting to true; when false the picked video is returned without the
     * editor.
     */
    public static String EXTRA_EDIT_VIDEO = "edit_video";
    /**
     * Mirrors the compress RadioButton; flipped by tapping it and overwritten by setCoverChecked.
     */
    private boolean compressEnabled = false;
    /**
     * Read from the "max_duration" extra and compared against player milliseconds after
     * multiplying by 1000.
     */
    private int maxDuration = 0;//最大可选视频时长限制，单位S。不限制传0
    /**
     * 视频列表。
     */
    private GridView gridView;
    private VideoSelectAdapter adapter;
    private ProgressBar progressBar;
    private TextView percentText;
    private LinearLayout editLayout;
    private RadioButton coverCheckBox;
    /**
     * 0 returns or edits the pick, 1 opens the social video screen and enables long-press delete;
     * any other value just closes in returnOrOpenVideo.
     */
    private int pickMode = 0;
    private int compressMode = 0;
    private int maxSize = 0;
    private boolean editCover = false;
    private boolean editVideo;

    /**
     * Set in returnOrOpenVideo before the editor starts; onActivityResult writes into it and
     * returns it.
     */
    private LocalImageHelper.LocalVideoFile selectedVideo = null;

    @Override
    protected int myLayoutId() {
        return R.layout.K0;
    }

    @Override
    protected int myTitleBarTextMenu() {
        return R.string.L8;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews has to run first because the title below uses maxSize read from the intent.
        initViews(getApplicationContext());
        if (pickMode == 0) {
            if (maxSize > 0) {
                // Integer division by 1048576: 20971520 bytes gives "[20M]", while 1.5 MB shows
                // "[1M]".
                setTitle(this.getResources().getString(R.string.eh) + String.format("[%dM]", maxSize / 1048576));
            } else {
                setTitle(R.string.eh);
            }
        } else if (pickMode == 1) {
            setTitle(R.string.Nl);
        }
    }

    private void initViews(Context context) {
        editVideo = getIntent().getBooleanExtra(EXTRA_EDIT_VIDEO,true);
        compressMode = getIntent().getIntExtra(EXTRA_NEED_COMPRESS, 0);
        maxDuration = getIntent().getIntExtra("max_duration", 0);
        maxSize = getIntent().getIntExtra(EXTRA_MAX_SIZE, 0);
        editCover = getIntent().getIntExtra(EXTRA_EDIT_COVER, 0) == 1;
        Log.d("sloth", " need edit cover: " + editCover + " cover: " + getIntent().getIntExtra(EXTRA_EDIT_COVER, 0));
        int horizontalSpacing = UiUtils.dp2px(3);// 间距
        gridView = (GridView) findViewById(R.id.ku);
        progressBar = (ProgressBar) findViewById(R.id.pu);
        progressBar.setMax(100);
        percentText = (TextView) findViewById(R.id.ru);
        editLayout = (LinearLayout) findViewById(R.id.ou);
        coverCheckBox = (RadioButton) findViewById(R.id.qu);
        // The compress panel appears only when compressMode is 1; otherwise compressVideo is never
        // reached.
        if (compressMode == 1) {
            editLayout.setVisibility(View.VISIBLE);
        } else {
            editLayout.setVisibility(View.GONE);
        }
        // Flips the flag and sets the check state explicitly, since tapping a checked RadioButton
        // does not uncheck it by itself.
        coverCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                compressEnabled = !compressEnabled;
                coverCheckBox.setChecked(compressEnabled);
                coverCheckBox.setTextColor(compressEnabled ? getBaseContext().getResources().getColor(R.color.M) : getBaseContext().getResources().getColor(R.color.j));
            }
        });
        setCoverChecked(false);
        gridView.setVerticalSpacing(horizontalSpacing);
        gridView.setHorizontalSpacing(horizontalSpacing);
        gridView.setNumColumns(3);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        adapter = new VideoSelectAdapter(this);
        // The callback's second argument is cast to boolean; in pickMode 0 a true value leaves the
        // list as it is, otherwise the list is reloaded through getVideos(maxSize).
        LocalVideoLoader.getInstance().loadVideos(new SessionHelper.ResultCallback() {
            @Override
            public void onResult(boolean success, Object error) {
                if (success) {
                    if (pickMode == 0 && (boolean) error) {
                        //不再更新数据了
                    } else {
                        adapter.setItems(LocalVideoLoader.getInstance().getVideos(maxSize));
                    }
                }
            }
        });
        gridView.setAdapter(adapter);
        // Long-press deletion is wired only in pickMode 1.
        if (pickMode == 1) {
            gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    LocalImageHelper.LocalVideoFile video = (LocalImageHelper.LocalVideoFile) parent.getItemAtPosition(position);
                    String path = video.getPath();
                    confirmDelete(path);
                    return false;
                }
            });
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the selected cell clears the selection to -1, tapping any other moves
                // it, so at most one video is selected.
                if (adapter.getSelectedPosition() == position) {
                    adapter.setSelectedPosition(-1);
                } else {
                    adapter.setSelectedPosition(position);
                }
                LocalImageHelper.LocalVideoFile video = (LocalImageHelper.LocalVideoFile) parent.getItemAtPosition(position);
                // In compress mode the toggle follows VideoSizeHelper.needsCompression for a newly
                // selected video and is cleared on deselect; if the check throws, the toggle keeps
                // its previous state.
                if (compressMode == 1) {
                    try {
                        if (adapter.getSelectedPosition() >= 0) {
                            boolean enable = VideoSizeHelper.needsCompression(video.getPath());
                            setCoverChecked(enable);
                        } else {
                            setCoverChecked(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Redraws every cell so only the selected one shows the selected marker.
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Keeps the flag, the check state and the text colour (M on, j off) in step.
     */
    private void setCoverChecked(boolean b) {
        compressEnabled = b;
        coverCheckBox.setChecked(compressEnabled);
        coverCheckBox.setTextColor(compressEnabled ? getBaseContext().getResources().getColor(R.color.M) : getBaseContext().getResources().getColor(R.color.j));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onTitleBarMenuClicked(int resId) {
        if (resId == 9) {
            //有选中视频时按需压缩后返回，否则关闭界面
            if (compressMode == 1 && adapter.getSelectedPosition() >= 0) {
                // Compression can still be skipped inside compressVideo when the toggle is off.
                LocalImageHelper.LocalVideoFile video = (LocalImageHelper.LocalVideoFile) adapter.getItem(adapter.getSelectedPosition());
                compressVideo(video);
            } else if (adapter.getSelectedPosition() >= 0) {
                LocalImageHelper.LocalVideoFile video = (LocalImageHelper.LocalVideoFile) adapter.getItem(adapter.getSelectedPosition());
                returnOrOpenVideo(video);
            } else {
                onBackPressed();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 110 is also the request code the editor is started with; other result codes leave this
        // screen open.
        if (resultCode == 110 && data != null) {
            String videoPath = data.getStringExtra("video_result_path");
            String coverPath = data.getStringExtra("video_cover_path");
            long duration = data.getLongExtra("video_duration",0);
            selectedVideo.setPath(videoPath);
            selectedVideo.setDuration(duration);
            selectedVideo.setThumbnailFilePath(coverPath);
            Intent intent = new Intent();
            intent.putExtra("video", selectedVideo);
            // Result code 11 with the "video" extra is the same contract used when no editing
            // happens.
            setResult(11, intent);
            finish();
        }
    }

    /**
     * 视频压缩
     *
     * @param video
     */
    private void compressVideo(final LocalImageHelper.LocalVideoFile video) {
        // Any exception is only printed, so nothing is returned and the screen stays open.
        try {
            String inputPath = video.getPath();

            // These values are read only for the log line; release runs in finally even if
            // extraction throws.
            MediaMetadataRetriever m = new MediaMetadataRetriever();
            String width, height, bitrate, duration;
            try {
                m.setDataSource(inputPath);

                width = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                height = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                bitrate = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                duration = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            } finally {
                m.release();
            }

            String str = "inputPath:" + inputPath +
                    "\nwidth:" + width +
                    "\nheight:" + height +
                    "\nbitrate:" + bitrate +
                    "\nfileSize:" + Formatter.formatFileSize(this, new File(inputPath).length()) +
                    "\nduration(ms):" + duration;
            Logger.log(str);

            // The output goes to the video directory under a name derived from the input with an
            // mp4 extension; when that equals the input path or the toggle is off, the original is
            // returned untouched.
            final String outputPath = StorageUtils.getVideoDir() + File.separator + AudioDurationFormat.getFileName(inputPath, "mp4");
            if (!outputPath.equals(inputPath) && compressEnabled) {
                VideoSizeHelper.VideoTargetSize size = VideoSizeHelper.probeTargetSize(inputPath);
                // With no target size from the probe, the uncompressed original is returned.
                if (size == null) {
                    returnOrOpenVideo(video);
                    return;
                }
                Logger.logFormat("sloth-----------h: %d, w: %d, b: %d", size.height, size.width, size.bitrate);
                // onStart shows the progress bar, onProgress truncates the percentage (42.7 shows
                // "42%"), and onComplete handles the outcome.
                VideoCompressor.compress(inputPath, outputPath, size.width, size.height, size.bitrate, new VideoCompressor.CompressListener() {
                    @Override
                    public void onComplete(boolean succeeded) {
                        if (succeeded) {
                            percentText.setText("100%");
                            progressBar.setVisibility(View.INVISIBLE);
                            MediaMetadataRetriever m = new MediaMetadataRetriever();
                            m.setDataSource(outputPath);

                            String width = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                            String height = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                            String bitrate = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                            try {
                                m.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            long fileSize = new File(outputPath).length();
                            String str = "outputPath:" + outputPath +
                                    "\nwidth:" + width +
                                    "\nheight:" + height +
                                    "\nbitrate:" + bitrate +
                                    "\nfileSize:" + Formatter.formatFileSize(VideoSelectActivity.this, fileSize);
                            Logger.log(str);
                            // This video object came from the adapter's list, so the grid item's
                            // path now points at the compressed file too.
                            video.setPath(outputPath);
                            returnOrOpenVideo(video);
                        } else {
                            // On failure only the text resets to "0%"; no video is returned and
                            // the user can try again.
                            percentText.setText("0%");
                        }
                    }

                    @Override
                    public void onProgress(float percent) {
                        percentText.setText((int) percent + "%");
                        progressBar.setProgress((int) percent);
                    }

                    @Override
                    public void onStart() {
                        progressBar.setVisibility(View.VISIBLE);
                        percentText.setText("");
                    }

                });


            } else {
                returnOrOpenVideo(video);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除视频文件
     *
     * @param path 视频文件地址
     */
    private void confirmDelete(final String path) {

        // Confirming deletes the file at path if it exists; cancelling does nothing.
        MessageDialog2 dialog = new MessageDialog2(VideoSelectActivity.this);
        dialog.setMessage(R.string.Wa);
        dialog.setPositiveButton(R.string.A5, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (StringUtils.isNotEmpty(path)) {
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        });
        dialog.setNegativeButton(R.string.j0, null);
        dialog.show();
    }

    private void returnOrOpenVideo(LocalImageHelper.LocalVideoFile video) {
        // Example with maxDuration 15: the limit is 15000 ms, so a 16000 ms video shows the toast
        // and returns; if MediaPlayer.create returns null the check is skipped.
        if (maxDuration > 0) {
            MediaPlayer m = MediaPlayer.create(getApplicationContext(), Uri.parse(video.getUri()));
            if (m != null) {
                int playerDuration = m.getDuration();
                m.release();
                VideoLog.warn("duration =%s", playerDuration);
                if (playerDuration > maxDuration * 1000) {
                    String msg = String.format(getString(R.string.fh), maxDuration + "");
                    UiUtils.showToast(msg, 0);
                    return;
                }
            }
        }
        if (pickMode == 0) {
            // A copy is kept so the editor's result can be written into it without touching the
            // grid's item.
            selectedVideo = LocalImageHelper.copyVideoFile(video);
            if (editVideo) {
                Intent intent = new Intent(getApplicationContext(), VideoEditActivity.class);
                intent.putExtra("videoPath", video.getPath());
                intent.putExtra(EXTRA_EDIT_COVER,editCover);
                startActivityForResult(intent,110);
            } else {
                Intent intent = new Intent();
                intent.putExtra("video", selectedVideo);
                setResult(11, intent);
                finish();
            }
        } else if (pickMode == 1) {
            Intent intent = new Intent(this, SocialVideoActivity.class);
            intent.putExtra("local_video_path", video.getPath());
            startActivity(intent);
        } else {
            // Any pickMode other than 0 or 1 just closes the screen.
            finish();
        }
    }

}
