package com.elnovio.room.workbench.whiteboard.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The document conversion servers (api/file/get_office_server).
 */
public class DocTransServerModel implements Serializable {

    private ArrayList<String> server_list;

    public ArrayList<String> getServer_list() {
        return server_list;
    }

    public void setServer_list(ArrayList<String> server_list) {
        this.server_list = server_list;
    }
}
