package com.elnovio.im.chat.chatroombodys;

/**
 * Room voice message (7007): length in seconds, isListened 1 once played.
 */
public class RoomMsgVoice extends MessageChatRoomBody {

    private String local_url;
    private String remote_url;
    private String filename;
    private long file_size;
    private int length;
    private int isListened;

    public RoomMsgVoice() {
        setMessage_type(7007);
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

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getIsListened() {
        return isListened;
    }

    public void setIsListened(int isListened) {
        this.isListened = isListened;
    }
}
