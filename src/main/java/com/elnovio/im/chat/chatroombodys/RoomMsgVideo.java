package com.elnovio.im.chat.chatroombodys;

/**
 * Room video message (7005); content is the cover url.
 */
public class RoomMsgVideo extends MessageChatRoomBody {

    private String local_url;
    private String remote_url;
    private String filename;
    private long file_size;
    private String local_thumbnail_url;
    private int width;
    private int height;
    private int length;
    private int video_type;

    public RoomMsgVideo() {
        setMessage_type(7005);
    }

    public String getLocal_url() {
        return local_url;
    }

    public void setLocal_url(String local_url) {
        this.local_url = local_url;
    }

    public String getRemote_url() {
        return remote_url;
    }

    public void setRemote_url(String remote_url) {
        this.remote_url = remote_url;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public long getFile_size() {
        return file_size;
    }

    public void setFile_size(long file_size) {
        this.file_size = file_size;
    }

    public String getLocal_thumbnail_url() {
        return local_thumbnail_url;
    }

    public void setLocal_thumbnail_url(String local_thumbnail_url) {
        this.local_thumbnail_url = local_thumbnail_url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getVideo_type() {
        return video_type;
    }

    public void setVideo_type(int video_type) {
        this.video_type = video_type;
    }
}
