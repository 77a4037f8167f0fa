/*
 * Lists full-screen modes with a summary line above them. The summary is first filled from
 * QualityModeManager's current config. The adapter then saves each new pick and calls back here,
 * where the chosen item replaces selectedItem and the summary is rebuilt.
 */
package com.elnovio.setting;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.elnovio.basic.BasicActivity;
import com.elnovio.lover.R;

import app.call2.QualityModeManager;
import app.call2.VideoSize;

public class SynchFullScreenSettingActivity extends BasicActivity {

    private ListView listView;

    private TextView summaryView;

    private SynchFullScreenAdapter adapter;

    private VideoSize selectedItem;

    @Override
    protected int myLayoutId() {
        return R.layout.t0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.If);

        listView = (ListView) findViewById(R.id.xq);
        summaryView = (TextView) findViewById(R.id.wq);

        selectedItem = QualityModeManager.getFullScreenModeConfig(this);
        updateSummary();

        adapter = new SynchFullScreenAdapter(this);
        adapter.setOnSelectListener(new SynchFullScreenAdapter.OnSelectListener() {
            @Override
            public void onSelect(VideoSize item, int position) {
                // A null item leaves the previous summary in place.
                if (item != null) {
                    selectedItem = item;
                    updateSummary();
                }
            }
        });
        listView.setAdapter(adapter);
    }

    private void updateSummary() {
        // With no config, the summary view keeps its layout text; otherwise the Kf format receives
        // the item's title.
        if (selectedItem != null) {
            String summary = String.format(getString(R.string.Kf), selectedItem.title);
            summaryView.setText(summary);
        }
    }
}
