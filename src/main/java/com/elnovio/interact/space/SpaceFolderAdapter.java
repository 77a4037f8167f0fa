/*
 * Shows folders as a list. In single mode, a long press opens a popup menu to rename a folder,
 * delete it or fetch its access settings. The long press stores the folder in selectedFolder,
 * which the rename and delete dialogs and the auth item read later, so each action applies to the
 * most recently long-pressed folder. Rename and delete go through SpaceActivity with a
 * ResultCallback and change folders only once it reports back. setFolders replaces the list on the
 * UI thread, and refreshes are posted there too.
 */
package com.elnovio.interact.space;

import logging.Logger;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnovio.customview.WebImageView;
import com.elnovio.interact.model.FolderModel;
import com.elnovio.lover.R;
import com.elnovio.webview.ApiRequest;

import app.dialog.MessageDialog2;

import java.util.ArrayList;
import java.util.List;

import app.util.StringUtils;
import app.util.TimeUtils;
import util.UiUtils;

public class SpaceFolderAdapter extends BaseAdapter {
    private SpaceActivity activity;
    private List folders = new ArrayList();
    private MessageDialog2 deleteDialog;
    /**
     * Picks the count format in the constructor: 0, 1 and 2 each select a string resource, and any
     * other value leaves titleFormat null.
     */
    private int mode;
    private PopupWindow popupMenu;
    private EditText nameEdit;
    private MessageDialog2 renameDialog;
    /**
     * When true, rows get the long-press menu; it is set only in the constructor.
     */
    private boolean singleMode;
    private String titleFormat;
    /**
     * Folder last long-pressed, or null before the first long press; the rename, delete and auth
     * handlers all act on it.
     */
    public FolderModel selectedFolder = null;

