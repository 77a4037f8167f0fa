/*
 * Shows the signed-in user's contacts in a list with a first-letter sidebar, opening a chat or
 * group page on tap and offering delete, edit-remark and move-to-group actions on long press. The
 * host activity supplies the data: it calls setContacts and then refresh, and this fragment calls
 * its refreshContactList after every change. Delete and remark edits go to the server through
 * SlothChatManager; replies arrive in callbacks that update the cache or database on SlothChat's
 * database thread pool, then return to the UI thread to reload the list. The host must be an
 * ImFriendListActivity, because several calls cast getActivity() to it.
 */
package app.friendlist;

import common.UrlUtils;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.dialog.ClickDelegate;
import app.dialog.InputDialog;

import com.elnovio.customview.ImSidebar;
import com.elnovio.im.activity.ImChooseGroupActivity;
import com.elnovio.im.activity.ImFriendListActivity;
import com.elnovio.im.adapter.ImContactAdapter;
import com.elnovio.im.chat.BaseContact;
import com.elnovio.im.chat.IGetCallBack;
import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.im.chat.ManagerContact;
import com.elnovio.im.chat.ManagerConversation;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.chat.SlothChatManager;
import com.elnovio.im.chat.SlothGet;
import com.elnovio.im.chat.recvbodys.get.AlterFriRemarkRecv;
import com.elnovio.im.chat.recvbodys.get.DeleteFriResultRecv;
import com.elnovio.im.chat.sendbodys.get.AlterFriRemarkSend;
import com.elnovio.im.chat.sendbodys.get.DeleteFriSend;
import com.elnovio.im.table.Contact;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;

import sheet.ActionSheet;

import java.util.ArrayList;
import java.util.List;

import app.util.IntentLauncher;
import app.util.ToastUtils;
import util.UiUtils;
import app.util.DialogHelper;

public class FriendListFragment2  extends Fragment {

    //列表项绑定的数据
    private List contacts;
    //列表视图适配器
    private ImContactAdapter adapter;
    //列表视图
    private ListView listView;
    //首字母侧边栏
    private ImSidebar sidebar;
    //联系人操作菜单
    private ActionSheet actionSheet;
    //代理机制
    private ClickDelegate itemMenu;
    //父视图
    private View rootView;

