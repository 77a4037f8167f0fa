/*
 * Base RecyclerView adapter over a plain List that can report more rows than it holds items and
 * maps each row back to a data index before binding. Subclasses supply createItemViewHolder and
 * bindItemViewHolder; this class tags each bound view with its item and data index and gives every
 * new holder an empty click listener.
 */
package ui.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnovio.lover.R;

import app.adapter.AdapterHost;
import app.recycler.ViewInflater;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter extends RecyclerView.Adapter implements AdapterHost {
    protected List items = new ArrayList();
    private RecyclerView.ViewHolder currentHolder;
    /**
     * Extra rows added when there are two or more items; only the value 2 also sets the looping
     * flag passed to ViewInflater.mapPosition.
     */
    private int loopMode= 2;
    public BaseListAdapter(List items) {
        setItems(items);
    }


    public int dataSize() {
        return this.items==null?0:this.items.size();
    }

    public int toDataPosition(int position) {
        return ViewInflater.mapPosition(loopMode==2,position,dataSize());
    }

    public void setItems(List items) {
        if (items == null) {
            this.items = new ArrayList();
        }else{
            this.items = items;
        }
        notifyDataSetChanged();
    }

    public void setLoopMode(int mode) {
        this.loopMode = mode;
    }

    @Override
    public int getItemCount() {
        // With 3 items and loopMode 2 the adapter reports 5 rows; with 0 or 1 items no extra rows
        // are added.
        return this.dataSize()>1?this.dataSize()+loopMode:this.dataSize();
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int rawPosition) {
        this.currentHolder = holder;
        int dataPosition = toDataPosition(rawPosition);
        Object item = items.get(dataPosition);

        holder.itemView.setTag(R.id.J0, item);
        holder.itemView.setTag(R.id.K0, dataPosition);

        bindItemViewHolder(holder, items.get(dataPosition), dataPosition,dataSize());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder =(RecyclerView.ViewHolder) createItemViewHolder(parent,viewType);
        holder.itemView.setOnClickListener(v ->{
            // Item clicks are consumed without further handling.
        });
        return holder;
    }

}
