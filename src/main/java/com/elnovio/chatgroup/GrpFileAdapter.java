/*
 * Binds a group's file and folder models to swipeable list rows and decides which swipe actions
 * each row gets. getItemType packs the row's rights into decimal digits, and createMenu and
 * canSwipe decode them. getView resolves uploader names from a member map that is loaded
 * asynchronously per group. It also matches rows against the current selection and detects files
 * already present under the download directory, recording their local path on the model. List
 * mutations are posted to the UI thread before notifying the list.
 */
package com.elnovio.chatgroup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnovio.chatgroup.model.GrpFileModel;
import com.elnovio.customview.WebImageView;
import com.elnovio.customview.swipemenulistview.BaseSwipeListAdapter;
import com.elnovio.im.chat.BaseUser;
import com.elnovio.im.chat.ManagerContact;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import swipemenu.SwipeMenu;
import swipemenu.SwipeMenuItem;

import app.util.StringUtils;
import app.util.TimeUtils;
import util.UiUtils;

public class GrpFileAdapter extends BaseSwipeListAdapter {

    private List items = new ArrayList();
    /**
     * Models chosen elsewhere. getView compares them with items by id to set each row's selected
     * state.
     */
    private List selectedItems = new ArrayList();
    /**
     * Member map keyed by user id, filled by loadUsers. Until it arrives, rows fall back to the
     * model's nickname.
     */
    private HashMap userMap = new HashMap();
    private Context context;
    private long troopId;
    private boolean selectMode;
    /**
     * When true, every row gets the owner actions, not only the current user's own uploads.
     */
    private boolean ownerMode;
    private boolean swipeEnabled;
    private String downloadDir;
    /**
     * Swipe actions shared by all rows. Their ids 1 to 4 are how a click identifies the action.
     */
    private SwipeMenuItem videoOptions;
    private SwipeMenuItem pictureOptions;
    private SwipeMenuItem fileOptions;
    private SwipeMenuItem musicOptions;

    public GrpFileAdapter(Context context, long troopId, boolean ownerMode, boolean swipeEnabled) {
        this.context = context;
        this.ownerMode = ownerMode;
        this.swipeEnabled = swipeEnabled;
        this.troopId = troopId;


        initIcons();
        loadUsers();
    }

    private void initIcons() {
        videoOptions = new SwipeMenuItem(context);
        videoOptions.setBackground(new ColorDrawable(Color.TRANSPARENT));
        videoOptions.setWidth(UiUtils.dp(60));
        videoOptions.setIcon(R.drawable.c0);
        videoOptions.setId(1);

        pictureOptions = new SwipeMenuItem(context);
        pictureOptions.setBackground(new ColorDrawable(Color.TRANSPARENT));
        pictureOptions.setWidth(UiUtils.dp(60));
        pictureOptions.setIcon(R.drawable.W);
        pictureOptions.setId(2);

        musicOptions = new SwipeMenuItem(context);
        musicOptions.setBackground(new ColorDrawable(Color.TRANSPARENT));
        musicOptions.setWidth(UiUtils.dp(60));
        musicOptions.setIcon(R.drawable.b0);
        musicOptions.setId(3);

        fileOptions =new SwipeMenuItem(context);
        fileOptions.setBackground(new ColorDrawable(Color.TRANSPARENT));
        fileOptions.setWidth(UiUtils.dp(60));
        fileOptions.setIcon(R.mipmap.c0);
        fileOptions.setId(4);

    }

    private void loadUsers() {
        // With no group yet, loading waits for replaceItems to take the group id from the first
        // item.
        if (troopId == 0) {
            return;
        }
        ManagerContact.getInstance().loadBaseUserHashMap(troopId, new ManagerContact.OnContactLoaded() {
            @Override
            public void onSucceed(Object object) {
                HashMap map = (HashMap) object;
                if (map != null && !map.isEmpty()) {
                    // The callback merges entries but does not notify the list, so names appear on
                    // the next refresh. A failed load leaves the map unchanged.
                    userMap.putAll(map);
                }
            }

            @Override
            public void onFialed() {

            }
        });
    }

