package com.elnovio.im.adapter;

import android.app.Activity;
import android.widget.ListView;

import com.elnovio.im.table.Conversation;
import com.elnovio.im.chat.ManagerConversation;
import com.elnovio.im.table.SlothMsg;

import java.util.List;

/**
 * Message list of a chat opened at a search hit: it shows a window of messages around the hit
 * (held as the conversation's loaded messages) that grows page by page at either end.
 */
public class ImMsgAdapterForSearch extends ImMessageAdapter {
    private final Conversation searched;

    public ImMsgAdapterForSearch(Activity activity, long conversationId, int type, ListView listView) {
        super(activity, conversationId, type, listView);
        searched = ManagerConversation.getInstance().getConversation(conversationId);
    }

    /** The first window around the hit replaces what was loaded. */
    public void setSearchResults(List<SlothMsg> results) {
        synchronized (searched) {
            searched.msgs.clear();
            searched.msgs.addAll(results);
        }
    }

    /** Older messages go in front, newer ones at the end; answers how many rows there are now. */
    public int addMessages(boolean older, List<SlothMsg> more) {
        synchronized (searched) {
            if (older) {
                searched.msgs.addAll(0, more);
            } else {
                searched.msgs.addAll(more);
            }
            return searched.msgs.size();
        }
    }
}
