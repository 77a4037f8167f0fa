/*
 * Lets the user appeal a history entry by choosing one reason, typing a description, optionally
 * attaching a screenshot, and sending it all to the synch_appeal API. onCreate builds the reason
 * list from the isAnchor extra and wires up the views. Tapping the screenshot leads through
 * AlbumClickListener to the picker, and the picked file is compressed and uploaded in
 * onActivityResult. The uploading and submitPending flags link the two flows, so a submit tapped
 * during an upload is replayed after a URL comes back. A finished request shows a toast and closes
 * the screen.
 */
package com.elnovio.synchwall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnovio.basic.BasicActivity;
import com.elnovio.customview.WebImageView;
import com.elnovio.lover.R;
import com.elnovio.resourcepick.photopicker.LocalImageHelper;
import com.elnovio.webview.ApiRequest;

import java.io.File;
import java.util.List;

import app.util.ImageUploader;
import app.util.MediaFileHelper;
import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;

public class SSComplaintActivity extends BasicActivity {

    private boolean isAnchor;
    /**
     * These are the labels shown in the list; optionValues holds the reason code sent for the
     * label at the same index, so the two arrays must stay the same length.
     */
    private String[] options;
    private int[] optionValues;

    private ListView optionList;
    /**
     * Index of the chosen reason in options and optionValues; -1 means no reason is chosen, and
     * submit rejects that.
     */
    private int selectedIndex = -1;
    private EditText descriptionEdit;
    private WebImageView screenshotView;
    /**
     * URL returned by the upload and sent as the screenshot param; it stays null if no upload has
     * succeeded.
     */
    private String screenshotUrl;
    private boolean uploading;
    /**
     * Set when submit is tapped during an upload, so the upload callback calls submit again after
     * a successful upload.
     */
    private boolean submitPending;

    private TextView submitButton;

    @Override
    protected int myLayoutId() {
        return R.layout.j0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request and result codes are not checked, so any result whose data carries an images
        // list is treated as a picked screenshot.
        if (data == null) {
            return;
        }
        List<LocalImageHelper.LocalFile> files = (List<LocalImageHelper.LocalFile>) data.getSerializableExtra("images");
        if (files == null || files.isEmpty()) {
            return;
        }
        // Only the first file is used, which matches the max_count of 1 sent to the picker.
        String filePath = files.get(0).getPath();
        File file = MediaFileHelper.compressIfNeeded(filePath);
        // When compression yields no file, nothing is uploaded and uploading stays false.
        if (file == null) {
            return;
        }
        this.uploading = true;
        ImageUploader.uploadImage(file, new File(filePath).getName(), 0, false, new com.elnovio.webview.SessionHelper.ResultCallback() {
            @Override
            public void onResult(final boolean success, final Object result) {
                // Cleared before posting to the UI thread, on success and failure alike, so a
                // later submit is not held back.
                SSComplaintActivity.this.uploading = false;
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String url = (String)result;
                        // An empty or missing URL counts as a failed upload: the image and
                        // screenshotUrl keep their previous values and a toast is shown.
                        if (StringUtils.hasText(url)) {
                            screenshotView.setImageUrl(url);
                            screenshotUrl = url;
                            // a submit requested during the upload continues now
                            if (SSComplaintActivity.this.submitPending) {
                                SSComplaintActivity.this.submit();
                            }
                        } else {
                            ToastUtils.show(R.string.Ml);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.k5);

        this.isAnchor = this.getIntent().getBooleanExtra("isAnchor", false);
        // Anchors get two reasons sent as codes 4 and 6; everyone else gets six reasons with codes
        // 1 to 6, so codes 4 and 6 exist in both sets.
        if (this.isAnchor) {
            this.options = new String[] { getString(R.string.l5),
                getString(R.string.m5) };
            this.optionValues = new int[] { 4, 6 };
        } else {
            this.options = new String[] { getString(R.string.n5),
                getString(R.string.o5),
                getString(R.string.p5),
                getString(R.string.a5),
                getString(R.string.b5),
                getString(R.string.c5)
            };
            this.optionValues = new int[] { 1, 2, 3, 4, 5, 6 };
        }

        this.submitButton = (TextView) this.findViewById(R.id.Lm);
        this.submitButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                SSComplaintActivity.this.submit();
            }
        });

        this.descriptionEdit = (EditText) this.findViewById(R.id.Mm);

        this.optionList = (ListView) this.findViewById(R.id.Qm);
        this.optionList.setAdapter(new ComplaintOptionAdapter());
        // The list gets a fixed height of 60dp per option plus 4dp, so 2 options give 124dp and 6
        // options give 364dp, converted to pixels by dp2px.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            UiUtils.dp2px(4 + 60*this.options.length));
        this.optionList.setLayoutParams(lp);

        this.screenshotView = (WebImageView) this.findViewById(R.id.Nm);
        this.screenshotView.setOnClickListener(new AlbumClickListener(this));
    }

    /**
     * Checks the reason, then the description, then the upload state, and stops with a toast at
     * the first failure; the screenshot is optional.
     */
    private void submit() {
        if (this.selectedIndex == -1) {
            ToastUtils.show(R.string.d5);
            return;
        }
        if (StringUtils.isEmpty(descriptionEdit.getEditableText().toString())) {
            ToastUtils.show(R.string.e5);
            return;
        }
        // The submit is deferred rather than dropped: the upload callback calls submit again,
        // which re-runs these checks.
        if (this.uploading) {
            ToastUtils.show(R.string.f5);
            this.submitPending = true;
            return;
        }

        ApiRequest request = new ApiRequest("api/synch/synch_appeal");
        // history_id is passed straight through from the launching intent, and reason is the code
        // mapped from the selected index, not the index itself.
        request.addParam("history_id", getIntent().getStringExtra("history_id")).
            addParam("reason", this.optionValues[this.selectedIndex]).
            addParam("description", descriptionEdit.getEditableText().toString()).
            addParam("screenshot", this.screenshotUrl);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest request, int errCode, String errString) {
            }

            @Override
            public void requestFinished(ApiRequest request) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(R.string.g5);
                        SSComplaintActivity.this.finish();
                    }
                });
            }
        }).execute(1);
    }

    class ComplaintOptionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return options.length;
        }

        @Override
        public Object getItem(int itemId) {
            return options[itemId];
        }

        @Override
        public long getItemId(int itemId) {
            return itemId;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(SSComplaintActivity.this, R.layout.p4, null);
                OptionViewHolder holder = new OptionViewHolder();
                holder.titleView = (TextView)convertView.findViewById(R.id.Pm);
                holder.checkView = (ImageView)convertView.findViewById(R.id.Om);
                convertView.setTag(holder);
            }

            OptionViewHolder holder = (OptionViewHolder)convertView.getTag();
            holder.titleView.setText(options[position]);
            holder.checkView.
                setImageResource(SSComplaintActivity.this.selectedIndex == position ? R.drawable.P : R.drawable.Q);

            // The listener is reset on every bind because a recycled row may now stand for a
            // different position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SSComplaintActivity.this.selectedIndex = position;
                    // Redraws every row, so the previous choice loses its check image and the new
                    // choice gains it.
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

    }

    class OptionViewHolder {
        TextView titleView;
        ImageView checkView;
    }
}
