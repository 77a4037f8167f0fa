/*
 * Receives the outcome of converting a picked Word or PowerPoint file to PDF. Start and progress
 * are only logged, and a failure shows the Ml toast and is logged. On success the converted file
 * goes to the activity's upload confirmation.
 */
package com.elnovio.room.workbench;

import logging.Logger;

import com.elnovio.lover.R;

import java.io.File;

import util.UiUtils;

class ConversionListener implements ImageUrlHelper.ConvertListener {

    final ConvertRequestCallback convertRequest;

    ConversionListener(ConvertRequestCallback convertRequest) {
        this.convertRequest = convertRequest;
    }

    @Override
    public void onConversionStart() {
        Logger.log("sloth, 开始转换！");
    }

    @Override
    public void onConversionFailed(String message) {
        UiUtils.showToast(R.string.Ml);
        Logger.log("sloth, onConversionSuccess 转换失败: " + message);
    }

    @Override
    public void onConversionSuccess(File file) {
        Logger.log("sloth, onConversionSuccess 转换成功: " + file.length());
        // The request's original file name and extension travel with the converted file's absolute
        // path, so they are what reaches the confirm dialog and the later upload.
        convertRequest.activity.confirmUpload(file, file.getAbsolutePath(), convertRequest.fileName, convertRequest.format);
    }

    @Override
    public void onConversionProgress(int max) {
        Logger.log("sloth, onConversionProgress progress: " + max);
    }

}
