/*
 * Handles the DownloadManager completion broadcast: it looks up the finished download's MIME type
 * and content URI, then either shows a notice for .apk files or asks the system to open the file
 * in a viewing activity.
 */
package com.elnovio.webview;

import logging.Logger;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.elnovio.lover.R;

import java.io.File;

import app.util.FileProviderUtils;
import app.util.StringUtils;
import app.util.ToastUtils;

public class DownloadCompReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    Logger.log("kestrel onReceive. intent:{}", intent != null ? intent.toUri(0) : null);
    if (intent != null && DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
      // Defaults to -1 when the broadcast carries no download id.
      long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
      Logger.log("kestrel downloadId:{}", downloadId);
      DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
      String type = downloadManager.getMimeTypeForDownloadedFile(downloadId);
      Logger.log("kestrel getMimeTypeForDownloadedFile:{}", type);
      if (TextUtils.isEmpty(type)) {
        type = "*/*";
      }
      Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
      Logger.log("kestrel UriForDownloadedFile:{}", uri);
      // If no URI is available the broadcast is ignored.
      if (uri != null) {
        // The URI is resolved to a file path so the .apk check can test the file extension.
        String path = FileProviderUtils.getPath(context.getApplicationContext(), uri);
        // .apk downloads stop here with a notice and are never passed to a view intent.
        if (StringUtils.isNotEmpty(path) && path.endsWith(".apk")) {
          File file = new File(path);
          if (file.exists() && file.length() > 0) {
            ToastUtils.show(R.string.apk_download_notice);
            return;
          }
          ToastUtils.show(R.string.apk_download_notice);
          return;
        }
        Intent openIntent = new Intent(Intent.ACTION_VIEW);
        openIntent.setDataAndType(uri, type);
        try {
          // A new-task flag is needed to start an activity from a receiver's context; the read
          // grant lets the viewer open the content URI.
          context.startActivity(openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
        } catch (ActivityNotFoundException e) {
          // If no installed app handles the type, the failure is only logged.
          Logger.log("kestrel no handler for type:{}", type);
        }
      }
    }
  }
}
