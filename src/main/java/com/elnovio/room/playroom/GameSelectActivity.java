/*
 * Shows a list of games and returns the one tapped to the caller. A GameDataSource loads pages of
 * 20, filtered by the "isPrivate" intent extra, and each load or reload replaces the adapter's
 * items with the source's current list. Tapping a row sets result code 1 with the GameModel in the
 * "game" extra and closes the screen.
 */
package com.elnovio.room.playroom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnovio.basic.BasicActivity;
import com.elnovio.customview.WebImageView;
import com.elnovio.data.DataSource;
import com.elnovio.lover.R;
import com.elnovio.room.model.GameDataSource;
import com.elnovio.room.model.GameModel;

import java.util.ArrayList;
import java.util.List;

import app.util.StringUtils;
import util.UiUtils;

public class GameSelectActivity extends BasicActivity {
    private GameDataSource dataSource;
    private GameAdapter adapter;

    class GameAdapter extends BaseAdapter {
        /**
         * Holds exactly the source's current list after each update; rows are built from it by
         * position.
         */
        List items = new ArrayList();

        @Override
        public GameModel getItem(int position) {
            return (GameModel) items.get(position);
        }

        void updateItems(List list) {
            // Clearing, refilling and notifying run in one posted task, so the list view never
            // sees the items half replaced.
            UiUtils.post(new Runnable() {
                @Override
                public void run() {
                    items.clear();
                    // A null or empty list leaves the adapter empty rather than keeping the old
                    // rows.
                    if (!StringUtils.isCollectionEmpty(list)) {
                        items.addAll(list);
                    }
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when no recycled view is offered; the holder kept in the tag
            // saves repeating the findViewById calls.
            if (convertView == null) {
                convertView = View.inflate(GameSelectActivity.this, R.layout.item_game_select, null);
                GameViewHolder holder = new GameViewHolder();
                holder.coverView = (WebImageView) convertView.findViewById(R.id.game_select_cover);
                holder.nameView = (TextView) convertView.findViewById(R.id.game_select_name);
                holder.playerCountView = (TextView) convertView.findViewById(R.id.game_select_player_count);
                holder.introView = (TextView) convertView.findViewById(R.id.game_select_intro);
                convertView.setTag(holder);
            }
            GameViewHolder holder = (GameViewHolder) convertView.getTag();
            GameModel model = getItem(position);
            // Only the first cover URL is shown.
            String cover = model.getCoverList()[0];
            holder.coverView.setImageUrl(cover);
            holder.nameView.setText(model.getName());
            holder.introView.setText(model.getIntro());
            // A maximum of exactly 2 shows the two-player text; any other value shows the
            // multi-player text.
            holder.playerCountView.setText(model.getMax_player() == 2 ? R.string.game_select_two_players : R.string.game_select_multi_players);
            return convertView;
        }
    }

    class GameViewHolder {
        WebImageView coverView;
        TextView nameView;
        TextView introView;
        TextView playerCountView;
    }

    @Override
    protected int myLayoutId() {
        return R.layout.activity_game_select;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.game_select_title);
        ListView listView = (ListView) findViewById(R.id.game_select_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // adapter is assigned right after this listener is set and before the list can be
                // clicked, so it is never null here.
                GameModel item = adapter.getItem(position);
                // PlayWallActivity accepts a pick only with result code 1.
                int resultCode = 1;
                setResult(resultCode, new Intent().putExtra("game", item));
                finish();
            }
        });
        adapter = new GameAdapter();
        listView.setAdapter(adapter);
        int pageSize = 20;
        boolean isPrivate = getIntent().getBooleanExtra("isPrivate", false);
        dataSource = new GameDataSource(pageSize, isPrivate);
        dataSource.setListener(new DataSource.OnDataSourceFinishListener() {
            // Both callbacks refresh whatever list the source holds, whether the load succeeded or
            // not.
            @Override
            public void onLoadMoreDataFinish(DataSource ds, boolean r, int errCode, String errMsg) {
                adapter.updateItems(ds.getUsedDataList());
            }

            @Override
            public void onReloadDataFinish(DataSource ds, boolean r, int errCode, String errMsg) {
                adapter.updateItems(ds.getUsedDataList());
            }
        });
        dataSource.loadData(true);
    }
}
