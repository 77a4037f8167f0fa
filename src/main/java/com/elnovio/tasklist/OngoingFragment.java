package com.elnovio.tasklist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.elnovio.tasklist.model.Meta;

import java.util.ArrayList;
import java.util.List;

import util.UiUtils;

public class OngoingFragment extends Fragment {
    private ListView listView;
    protected TransferListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is created in onCreate so the activity's listener can reach it once the
        // fragment exists. It starts with the manager's ongoing tasks; finished ones are the
        // history tab's.
        adapter = new TransferListAdapter(getContext());
        List<Meta> allTasks = new ArrayList<>();
        allTasks.addAll(TransferManager.getInstance().ongoingTasks);
        adapter.setItems(allTasks);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getContext());
        listView.setDividerHeight(UiUtils.dp(8));
        listView.setAdapter(adapter);
        return listView;
    }
}
