package billing;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.elnovio.account.BillDetActivity;
import com.elnovio.account.ConsumeAdapter;
import com.elnovio.account.RewardAdapter;
import com.elnovio.account.model.ConsumeDataSource;
import com.elnovio.data.DataSource;

/**
 * One page of bills, loaded ten at a time as the list scrolls: type 2 consumption records, type 3
 * reward records. A tapped row opens its detail.
 */
public class BillFragment extends Fragment {

    private static final int PAGE_SIZE = 10;

    private int billType = 2;
    private ListView listView;
    private DataSource dataSource;
    private ConsumeAdapter consumeAdapter;
    private RewardAdapter rewardAdapter;

    public void setBillType(int billType) {
        this.billType = billType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        BaseAdapter adapter;
        if (billType == 3) {
            rewardAdapter = new RewardAdapter(getActivity(), billType);
            adapter = rewardAdapter;
        } else {
            consumeAdapter = new ConsumeAdapter(getActivity(), billType);
            adapter = consumeAdapter;
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), BillDetActivity.class).putExtra("type", billType);
                if (billType == 3) {
                    intent.putExtra("model", rewardAdapter.getItem(position));
                } else {
                    intent.putExtra("model", consumeAdapter.getItem(position));
                }
                startActivity(intent);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 1
                        && dataSource.isHasMore()) {
                    dataSource.loadData(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        dataSource = new ConsumeDataSource(PAGE_SIZE, billType);
        dataSource.setListener(new DataSource.OnDataSourceFinishListener() {
            @Override
            public void onReloadDataFinish(DataSource ds, boolean success, int code, String message) {
                refresh();
            }

            @Override
            public void onLoadMoreDataFinish(DataSource ds, boolean success, int code, String message) {
                refresh();
            }
        });
        dataSource.loadData(true);
        return listView;
    }

    private void refresh() {
        if (billType == 3) {
            rewardAdapter.updateItems(dataSource.getUsedDataList());
        } else {
            consumeAdapter.updateItems(dataSource.getUsedDataList());
        }
    }
}
