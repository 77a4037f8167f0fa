/*
 * Lists photo albums and opens PhotoSelectActivity for the one tapped. The album map comes from
 * LocalImageHelper through a listener that refills AlbumAdapter whenever the helper reports. That
 * listener is cleared in onDestroy. A result returned from the photo screen is passed on to this
 * screen's caller with code 10.
 */
package com.elnovio.resourcepick.photopicker;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnovio.basic.BasicActivity;
import com.elnovio.lover.R;
import com.elnovio.webview.SessionHelper;

import util.UiUtils;
import app.util.VideoLog;

public class AlbumActivity extends BasicActivity
{
    private ListView listView;
    private AlbumAdapter adapter;

    private void initListView() {
        listView = new ListView(getApplicationContext());
        listView.setId(android.R.id.list);
        adapter = new AlbumAdapter(getApplicationContext());
        listView.setAdapter(adapter);
        // The boolean is ignored, and every report reloads the whole map into the adapter.
        LocalImageHelper.getInstance().setListener(new SessionHelper.BooleanCallback() {
            @Override
            public void onResult(boolean result) {
                adapter.setAlbums(LocalImageHelper.getInstance().getAlbumMap());
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener () {

            @Override
            public void onItemClick(AdapterView<?> adapter, View arg1, int position, long arg3) {
                // getItemAtPosition returns AlbumAdapter.getItem, which is the map key at that
                // position and names the album.
                String key = (String) adapter.getItemAtPosition(position);
                VideoLog.debug( "setOnItemClickListener key = %s",key);
                Intent intent = new Intent (AlbumActivity.this,PhotoSelectActivity.class);
                // Extras from the intent that opened this screen are forwarded, with album_key
                // added for the chosen album.
                intent.putExtras(getIntent());
                intent.putExtra("album_key",key);
                startActivityForResult(intent,0);
            }

        });
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.p)));
        listView.setDividerHeight(UiUtils.dpToPx( 1));
    }

    @Override
    protected View myLayoutView() {
        initListView();
        // Returns the list built by initListView as this screen's view instead of a layout
        // resource.
        return listView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0 is RESULT_CANCELED, so any other result that carries data is forwarded and this screen
        // closes too. A cancel keeps the album list open.
        if ( resultCode != 0  && data != null)
        {
            setResult(10,data);
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.fg);
    }

    @Override
    protected void onDestroy() {
        // Clearing the listener stops the helper from calling into this adapter after the screen
        // is gone.
        LocalImageHelper.getInstance().setListener(null);
        super.onDestroy();
    }
}
