package com.elnovio.im.chat.recvbodys.get;

import com.elnovio.im.chat.MessageGetBody;
import android.content.Intent;
import com.elnovio.im.chat.SlothChat;


/**
 * Answer to setting one's name in a troop.
 */
public class AlterRemarkInTroopRecv extends MessageGetBody {

    public static final Creator<AlterRemarkInTroopRecv> CREATOR = creator(AlterRemarkInTroopRecv.class);

    private int type = 9053;

    private long troop_id;
    private String new_name_in_troop;
    private Content content;

    public AlterRemarkInTroopRecv() {
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    public long getTroop_id() {
        return troop_id;
    }

    public void setTroop_id(long troop_id) {
        this.troop_id = troop_id;
    }

    public String getNew_name_in_troop() {
        return new_name_in_troop;
    }

    public void setNew_name_in_troop(String new_name_in_troop) {
        this.new_name_in_troop = new_name_in_troop;
    }

    /** The troop and its conversation changed (type 9040). */
    @Override
    public Intent gainBroadCastIntent() {
        Intent intent = new Intent(SlothChat.getInstance().getTroopUpdateBroAction());
        intent.putExtra(SlothChat.BROADCAST_PARAM_TYPE, 9040);
        intent.putExtra(SlothChat.BROADCAST_PARAM_ID, troop_id);
        return intent;
    }

    /** The changed name as the server took it. */
    public static class Content {
        private long troop_id;
        private String new_name_in_troop;

        public long getTroop_id() {
            return troop_id;
        }

        public void setTroop_id(long troop_id) {
            this.troop_id = troop_id;
        }

        public String getNew_name_in_troop() {
            return new_name_in_troop;
        }

        public void setNew_name_in_troop(String new_name_in_troop) {
            this.new_name_in_troop = new_name_in_troop;
        }
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }
}
