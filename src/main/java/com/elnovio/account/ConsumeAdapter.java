/*
 * Adapter that draws each consume record as a row showing the time, a type description and a
 * signed coin amount. The sign and label depend on the type given to the constructor. updateItems
 * replaces all rows on the UI thread; BillListActivity's refreshList feeds it, and getItem
 * supplies the model for the detail screen.
 */
package com.elnovio.account;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnovio.account.model.ConsumeModel;
import com.elnovio.lover.R;

import java.util.ArrayList;
import java.util.List;

import app.util.StringUtils;
import app.util.TimeUtils;
import util.UiUtils;
import billing.ScreenShareManager;

public class ConsumeAdapter extends BaseAdapter {
    private Context context;
    /**
     * Backing list, replaced as a whole by updateItems and changed only inside the posted
     * runnable.
     */
    private List arr = new ArrayList();
    private int type;

    /**
     * Holds a row's four text views, so recycled rows skip repeated findViewById calls.
     */
    class ConsumeViewHolder {
        TextView text1;
        TextView text2;
        TextView textR;
        TextView textT;
    }

    public ConsumeAdapter(Context con, int type) {
        this.context = con;
        this.type = type;
    }

    @Override
    public int getCount() {
        return this.arr.size();
    }

    @Override
    public ConsumeModel getItem(int position) {
        return (ConsumeModel) this.arr.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The record's own id is used as the item id.
        return ((ConsumeModel) this.arr.get(position)).getId();
    }

    public void updateItems(final List newItems) {
        // A null or empty list is ignored, and the previous rows stay shown.
        if (StringUtils.isCollectionEmpty(newItems)) {
            return;
        }
        // Clearing, refilling and notifying all run together on the UI thread, where the list view
        // also reads the adapter.
        UiUtils.runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                ConsumeAdapter.this.arr.clear();
                ConsumeAdapter.this.arr.addAll(newItems);
                ConsumeAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is no recycled view, and its holder is stored in the
        // view's tag for reuse.
        if (convertView == null) {
            convertView = View.inflate(this.context, R.layout.b1, null);
            ConsumeViewHolder holderView = new ConsumeViewHolder();
            holderView.text1 = (TextView) convertView.findViewById(R.id.j1);
            holderView.text2 = (TextView) convertView.findViewById(R.id.l1);
            holderView.textR = (TextView) convertView.findViewById(R.id.i1);
            holderView.textT = (TextView) convertView.findViewById(R.id.k1);
            convertView.setTag(holderView);
        }
        ConsumeViewHolder holder = (ConsumeViewHolder) convertView.getTag();
        ConsumeModel info = (ConsumeModel) this.arr.get(position);
        int i = this.type;
        // Types 3 and 2 show "-", and any other type, including 1, shows "+"; for example, type 1
        // with 20 coins shows "+20".
        if (i == 3) {
            holder.textT.setText(R.string.Ao);
            holder.textR.setText("-" + info.getvCoin());
        } else if (i == 2) {
            holder.textT.setText(R.string.Bo);
            holder.textR.setText("-" + info.getvCoin());
        } else {
            holder.textT.setText(R.string.Co);
            holder.textR.setText("+" + info.getvCoin());
        }
        holder.text1.setText(TimeUtils.formatDateMinute(info.getTime()));
        // The description comes from the big and small type, using the same helper as the detail
        // screen.
        holder.text2.setText(ScreenShareManager.getConsumeTypeText(this.context, info.getBigType(), info.getSmallType()));
        return convertView;
    }
}
