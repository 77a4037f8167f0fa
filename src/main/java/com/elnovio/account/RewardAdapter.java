/*
 * Adapter that draws each reward record in the same row layout as consume records. Each row has a
 * fixed label, an amount that always starts with "+", the date and minute, and a description
 * chosen from the reward type. updateItems replaces all rows on the UI thread, and an empty update
 * leaves the current rows in place.
 */
package com.elnovio.account;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnovio.account.model.RewardModel;
import com.elnovio.lover.R;

import java.util.ArrayList;
import java.util.List;

import app.util.StringUtils;
import app.util.TimeUtils;
import util.UiUtils;

public class RewardAdapter extends BaseAdapter {
    private Context context;
    private List arr = new ArrayList();
    private int type;

    class RewardViewHolder {
        TextView text1;
        TextView text2;
        TextView textR;
        TextView textT;

        RewardViewHolder() {
        }
    }

    public RewardAdapter(Context con, int type) {
        this.context = con;
        this.type = type;
    }

    @Override
    public int getCount() {
        return this.arr.size();
    }

    @Override
    public RewardModel getItem(int position) {
        return (RewardModel) this.arr.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the item id, so ids follow positions each time the list is
        // replaced.
        return position;
    }

    public void updateItems(final List newItems) {
        // A null or empty list is ignored, and the previous rows stay shown.
        if (StringUtils.isCollectionEmpty(newItems)) {
            return;
        }
        // The clear, refill and notify steps are posted together to the UI thread.
        UiUtils.runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                RewardAdapter.this.arr.clear();
                RewardAdapter.this.arr.addAll(newItems);
                RewardAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is no recycled view, and its holder is kept in the
        // view's tag.
        if (convertView == null) {
            convertView = View.inflate(this.context, R.layout.b1, null);
            RewardViewHolder holderView = new RewardViewHolder();
            holderView.text1 = (TextView) convertView.findViewById(R.id.j1);
            holderView.text2 = (TextView) convertView.findViewById(R.id.l1);
            holderView.textR = (TextView) convertView.findViewById(R.id.i1);
            holderView.textT = (TextView) convertView.findViewById(R.id.k1);
            convertView.setTag(holderView);
        }
        RewardViewHolder holder = (RewardViewHolder) convertView.getTag();
        RewardModel info = (RewardModel) this.arr.get(position);
        holder.textT.setText(R.string.so);
        holder.textR.setText("+" + info.getCoin());
        holder.text1.setText(TimeUtils.formatDateMinute(info.getTime()));
        // This is the same mapping as the reward case of the detail screen; for example, type 4
        // uses R.string.wo, while 0 or 6 uses R.string.yo.
        holder.text2.setText(info.getType() == 1 ? R.string.to : info.getType() == 2 ? R.string.uo : info.getType() == 3 ? R.string.vo : info.getType() == 4 ? R.string.wo : info.getType() == 5 ? R.string.xo : R.string.yo);
        return convertView;
    }
}
