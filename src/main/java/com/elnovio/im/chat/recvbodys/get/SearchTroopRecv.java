package com.elnovio.im.chat.recvbodys.get;

import com.elnovio.im.chat.MessageGetBody;
import java.util.ArrayList;
import java.util.List;
import com.elnovio.im.table.Troop;

/**
 * Troops found by a search: total and one page of them.
 */
public class SearchTroopRecv extends MessageGetBody {

    public static final Creator<SearchTroopRecv> CREATOR = creator(SearchTroopRecv.class);

    private int type = 9043;

    private int total;
    private List<Troop> list;

    public SearchTroopRecv() {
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

    public List<Troop> getList() {
        return list;
    }

    public void setList(List<Troop> list) {
        this.list = list;
    }
}
