/*
 * Shows a paged list of recommended friends and lets the user search it, open a profile, and send
 * a friend request into a chosen group. onCreate builds the adapter and data source and wires
 * their callbacks, and onCreateView binds them to the list and adds paging on scroll. An add click
 * stores the item in pendingFriend and opens a group picker through the host activity.
 * addFriendToGroup then sends the request for that stored item and updates the item's state from
 * the reply. UI changes made from callbacks go through UiUtils.runOnUiThread.
 */
package app.friendlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.elnovio.baseflutter.BasicFlutterActivity;
import com.elnovio.basic.AppConfig;
import com.elnovio.im.activity.ImChooseGroupActivity;
import com.elnovio.im.adapter.ImAddFriendAdapter;
import com.elnovio.im.chat.IGetCallBack;
import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.im.chat.ManagerContact;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.chat.SlothChatManager;
import com.elnovio.im.chat.SlothGet;
import com.elnovio.im.chat.data.ResearchFriDataSource;
import com.elnovio.im.chat.recvbodys.GetDataSource;
import com.elnovio.im.chat.recvbodys.get.RequestAddFriRecv;
import com.elnovio.im.chat.sendbodys.get.RequestAddFriSend;
import com.elnovio.im.table.FriendRecommend;
import com.elnovio.lover.R;

import manager.AppManager;
import app.util.IntentLauncher;
import util.UiUtils;

public class AddFriendFragment extends Fragment {
    private View rootView;
    private ListView listView;
    private View emptyView;
    private ImAddFriendAdapter adapter;
    private ResearchFriDataSource dataSource;

    /**
     * True when AppConfig.defaultTab is 1 or the current tab index equals mainTabIndex; it is
     * evaluated once, when the fragment instance is created.
     */
    private boolean autoLoad = (AppConfig.defaultTab == 1 || AppConfig.getTabIndex() == AppConfig.mainTabIndex);
    /**
     * Gates scroll paging; it starts equal to autoLoad and is set to true by each accepted search,
     * never back to false in this class.
     */
    private boolean canLoadMore = autoLoad;

