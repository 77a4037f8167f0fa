/*
 * Lets the user either pick one friend group or manage the list of groups, depending on the "mode"
 * extra. The groups come from ManagerContact.allFrendGroups, are sorted by position with
 * GROUP_ORDER and are shown by ImGroupChooseAdapter. In mode 1 a tap on a group other than the
 * current one returns that group's id. In mode 2 a tap opens a rename/delete sheet. In every mode
 * the title-bar menu adds a group. Each change is a SlothGet request. On a good reply the local
 * store is updated on imDbOperaThreadPool, reloadGroups rebuilds the list on the UI thread, and
 * the reply's broadcast intent is sent.
 */
package com.elnovio.im.activity;

import common.UrlUtils;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.elnovio.basic.BasicActivity;
import com.elnovio.im.adapter.ImGroupChooseAdapter;
import com.elnovio.im.chat.IGetCallBack;
import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.im.chat.ImUtils;
import com.elnovio.im.chat.ManagerContact;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.chat.SlothChatManager;
import com.elnovio.im.chat.SlothGet;
import com.elnovio.im.chat.recvbodys.get.AddGroupRecv;
import com.elnovio.im.chat.recvbodys.get.AlterGroupNameRecv;
import com.elnovio.im.chat.recvbodys.get.DeleteFriGroupRecv;
import com.elnovio.im.chat.sendbodys.get.AddGroupSend;
import com.elnovio.im.chat.sendbodys.get.AlterGroupNameSend;
import com.elnovio.im.chat.sendbodys.get.DeleteFriGroupSend;
import com.elnovio.im.table.FriendGroup;
import com.elnovio.lover.R;

import app.dialog.ClickDelegate;
import app.dialog.InputDialog;

import sheet.ActionSheet;

