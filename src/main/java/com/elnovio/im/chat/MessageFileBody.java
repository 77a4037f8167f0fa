package com.elnovio.im.chat;

/**
 * Body of a message that carries a file: local path, remote url (upload key), name and size.
 */
public class MessageFileBody extends MessageChatBody {

    private String local_url;
    private String remote_url;
    private String filename;
    private long file_size;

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
}
