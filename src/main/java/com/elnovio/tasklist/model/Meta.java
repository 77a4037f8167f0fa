/*
 * Meta is one queued task built on JsonMeta. Each constructor fills the JSON fields, creates a
 * fresh random UUID and attaches either an upload listener or a render callback. compareTo orders
 * tasks by ascending priority. The path list is parsed from the pathString JSON array on first use
 * and cached in filePaths, and getName and getTranscodeName derive a display name from that list.
 */
package com.elnovio.tasklist.model;

import app.upload.FileUploader;

import com.alibaba.fastjson.JSON;
import com.cyranor.video.utils.MediaRenderProcess;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.util.FileUtils;
import app.util.StringUtils;

//任务
public class Meta extends JsonMeta implements Comparable<Meta> {
    //路径
    private List<String> filePaths = new ArrayList<>();
    /**
     * Set only by the UploadListener constructors or the setter, so it stays null when the
     * render-callback constructor is used, and the reverse holds for onRenderCallBack.
     */
    protected FileUploader.UploadListener onResultListener;
    protected MediaRenderProcess.OnRenderCallBack onRenderCallBack;
    private long currentFileSize;

    public Meta() {
    }

    /**
     * State, progress, uploadTime and totalFileSize are not set here and stay 0 until set later.
     */
    public Meta(String pathString, int mediaType, int uploadType, MediaRenderProcess.OnRenderCallBack onRenderCallBack, int priority) {
        this.pathString = pathString;
        this.mediaType = mediaType;
        this.uploadType = uploadType;
        this.priority = priority;
        this.uuid = UUID.randomUUID().toString();
        this.onRenderCallBack = onRenderCallBack;
    }

    public Meta(String pathString, int mediaType, int uploadType, FileUploader.UploadListener onResultListener, int priority) {
        this.pathString = pathString;
        this.mediaType = mediaType;
        this.uploadType = uploadType;
        this.priority = priority;
        this.uuid = UUID.randomUUID().toString();
        this.onResultListener = onResultListener;
    }

    public Meta(String pathString, int mediaType, int uploadType, FileUploader.UploadListener onResultListener) {
        // Priority defaults to 0 for this shorter form.
        this(pathString, mediaType, uploadType, onResultListener, 0);
    }

    //按优先级升序比较
    @Override
    public int compareTo(Meta meta) {
        // Smaller priority values sort first: priorities 1 and 3 give 1 - 3 = -2, so the task with
        // priority 1 comes before the other.
        return this.priority - meta.priority;
    }

    public long getCurrentFileSize() {
        return currentFileSize;
    }

    public List<String> getFilePaths() {
        // Parsing happens only while the list is empty, so once it is filled, later changes to
        // pathString are not picked up. A parse failure is swallowed, leaves the list empty and is
        // retried on the next call.
        if (StringUtils.isCollectionEmpty(filePaths)) {
            if (StringUtils.isNotEmpty(pathString)) {
                try {
                    filePaths.addAll(JSON.parseArray(pathString, String.class));
                } catch (Exception ignored) {

                }
            }
        }
        // The cached list itself is returned, so a caller that changes it changes this task's
        // paths.
        return filePaths;
    }

    public String getName() {
        List<String> filePaths = getFilePaths();
        // Only the first path names the task; a file name longer than 24 characters is cut to its
        // first 24, and an empty path list gives "".
        if (filePaths.size() > 0) {
            String filePath = filePaths.get(0);
            if (StringUtils.isNotEmpty(filePath)) {
                String fileName = FileUtils.getFileName(filePath);
                if (StringUtils.isNotEmpty(fileName) && fileName.length() > 24) {
                    return fileName.substring(0, 24);
                }
                return fileName;
            }
        }
        return "";
    }

    public MediaRenderProcess.OnRenderCallBack getOnRenderCallBack() {
        return onRenderCallBack;
    }

    public FileUploader.UploadListener getOnResultListener() {
        return onResultListener;
    }

    public String getTranscodeName() {
        List<String> filePaths = getFilePaths();
        int size = filePaths.size();
        if (size >= 1) {
            String filePath;
            // The second path is used whenever there are two or more, otherwise the only one; the
            // same 24-character cut applies.
            if (size == 1) {
                filePath = filePaths.get(0);
            } else {
                filePath = filePaths.get(1);
            }
            if (StringUtils.isNotEmpty(filePath)) {
                String fileName = FileUtils.getFileName(filePath);
                if (StringUtils.isNotEmpty(fileName) && fileName.length() > 24) {
                    return fileName.substring(0, 24);
                }
                return fileName;
            }
        }
        return "";
    }

    public void setCurrentFileSize(long currentFileSize) {
        this.currentFileSize = currentFileSize;
    }

    public void setOnRenderCallBack(MediaRenderProcess.OnRenderCallBack onRenderCallBack) {
        this.onRenderCallBack = onRenderCallBack;
    }

    public void setOnResultListener(FileUploader.UploadListener onResultListener) {
        this.onResultListener = onResultListener;
    }
}
