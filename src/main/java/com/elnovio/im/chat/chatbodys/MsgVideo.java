package com.elnovio.im.chat.chatbodys;

import com.elnovio.im.chat.MessageChatBody;
import com.elnovio.im.chat.MessageFileBody;

/**
 * Video message (7005); content is the cover url.
 */
public class MsgVideo extends MessageFileBody {

    private String local_thumbnail_url;
    private int width;
    private int height;
    private int length;
    private int video_type;
    private int current_times;

    public MsgVideo() {
        setMessage_type(7005);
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

    public int getCurrent_times() {
        return current_times;
    }

    public void setCurrent_times(int current_times) {
        this.current_times = current_times;
    }
}