    /**
     * Builds the popup menu and both dialogs once. It is called from the constructor after
     * activity is set, because every inflation and resource lookup here uses it.
     */
    private void initViews() {
        View menu = View.inflate(this.activity, R.layout.P3, null);
        // -2 is WRAP_CONTENT for both width and height; true makes the popup focusable.
        this.popupMenu = new PopupWindow(menu, -2, -2, true);
        // The background drawable lets a touch outside the popup dismiss it on older Android
        // versions.
        this.popupMenu.setBackgroundDrawable(new BitmapDrawable());
        LinearLayout authPopView = (LinearLayout) menu.findViewById(R.id.G);
        LinearLayout authDelView = (LinearLayout) menu.findViewById(R.id.D);
        LinearLayout renameView = (LinearLayout) menu.findViewById(R.id.F);
        this.renameDialog = new MessageDialog2(this.activity);
        View view = View.inflate(this.activity, R.layout.V3, null);
        this.nameEdit = ((EditText) view.findViewById(R.id.a6));
        this.renameDialog.setTitle(this.activity.getResources().getString(R.string.ge));
        this.renameDialog.setCustomContent(view);
        this.renameDialog.setPositiveButton(this.activity.getResources().getString(R.string.Yc), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Reads the new name when the button is pressed; the dialog closes at once,
                // without waiting for the rename result.
                final String newName = SpaceFolderAdapter.this.nameEdit.getText().toString();
                SpaceFolderAdapter.this.activity.renameFolder(SpaceFolderAdapter.this.selectedFolder.getId(), SpaceFolderAdapter.this.selectedFolder.getName(), newName, new SpaceActivity.ResultCallback() {
                    public void onResult(boolean succeed) {
                        // The model update and refresh are posted to the UI thread, where the list
                        // reads the adapter's data.
                        UiUtils.runOnUiThread(new Runnable() {
                            public void run() {
                                // The name changes only when succeed is true. selectedFolder must
                                // still be in folders, or indexOf returns -1 and get throws.
                                FolderModel model = (FolderModel) SpaceFolderAdapter.this.folders.get(SpaceFolderAdapter.this.folders.indexOf(SpaceFolderAdapter.this.selectedFolder));
                                if (succeed) {
                                    model.setName(newName);
                                }
                                SpaceFolderAdapter.this.notifyDataSetChanged();
                                // The field is cleared after either result, so the next rename
                                // starts empty.
                                SpaceFolderAdapter.this.nameEdit.setText("");
                            }
                        });
                    }
                });
                SpaceFolderAdapter.this.renameDialog.dismiss();
            }
        });
        this.renameDialog.setNegativeButton(this.activity.getResources().getString(R.string.j0), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel also clears the typed text.
                SpaceFolderAdapter.this.nameEdit.setText("");
                SpaceFolderAdapter.this.renameDialog.dismiss();
            }
        });
        renameView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SpaceFolderAdapter.this.popupMenu.dismiss();
                SpaceFolderAdapter.this.renameDialog.show();
            }
        });
        this.deleteDialog = new MessageDialog2(this.activity);
        this.deleteDialog.setMessageText(this.activity.getResources().getString(R.string.Q4));
        this.deleteDialog.setPositiveButton(this.activity.getResources().getString(R.string.Yc), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Deletion starts here and the dialog closes without waiting; on failure the
                // callback returns and nothing changes.
                SpaceFolderAdapter.this.activity.deleteItem(0, SpaceFolderAdapter.this.selectedFolder.getId(), new SpaceActivity.ResultCallback() {
                    public void onResult(boolean succeed) {
                        if (!succeed) {
                            return;
                        }
                        // On success, the folder is removed from this list and passed to
                        // activity.removeFolder before the refresh is posted.
                        SpaceFolderAdapter.this.folders.remove(SpaceFolderAdapter.this.selectedFolder);
                        SpaceFolderAdapter.this.activity.removeFolder(SpaceFolderAdapter.this.selectedFolder);
                        UiUtils.runOnUiThread(new Runnable() {
                            public void run() {
                                SpaceFolderAdapter.this.notifyDataSetChanged();
                            }
                        });
                    }
                });
                SpaceFolderAdapter.this.deleteDialog.dismiss();
            }
        });
        this.deleteDialog.setNegativeButton(this.activity.getResources().getString(R.string.j0), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SpaceFolderAdapter.this.deleteDialog.dismiss();
            }
        });
        authDelView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SpaceFolderAdapter.this.popupMenu.dismiss();
                SpaceFolderAdapter.this.deleteDialog.show();
            }
        });
        authPopView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Single mode is switched off on the activity before the auth request is sent.
                SpaceFolderAdapter.this.activity.setSingleMode(false);

                SpaceFolderAdapter.this.activity.fetchFolderAuth(SpaceFolderAdapter.this.selectedFolder.getId(), 0, new ApiRequest.RequestCallback() {
                    // A failed request only shows a toast, posted to the UI thread.
                    public void requestFailed(ApiRequest request, int code, String message) {
                        UiUtils.runOnUiThread(new Runnable() {
                            public void run() {
                                UiUtils.showToast(R.string.db, 0);
                            }
                        });
                    }

                    public void requestFinished(final ApiRequest request) {
                        Logger.info("jdoe,---getAuth folder: " + request.getResponse());
                        UiUtils.runOnUiThread(new Runnable() {
                            public void run() {
                                // The response goes to the activity on the UI thread.
                                SpaceFolderAdapter.this.activity.handleAuthResult(0, request);
                            }
                        });
                    }
                });
                // The menu closes right after the request is sent, not when it completes.
                SpaceFolderAdapter.this.popupMenu.dismiss();
            }
        });
    }

    public SpaceFolderAdapter(SpaceActivity context, int mode, boolean singleMode) {
        this.activity = context;
        this.singleMode = singleMode;
        this.mode = mode;
        if (mode == 0) {
            this.titleFormat = context.getResources().getString(R.string.qd);
        } else if (mode == 1) {
            this.titleFormat = context.getResources().getString(R.string.in);
        } else if (mode == 2) {
            this.titleFormat = context.getResources().getString(R.string.fc);
        }
        // initViews runs last, after activity and the mode fields are set.
        initViews();
    }

    public int getCount() {
        if (this.folders == null) {
            return 0;
        }
        return this.folders.size();
    }

    public Object getItem(int position) {
        if (this.folders == null) {
            return null;
        }
        return this.folders.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        WebImageView image;
        TextView name;
        TextView count;
        TextView time;
    }

    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(this.activity, R.layout.w3, null);
            holder = new ViewHolder();
            holder.image = ((WebImageView) convertView.findViewById(R.id.jm));
            holder.image.setMaxBitmapSize(UiUtils.dp(75));
            holder.image.setDefaultDrawable(R.drawable.k0);
            holder.name = (TextView) convertView.findViewById(R.id.km);
            holder.count = (TextView) convertView.findViewById(R.id.im);
            holder.time = (TextView) convertView.findViewById(R.id.lm);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final FolderModel folder = (FolderModel) this.folders.get(position);
        holder.name.setText(folder.getName());
        holder.count.setText(String.format(this.titleFormat, new Object[]{folder.getCount()}));
        // Keeps the first ten characters of the formatted date and time; a shorter string would
        // make substring throw.
        holder.time.setText(TimeUtils.formatDateTime(folder.getTime()).substring(0, 10));
        // The long-press listener is added only in single mode, and because singleMode never
        // changes, recycled rows never carry a listener from the other mode.
        if (this.singleMode) {
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    // 17 is Gravity.CENTER, so the menu appears centred over the whole window.
                    SpaceFolderAdapter.this.popupMenu.showAtLocation(SpaceFolderAdapter.this.activity.getWindow().getDecorView(), 17, 0, 0);
                    // The folder is captured per row, so the menu acts on the row that was
                    // pressed, and that folder's name becomes the rename hint.
                    SpaceFolderAdapter.this.selectedFolder = folder;
                    SpaceFolderAdapter.this.nameEdit.setHint(SpaceFolderAdapter.this.selectedFolder.getName());
                    // Returning true consumes the long press, so the tap handler does not also
                    // enter the folder.
                    return true;
                }
            });
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A tap opens the folder through the activity.
                SpaceFolderAdapter.this.activity.enterFolder(folder);
            }
        });
        return convertView;
    }

    public void setFolders(final List resource) {
        // Everything runs on the UI thread, including the copy, so the copy reflects resource as
        // it is when the task runs. Null or empty input clears the current list instead of
        // replacing it.
        UiUtils.runOnUiThread(new Runnable() {
            public void run() {
                if (StringUtils.isCollectionEmpty(resource)) {
                    if (SpaceFolderAdapter.this.folders != null) {
                        SpaceFolderAdapter.this.folders.clear();
                    }
                } else {
                    SpaceFolderAdapter.this.folders = new ArrayList(resource);
                }
                SpaceFolderAdapter.this.notifyDataSetChanged();
            }
        });
    }
}
