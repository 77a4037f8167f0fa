package member;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.elnovio.im.adapter.ImFriChooseRoomAdapter;
import com.elnovio.im.adapter.ImFriChooseUserAdapter;
import com.elnovio.im.chat.BaseContact;
import com.elnovio.im.chat.ManagerContact;
import com.elnovio.im.chat.ManagerConversation;
import com.elnovio.im.table.Conversation;
import com.elnovio.im.table.RoomConversation;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of the member chooser: memberType 0 conversations, 1 friends, 2 troops, 3 chat rooms;
 * the checked ones come back by id.
 */
public class MemberListFragment extends Fragment {
    private int memberType;
    private final List<BaseContact> contacts = new ArrayList<>();
    private List<RoomConversation> rooms;

    public MemberListFragment() {
    }

    public MemberListFragment(int memberType) {
        this.memberType = memberType;
        Bundle args = new Bundle();
        args.putInt("memberType", memberType);
        setArguments(args);
    }

    public int getMemberType() {
        return memberType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            memberType = getArguments().getInt("memberType");
        }
        ListView list = new ListView(inflater.getContext());
        if (memberType == 3) {
            rooms = ManagerConversation.getInstance().getAllRoomConversations();
            list.setAdapter(new ImFriChooseRoomAdapter(rooms, true));
            return list;
        }
        contacts.clear();
        if (memberType == 0) {
            for (Conversation c : ManagerConversation.getInstance().getAllConversations()) {
                BaseContact who = c.getIsTroop() == 1 ? ManagerContact.getInstance().getOneTroop(c.getConversationId())
                        : ManagerContact.getInstance().getOneContact(c.getConversationId());
                if (who != null) contacts.add(who);
            }
        } else if (memberType == 1) {
            contacts.addAll(ManagerContact.getInstance().getFriendList());
        } else {
            contacts.addAll(ManagerContact.getInstance().syncGetAllTroops());
        }
        for (BaseContact c : contacts) {
            c.allotTempFlag(0);
        }
        list.setAdapter(new ImFriChooseUserAdapter(contacts, true));
        return list;
    }

    /** Ids of the checked rows. */
    public Long[] getCheckedIds() {
        List<Long> ids = new ArrayList<>();
        if (memberType == 3) {
            if (rooms != null) {
                for (RoomConversation r : rooms) if (r.getMsgStatus() == 1) ids.add(r.getConversationId());
            }
        } else {
            for (BaseContact c : contacts) if (c.gainTempFlag() == 1) ids.add(c.gainId());
        }
        return ids.toArray(new Long[0]);
    }
}
