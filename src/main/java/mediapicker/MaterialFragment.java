/*
 * Shows a grid of downloadable video materials, loaded page by page from a MateDataSource, and
 * lets the user download, play or pick them. onCreateView builds the grid and starts the first
 * load. It asks for the next page when scrolling reaches the end, and both load callbacks refill
 * the inner MaterialAdapter from the data source's used list. Each cell either finds a file named
 * after the item's id in the shared video directory and records it on the model, or offers a
 * download to that path. Picking a cell with a local file hands an EditorVideo through the
 * adapter's listener to the fragment's listener.
 */
package mediapicker;

import storage.StorageUtils;

import download.DownloadProgressListener;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnovio.customview.WebImageView;
import com.elnovio.data.DataSource;
import com.elnovio.ffmpeg.model.EditorPhoto;
import com.elnovio.ffmpeg.model.EditorVideo;
import com.elnovio.lover.R;
import com.elnovio.resouce.model.MateDataSource;
import com.elnovio.resouce.model.MateModel;
import com.elnovio.webview.SessionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util.IntentLauncher;
import app.util.StringUtils;
import app.util.VideoLog;
import app.util.ScreenUtil;
import app.util.ToastUtils;
import util.UiUtils;

public class MaterialFragment extends Fragment {

  private View rootView;
  private MaterialAdapter adapter;
  private GridView gridView;
  private MateDataSource dataSource;
  /**
   * The outer listener is read at each selection rather than captured, so it may be set before or
   * after the view is created.
   */
  private OnPhotoSelectListener listener;