import app.util.DialogHelper;
import util.UiUtils;
import app.util.VideoLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ImChooseGroupActivity extends BasicActivity {

    private ListView listView;
    private ImGroupChooseAdapter groupAdapter;
    /**
     * 1 means choose a group and 2 means manage groups; any other value attaches no item click
     * listener and sets no title.
     */
    private int mode = 1;
    /**
     * The same list object is handed to the adapter, and the click handlers index into it;
     * reloadGroups swaps in a new list after each add or delete.
     */
    List<FriendGroup> groups = new ArrayList<FriendGroup>();
    /**
     * Stays -1 until the first tap in mode 1, then holds the adapter-translated index of the
     * tapped row.
     */
    private int selectedPosition = -1;

    /**
     * Read from the intent and passed back unchanged in the mode 1 result, so the caller can tell
     * which request the answer belongs to.
     */
    private int type = 1;

    /**
     * Created on the first tap in mode 2 and reused afterwards; each tap only updates its stored
     * row position.
     */
    private ClickDelegate listMenu;
    private ActionSheet menuPopup;

    @Override
    protected int myLayoutId() {
        return R.layout.activity_im_choose_group;
    }

    @Override
    protected int myTitleBarTextMenu() {
        return R.string.im_add_group_menu;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Defaults to 0 when absent; mode 1 compares taps against this id, and the adapter
        // receives it as the current group.
        long groupId = intent.getLongExtra("groupId", 0);
        mode = intent.getIntExtra("mode", 1);
        type = intent.getIntExtra("type", 1);
        listView = (ListView) findViewById(R.id.group_list);

        // The map's values are copied into a list so they can be sorted; the FriendGroup objects
        // themselves are the ones held by the map, not copies.
        groups.addAll(ManagerContact.allFrendGroups.values());
        //根据repositon进行排序
        Collections.sort(groups, GROUP_ORDER);

        groupAdapter = new ImGroupChooseAdapter(groups, groupId, mode);
        listView.setAdapter(groupAdapter);

        if (mode == 1) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> list, View v, int position, long id) {
                    // Rows are translated to list indexes by the adapter, and an index outside the
                    // list, such as -1, is ignored.
                    selectedPosition = groupAdapter.getGroupIndex(position);
                    if (selectedPosition >= 0 && selectedPosition < groups.size()) {
                        // Tapping the group that is already current does nothing: no result is set
                        // and the screen stays open.
                        if (groupId != groups.get(selectedPosition).getGroupId()) {
                            //通知上一个页面回传数据
                            Intent intent = new Intent();
                            intent.putExtra("groupId", groups.get(selectedPosition).getGroupId());
                            intent.putExtra("type", type);
                            // Result code 100 carries the chosen groupId together with the
                            // passed-through type.
                            setResult(100, intent);
                            finish();
                        }
                    }
                }
            });
            setTitle(R.string.im_choose_group_title);
        } else if (mode == 2) {

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, final int position, long id) {
                    // The sheet and delegate are built lazily and shared by all rows, so the row
                    // must be recorded with setId before each show.
                    if (menuPopup == null) {
                        menuPopup = new ActionSheet();
                    }

                    if (listMenu == null) {
                        listMenu = new ClickDelegate();
                        listMenu.setDelegate(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reads the groups field when the sheet item is clicked, so it
                                // sees the list as it is after any reload, indexed by the raw row
                                // position saved at 127.
                                FriendGroup friendgroup = groups.get(listMenu.getId());
                                // The clicked view's tag is unboxed to int; handleGroupAction
                                // treats 0 as rename and 1 as delete, which matches the label
                                // order built at 130–131.
                                handleGroupAction(friendgroup, (int) v.getTag());
                                if (menuPopup != null) {
                                    menuPopup.dismiss();
                                }
                            }
                        });
                    }
                    listMenu.setId(position);

                    String[] rooms = new String[2];
                    rooms[0] = getString(R.string.im_rename_group);
                    rooms[1] = getString(R.string.im_delete_group);

                    menuPopup.show(rooms, ImChooseGroupActivity.this, listView, listMenu);
                }
            });

            setTitle(R.string.im_manage_group_title);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The FriendGroup objects are shared with ManagerContact's map, so each one's isChecked
        // flag is reset here rather than left set after this screen closes.
        if (groups != null) {
            Iterator<FriendGroup> iterator = groups.iterator();
            while (iterator.hasNext()) {
                FriendGroup next = iterator.next();
                next.isChecked = false;
            }
        }

    }

    /**
     * Opens an input dialog for a new group name, checks the name, and asks the server to create
     * the group.
     */
    @Override
    protected void onTitleBarMenuClicked(int id) {
        super.onTitleBarMenuClicked(id);

        DialogHelper.showConfirmDialog(this, R.string.im_add_group, false,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cast relies on DialogHelper.showConfirmDialog passing an InputDialog
                        // to this listener; any other dialog type would throw ClassCastException.
                        InputDialog inputTextDlg = (InputDialog) dialog;
                        // A null text skips the request, but the dialog is still dismissed at 226.
                        if (inputTextDlg.getText() != null) {
                            String groupName = inputTextDlg.getText().toString();
                            // Checks run in order: clean the text, reject it if empty, reject it
                            // if longer than 15, reject it if ImUtils.checkIsNewTroopName refuses
                            // it. Each rejection returns before the dismiss call at 226.
                            groupName = UrlUtils.cleanText(groupName);
                            if (groupName == null || groupName.isEmpty()) {
                                return;
                            }
                            if (UrlUtils.isTooLong(groupName, 15)) {
                                // The limit 15 is appended to the message text so the user sees
                                // the maximum length.
                                Toast.makeText(ImChooseGroupActivity.this, getString(R.string.im_group_name_too_long) + "15", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            if (!ImUtils.checkIsNewTroopName(groupName)) {
                                Toast.makeText(ImChooseGroupActivity.this, R.string.im_group_name_invalid, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            SlothGet getMsg = new SlothGet();
                            AddGroupSend body = new AddGroupSend();
                            body.setGroup_name(groupName);
                            getMsg.setBody(body);
                            SlothChatManager.getInstance().sendSlothGet(getMsg, new IGetCallBack.Stub() {
                                @Override
                                public void onSyncGetMsgRecv(SlothGet recvMsg) {
                                    try {
                                        // A body of another type throws ClassCastException, which
                                        // the catch below turns into a failure toast.
                                        final AddGroupRecv addGroupRecv = (AddGroupRecv) recvMsg.getBody();
                                        if (addGroupRecv != null) {
                                            if (addGroupRecv.getContent() != null) {
                                                // A null body, null content or non-positive group id
                                                // is dropped with no message; only error 0 creates
                                                // the group, and any other error is logged and
                                                // toasted.
                                                if (addGroupRecv.getGroupId() > 0) {
                                                    if (addGroupRecv.getError() == 0) {
                                                        final long groupId = addGroupRecv.getGroupId();
                                                        final String groupName = addGroupRecv.getGroupName();
                                                        // Adds the group to ManagerContact on the database
                                                        // pool. reloadGroups then re-reads the map and moves
                                                        // to the UI thread, and the reply's broadcast intent
                                                        // is sent last.
                                                        SlothChat.getInstance().imDbOperaThreadPool.submit(
                                                                new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        FriendGroup friendgroup = new FriendGroup();
                                                                        friendgroup.setGroupId(groupId);
                                                                        friendgroup.setGroupName(groupName);

                                                                        ManagerContact.getInstance().addFriendGroup(friendgroup);
                                                                        reloadGroups();
                                                                        sendBroadcast(addGroupRecv.gainBroadCastIntent());
                                                                    }
                                                                });
                                                    } else {
                                                        VideoLog.error("ImGroupChooseActivity 操作失败 %s", addGroupRecv.getError());
                                                        Toast.makeText(ImChooseGroupActivity.this, getString(R.string.operation_failed), Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(ImChooseGroupActivity.this, getString(R.string.operation_failed), Toast.LENGTH_LONG).show();
                                    }
                                }

                                // A failed send is ignored, so the user gets no message and the
                                // list is unchanged.
                                @Override
                                public void onSyncGetMsgSendFailed(int errorCode) {
                                }
                            });
                        }
                        inputTextDlg.dismiss();
                    }

                });
    }

    /**
     * Acts on a group chosen from the mode-2 sheet: 0 renames it, 1 deletes it, and other values
     * do nothing. Groups whose id is not positive are skipped.
     */
    private void handleGroupAction(final FriendGroup group, int what) {
        if (group == null || group.getGroupId() <= 0) {
            return;
        }

        switch (what) {
            case 0://重命名
                DialogHelper.showConfirmDialog(ImChooseGroupActivity.this, R.string.im_rename_group, false,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                InputDialog inputTextDlg = (InputDialog) dialog;
                                // The group id is checked again because the dialog callback runs
                                // later. The name goes through the same cleaning, length-15 and
                                // checkIsNewTroopName checks as when adding a group.
                                if (inputTextDlg.getText() != null && group.getGroupId() > 0) {
                                    String groupName = inputTextDlg.getText().toString();

                                    groupName = UrlUtils.cleanText(groupName);
                                    if (groupName == null || groupName.isEmpty()) {
                                        return;
                                    }
                                    if (UrlUtils.isTooLong(groupName, 15)) {
                                        Toast.makeText(ImChooseGroupActivity.this, getString(R.string.im_group_name_too_long) + "15", Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    if (!ImUtils.checkIsNewTroopName(groupName)) {
                                        Toast.makeText(ImChooseGroupActivity.this, R.string.im_group_name_invalid, Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    SlothGet getMsg = new SlothGet();
                                    AlterGroupNameSend body = new AlterGroupNameSend();
                                    // The request carries both the group id and the new name;
                                    // local state changes only when the reply arrives.
                                    body.setGroup_id(group.getGroupId());
                                    body.setGroup_new_name(groupName);
                                    getMsg.setBody(body);
                                    SlothChatManager.getInstance().sendSlothGet(getMsg, new IGetCallBack.Stub() {
                                        @Override
                                        public void onSyncGetMsgRecv(SlothGet recvMsg) {
                                            try {
                                                final AlterGroupNameRecv alterGroupNameRecv = (AlterGroupNameRecv) recvMsg.getBody();
                                                if (alterGroupNameRecv != null) {
                                                    if (alterGroupNameRecv.getContent() != null) {
                                                        if (alterGroupNameRecv.getGroupId() > 0) {
                                                            // Only error 0 with a positive group id applies the
                                                            // rename; any other error shows a toast, and replies
                                                            // with missing content are dropped silently.
                                                            if (alterGroupNameRecv.getError() == 0) {
                                                                long groupId = alterGroupNameRecv.getGroupId();

                                                                final String groupNewName = alterGroupNameRecv.getGroupNewName();

                                                                SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // The name from the reply is written onto the same
                                                                        // FriendGroup object the list holds and then
                                                                        // persisted. Because the object is shared, notifying
                                                                        // the adapter is enough and no reload is needed,
                                                                        // since positions do not change.
                                                                        group.setGroupName(groupNewName);
                                                                        ImDbOpera.getInstance().updateFriendGroup(group);
                                                                        UiUtils.runOnUi(
                                                                                new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        groupAdapter.notifyDataSetChanged();
                                                                                    }
                                                                                });

                                                                        sendBroadcast(alterGroupNameRecv.gainBroadCastIntent());
                                                                    }
                                                                });

                                                            } else {
                                                                Toast.makeText(ImChooseGroupActivity.this, getString(R.string.operation_failed), Toast.LENGTH_LONG).show();
                                                            }
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                                Toast.makeText(ImChooseGroupActivity.this, getString(R.string.operation_failed), Toast.LENGTH_LONG).show();
                                            }
                                        }

                                        @Override
                                        public void onSyncGetMsgSendFailed(int errorCode) {
                                        }
                                    });
                                }
                                inputTextDlg.dismiss();
                            }
                        });
                break;
            case 1://删除
                // Asks for confirmation, showing the group's name, before deleting.
                DialogHelper.showMessageDialog(ImChooseGroupActivity.this, getString(R.string.im_delete_group_confirm), group.getGroupName(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (group.getGroupId() > 0) {
                            // Only a group with no friends (gainFriends null or empty) is sent for
                            // deletion; otherwise the user is told the group is not empty and
                            // nothing is sent.
                            if (group.gainFriends() == null || group.gainFriends().isEmpty()) {
                                SlothGet getMsg = new SlothGet();
                                DeleteFriGroupSend deleteFriGroupSend = new DeleteFriGroupSend();
                                deleteFriGroupSend.setGroup_id(group.getGroupId());
                                getMsg.setBody(deleteFriGroupSend);
                                SlothChatManager.getInstance().sendSlothGet(getMsg, new IGetCallBack.Stub() {
                                    @Override
                                    public void onSyncGetMsgRecv(SlothGet recvMsg) {
                                        // A missing reply or body returns with no message to the
                                        // user.
                                        if (recvMsg == null || recvMsg.getBody() == null) {
                                            return;
                                        }
                                        try {
                                            final DeleteFriGroupRecv body = (DeleteFriGroupRecv) recvMsg.getBody();
                                            if (body == null) {
                                                Toast.makeText(ImChooseGroupActivity.this, getString(R.string.operation_failed), Toast.LENGTH_LONG).show();
                                            } else {
                                                if (body.getError() == 0 || body.getError() == DeleteFriGroupRecv.MSG_GROUP_NOT_FOUND) { //如果分组已经不存在，也当成功
                                                    SlothChat.getInstance().imDbOperaThreadPool.submit(
                                                            new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // Removes the group from ManagerContact on the
                                                                    // database pool, then reloads the shown list and
                                                                    // sends the reply's broadcast.
                                                                    ManagerContact.getInstance().deleFriendGroup(group);
                                                                    reloadGroups();

                                                                    sendBroadcast(body.gainBroadCastIntent());
                                                                }
                                                            });
                                                } else {
                                                    // UiUtils.showToast is given only a string id and no
                                                    // Context.
                                                    UiUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            UiUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
                                        }
                                    }

                                    @Override
                                    public void onSyncGetMsgSendFailed(int errorCode) {
                                    }
                                });

                            } else {
                                Toast.makeText(ImChooseGroupActivity.this, getString(R.string.im_group_not_empty), Toast.LENGTH_LONG).show();
                            }
                        }
                        dialog.dismiss();
                    }
                });
                break;
            default:
        }
    }

    /**
     * Sorts ascending by getPosition, e.g. positions 3, 1, 2 become 1, 2, 3. It compares with >
     * and == instead of subtracting, so large values cannot overflow. Equal positions return 0,
     * and Collections.sort is stable, so ties keep the map's iteration order.
     */
    private static final Comparator<FriendGroup> GROUP_ORDER = new Comparator<FriendGroup>() {
        @Override
        public int compare(FriendGroup fg1, FriendGroup fg2) {
            if (fg1.getPosition() > fg2.getPosition()) {
                return 1;
            } else if (fg1.getPosition() == fg2.getPosition()) {
                return 0;
            } else {
                return -1;
            }
        }
    };

    /**
     * Called from imDbOperaThreadPool tasks. It builds a new sorted snapshot of
     * ManagerContact.allFrendGroups on the calling thread and only changes the field and adapter
     * inside UiUtils.runOnUi.
     */
    private void reloadGroups() {
        final List<FriendGroup> groups = new ArrayList<FriendGroup>();
        groups.addAll(ManagerContact.allFrendGroups.values());
        //根据repositon进行排序
        Collections.sort(groups, GROUP_ORDER);

        UiUtils.runOnUi(
                new Runnable() {
                    @Override
                    public void run() {
                        // The old list is emptied before the field points at the new one.
                        // setGroups then gives the adapter the same new list that the click
                        // handlers read.
                        if (ImChooseGroupActivity.this.groups != null) {
                            ImChooseGroupActivity.this.groups.clear();
                        }
                        ImChooseGroupActivity.this.groups = groups;
                        groupAdapter.setGroups(ImChooseGroupActivity.this.groups);
                    }
                });
    }
}
