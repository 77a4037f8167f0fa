/*
 * Feedback form where the user types text, may attach one image, and submits both to the
 * api/user/return_suggestion endpoint. Tapping the image runs ImagePickClickListener, whose
 * permission callback opens the album picker. onActivityResult compresses the picked file, uploads
 * it with ImageUploader and stores the returned url in imageUrl. Submit sends whatever imageUrl
 * holds at that moment, or an empty string if no upload has finished, then shows a toast and
 * closes on success or shows a dialog on failure.
 */
package com.elnovio.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elnovio.basic.AppConfig;
import com.elnovio.basic.BasicActivity;
import com.elnovio.customview.WebImageView;
import com.elnovio.lover.R;
import com.elnovio.resourcepick.photopicker.LocalImageHelper;
import com.elnovio.webview.ApiRequest;
import com.elnovio.webview.SessionHelper;

import java.io.File;
import java.util.List;

import common.UrlUtils;

import app.util.DialogHelper;
import app.util.ImageUploader;
import app.util.MediaFileHelper;
import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;

public class SuggestionActivity extends BasicActivity {

    private EditText contentEdit;

    private WebImageView imageView;

    private Button submitButton;

    /**
     * URL of the last successful upload; null until one finishes, and a later upload replaces it.
     */
    private String imageUrl;

    @Override
    protected int myLayoutId() {
        return R.layout.s0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.l);
        imageView = (WebImageView) findViewById(R.id.s);
        submitButton = (Button) findViewById(R.id.q);
        contentEdit = (EditText) findViewById(R.id.r);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text goes through UrlUtils.sanitize before the emptiness check, so input
                // left empty after sanitizing shows the X5 toast and nothing is sent.
                String content = UrlUtils.sanitize(contentEdit.getEditableText().toString());
                if (StringUtils.isNotEmpty(content)) {
                    submitSuggestion(content, imageUrl == null ? "" : imageUrl, new ApiRequest.RequestCallback() {
                        @Override
                        public void requestFailed(ApiRequest request, int resultCode, String message) {
                            // Both ApiRequest callbacks post to the UI thread before they show a
                            // dialog or finish the activity.
                            UiUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogHelper.showOptionalCancelDialog(SuggestionActivity.this, R.string.W5, null, false);
                                }
                            });
                        }

                        @Override
                        public void requestFinished(ApiRequest request) {
                            UiUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show(R.string.Y5);
                                    finish();
                                }
                            });
                        }
                    });
                } else {
                    ToastUtils.show(R.string.X5);
                }
            }
        });

        imageView.setOnClickListener(new ImagePickClickListener(this));

        // The keyboard request runs 100 ms later from the posted runnable, not directly inside
        // onCreate.
        UiUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                UiUtils.showKeyboard(contentEdit);
            }
        }, 100);
    }

    private void submitSuggestion(String content, String imageUrl, ApiRequest.RequestCallback callback) {
        ApiRequest request = new ApiRequest("api/user/return_suggestion");
        request.addParam("content", content);
        request.addParam("end_type", 1);
        request.addParam("pic_url", imageUrl);
        request.addParam("app_id", AppConfig.getTabIndex());
        // Every parameter is added before setCallback and execute, which sends the request.
        request.setCallback(callback)
                .execute(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode and resultCode are not checked; any result whose images extra holds at least
        // one file is used, and only its first file.
        if (data == null) {
            return;
        }
        List<LocalImageHelper.LocalFile> localFiles = (List<LocalImageHelper.LocalFile>) data.getSerializableExtra("images");
        if (localFiles == null || localFiles.isEmpty()) {
            return;
        }
        LocalImageHelper.LocalFile localFile = localFiles.get(0);
        String path = localFile.getPath();
        // A null from compressIfNeeded drops the attachment. The upload is named after the
        // original file, not the compressed one.
        File file = MediaFileHelper.compressIfNeeded(path);
        if (file == null) {
            return;
        }
        File srcFile = new File(path);
        ImageUploader.uploadImage(file, srcFile.getName(), 0, false, new SessionHelper.ResultCallback() {
            @Override
            public void onResult(boolean ok, Object obj) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // ok is not checked; success is judged only by a non-empty url in obj,
                        // which must be a String or the cast throws.
                        String url = (String)obj;
                        if (StringUtils.isNotEmpty(url)) {
                            imageUrl = url;
                            imageView.setImageUrl(imageUrl);
                        } else {
                            ToastUtils.show(R.string.Ml);
                        }
                    }
                });
            }
        });
    }
}
