/*
 * Records the uploaded file through the activity, passing its name, url, format and the local
 * file's length in bytes.
 */
package com.elnovio.room.workbench;

class UploadedFileTask implements Runnable {

    final UploadResultTask task;

    UploadedFileTask(UploadResultTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        UploadCallback callback = task.callback;
        callback.activity.uploadOfficeFile(callback.fileName, task.url, callback.format, callback.file.length());
    }

}