    @Override
    public void createMenu(SwipeMenu menu, int position) {

        int type = getItemType(position);

        // The hundreds digit adds actions 1 and 2, the tens digit adds action 4 and the ones digit
        // adds action 3. For example, 101 gets actions 1, 2 and 3.
        if (type / 100 == 1) {
            menu.addMenuItem(videoOptions);
            menu.addMenuItem(pictureOptions);
        }
        if(type % 100/10 ==1){
            menu.addMenuItem(fileOptions);
        }
        if (type % 10 == 1) {
            menu.addMenuItem(musicOptions);
        }
    }

    @Override
    public int getItemType(int position) {
        GrpFileModel object = (GrpFileModel) items.get(position);
        int type =object.getType();

        // In select mode the code is only 1 for a file not yet on the device, or 0 otherwise.
        if (selectMode) {
            if (!object.isFolder() && StringUtils.isEmpty(object.getLocalPath())) {
                return 1;
            }
            return 0;
        }
        int userType = 0;
        // Hundreds digit: the row is editable because of owner mode or because the current user
        // uploaded it.
        if (ownerMode || object.getUserId() == SessionManager.getInstance().getUserId()) {
            userType = 100;
        }
        // Tens digit: the model type is 0 and a local copy exists. Ones digit: the entry is a file
        // with no local copy.
        if (type == 0 && StringUtils.isNotEmpty(object.getLocalPath())) {
            userType += 10;
        }
        if (!object.isFolder() && StringUtils.isEmpty(object.getLocalPath())) {
            userType += 1;
        }
        return userType;
    }

