/*
 * Holds an id, an int state and a raw item list, and acts as a click listener that forwards clicks
 * to an optional delegate.
 */
package app.dialog;

import android.view.View;

import java.util.ArrayList;

public class ListMenu implements View.OnClickListener {

    /**
     * A raw ArrayList, so the element type is not checked.
     */
    private ArrayList items;
    private int id;
    private  int state;
    View.OnClickListener delegate;

    public int getState() {
        return state;
    }

    public ArrayList getItems() {
        return items;
    }

    public int getId() {
        return id;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setDelegate(View.OnClickListener delegate) {
        this.delegate = delegate;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    public void setId(int id) {
        this.id = id;
    }




    @Override
    public void onClick(View v) {
        // With no delegate set, the click is ignored.
        if (delegate != null) {
            delegate.onClick(v);
        }
    }
}
