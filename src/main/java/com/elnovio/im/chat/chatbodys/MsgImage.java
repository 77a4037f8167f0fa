package com.elnovio.im.chat.chatbodys;

import com.elnovio.im.chat.MessageChatBody;
import com.elnovio.im.chat.MessageFileBody;

/**
 * Image message (7003): local and remote url, size in pixels, image_type.
 */
public class MsgImage extends MessageFileBody {

    private int width;
    private int height;
    private int image_type;
    private int is_troop;

    public MsgImage() {
        setMessage_type(7003);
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

    public int getImage_type() {
        return image_type;
    }

    public void setImage_type(int image_type) {
        this.image_type = image_type;
    }

    public int getIs_troop() {
        return is_troop;
    }

    public void setIs_troop(int is_troop) {
        this.is_troop = is_troop;
    }
}
