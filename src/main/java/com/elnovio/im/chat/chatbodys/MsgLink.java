package com.elnovio.im.chat.chatbodys;

import com.elnovio.im.chat.MessageChatBody;

/**
 * Link message (7011): link_type 0 web, 4 cinema invite, 5 share room, 6 chat room, 9 game, 10 private cinema, 13 AI room, 14 crush.
 */
public class MsgLink extends MessageChatBody {

    private String title;
    private int link_type;
    private String link_url;
    private long link_id;
    private String short_url;
    private String cover;

    public MsgLink() {
        setMessage_type(7011);
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLink_type() {
        return link_type;
    }

    public void setLink_type(int link_type) {
        this.link_type = link_type;
    }

    public String getLink_url() {
        return link_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }

    public long getLink_id() {
        return link_id;
    }

    public void setLink_id(long link_id) {
        this.link_id = link_id;
    }

    public String getShort_url() {
        return short_url;
    }

    public void setShort_url(String short_url) {
        this.short_url = short_url;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