  public void setOnPhotoSelectListener(OnPhotoSelectListener listener) {
    this.listener = listener;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Creates the shared video directory up front, because the adapter builds download and lookup
    // paths inside it.
    File file = new File(StorageUtils.getVideoDir());
    if (!file.exists()) {
      file.mkdirs();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = LayoutInflater.from(getActivity()).inflate(R.layout.m2, container, false);
    adapter = new MaterialAdapter(getActivity());
    gridView = (GridView) rootView.findViewById(R.id.Ku);

    LinearLayout.LayoutParams layoutParams;
    layoutParams = new LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.MATCH_PARENT,
      LinearLayout.LayoutParams.MATCH_PARENT);
    // The side margins center a block of UiUtils.dp2px(310) pixels across the screen width. For
    // example, a screenWidth of 1080 with dp2px(310) returning 930 gives 75 on each side, and a
    // narrower screen gives a negative margin.
    int margin = (ScreenUtil.screenWidth - UiUtils.dp2px(310)) / 2;
    layoutParams.setMargins(margin, 0, margin, 0);
    gridView.setLayoutParams(layoutParams);
    gridView.setAdapter(adapter);
    // Relays adapter selections to whatever listener the fragment holds at click time, and drops
    // them while it is null.
    adapter.setOnPhotoSelectListener(new OnPhotoSelectListener() {
      @Override
      public void onPhotoSelected(EditorPhoto editorPhoto) {
        if (listener != null) {
          listener.onPhotoSelected(editorPhoto);
        }
      }
    });
    gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {

      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
        int totalItemCount) {
        // load the next page once the end of the list is visible
        if (totalItemCount > 8 &&
          (firstVisibleItem + visibleItemCount == totalItemCount)) {
          // This runs on every scroll callback while the last item is visible and the list holds
          // more than 8 items; isHasMore stops requests once the source reports no further pages.
          if (dataSource.isHasMore()) {
            dataSource.loadData(false);
          }
        }
      }
    });

    // The constructor arguments are passed as given, and the listener is attached before the first
    // load is started below.
    dataSource = new MateDataSource(10, 8);
    dataSource.setListener(new DataSource.OnDataSourceFinishListener() {
      @Override
      public void onLoadMoreDataFinish(DataSource dataSource, boolean isOK, int resultCode,
        String msg) {
        // The parameter shadows the field, so only the callback's argument is null-checked. The
        // items are then read from the fragment's own data source, whatever isOK reports.
        if (dataSource == null) {
          return;
        }
        adapter.setItems(MaterialFragment.this.dataSource.getUsedDataList());
      }

      @Override
      public void onReloadDataFinish(DataSource dataSource, boolean isOK, int resultCode,
        String msg) {
        if (dataSource == null) {
          return;
        }
        adapter.setItems(MaterialFragment.this.dataSource.getUsedDataList());
      }
    });
    dataSource.loadData(true);
    return rootView;
  }

  /**
   * Backs the grid with MateModel items, one cell each, sized UiUtils.dp2px(150) on both sides.
   */
  private class MaterialAdapter extends BaseAdapter {

    /**
     * The adapter's own copy of the latest list; setItems replaces it wholesale and getView reads
     * it.
     */
    private List items = new ArrayList();
    private Context context;
    private OnPhotoSelectListener photoListener;
    private String downloadDir;

    public MaterialAdapter(Context context) {
      this.context = context;
      downloadDir = StorageUtils.getVideoDir();
    }

    public void setItems(final List items) {
      // Posted to the UI thread, so callers on any thread only clear, refill and notify there. The
      // list's contents are copied rather than the list being kept, and a null list empties the
      // grid.
      UiUtils.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          MaterialAdapter.this.items.clear();
          if (items != null) {
            MaterialAdapter.this.items.addAll(items);
          }
          MaterialAdapter.this.notifyDataSetChanged();
        }
      });
    }

    public void setOnPhotoSelectListener(OnPhotoSelectListener listener) {
      this.photoListener = listener;
    }

    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public Object getItem(int position) {
      return items.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      // Subviews are looked up and styled only for a fresh view. Recycled views keep the holder in
      // their tag, so everything that varies per item is reset below on every bind.
      if (convertView == null) {
        convertView = View.inflate(context, R.layout.i5, null);
        ItemHolder itemHolder = new ItemHolder();
        itemHolder.shareButton = (ImageView) convertView.findViewById(R.id.ot);
        itemHolder.durationText = (TextView) convertView.findViewById(R.id.lt);
        itemHolder.downloadButton = (ImageView) convertView.findViewById(R.id.pt);
        itemHolder.downloadButton.setVisibility(View.VISIBLE);
        itemHolder.downloadButton.setImageResource(R.drawable.b0);
        int padding = UiUtils.dp2px(10);
        itemHolder.downloadButton.setPadding(padding, padding, padding, padding);
        itemHolder.playLayout = (RelativeLayout) convertView.findViewById(R.id.nt);
        itemHolder.playLayout.setBackgroundColor(Color.TRANSPARENT);

        itemHolder.preview = (WebImageView) convertView.findViewById(R.id.mt);
        itemHolder.preview.setMaxBitmapSize(UiUtils.dp2px(150));
        itemHolder.preview.setTransformOptions(
          true, 0, 0.03f, true);

        convertView.setLayoutParams(new AbsListView.LayoutParams(UiUtils.dp2px(150), UiUtils.dp2px(150)));
        convertView.setTag(itemHolder);
      }
      ItemHolder itemHolder = (ItemHolder) convertView.getTag();
      final MateModel model = (MateModel) items.get(position);
      // Duration text is written when the duration is nonzero and cleared otherwise.
      if (model.getDuration() != 0) {
        itemHolder.durationText.setText(StringUtils.formatClock(model.getDuration()));
      } else {
        itemHolder.durationText.setText("");
      }

      // A model that already carries a local path needs no download button.
      if (StringUtils.isNotEmpty(model.getLocalPath())) {
        itemHolder.downloadButton.setVisibility(View.GONE);
      } else {
        // Otherwise the cached file name comes from the id; for example, id 42 gives v_42.mp4 in
        // the video directory. A file found there is recorded on the model, so later binds and
        // clicks use it without checking the disk.
        final String name = "v_" + model.getId() + ".mp4";
        final String videoPath = downloadDir + File.separator + name;
        File file = new File(videoPath);
        if (file.exists()) {
          String path = file.getAbsolutePath();
          ((MateModel) items.get(position)).setLocalPath(path);
          itemHolder.downloadButton.setVisibility(View.GONE);
        } else {
          itemHolder.downloadButton.setVisibility(View.VISIBLE);
          // The click listener is set only in this branch. When the button is hidden it is GONE,
          // so a listener left from an earlier item cannot fire.
          itemHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  ToastUtils.show(getResources().getString(
                    R.string.I5));
                }
              });
              // The download target is the same path checked above, so later binds find a finished
              // file even after the list is refilled with new model objects.
              SessionHelper.getNetworkManager().download(videoPath, model.getVideoUrl(),
                new DownloadProgressListener() {

                  @Override
                  public void onLoading(long total, final long current) {
                    // download finished
                    if (current >= total) {
                      // Setting the path on the captured model and notifying makes the next bind
                      // hide the button, and lets the play area select the file.
                      model.setLocalPath(videoPath);
                      UiUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                          MaterialAdapter.this.notifyDataSetChanged();
                          ToastUtils.show(getResources().getString(
                            R.string.x6));
                        }
                      });
                    }
                  }

                  @Override
                  public void onFailure(int statusCode, String error) {
                    VideoLog.error("", "");
                    // A failure only shows a toast; the button stays visible for another attempt.
                    UiUtils.runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                        ToastUtils.show(getResources().getString(
                          R.string.F5));
                      }
                    });
                  }
                });

            }
          });
        }
      }

      itemHolder.preview.setImageUrl(model.getPreviewUrl());

      // The listener is reset on each bind so the click uses this position's model. Nothing
      // happens while no photoListener is set, and an item without a local file shows a toast
      // instead of being selected.
      itemHolder.playLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (photoListener != null) {
            String localPath = model.getLocalPath();
            if (StringUtils.isNotEmpty(localPath)) {
              // The name and thumbnail come from the item at this position, while the path comes
              // from the captured model; .mp4 is appended to the model's name.
              MateModel m = (MateModel) items.get(position);
              EditorVideo media = new EditorVideo();
              media.setName(m.getName() + ".mp4");
              media.setVideoPath(localPath, true);
              media.setThumbnail(m.getPreviewUrl());
              // EditorVideo is passed where an EditorPhoto is expected, so listeners receive it
              // through that supertype.
              photoListener.onPhotoSelected(media);
            } else {
              ToastUtils.show(getResources()
                .getString(R.string.H5));
            }
          }
        }
      });

      itemHolder.shareButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Plays the downloaded file when one is recorded, otherwise the remote video URL.
          String localPath = model.getLocalPath();
          if (StringUtils.isEmpty(localPath)) {
            IntentLauncher.playVideo(getActivity(), model.getVideoUrl());
          } else {
            IntentLauncher.playVideo(getActivity(), localPath);
          }
        }
      });

      return convertView;
    }

    /**
     * Holds the looked-up subviews of one cell, stored as that cell view's tag.
     */
    private class ItemHolder {

      RelativeLayout playLayout;
      ImageView shareButton;
      ImageView downloadButton;
      TextView durationText;
      WebImageView preview;
    }
  }
}
