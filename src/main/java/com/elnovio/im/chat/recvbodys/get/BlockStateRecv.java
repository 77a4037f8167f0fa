package com.elnovio.im.chat.recvbodys.get;

import android.content.Intent;

import com.elnovio.im.chat.MessageGetBody;
import com.elnovio.im.chat.SlothChat;

/**
 * Pushed to a user who blocked another: 8035 a stranger, 9058 a friend (who is no friend any more).
 */
public class BlockStateRecv extends MessageGetBody {

    public static final Creator<BlockStateRecv> CREATOR = creator(BlockStateRecv.class);

    private int type = 8035;

    private long friend_id;
    private String nickname;
    private String headicon;
    private int version_id;

    public BlockStateRecv() {
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    public long getFriend_id() {
        return friend_id;
    }

    public void setFriend_id(long friend_id) {
        this.friend_id = friend_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadicon() {
        return headicon;
    }

    public void setHeadicon(String headicon) {
        this.headicon = headicon;
    }

    public int getVersion_id() {
        return version_id;
    }

    public void setVersion_id(int version_id) {
        this.version_id = version_id;
    }

    /** The conversation list closes the blocked user's chat and drops its cached conversation. */
    @Override
    public Intent gainBroadCastIntent() {
        Intent intent = new Intent(SlothChat.getInstance().getConversationUpdateBroAction());
        intent.putExtra(SlothChat.BROADCAST_PARAM_TYPE, type);
        intent.putExtra(SlothChat.BROADCAST_PARAM_ID, friend_id);
        return intent;
    }
}