    @Override
    public boolean canSwipe(int position) {
        // Rows with code 0 cannot swipe, because createMenu would add no actions for them.
        return swipeEnabled && getItemType(position) != 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Row views are recycled, and the holder is created once per inflated view.
        if(view == null) {
            view = View.inflate(context, R.layout.s2,null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.localIcon = view.findViewById(R.id.R6);
            viewHolder.iconView = view.findViewById(R.id.S6);
            viewHolder.iconView.setMaxBitmapSize(UiUtils.dp(50));
            viewHolder.nameView = view.findViewById(R.id.T6);
            viewHolder.timeView = view.findViewById(R.id.W6);
            viewHolder.sizeView = view.findViewById(R.id.Q6);
            viewHolder.selectedView = view.findViewById(R.id.V6);
            viewHolder.ownerView = view.findViewById(R.id.U6);
            viewHolder.typeView =view.findViewById(R.id.X6);
            view.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        GrpFileModel mode = (GrpFileModel) items.get(position);
        int type = mode.getFileType();

        // Icons come from the model's file type. Types 0 and 1 load images by URL, while 2 to 4
        // use bundled drawables.
        switch (type){
            case 0:
                viewHolder.iconView.setImageUrl(mode.getVideoIcon());
                break;
            case 1:
                viewHolder.iconView.setImageUrl(mode.getDownloadUrl());
                break;
            case 2:
                viewHolder.iconView.setImageResource(R.drawable.U0);
                break;
            case 3:
                viewHolder.iconView.setImageResource(R.drawable.i0);
                break;
            case 4:
                viewHolder.iconView.setImageResource(R.drawable.k0);
                break;
        }
        if(mode.isFolder()){
            viewHolder.typeView.setText(R.string.dh);
        }else {
            viewHolder.typeView.setText(R.string.Ll);
        }
        viewHolder.nameView.setText(mode.getName());
        BaseUser user = (BaseUser) userMap.get(mode.getUserId());
        String name = "";
        // The member map's display name wins. When no member entry is found, the model's nickname
        // is shown instead.
        if (userMap != null && userMap.size() != 0 && user != null) {
            name = user.gainName();
        }
        viewHolder.ownerView.setText(StringUtils.isEmpty(name) ? mode.getNickName() : name);
        viewHolder.timeView.setText(TimeUtils.formatDateTime(mode.getTime()));
        if (!mode.isFolder()) {
            viewHolder.sizeView.setText(StringUtils.formatFileSize((int) mode.getFileSize()));
            // State 0 means the selection has not been resolved yet. It becomes 1 when the id
            // appears in selectedItems and 2 otherwise, and is resolved only while it is still 0.
            if (mode.getSelectedState() == 0) {
                boolean found = false;
                for (Object fileModel : selectedItems) {
                    GrpFileModel model = (GrpFileModel) fileModel;
                    if (model.getId().equals(mode.getId())) {
                        ((GrpFileModel) items.get(position)).setSelectedState(1);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    ((GrpFileModel) items.get(position)).setSelectedState(2);
                }
            }
            // With no recorded local path, the row checks for a file of the same name in the
            // download directory. If found, it stores that path on the model so later binds skip
            // the check.
            if (mode.getLocalPath().equals("")) { //$NON-NLS-1$
                File file = new File(downloadDir + File.separator + mode.getName());
                boolean inside = isInsideDownloadDir(file);
                if (inside && file.exists() && file.isFile()) { // 文件
                    String filePath = file.getAbsolutePath();
                    ((GrpFileModel) items.get(position)).setLocalPath(filePath);
                    viewHolder.localIcon.setVisibility(View.VISIBLE);
                } else if (!inside || !file.exists()) {
                    viewHolder.localIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                viewHolder.localIcon.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.localIcon.setVisibility(View.GONE);
            File file = new File(downloadDir + File.separator + mode.getName());
            // A folder row creates its matching directory under the download directory, but only
            // when the path stays inside it.
            if (isInsideDownloadDir(file) && !file.exists()) {
                file.mkdir();
            }
            viewHolder.sizeView.setText(String.format(context.getResources().getString(R.string.Z5), mode.getCount()));
        }
        viewHolder.selectedView.setVisibility(mode.getSelectedState() == 1 ? View.VISIBLE : View.INVISIBLE);

        return view;
    }

    @Override
    public GrpFileModel getItem(int pos) {
        return (GrpFileModel) items.get(pos);
    }

    /**
     * Posted through UiUtils so these methods may be called from any thread. setSelectMode and
     * setOwnerMode do not refresh by themselves.
     */
    public void refresh() {
        UiUtils.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    public void removeItem(int position) {
        // The position is applied when the runnable runs, against the list as it is then.
        UiUtils.post(new Runnable() {
            @Override
            public void run() {
                items.remove(position);
                notifyDataSetChanged();
            }
        });
    }

    public void setItem(int position, GrpFileModel object) {
        UiUtils.post(new Runnable() {
            @Override
            public void run() {
                items.set(position, object);
                notifyDataSetChanged();
            }
        });
    }

    public void replaceItems(List newItems) {
        UiUtils.post(new Runnable() {
            @Override
            public void run() {
                items.clear();
                items.addAll(newItems);
                // A group-less adapter adopts the group id of the first item and then starts
                // loading its members.
                if (troopId == 0 && !items.isEmpty()) {
                    troopId = ((GrpFileModel) items.get(0)).getTroopId();
                    loadUsers();
                }
                notifyDataSetChanged();
            }
        });
    }

    public void setSelectMode(boolean selecting) {
        selectMode = selecting;
    }

    public void setOwnerMode(boolean owner) {
        ownerMode = owner;
    }

    public void setDownloadDir(String path) {
        downloadDir = path;
    }

    private boolean isInsideDownloadDir(File file) {
        try {
            // Both paths are canonicalised, and the base gets a trailing separator. For example,
            // with base "/data/dl/", the name "../x" resolves to "/data/x" and is rejected, and
            // "/data/dl2/x" does not match "/data/dl". An IOException counts as outside.
            String base = new File(downloadDir + File.separator).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    public void setSelectedItems(List list) {
        // The list is copied, and rows already resolved to state 1 or 2 keep their state.
        selectedItems.clear();
        selectedItems.addAll(list);
    }

    class ViewHolder {
        TextView localIcon;
        WebImageView iconView;
        TextView sizeView;
        TextView timeView;
        TextView nameView;
        ImageView selectedView;
        TextView ownerView;
        TextView typeView;
    }
}
