package com.elnovio.im.chat.recvbodys.get;

import com.elnovio.im.chat.MessageGetBody;
import java.util.ArrayList;
import java.util.List;
import com.elnovio.im.table.Contact;

/**
 * Users found by a search: total and one page of them.
 */
public class SearchFriRecv extends MessageGetBody {

    public static final Creator<SearchFriRecv> CREATOR = creator(SearchFriRecv.class);

    private int type = 9003;

    private int total;
    private List<Contact> list;

    public SearchFriRecv() {
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<Contact> getList() {
        return list;
    }

    public void setList(List<Contact> list) {
        this.list = list;
    }
}
