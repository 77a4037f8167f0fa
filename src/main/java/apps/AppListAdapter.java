/*
 * Shows a scrolling list of apps, each row with an icon loaded from a web address and a name.
 * Callers pass a new list to updateItems, which swaps the contents on the UI thread and refreshes
 * the view. onCreateViewHolder inflates a row and its holder caches the icon and name views.
 * onBindViewHolder forwards to bindItem, which fills those views from the model at that position.
 */
package apps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnovio.customview.WebImageView;
import com.elnovio.lover.R;
import com.elnovio.synchshare.home.model.SSFAppModel;

import java.util.ArrayList;
import java.util.List;

import callback.ActionCallback;
import util.UiUtils;

public class AppListAdapter extends RecyclerView.Adapter {
    /**
     * Starts empty and is only changed in place by updateItems, so the adapter keeps its own list
     * rather than the one a caller passed in.
     */
    private List items;

    private Context context;

    public AppListAdapter(Context context, ActionCallback callback) {
        this.items = new ArrayList();
        this.context = context;
    }

    public void bindItem(final AppViewHolder viewHolder, final int position) {
        // Every element is cast to SSFAppModel, so updateItems must only be given lists of that
        // type.
        SSFAppModel appModel = (SSFAppModel) this.items.get(position);

        viewHolder.icon.loadUrl(appModel.getIcon(), 20);

        viewHolder.name.setText(appModel.getName());

        viewHolder.icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The callback passed to the constructor is never kept, so a click always fails here.
                throw null;
            }
        });
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(context).inflate(R.layout.L4, parent, false));
    }

    public void updateItems(final List items) {
        UiUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // A null list leaves the current rows as they are, while an empty list clears
                // them.
                if (items == null) {
                    return;
                }
                // Clearing, refilling and notifying all run in one posted task on the UI thread,
                // which RecyclerView reads from, so the count and contents it sees stay in step.
                AppListAdapter.this.items.clear();
                AppListAdapter.this.items.addAll(items);
                AppListAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((AppViewHolder) holder, position);
    }

    class AppViewHolder extends RecyclerView.ViewHolder {
        private WebImageView icon;

        private TextView name;

        public AppViewHolder(View itemView) {
            super(itemView);

            icon = (WebImageView) itemView.findViewById(R.id.yp);
            name = (TextView) itemView.findViewById(R.id.zp);
        }
    }
}
