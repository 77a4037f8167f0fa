package com.elnovio.synchwall.model;

/**
 * A saved toolkit item (JSON in prefs "ss_tool_list_<type>"): type 1 tool, 2 image, 3 video, 4 document; filePath "pen" is the pen tool.
 */
public class SSToolContentModel {
    private int type;
    private String filePath;
    private String fileType;
    private String title;
    private long time;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
