/*
 * Receives the result of the raw file upload. When the reply is JSON holding a key entry, that
 * value is treated as the stored file's url and handed to UploadResultTask on a background task.
 * The file, name and format kept here travel on to the activity.
 */
package com.elnovio.room.workbench;

import logging.Logger;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.lover.R;
import com.elnovio.webview.SessionHelper;

import java.io.File;

import util.UiUtils;

class UploadCallback implements SessionHelper.ResultCallback {

    final WorkbenchDocListActivity activity;
    final String fileName;
    final String format;
    final File file;

    UploadCallback(WorkbenchDocListActivity activity, String fileName, String format, File file) {
        this.activity = activity;
        this.fileName = fileName;
        this.format = format;
        this.file = file;
    }

    @Override
    public void onResult(boolean success, Object data) {
        Logger.logFormat("sloth,--------upload json: %s , data instanceof JSON: %s", data, data instanceof JSON);
        // A failed upload, null data or non-JSON data shows the Ml toast.
        if (success && data != null && data instanceof JSON) {
            JSONObject jsonObject = JSON.parseObject(data.toString());
            // A JSON reply without key stops here with no further step.
            if (jsonObject != null && jsonObject.containsKey("key")) {
                String url = jsonObject.getString("key");
                UiUtils.runAsync(new UploadResultTask(this, url));
            }
        } else {
            UiUtils.showToast(R.string.Ml);
        }
    }

}
