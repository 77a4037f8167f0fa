/*
 * Shows blocked strangers read page by page from the local IM database, with pull-to-refresh and
 * load-more, and lets the user unblock one per row. Paging calls ImDbOpera.loadMoreBlockStrangers
 * directly, using a page counter that starts at 1. Unblocking first asks the server. On success it
 * deletes the local block record, stores a remind message addressed to that user, and then removes
 * the row on the UI thread.
 */
package com.elnovio.setting;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnovio.basic.BasicActivity;
import com.elnovio.customview.WebImageView;
import com.elnovio.customview.XListView;
import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.im.chat.MessageChatBody;
import com.elnovio.im.chat.chatbodys.MsgRemind;
import com.elnovio.im.table.BlockStranger;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.lover.R;
import com.elnovio.webview.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import app.util.StringUtils;
import util.UiUtils;

public class BlackUserListActivity extends BasicActivity {

    private View emptyView;
    private XListView listView;

    private List<BlockStranger> items = new ArrayList();
    private UserAdapter adapter;
    /**
     * Last page read. A refresh resets it to 1, and each load-more increments it before querying.
     */
    private int page = 1;

    private void unblockUser(final int position, final long userId) {
        ApiRequest request = new ApiRequest("api/room/remove_stranger_block");
        request.addParam("block_id", userId);
        request.setCallback(new ApiRequest.RequestCallback() {

            @Override
            public void requestFailed(ApiRequest arg0, int arg1, String arg2) {
                // Shows the server's own message; nothing local changes, so the row stays.
                UiUtils.showToast(arg2);
            }

            @Override
            public void requestFinished(ApiRequest arg0) {
                // The local record is deleted first, so a later refresh, which reads the database,
                // no longer lists this user.
                ImDbOpera.getInstance().delBlockStrangerByUid(userId);

                // A remind message for the unblocked user is wrapped in a SlothMsg and saved
                // locally.
                MessageChatBody msgBody = new MsgRemind();
                msgBody.setReceiver_id(userId);
                msgBody.setContent("已解除拉黑");

                SlothMsg m = new SlothMsg();
                m.allotBody(msgBody);

                ImDbOpera.getInstance().insertSlothMsg(m);

                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Removal is by user id because positions shift as rows are removed; the
                        // first match ends the loop.
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i).getUserId() == userId) {
                                items.remove(i);
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }).send(1);
    }

    @Override
    protected int myLayoutId() {
        return R.layout.i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.c0);
        adapter = new UserAdapter();
        emptyView = findViewById(R.id.o);
        listView = (XListView) findViewById(R.id.n);
        listView.setAdapter(adapter);
        listView.setXListViewListener(new XListView.XListViewListener() {

            @Override
            public void onRefresh() {
                // A refresh drops every row and rereads page 1; load-more is enabled only if that
                // page had rows.
                items.clear();
                page = 1;

                List<BlockStranger> list = ImDbOpera.getInstance().loadMoreBlockStrangers(page, 20);
                if (StringUtils.isNotEmptyCollection(list)) {
                    items.addAll(list);
                    listView.setPullLoadEnable(true);
                } else {
                    listView.setPullLoadEnable(false);
                }
                adapter.notifyDataSetChanged();

                // Ends the pull animation once the read has returned.
                listView.stopRefresh();
                emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onLoadMore() {
                // The counter moves before the read, so an empty page still advances it. After
                // pages 1 and 2 return rows and page 3 returns none, page is 3 and load-more stays
                // off until a refresh.
                page++;
                List<BlockStranger> list = ImDbOpera.getInstance().loadMoreBlockStrangers(page, 20);
                if (StringUtils.isNotEmptyCollection(list)) {
                    // New rows are appended here, unlike in a refresh.
                    items.addAll(list);
                } else {
                    listView.setPullLoadEnable(false);
                }
                adapter.notifyDataSetChanged();
                listView.stopLoadMore();
                emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });

        // Fills page 1 during onCreate. No notify call follows, since the list is filled before
        // the first layout asks the adapter for rows.
        List<BlockStranger> list = ImDbOpera.getInstance().loadMoreBlockStrangers(page, 20);
        if (StringUtils.isNotEmptyCollection(list)) {
            items.addAll(list);
        }
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    class UserAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public BlockStranger getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(BlackUserListActivity.this, R.layout.d1, null);
                UserViewHolder holder = new UserViewHolder();
                holder.avatar = (WebImageView) convertView.findViewById(R.id.q1);
                holder.nameText = (TextView) convertView.findViewById(R.id.s1);
                holder.actionButton = (TextView) convertView.findViewById(R.id.p1);
                convertView.setTag(holder);
            }
            // Captured so the click handler sends this row's user id; each bind replaces the
            // handler.
            final BlockStranger model = getItem(position);

            UserViewHolder holder = (UserViewHolder) convertView.getTag();
            holder.avatar.setCircleAvatarImageUrls(model.getHeadicon());
            holder.nameText.setText(model.getNickname());
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unblockUser(position, model.getUserId());
                }
            });
            return convertView;
        }
    }

    class UserViewHolder {
        WebImageView avatar;
        TextView nameText;
        TextView actionButton;
    }
}
