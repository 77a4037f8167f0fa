/*
 * Shows album names with photo counts and a thumbnail, from a map keyed by album name. setAlbums
 * swaps the map on the UI thread. getCount, getItem and getView all read that one field and map
 * rows to keys by the map's iteration order. Each row binds through AlbumItemHolder, which loads
 * the first file's URI into a WebImageView.
 */
package com.elnovio.resourcepick.photopicker;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnovio.customview.WebImageView;
import com.elnovio.lover.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.StringUtils;
import util.UiUtils;

public class AlbumAdapter extends BaseAdapter {
    private Context context;
    /**
     * Album name mapped to a list of LocalImageHelper.LocalFile; null when there are no albums.
     */
    private Map albums;


    public AlbumAdapter(Context paramContext)
    {
        this.context = paramContext;
    }

    /**
     * A null or empty map stores null so getCount returns 0; otherwise a copy is kept, so later
     * changes to the caller's map are not seen. The store and the notify are posted to the UI thread.
     */
    public void setAlbums(Map paramMap)
    {
        final Map newAlbums;
        if ((paramMap != null) && (paramMap.size() > 0))
            newAlbums = new HashMap(paramMap);
        else
            newAlbums = null;
        UiUtils.runOnUiThread(new Runnable()
        {
            public void run()
            {
                AlbumAdapter.this.albums = newAlbums;
                AlbumAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount()
    {
        if(this.albums ==  null)
            return 0;
        else
            return this.albums.size();
    }

    @Override
    public Object getItem(int i)
    {
        // Position i is the i-th key in the HashMap's iteration order. getView uses the same
        // order, so a row and its item agree while the map is unchanged.
        Object[] keys = this.albums.keySet().toArray();
        if ((keys == null) || (keys.length <= i))
            return null;
        else
            return keys[i];
    }

    @Override
    public long getItemId(int i)
    {
        return 0L;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View localView = null;
        if (convertView == null)
        {
            localView = View.inflate(this.context, R.layout.W0, null);
            AlbumItemHolder localAlbumItemHolder = new AlbumItemHolder(localView);
            localView.setTag(localAlbumItemHolder);
        }
        else
        {
            localView = convertView;
        }

        // The holder is read from the tag for both new and recycled views, since a new view gets
        // its tag just above.
        AlbumItemHolder localAlbumItemHolder = (AlbumItemHolder)localView.getTag();
        Object[] keys = this.albums.keySet().toArray();
        if ((keys != null) && (keys.length > position))
        {
            String key = (String)keys[position];
            List files = (List)this.albums.get(key);
            // The first file supplies the thumbnail. An empty or null list gives no file and
            // therefore a null URI.
            LocalImageHelper.LocalFile file = StringUtils.isCollectionEmpty(files) ? null : (LocalImageHelper.LocalFile)files.get(0);
            String uri = null == file? null:file.getUri();
            // The title is the key followed by the file count; for example, key Camera with 12
            // files gives Camera(12). A null list counts as 0.
            localAlbumItemHolder.bind(uri, String.format("%s(%s)",  key, Integer.valueOf(files == null? 0:files.size())));
        }
        return localView;
    }

    private class AlbumItemHolder
    {
        private WebImageView imageView;
        private TextView titleView;

        public AlbumItemHolder(View paramView)
        {
            this.imageView = ((WebImageView)paramView.findViewById(R.id.B));
            // Bitmaps are capped at 80 dp converted to pixels for this device.
            this.imageView.setMaxBitmapSize(UiUtils.dpToPx(80));
            this.titleView = ((TextView)paramView.findViewById(R.id.C));
        }

        public void bind(String paramString1, String paramString2)
        {
            // The image is cleared before the new URI is set, so an empty path leaves the view
            // showing nothing.
            imageView.setImageURI(null);
            imageView.setImageURI(!StringUtils.isEmpty(paramString1) ? Uri.parse(paramString1) : null);
            this.titleView.setText(paramString2);
        }
    }

}
