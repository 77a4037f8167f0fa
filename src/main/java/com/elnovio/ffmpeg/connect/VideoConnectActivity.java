/*
 * Lets the user pick a material video from server-defined categories, record a clip with the
 * camera, and get back a file that stitches the two together. Categories load first and become
 * tabs; each tab refreshes a paged MateDataSource whose results fill the grid, and more pages are
 * fetched on scroll. Confirming downloads the chosen video and then asks for camera permission;
 * PermissionCallback starts the preview, and CaptureFrameTask passes the recorded clip to
 * prepareLocalVideo. selectedModel must be set before that step because its URL locates the
 * download, and selectedPath, filled by a successful stitch, is what the done button returns.
 */
package com.elnovio.ffmpeg.connect;

import download.DownloadProgressListener;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elnovio.basic.BasicActivity;
import com.elnovio.customview.HorizontalTabView;
import com.elnovio.customview.ImSmartVideoView;
import com.elnovio.customview.WebImageView;
import com.elnovio.data.DataSource;
import com.elnovio.lover.R;
import com.elnovio.resouce.model.MateDataSource;
import com.elnovio.resouce.model.MateModel;
import com.elnovio.resouce.model.MateTypeModel;
import com.elnovio.webview.SessionHelper;
import com.elnovio.webview.ApiRequest;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.IntentLauncher;
import app.util.ScreenUtil;
import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;
import app.util.VideoLog;
import app.util.VideoUtils;

