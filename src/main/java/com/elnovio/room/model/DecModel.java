package com.elnovio.room.model;

import java.util.ArrayList;

/**
 * The descriptions offered for a wall post ("list").
 */
public class DecModel {
    private ArrayList<String> list;

    public ArrayList<String> getList() {
        return list;
    }

    public void setList(ArrayList<String> list) {
        this.list = list;
    }
}
