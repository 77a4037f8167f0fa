package com.elnovio.im.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.elnovio.customview.WebImageView;
import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.table.FriendRecommend;
import com.elnovio.lover.R;

import java.util.ArrayList;
import java.util.List;

import util.UiUtils;

/**
 * Rows of users: mode 0 search results with an add button; mode 1 friend and troop requests
 * (loaded from the database page by page) with agree and refuse buttons while undecided.
 */
public class ImAddFriendAdapter extends BaseAdapter {
    public static final int PAGE_SIZE = 20;

    public interface OnFriendActionListener {
        void onAddClick(int position, View view, FriendRecommend item);

        void onProfileClick(int position, View view, FriendRecommend item);
    }

    public interface OnRecommendClickListener {
        void onRecommendClick(int position, View v, FriendRecommend info);
    }

    private final int mode;
    private final List<FriendRecommend> data = new ArrayList<>();
    private OnFriendActionListener friendActionListener;
    private OnRecommendClickListener recommendClickListener;

    public ImAddFriendAdapter(int mode) {
        this.mode = mode;
    }

    public void setOnFriendActionListener(OnFriendActionListener listener) {
        friendActionListener = listener;
    }

    public void setOnRecommendClickListener(OnRecommendClickListener listener) {
        recommendClickListener = listener;
    }

    public void setData(List<FriendRecommend> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** Requests older than time (all from the newest when time is 0), a page at a time. */
    public void loadRecommends(final long time, boolean clear) {
        SlothChat.getInstance().imDbOperaThreadPool.submit(() -> {
            final List<FriendRecommend> page = ImDbOpera.getInstance().loadRecommends(time, PAGE_SIZE);
            UiUtils.runOnUiThread(() -> {
                if (time == 0 || clear) {
                    data.clear();
                }
                data.addAll(page);
                notifyDataSetChanged();
            });
        });
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public FriendRecommend getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.im_add_friend_item, parent, false);
        final FriendRecommend item = data.get(position);
        WebImageView avatar = row.findViewById(R.id.im_af_avatar);
        TextView name = row.findViewById(R.id.im_af_name);
        TextView state = row.findViewById(R.id.im_af_state);
        Button add = row.findViewById(R.id.im_af_add);
        Button agree = row.findViewById(R.id.Fa);
        Button refuse = row.findViewById(R.id.Ia);
        avatar.setImageUrl(item.getHeadicon());
        name.setText(item.getDisplayName());
        boolean undecided = item.getState() == 1 || item.getState() == 8;
        if (mode == 0) {
            add.setVisibility(item.getState() == 0 ? View.VISIBLE : View.GONE);
            agree.setVisibility(View.GONE);
            refuse.setVisibility(View.GONE);
        } else {
            add.setVisibility(View.GONE);
            agree.setVisibility(undecided ? View.VISIBLE : View.GONE);
            refuse.setVisibility(undecided ? View.VISIBLE : View.GONE);
        }
        state.setText(stateText(row, item));
        add.setOnClickListener(v -> {
            if (friendActionListener != null) friendActionListener.onAddClick(position, v, item);
        });
        View.OnClickListener recommend = v -> {
            if (recommendClickListener != null) recommendClickListener.onRecommendClick(position, v, item);
        };
        agree.setOnClickListener(recommend);
        refuse.setOnClickListener(recommend);
        avatar.setOnClickListener(v -> {
            if (mode == 0 && friendActionListener != null) {
                friendActionListener.onProfileClick(position, v, item);
            } else if (recommendClickListener != null) {
                recommendClickListener.onRecommendClick(position, v, item);
            }
        });
        return row;
    }

    private static String stateText(View row, FriendRecommend item) {
        switch (item.getState()) {
            case 1:
                return row.getContext().getString(R.string.im_state_asks);
            case 8:
                return row.getContext().getString(R.string.im_state_troop_asks, item.getTroopName());
            case 2:
                return row.getContext().getString(R.string.im_state_sent);
            case 6:
            case 9:
                return row.getContext().getString(R.string.im_state_agreed);
            case 7:
            case 10:
                return row.getContext().getString(R.string.im_state_refused);
            default:
                return "";
        }
    }
}
