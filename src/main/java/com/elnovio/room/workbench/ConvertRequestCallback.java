/*
 * Handles the reply to the converter-server query. It reads the server list from the result and
 * picks one server at random. It then asks that server to convert the stored local path to pdf,
 * and the outcome arrives in a ConversionListener. That listener holds this callback so it can
 * reach the activity, name and format.
 */
package com.elnovio.room.workbench;

import com.elnovio.basic.AppConfig;
import com.elnovio.room.workbench.whiteboard.model.DocTransServerModel;
import com.elnovio.webview.ApiRequest;

import app.util.StringUtils;

class ConvertRequestCallback implements ApiRequest.RequestCallback {

    final WorkbenchDocListActivity activity;
    final String localPath;
    final String fileName;
    final String format;

    ConvertRequestCallback(WorkbenchDocListActivity activity, String localPath, String fileName, String format) {
        this.activity = activity;
        this.localPath = localPath;
        this.fileName = fileName;
        this.format = format;
    }

    @Override
    public void requestFailed(ApiRequest request, int errorType, String message) {

    }

    @Override
    public void requestFinished(ApiRequest request) {
        DocTransServerModel model = (DocTransServerModel) request.getResult(AppConfig.baseOneKey);
        // A null result ends the flow without converting.
        if (model == null) {
            return;
        }

        try {
            // The emptiness check means pickRandom never returns null here, and an empty list
            // skips the conversion.
            if (StringUtils.isNotEmptyCollection(model.getServer_list())) {
                String converter = WorkbenchDocListActivity.pickRandom(model.getServer_list());
                // 请求转换文档类型
                ImageUrlHelper.convert(activity, converter, localPath, "pdf", new ConversionListener(this));
            }
        } catch (Exception e) {
            // Exceptions from picking or starting the conversion are only printed.
            e.printStackTrace();
        }
    }

}
