package app.dialog;

import android.view.View;

import java.util.ArrayList;

/**
 * The click listener a menu (action sheet, list menu) is shown with: it passes each tap to the
 * screen's delegate and carries what the screen needs to act on it — the row the menu is for (id,
 * position, state), the menu type and the entries it shows (items, commands).
 */
public class ClickDelegate implements View.OnClickListener {

    private View.OnClickListener delegate;
    private int id;
    private int position = -1;
    private int state;
    private int menuType;
    private ArrayList items = new ArrayList();
    private ArrayList commands = new ArrayList();

    @Override
    public void onClick(View v) {
        if (delegate != null) {
            delegate.onClick(v);
        }
    }

    public void setDelegate(View.OnClickListener delegate) {
        this.delegate = delegate;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        setDelegate(listener);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getMenuType() {
        return menuType;
    }

    public void setMenuType(int menuType) {
        this.menuType = menuType;
    }

    public ArrayList getItems() {
        return items;
    }

    public void setItems(ArrayList items) {
        this.items = items == null ? new ArrayList() : items;
    }

    public ArrayList getCommands() {
        return commands;
    }

    public void setCommands(ArrayList commands) {
        this.commands = commands == null ? new ArrayList() : commands;
    }
}
