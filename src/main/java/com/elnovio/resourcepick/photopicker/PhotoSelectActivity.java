/*
 * Shows one LocalImageHelper album in a three-column grid, passing the album key, selection limit
 * and already chosen images from the launching Intent to PhotoSelectAdapter. Menu id 9 returns the
 * adapter's selection with result code 10, while back returns RESULT_CANCELED.
 */
package com.elnovio.resourcepick.photopicker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elnovio.basic.BasicActivity;
import com.elnovio.lover.R;

import java.io.Serializable;
import java.util.List;

public class PhotoSelectActivity extends BasicActivity {
    private GridView gridView;

    private PhotoSelectAdapter adapter;

    /**
     * The album is read once while the view is built, so images found by a later scan do not
     * appear in this grid.
     */
    private void setupGrid(Context context) {
        this.gridView = new GridView(context);
        this.gridView.setId(android.R.id.list);
        this.gridView.setNumColumns(3);
        // Mode 2 is GridView.STRETCH_COLUMN_WIDTH, so the columns widen to fill the row.
        this.gridView.setStretchMode(2);
        int maxCount = getIntent().getIntExtra("max_count", 0);
        // May be null when the extra is absent; it is passed to the adapter as is.
        List selectedImages = (List) getIntent().getSerializableExtra("selected_images");
        this.adapter = new PhotoSelectAdapter(this, selectedImages, maxCount);
        String albumKey = getIntent().getStringExtra("album_key");
        // A copy of the album, or null for an unknown key or before the scan has built that album.
        List galleryImages = LocalImageHelper.getInstance().getAlbum(albumKey);
        this.adapter.setItems(galleryImages);
        this.gridView.setAdapter(this.adapter);
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                LocalImageHelper.LocalFile localFile = (LocalImageHelper.LocalFile) parent.getItemAtPosition(position);
            }
        });
    }

    @Override
    protected View myLayoutView() {
        setupGrid(getApplicationContext());
        return this.gridView;
    }

    @Override
    protected int myTitleBarTextMenu() {
        return R.string.Yg;
    }

    @Override
    public void onBackPressed() {
        // With no data, so the caller can tell a back press apart from a confirmed selection.
        setResult(RESULT_CANCELED, null);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitle(R.string.Zg);
    }

    @Override
    protected void onTitleBarMenuClicked(int menuId) {
        if (menuId == 9) {
            Intent data = new Intent();
            // Cast for putExtra, so getSelectedItems must return a list that is actually
            // Serializable.
            data.putExtra("images", (Serializable) adapter.getSelectedItems());
            setResult(10, data);
            finish();
        }
    }
}
