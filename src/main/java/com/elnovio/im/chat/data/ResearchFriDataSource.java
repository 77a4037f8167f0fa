package com.elnovio.im.chat.data;

import com.elnovio.im.chat.ManagerContact;
import com.elnovio.im.chat.MessageGetBody;
import com.elnovio.im.chat.recvbodys.GetDataSource;
import com.elnovio.im.chat.recvbodys.get.SearchFriRecv;
import com.elnovio.im.chat.sendbodys.get.SearchFriSend;
import com.elnovio.im.table.Contact;
import com.elnovio.im.table.FriendRecommend;

import java.util.ArrayList;
import java.util.List;

/**
 * Users found by id or nickname (request 9003), as rows of the add-friend list: state 6 for
 * someone who is already a friend.
 */
public class ResearchFriDataSource extends GetDataSource<FriendRecommend> {
    private String searchData;

    public ResearchFriDataSource(int perPage) {
        super(perPage);
    }

    public void setSearchData(String searchData) {
        this.searchData = searchData;
    }

    @Override
    protected MessageGetBody request(int page) {
        SearchFriSend send = new SearchFriSend(searchData);
        send.setPage(page);
        send.setPer_page(perPage);
        return send;
    }

    @Override
    protected List<FriendRecommend> rows(MessageGetBody answer) {
        List<FriendRecommend> rows = new ArrayList<>();
        List<Contact> found = ((SearchFriRecv) answer).getList();
        if (found == null) {
            return rows;
        }
        for (Contact c : found) {
            FriendRecommend r = new FriendRecommend();
            r.setUserId(c.getUserId());
            r.setDisplayName(c.getNickname());
            r.setHeadicon(c.getHeadicon());
            r.setState(ManagerContact.getInstance().hasFriend(c.getUserId()) ? 6 : 0);
            r.setUpdateTime(System.currentTimeMillis());
            rows.add(r);
        }
        return rows;
    }
}
