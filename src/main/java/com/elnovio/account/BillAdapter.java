/*
 * Backs a list of bill records. Each row shows a fixed title, the coin amount, a time formatted to
 * the minute and a state label from BillStateFormatter. Rows in state 2 get a leading plus and
 * their own color, and every other state shows the stored value in a second color. setItems
 * replaces the whole list on the UI thread, while a batch that StringUtils.isCollectionEmpty
 * reports empty leaves the current rows in place.
 */
package com.elnovio.account;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnovio.account.model.ChargeModel;
import com.elnovio.lover.R;

import java.util.ArrayList;
import java.util.List;

import billing.BillStateFormatter;
import app.util.StringUtils;
import app.util.TimeUtils;
import util.UiUtils;

public class BillAdapter extends BaseAdapter
{
    private Context context;
    /**
     * Read by getView and replaced only inside the runnable posted by setItems.
     */
    private List items = new ArrayList();
    public BillAdapter(Context context)
    {
        this.context = context;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public ChargeModel getItem(int i)
    {
        return (ChargeModel) items.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // Ids come from each record, not from its position in the list.
        return getItem(i).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            // Views and the holder are created only for a fresh row; recycled rows reuse the
            // holder from their tag.
            convertView = View.inflate(context, R.layout.b1, null);
            BillViewHolder holder = new BillViewHolder();
            holder.titleText = convertView.findViewById(R.id.k1);
            holder.timeText = convertView.findViewById(R.id.j1);
            holder.stateText = convertView.findViewById(R.id.l1);
            holder.vCoinText = convertView.findViewById(R.id.i1);
            convertView.setTag(holder);
        }
        BillViewHolder holder = (BillViewHolder) convertView.getTag();
        Resources resources = context.getResources();
        ChargeModel item = (ChargeModel) items.get(position);
        holder.titleText.setText(R.string.Do);
        // Only state 2 gets the "+" prefix, so 50 shows as "+50". In any other state a stored -50
        // prints its own minus sign.
        if (item.getState() == 2)
        {
            holder.vCoinText.setTextColor(resources.getColor(R.color.M));
            holder.vCoinText.setText("+" + item.getVCoin());
        }
        else
        {
            holder.vCoinText.setTextColor(resources.getColor(R.color.h));
            // Concatenating with an empty string makes the number text, since setText with an int
            // would be read as a resource id.
            holder.vCoinText.setText("" + item.getVCoin());
        }
        holder.timeText.setText(TimeUtils.formatDateMinute(item.getTime()));
        holder.stateText.setText(BillStateFormatter.getStateText(context, item.getState()));
        return convertView;
    }

    public void setItems(final List newItems)
    {
        // Returning early keeps the old rows on screen rather than clearing the list when a batch
        // has nothing.
        if (StringUtils.isCollectionEmpty(newItems))
        {
            return;
        }

        UiUtils.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Clearing, refilling and notifying run together in one UI-thread task, so
                // getCount and getView never see the list between a change and its notification.
                items.clear();
                items.addAll(newItems);
                notifyDataSetChanged();
            }
        });
    }

    //===============================================
    // internal class
    //===============================================

    class BillViewHolder
    {
        TextView titleText;
        TextView timeText;
        TextView stateText;
        TextView vCoinText;
    }
}
