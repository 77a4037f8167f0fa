/*
 * Debug screen with six buttons. Each button lists one StorageUtils directory (image, video, log,
 * audio, crash log or temp) to the log; nothing on disk is deleted or changed.
 */
package com.elnovio.setting;

import storage.StorageUtils;

import logging.Logger;

import android.os.Bundle;
import android.view.View;

import com.elnovio.basic.BasicActivity;
import com.elnovio.lover.R;

import java.io.File;

import app.util.StringUtils;
import app.util.ToastUtils;

public class CacheFileManagerActivity extends BasicActivity implements View.OnClickListener {
    /**
     * Logs each direct child of path with a type label; it does not recurse into subdirectories.
     */
    private void logCacheFiles(String path) {

        // An empty path ends here with no toast and no log.
        if (StringUtils.isEmpty(path)) {
            return;
        }

        File mSlothLoveFilePath = new File(path);
        // A path that does not exist gives a toast instead of a log line.
        if (!mSlothLoveFilePath.exists()) {
            ToastUtils.showToast("无缓存文件");
            return;
        }
        File[] files = mSlothLoveFilePath.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read, so that case
        // is logged and stops here.
        if(files == null) {
            Logger.log("sloth file path: " + mSlothLoveFilePath.getAbsolutePath() + "  is null..");
            return;
        }
        for (int i = 0; i < files.length; i++) {
            String type = "";
            // Entries that are neither a regular file nor a directory get the third label.
            if (files[i].isFile()) {
                type = "文件";
            } else if (files[i].isDirectory()) {
                type = "文件夹";
            } else {
                type = "其它类型文件";
            }
            Logger.log("sloth file path: " + files[i].getAbsolutePath() + " name: " + files[i].getName() + " type: " + type);
        }
    }

    private void initView() {
        findViewById(R.id.Gf).setOnClickListener(this);
        findViewById(R.id.fl).setOnClickListener(this);
        findViewById(R.id.Hf).setOnClickListener(this);
        findViewById(R.id.dl).setOnClickListener(this);
        findViewById(R.id.cl).setOnClickListener(this);
        findViewById(R.id.el).setOnClickListener(this);
    }

    @Override
    protected int myLayoutId() {
        return R.layout.k;
    }

    @Override
    public void onClick(View v) {
        // Each button id maps to one StorageUtils path; any other id is ignored.
        int id = v.getId();
        if (id == R.id.Gf) {
            logCacheFiles(StorageUtils.getImageCachePath());
        } else if (id == R.id.fl) {
            logCacheFiles(StorageUtils.getVideoCachePath());
        } else if (id == R.id.Hf) {
            logCacheFiles(StorageUtils.getLogPath());
        } else if (id == R.id.dl) {
            logCacheFiles(StorageUtils.getAudioCachePath());
        } else if (id == R.id.cl) {
            logCacheFiles(StorageUtils.getCrashLogPath());
        } else if (id == R.id.el) {
            logCacheFiles(StorageUtils.getTempPath());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.sf);
        initView();
    }
}