public class VideoConnectActivity extends BasicActivity
        implements DataSource.OnDataSourceFinishListener, View.OnClickListener
{
    /**
     * Categories from the server, held as MateTypeModel items; null until the type request
     * succeeds.
     */
    private List typeList;
    private HorizontalTabView tabView;
    private GridView gridView;
    private MateDataSource dataSource;
    /**
     * Category whose page results are shown; results for any other type are dropped in the finish
     * callbacks.
     */
    private MateTypeModel currentType;
    private RelativeLayout loadingLayout;
    private View contentView;
    private View baseChildView;
    /**
     * Path of the stitched video; null until a stitch succeeds, and returned by the done button.
     */
    private String selectedPath;
    private ImSmartVideoView videoView;
    private TextView closeView;
    private TextView doneView;
    private VideoGridAdapter adapter;
    private Button confirmButton;
    /**
     * Material chosen on confirm; prepareLocalVideo reads its URL to find the downloaded file
     * again.
     */
    private MateModel selectedModel;

    protected int myLayoutId()
    {
        return R.layout.H0;
    }
    /**
     * Grid adapter that keeps its own copy of the page items and a single selected index, drawn as
     * a highlighted cell.
     */
    private class VideoGridAdapter extends BaseAdapter
    {
        private List items = new ArrayList();
        private Context context;

        public VideoGridAdapter(Context context)
        {
            this.context = context;
        }

        /**
         * Returns null when the list is empty or the index is out of range, so confirm does
         * nothing until items exist.
         */
        public MateModel getSelectedModel()
        {
            if (StringUtils.isNotEmptyCollection(items) && selectedPosition >= 0 &&  selectedPosition < items.size())
            {
                return (MateModel) items.get(selectedPosition);
            }
            return null;
        }

        /**
         * Starts at 0, so the first item is preselected; setData does not reset it, so after a
         * type switch the same index stays selected.
         */
        private int selectedPosition = 0;
        /**
         * Copies the list on the UI thread and refreshes the grid; null input leaves the grid
         * empty.
         */
        public void setData(List data)
        {
            UiUtils.runOnUiThread(new Runnable() {
                public void run() {
                    items.clear();
                    if (data != null) {
                        items.addAll(data);
                    }
                    notifyDataSetChanged();
                }
            });
        }

        public int getCount()
        {
            return items.size();
        }

        public Object getItem(int position)
        {
            return items.get(position);
        }

        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Reuses recycled cells through the ViewHolder tag, and rebinds both click listeners on
         * every call so they capture this cell's current position and model.
         */
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.i5, null);
                holder = new ViewHolder();
                holder.playIcon = (ImageView) convertView.findViewById(R.id.ot);
                holder.selectedMark = (ImageView) convertView.findViewById(R.id.pt);
                holder.itemBackground = (RelativeLayout) convertView.findViewById(R.id.nt);
                holder.previewImage = (WebImageView) convertView.findViewById(R.id.mt);
                holder.previewImage.setMaxBitmapSize(UiUtils.dp2px(150));
                holder.previewImage.setCornerRatio(true, 0, 0.030201342f);
                holder.durationText = (TextView) convertView.findViewById(R.id.lt);
                int space = UiUtils.dp2px(1);
                convertView.setPadding(space, space, space, space);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(UiUtils.dp2px(150), UiUtils.dp2px(150));
                convertView.setLayoutParams(params);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final MateModel model = (MateModel) items.get(position);
            // Only the selected cell gets the drawable background and the selection mark; other
            // cells are reset explicitly because cells are recycled.
            if (selectedPosition == position) {
                holder.itemBackground.setBackground(context.getResources().getDrawable(R.drawable.u2));
                holder.selectedMark.setVisibility(View.VISIBLE);
            } else {
                holder.selectedMark.setVisibility(View.GONE);
                holder.itemBackground.setBackgroundColor(Color.TRANSPARENT);
            }
            holder.durationText.setText(StringUtils.formatDuration(model.getDuration()));
            holder.previewImage.setImageUrl(model.getPreviewUrl());
            holder.itemBackground.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Tapping a cell moves the selection and redraws every visible cell so the old
                    // highlight clears.
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });
            holder.playIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    IntentLauncher.playVideo(VideoConnectActivity.this, model.getVideoUrl());
                }
            });
            return convertView;
        }

        private class ViewHolder {
            RelativeLayout itemBackground;
            WebImageView previewImage;
            ImageView playIcon;
            TextView durationText;
            ImageView selectedMark;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.V4);
        initViews();
        // The listener is set before any load, so the first refresh, which loadMaterialTypes
        // triggers through selectType, reports back to this activity.
        dataSource = new MateDataSource(10, 1);
        dataSource.setListener(this);
        loadMaterialTypes();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        videoView.release();
    }

    public void onClick(View v)
    {
        if (v == closeView)
        {
            finish();
        }
        else if (v == doneView)
        {
            // Returns result code 1501 with the stitched path and a currentTimes of 0; if no
            // stitch has succeeded, the path extra is null.
            setResult(1501, new Intent().putExtra("path", selectedPath)
                        .putExtra("currentTimes",0));
            finish();
        }
    }

    private void selectType(int index)
    {
        // Does nothing before types load; index must be within typeList, and each call refreshes
        // the data source for that type's id.
        if (StringUtils.isNotEmptyCollection(typeList)) {

            currentType = (MateTypeModel) typeList.get(index);
            dataSource.refresh(currentType.getId());
        }
    }


    private void initViews() {
        // First child of the base layout, hidden when the player is shown.
        baseChildView = ((ViewGroup) getBaseLayout()).getChildAt(0);
        contentView = findViewById(R.id.ht);
        loadingLayout = (RelativeLayout) findViewById(R.id.kt);
        confirmButton = (Button) findViewById(R.id.gt);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stores the model before downloading, because prepareLocalVideo, reached later
                // through the permission and capture callbacks, rebuilds the download path from
                // it.
                MateModel model = adapter.getSelectedModel();
                if (model != null) 
                {
                    selectedModel = model;
                    downloadVideo(model.getVideoUrl());
                }
            }
        });
        tabView = (HorizontalTabView) findViewById(R.id.qt);
        tabView.setListener(new HorizontalTabView.OnTabSelectListener() {
            @Override
            public void onTabSelected(int position, TextView view) {
                selectType(position);
            }
        });

        gridView = (GridView) findViewById(R.id.jt);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Center a 310dp wide grid horizontally
        int width = ScreenUtil.screenWidth - UiUtils.dp2px(310);
        int margin = UiUtils.dp2px(5);
        // For example, a 1080 px screen at 3 px per dp gives 1080 - 930 = 150, so each side margin
        // is 75 px; a screen narrower than 310 dp gives negative margins.
        layoutParams.setMargins(width / 2, margin, width / 2, margin);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.qt);
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.gt);
        gridView.setLayoutParams(layoutParams);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page once the last item is visible, more than 6 items exist and
                // the source reports more; for example, a first index of 4 plus 6 visible equals a
                // total of 10.
                if (totalItemCount > 6 && firstVisibleItem + visibleItemCount == totalItemCount && dataSource.isHasMore()) {
                    dataSource.loadData(false);
                }
            }
        });

        adapter = new VideoGridAdapter(this);
        gridView.setAdapter(adapter);
        videoView = (ImSmartVideoView) findViewById(R.id.q7);
        closeView = (TextView) findViewById(R.id.o7);
        closeView.setOnClickListener(this);
        doneView = (TextView) findViewById(R.id.p7);
        doneView.setOnClickListener(this);
    }

    /**
     * Switches from the picker to the player view and hides the loading layout.
     */
    private void showVideoPlayer()
    {
        contentView.setVisibility(View.VISIBLE);
        baseChildView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

    private void downloadVideo(String videoUrl)
    {
        showProgress();
        // The local path is derived from the URL, so prepareLocalVideo can derive the same file
        // again from selectedModel.
        final String localPath = SessionHelper.getDownloadPath(videoUrl);
        SessionHelper.getNetworkManager().download(localPath, videoUrl,
                new DownloadProgressListener()
                {
                    public void onLoading(long total, long current)
                    {
                        super.onLoading(total, current);
                        // A progress call with current equal to total counts as completion; the
                        // progress dialog closes and the camera permission request starts on the
                        // UI thread.
                        if (total == current)
                        {
                            UiUtils.runOnUiThread(new Runnable() {
                                public void run() {
                                    dismissProgress();
                                    requestCameraPermission();
                                }
                            });
                        }
                    }
                    public void onFailure(int errorNo, String strMsg)
                    {
                        // On failure only the progress dialog is closed, leaving the picker as it
                        // was so the user can confirm again.
                        super.onFailure(errorNo, strMsg);
                        UiUtils.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                dismissProgress();
                            }
                        });
                    }
                });
    }

    /**
     * Called by CaptureFrameTask with the recorded clip; stitches the downloaded material at
     * videoPath1 with that clip and, on success, shows and plays the result. selectedModel must
     * already be set, as it is on confirm.
     */
    final void prepareLocalVideo(String videoPath)
    {
        String videoPath1 = SessionHelper.getDownloadPath(selectedModel.getVideoUrl());
        VideoLog.info("VideoConnect videoPath1  %s localUrl %s", videoPath1, videoPath);
        showProgress();
        VideoUtils.stitchVideos(videoPath1, videoPath, new SessionHelper.ResultCallback() {
            public void onResult(boolean success, Object result)
            {
                VideoLog.info("VideoConnect onResult %s data %s", success, result);
                // On success the result is taken as the stitched file path; the views switch first
                // and playback starts 300 ms later, both posted to the UI thread.
                if (success)
                {
                    selectedPath = (String) result;
                    UiUtils.runOnUiThread(new Runnable() {
                        public void run() {
                            dismissProgress();
                            showVideoPlayer();
                        }
                    });
                    UiUtils.runOnUiThreadDelayed(new Runnable() {
                        public void run() {
                            videoView.setVideoPath(selectedPath, true);
                            videoView.start();

                        }
                    }, 300L);
                } else {
                    // On failure the player stays hidden and selectedPath keeps any earlier value.
                    dismissProgress();
                    ToastUtils.show(R.string.ad);
                }
            }
        });
    }

    /**
     * Requests the category list for business_id 1; a failed request is ignored, which leaves no
     * tabs and an empty grid.
     */
    private void loadMaterialTypes()
    {
        Map<String ,Object> params = new HashMap<String, Object>();
        params.put("business_id", 1);
        com.elnovio.webview.ApiRequest request = new com.elnovio.webview.ApiRequest("api/video/get_material_type", params);
        request.setCallback(new com.elnovio.webview.ApiRequest.RequestCallback()
        {
            public void requestFailed(com.elnovio.webview.ApiRequest webRequest, int sessionCode, String recommendCode)
            {
            }

            public void requestFinished(com.elnovio.webview.ApiRequest webRequest)
            {
                if (webRequest.getResultData() != null)
                {
                    // The list field of the result data is parsed into MateTypeModel items; an
                    // empty list stops here.
                    List list = JSON.parseArray(webRequest.getResultData().getString("list"), MateTypeModel.class);
                    if (StringUtils.isNotEmptyCollection(list))
                    {
                        onTypesLoaded(list);
                    }
                }
            }
        }).start();
    }

    private void onTypesLoaded(final List typeList)
    {
        this.typeList = typeList;
        if (StringUtils.isNotEmptyCollection(typeList))
        {
            // Selects the first type, which starts its data refresh, before the tab strip is
            // filled with names; the tabs open on index 0 to match.
            selectType(0);
            List nameList = new ArrayList(typeList.size());
            for (final MateTypeModel model : (List<MateTypeModel>) typeList) {
                nameList.add(model.getName());
            }
            UiUtils.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    tabView.setTabs(nameList, 0, true);

                }
            });
        }
    }

    /**
     * Asks for the camera with a rationale interceptor; the result goes to PermissionCallback,
     * which opens the capture preview.
     */
    private void requestCameraPermission()
    {
        XXPermissions.with(this)
                .permission("android.permission.CAMERA")
                .interceptor(new permission.PermissionRationaleInterceptor(R.string.m4))
                .request(new PermissionCallback(this));
    }

    public void onLoadMoreDataFinish(DataSource source, boolean success, int totalNum, String errNo)
    {
        // Drops results that belong to a type other than the current one, so a late page from a
        // previous tab cannot replace the grid.
        if (currentType != null && currentType.getId() == dataSource.getType())
        {
            // setData posts to the UI thread again, so the list swap happens there either way.
            UiUtils.runOnUiThread(new Runnable() {
                public void run() {
                    adapter.setData(dataSource.getUsedDataList());
                }
            });
        }
    }

    public void onReloadDataFinish(DataSource source, boolean success, int totalNum, String errNo)
    {
        // Same type check as for loaded pages; a refresh replaces the grid with the source's whole
        // used list.
        if (currentType != null && currentType.getId() == dataSource.getType())
        {
            UiUtils.runOnUiThread(new Runnable() {
                public void run() {
                    adapter.setData(dataSource.getUsedDataList());
                }
            });
        }
    }
}