    /**
     * 构造方法
     */
    public FriendListFragment2() {
        // The list is created once here and never replaced, so the adapter built in onCreateView
        // keeps being handed the same object that setContacts later refills.
        this.contacts=new ArrayList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        this.rootView=inflater.inflate(R.layout.fragment_im_contact, container, false);

        //初始化适配器
        this.listView = (ListView)rootView.findViewById(R.id.im_contact_person);
        // The sidebar is given the list view so its letter index can act on the list.
        this.sidebar = (ImSidebar) rootView.findViewById(R.id.im_sidebar);
        this.sidebar.setListView(this.listView);
        this.adapter = new ImContactAdapter(getActivity(), R.layout.item_im_contact, this.contacts);
        this.listView.setAdapter(this.adapter);

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView adapterView, View view, int i, long l) {

                try{
                    // The adapter's items are BaseContact objects; type 0 opens the user page with
                    // the current user's id, and any other type opens the group info page.
                    BaseContact bc = (BaseContact) adapter.getItem(i);
                    if(bc.gainType() == 0){
                        IntentLauncher.startUserInteract(getActivity(), bc.gainId(), 0, SlothChat.getInstance().getUserId());
                    }else{
                        IntentLauncher.startTroopInfo(getActivity(), bc.gainId());
                    }


                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText( getActivity(), getString(R.string.operation_failed), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        });

        this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Type 1 entries get no menu, but the method still returns true so the long press
                // is consumed and no normal click follows.
                BaseContact bc = (BaseContact) adapter.getItem(position);
                if(bc.gainType() == 1){
                    //群组不弹出操作菜单
                    return true;
                }

                // The action sheet and its click delegate are built lazily on the first long press
                // and then reused for every later one.
                if(actionSheet == null)
                    actionSheet = new ActionSheet();

                if(itemMenu == null) {
                    itemMenu = new ClickDelegate();
                    itemMenu.setDelegate(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The shared listener does not capture the pressed row; it reads the
                            // position stored in itemMenu by setId, so it always acts on the row
                            // last long-pressed.
                            BaseContact item = (BaseContact) adapter.getItem(itemMenu.getId());
                            if (item != null) {
                                Contact contact = ManagerContact.getInstance().getOneContact(item.gainId());
                                if (contact != null){
                                    // The clicked menu view's tag is passed as the action code;
                                    // the order of the three strings below is delete, edit remark,
                                    // move to group, matching cases 0, 1 and 2 of
                                    // handleContactAction.
                                    int tag = ((Integer) v.getTag()).intValue();
                                    handleContactAction(contact, tag);
                                }

                            }
                            // The sheet is dismissed even when the row or its Contact can no
                            // longer be found, so the menu never stays open.
                            if (actionSheet != null) {
                                actionSheet.dismiss();
                            }

                        }
                    });
                }
                // Must be set before show so the delegate reads this row's position when a menu
                // item is tapped.
                itemMenu.setId(position);
                String[] items = {getString(R.string.im_menu_delete_friend), getString(R.string.im_menu_edit_remark),getString(R.string.im_menu_move_to_group)};
                actionSheet.show(items, getActivity(), rootView, itemMenu);
                return true;
            }
        });


        //刷新联系人列表
        ((ImFriendListActivity)getActivity()).refreshContactList(false);

        // Before returning, the host activity has been asked to reload contacts; its data reaches
        // this view through setContacts and refresh.
        return rootView;
    }

    /**
     * 对联系人进行操作
     * @param contact 要操作的联系人
     * @param tag 0：删除好友  1:修改好友备注  2：将好友移动到讨论组
     */
    private void handleContactAction(final Contact contact, int tag) {

        // Each action needs a Contact from ManagerContact, not the list item; a tag outside 0 to 2
        // does nothing.
        switch (tag){
            case 0:
                //主播端阻止删除七天内新增的联系人
                if(SessionManager.getInstance().getAnchorType() > 0){
                    if (SessionManager.getInstance().getAnchorGender() != 1) {
                        if (contact.getReserve3() > 0) {
                            if ((System.currentTimeMillis() - contact.getReserve3()) < 1000 * 60 * 60 * 24 * 7) {
                                ToastUtils.show(R.string.im_delete_friend_forbidden);
                                return;
                            }
                        }
                    }
                }
                DialogHelper.showMessageDialog(getActivity(), getString(R.string.im_delete_friend), contact.gainDisplayName(),  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {

                        // A confirmed delete for a contact with no positive user id sends nothing
                        // and shows no message.
                        if (contact.getUserId() <= 0) {
                            return;
                        }

                        DeleteFriSend send = new DeleteFriSend();
                        send.setFriend_id(contact.getUserId());
                        send.setGroup_id(contact.getGroupId());

                        SlothGet sloth = new SlothGet();
                        sloth.setBody(send);
                        // The reply comes back through this callback; a null reply or a null body
                        // ends silently with no toast.
                        SlothChatManager.getInstance().sendSlothGet(sloth, new IGetCallBack.Stub() {
                            @Override
                            public void onSyncGetMsgRecv(SlothGet slothGet) {
                                if (slothGet == null) {
                                    return;
                                }
                                try {
                                    DeleteFriResultRecv dfrr = (DeleteFriResultRecv) slothGet.getBody();
                                    if (dfrr == null) {
                                        return;
                                    }
                                    // Error 0 and error 115 are both handled as success; any other
                                    // code shows "operation failed".
                                    if (dfrr.getError() == 0 || dfrr.getError() == 115) {
                                        // The friend is removed from the cache off the UI thread,
                                        // and only afterwards is the list refreshed on the UI
                                        // thread, so the reload does not run before the removal.
                                        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                                            @Override
                                            public void run() {
                                                //删除数据缓存中的记录
                                                ManagerContact.getInstance().removeFriend(contact.getUserId());
                                                UiUtils.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ImFriendListActivity activity = (ImFriendListActivity) getActivity();
                                                        // The fragment may have been detached by the time
                                                        // the reply arrives, so a missing activity skips the
                                                        // refresh and the broadcast.
                                                        if (activity == null) {
                                                            return;
                                                        }
                                                        activity.refreshContactList(false);
                                                        // The contact's broadcast intent is sent after the
                                                        // refresh so other listeners learn of the deletion.
                                                        activity.sendBroadcast(contact.gainBroadCastIntent());
                                                    }
                                                });
                                            }
                                        });
                                    } else {
                                        UiUtils.showToast(R.string.operation_failed);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    UiUtils.showToast(R.string.operation_failed);
                                }

                            }

                            @Override
                            public void onSyncGetMsgSendFailed(int error) {

                            }
                        });

                    }
                });
                break;
            case 1:
                DialogHelper.showConfirmDialog(getActivity(), R.string.im_edit_remark, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog passed back by showConfirmDialog is cast to InputDialog to
                        // read the typed remark.
                        InputDialog d = (InputDialog) dialog;
                        if (d.getText() == null || contact == null || contact.getUserId() <= 0) {
                            d.dismiss();
                            return;
                        }
                        String remark = UrlUtils.sanitize(d.getText().toString());
                        // A null from sanitize keeps the dialog open with an "invalid remark"
                        // toast; a remark over 15 gets a toast whose text ends with the number 15
                        // and also keeps the dialog open.
                        if (remark == null) {
                            Toast.makeText(getActivity(), getString(R.string.im_remark_invalid), Toast.LENGTH_SHORT).show();
                            return;
                        } else if (UrlUtils.exceedsLength(remark, 15)) {
                            Toast.makeText(getActivity(), getString(R.string.im_remark_max_length) + 15, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        SlothGet sloth = new SlothGet();
                        AlterFriRemarkSend afrs = new AlterFriRemarkSend();
                        afrs.setFriend_id(contact.getUserId());
                        afrs.setGroup_id(contact.getGroupId());
                        afrs.setFriend_new_remark(remark);
                        sloth.setBody(afrs);
                        // The request is sent and the dialog closes below without waiting; the
                        // outcome only shows as a refreshed list or a failure toast.
                        SlothChatManager.getInstance().sendSlothGet(sloth, new IGetCallBack.Stub() {
                            @Override
                            public void onSyncGetMsgRecv(SlothGet slothGet) {
                                try {
                                    AlterFriRemarkRecv afrr = (AlterFriRemarkRecv) slothGet.getBody();
                                    // Replies with no body, no content or a friend id of 0 or less
                                    // are dropped without a message.
                                    if (afrr == null || afrr.getContent() == null || afrr.getFriendId() <= 0) {
                                        return;
                                    }
                                    if (afrr.getError() == 0) {
                                        // The remark stored locally is the one from the server
                                        // reply, not the text typed into the dialog.
                                        final String friendNewRemark = afrr.getFriendNewRemark();
                                        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The in-memory contact gets the new remark and its
                                                // pinyin, a conversation-name-change broadcast goes
                                                // out, and then the row is written to the database,
                                                // all on the database thread pool.
                                                contact.setRemark(friendNewRemark);
                                                contact.updateRemarkPingYin(friendNewRemark);
                                                SlothChat.getInstance().sendBroadCast(ManagerConversation.getInstance()
                                                        .gainNewConversationNameChange(contact.getUserId()));
                                                ImDbOpera.getInstance().updateFriend(contact);
                                                UiUtils.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Only refreshes if the fragment is still attached
                                                        // when the database work finishes.
                                                        if (getActivity() != null) {
                                                            ((ImFriendListActivity) getActivity()).refreshContactList(false);
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                    } else {
                                        UiUtils.showToast(R.string.operation_failed);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    UiUtils.showToast(R.string.operation_failed);
                                }
                            }

                            @Override
                            public void onSyncGetMsgSendFailed(int error) {

                            }
                        });
                        d.dismiss();
                    }
                });
                break;
            case 2:
                ((ImFriendListActivity)getActivity()).setSelectedContact(contact);
                Intent it = new Intent(getActivity(), ImChooseGroupActivity.class);
                it.putExtra("mode", 1);
                it.putExtra("type", 3);
                it.putExtra("groupId", contact.getGroupId());
                // Started from the activity, not the fragment, so the result with code 99 goes to
                // the activity's onActivityResult.
                getActivity().startActivityForResult(it, 99);
                break;
        }



    }

    /**
     * 刷新列表视图
     */
    public void refresh(){
        // Safe to call before onCreateView, when no adapter exists yet; the call is then ignored.
        if (this.adapter != null){
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置列表视图中项绑定的联系人数据
     * @param contacts 新的联系人数据
     */
    public void setContacts(List contacts){
        // Refills the list in place instead of replacing it so the adapter's reference stays
        // valid; callers must follow with refresh for the view to show the new data.
        this.contacts.clear();
        this.contacts.addAll(contacts);
    }


}
