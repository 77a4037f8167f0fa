package com.elnovio.chatgroup.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One entry of a troop's files: a folder (count = entries in it) or a file. type: 0 video,
 * 1 picture, 2 music, 3 other; fileType picks the icon (4 a folder). taskType 1 is a finished
 * upload. localPath is "" until a local copy is known; selectedState 0 unresolved, 1 chosen,
 * 2 not chosen.
 */
public class GrpFileModel {
    private String id;
    private String name;
    private int type;
    @JSONField(name = "file_type")
    private int fileType;
    @JSONField(name = "file_size")
    private long fileSize;
    @JSONField(name = "download_url")
    private String downloadUrl;
    @JSONField(name = "video_icon")
    private String videoIcon;
    private long time;
    @JSONField(name = "user_id")
    private long userId;
    @JSONField(name = "nick_name")
    private String nickName;
    private int count;
    @JSONField(name = "troop_id")
    private long troopId;
    @JSONField(name = "is_folder")
    private boolean folder;
    @JSONField(name = "task_type")
    private int taskType = 1;
    @JSONField(name = "audio_length")
    private int audioLength;
    private transient String localPath = "";
    private transient int selectedState;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getVideoIcon() {
        return videoIcon;
    }

    public void setVideoIcon(String videoIcon) {
        this.videoIcon = videoIcon;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getTroopId() {
        return troopId;
    }

    public void setTroopId(long troopId) {
        this.troopId = troopId;
    }

    public boolean isFolder() {
        return folder;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public int getAudioLength() {
        return audioLength;
    }

    public void setAudioLength(int audioLength) {
        this.audioLength = audioLength;
    }

    public String getLocalPath() {
        return localPath == null ? "" : localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getSelectedState() {
        return selectedState;
    }

    public void setSelectedState(int selectedState) {
        this.selectedState = selectedState;
    }
}
