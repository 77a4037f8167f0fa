package popup;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnovio.interact.model.AlbumModel;
import com.elnovio.interact.model.SpaceVideoItem;
import com.elnovio.lover.R;
import com.elnovio.webview.SessionHelper;

import java.io.File;

import app.util.PrefsStore;
import app.util.StringUtils;
import download.DownloadProgressListener;
import util.UiUtils;

/**
 * The "save" sheet of a space item, shown in a popup window: a photo (mode 2) is copied from the
 * image cache into the pictures folder, a video (mode 0) is downloaded into the download folder.
 */
public class SpaceItemPopup extends LinearLayout {
    private final int mode;
    private AlbumModel album;
    private SpaceVideoItem video;
    private final TextView saveButton;

    public SpaceItemPopup(Context context, int mode) {
        super(context);
        this.mode = mode;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int pad = UiUtils.dp(14);
        saveButton = new TextView(context);
        saveButton.setText(R.string.media_save_to_phone);
        saveButton.setGravity(Gravity.CENTER);
        saveButton.setPadding(pad * 2, pad, pad * 2, pad);
        addView(saveButton);
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveButton.setEnabled(false);
                save();
            }
        });
    }

    public void setAlbumIMGSpaceItem(AlbumModel album) {
        this.album = album;
    }

    public void setVideoSpaceItem(SpaceVideoItem video) {
        this.video = video;
    }

    private void save() {
        if (mode == 2 && album != null) {
            String url = album.getImageUrl();
            String local = url != null && url.startsWith("http") ? SessionHelper.getCachePath(url) : url;
            final int state = local == null ? -1 : PrefsStore.saveImage(local);
            saveButton.setText(state == 0 ? R.string.media_saved : R.string.media_save_failed);
        } else if (video != null && StringUtils.isNotEmpty(video.getPlayURL())) {
            String name = StringUtils.isEmpty(video.getName()) ? "video_" + video.getId() + ".mp4" : video.getName();
            final String path = SessionHelper.getDownloadPath(new File(name).getName());
            saveButton.setText(R.string.media_saving);
            SessionHelper.getNetworkManager().download(path, video.getPlayURL(), new DownloadProgressListener() {
                @Override
                public void onLoading(final long total, final long current) {
                    if (total > 0 && current >= total) {
                        UiUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                saveButton.setText(R.string.media_saved);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    UiUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            saveButton.setText(R.string.media_save_failed);
                        }
                    });
                }
            });
        }
    }
}