    /**
     * Item chosen by the last add click; each click overwrites it, and addFriendToGroup reads it
     * and does nothing while it is null.
     */
    private FriendRecommend pendingFriend;
    /**
     * Posts the toast with string resource ad to the UI thread, so it can be called from the
     * request callback in addFriendToGroup.
     */
    private void showToast() {
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UiUtils.getContext(), UiUtils.getString(R.string.ad), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new ImAddFriendAdapter(0);
        adapter.setOnFriendActionListener(new ImAddFriendAdapter.OnFriendActionListener() {
            @Override
            public void onAddClick(int position, View view, FriendRecommend item) {
                // When canAddFriend is false the click does nothing and pendingFriend keeps its
                // previous value.
                if (ManagerContact.canAddFriend()) {
                    pendingFriend = item;
                    Intent intent = new Intent(getActivity(), ImChooseGroupActivity.class);
                    intent.putExtra("mode", 1);
                    intent.putExtra("type", 1);
                    // Started from the host activity rather than the fragment, so request code 99
                    // and its result arrive at the activity's onActivityResult; the extras mode 1
                    // and type 1 are passed to the picker as they are.
                    getActivity().startActivityForResult(intent, 99);
                }
            }

            @Override
            public void onProfileClick(int position, View view, FriendRecommend item) {
                // A null item is ignored; otherwise the Flutter activity gets the entry key plus
                // the user's id, display name and avatar.
                if (item != null) {
                    Intent intent = new Intent(getActivity(), BasicFlutterActivity.class);
                    intent.putExtra("entry", "entryForHost");
                    intent.putExtra("id", item.getUserId());
                    intent.putExtra("name", item.getDisplayName());
                    intent.putExtra("avatar", item.getHeadicon());
                    startActivity(intent);
                }
            }
        });

        // Constructed with 10; loaded results are read back through
        // getDataList().getRealDataList().
        dataSource = new ResearchFriDataSource(10);
        dataSource.setListener(new GetDataSource.OnGetDataListener() {
            @Override
            public void onLoadMoreFinish(boolean success, int resultCode, String errorMsg) {
                // Ignores success and resultCode: whatever the list holds after a page load is
                // pushed to the adapter.
                adapter.setData(dataSource.getDataList().getRealDataList());
            }

            @Override
            public void onReloadFinish(boolean success, int resultCode, String errorMsg) {
                // Only resultCode 0 with at least one item fills the adapter and hides the empty
                // view; an empty result or any other code shows the empty view and leaves the
                // adapter's previous data untouched.
                if (resultCode == 0) {
                    if (dataSource.getDataList().getRealDataList().size() == 0) {
                        setEmptyVisible(false);
                    } else {
                        adapter.setData(dataSource.getDataList().getRealDataList());
                        setEmptyVisible(true);
                    }

                } else {
                    setEmptyVisible(false);
                }
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.b4, container, false);
        listView = (ListView) rootView.findViewById(R.id.y);
        emptyView = rootView.findViewById(R.id.i8);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when scrolling stops, paging is enabled, the list
                // exists, the last row is visible and the source reports more; for example, with
                // 10 rows loaded, getLastVisiblePosition must be 9.
                if (scrollState == SCROLL_STATE_IDLE && canLoadMore && null != dataSource.getDataList()
                        && listView.getLastVisiblePosition() == listView.getCount() - 1
                        && dataSource.getDataList().isHasMore()
                ) {
                    dataSource.loadData(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FriendRecommend friend = adapter.getItem(position);
                // Opens the user page with the item's id, 0 and the signed-in user's id from
                // SlothChat.
                IntentLauncher.openUserPage(getActivity(), friend.getUserId(), 0, SlothChat.getInstance().getUserId());
            }
        });

        return rootView;
    }

    public void addFriendToGroup(long groupId) {
        // Copied to a final local so the callbacks keep using this item even if another add click
        // replaces pendingFriend before the reply arrives.
        final FriendRecommend friend = pendingFriend;
        // Ids of 0 or below are not sent.
        if (friend == null || friend.getUserId() <= 0) return;
        SlothGet get = new SlothGet();
        RequestAddFriSend requestAddFriSend = new RequestAddFriSend();
        requestAddFriSend.setFriend_id(friend.getUserId());
        requestAddFriSend.setAdd_to_group_id(groupId);
        get.setBody(requestAddFriSend);
        SlothChatManager.getInstance().sendSlothGet(get, new IGetCallBack.Stub() {
            // A send failure is ignored: it shows no toast and changes no state.
            @Override
            public void onSyncGetMsgSendFailed(int errCode) {

            }

            @Override
            public void onSyncGetMsgRecv(SlothGet msg) {
                // Event 4 is raised for every received reply, before the null checks, so it fires
                // even when the body is missing.
                AppManager.getInstance().notifyEvent(4);
                if (msg == null || msg.getBody() == null) return;
                try {
                    // A body of another type throws ClassCastException, and the catch turns it
                    // into the same toast as an unknown error code.
                    RequestAddFriRecv body = (RequestAddFriRecv) msg.getBody();
                    switch (body.getError()) {
                        // Error 0 gives the item state 2, a fresh update time, and IsTroop and
                        // IsNew set to 0, then redraws the list and saves the item.
                        case 0:
                            //加好友成功
                            UiUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    friend.setState(2);
                                    friend.setUpdateTime(System.currentTimeMillis());
                                    friend.setIsTroop(0);
                                    friend.setIsNew(0);
                                    adapter.notifyDataSetChanged();
                                    // The database insert and the broadcast run on SlothChat's
                                    // pool, off the UI thread.
                                    SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            ImDbOpera.getInstance().insertRecommend(friend);
                                            // getActivity is null once the fragment is detached,
                                            // so the broadcast is skipped then while the insert
                                            // still happens.
                                            if (getActivity() != null) {
                                                getActivity().sendBroadcast(new Intent(SlothChat.getInstance().getImRecommendFriendBroAction()));
                                            }
                                        }
                                    });
                                }
                            });

                            break;
                        // Error 108 sets state 1 only, and error 111 sets state 2 without touching
                        // the time or the flags.
                        case 108:
                            UiUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    friend.setState(1);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            break;
                        case 111:

                            UiUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    friend.setState(2);
                                    adapter.notifyDataSetChanged();
                                }
                            });

                            break;
                        // Any other code shows the toast and leaves the item unchanged.
                        default:
                            showToast();
                            break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showToast();
                }
            }
        });
    }

    public void search(String key) {
        // A null or empty key is ignored, as is a call made before onCreate has created dataSource
        // and adapter.
        if (key != null && !key.equals("") && dataSource != null && adapter != null) {
            // Clears old results from both the source and the adapter before the new query, so the
            // list stays empty while it loads.
            dataSource.clearGetDataList();
            adapter.setData(null);
            adapter.notifyDataSetChanged();
            dataSource.setSearchData(key);
            // Loads with true, whereas scroll paging passes false.
            dataSource.loadData(true);
            // Enables scroll paging even when autoLoad was false.
            canLoadMore = true;
        }
    }

    /**
     * The flag is inverted relative to emptyView: true hides it (GONE) and false shows it,
     * matching the callers, which pass true when results exist.
     */
    public void setEmptyVisible(final boolean visible) {
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
