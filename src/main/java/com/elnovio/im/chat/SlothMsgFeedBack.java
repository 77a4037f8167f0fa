package com.elnovio.im.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnovio.im.table.SlothMsg;

/**
 * Delivery state of a sent message: its unique id and status (1 delivered, -1 failed).
 */
public class SlothMsgFeedBack implements Parcelable {
    private String msgUniqueId;
    private int msgStatus;

    public SlothMsgFeedBack(SlothMsg smsg) {
        msgUniqueId = smsg.getMsgUniqueId();
        msgStatus = smsg.getMsgStatus();
    }

    protected SlothMsgFeedBack(Parcel in) {
        msgUniqueId = in.readString();
        msgStatus = in.readInt();
    }

    public static final Creator<SlothMsgFeedBack> CREATOR = new Creator<SlothMsgFeedBack>() {
        @Override
        public SlothMsgFeedBack createFromParcel(Parcel in) {
            return new SlothMsgFeedBack(in);
        }

        @Override
        public SlothMsgFeedBack[] newArray(int size) {
            return new SlothMsgFeedBack[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgUniqueId);
        dest.writeInt(msgStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMsgUniqueId() {
        return msgUniqueId;
    }

    public int getMsgStatus() {
        return msgStatus;
    }
}
