/*
 * Lays out albums in a three-column grid split into month sections, and pads each section with
 * blank cells so it fills whole rows. setAlbums copies and sorts the albums, groups runs of the
 * same month into {"yyyy.MM" key, count} entries in sections, and then posts a refresh to the UI
 * thread. getCount and resolveItem use the same round-up-to-three rule. This lets a grid position
 * map back to an album index by subtracting the padding cells of earlier sections. getView uses
 * that mapping to size cells, show each month's title on its section's first row, and open the
 * image viewer on a tap.
 */
package com.elnovio.interact.space;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnovio.customview.WebImageView;
import com.elnovio.interact.model.AlbumModel;
import com.elnovio.lover.R;
import com.elnovio.resourcepick.photopicker.ImageViewActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import app.util.ScreenUtil;
import app.util.StringUtils;
import util.UiUtils;
import app.util.VideoLog;

public class SpaceAlbumGridAdapter extends BaseAdapter {
    private SpaceActivity activity;
    /**
     * Sorted copy of the last list passed to setAlbums, or null when that list was empty; album
     * indexes from resolveItem point into it.
     */
    private List albums = new ArrayList();
    /**
     * One Object[]{String month key, Integer album count} per month, in the order the months
     * appear in the sorted albums; rebuilt on every setAlbums call.
     */
    private List sections;
    private SpaceActivity.ItemActionListener itemListener;

    public SpaceAlbumGridAdapter(SpaceActivity space) {
        activity = space;
        sections = new ArrayList();
    }

    class ViewHolder {
        WebImageView image;
        TextView title;
    }

    // Maps a grid cell to {album index or -1 for padding, title state, section key}.
    // Title state: 2 = first cell of the section shows the title, 1 = rest of the first row, 0 = other rows.
    private Object[] resolveItem(int indx) {
        int count = 0;
        int realPos = -1;
        // i counts the padding cells of all sections before the current one; subtracting it from
        // the grid index gives the album index.
        int i = 0;
        Iterator localIterator = sections.iterator();
        while (localIterator.hasNext()) {
            Object[] section = (Object[]) localIterator.next();
            int len = 0;
            int secLen = ((Integer) section[1]).intValue();
            if (secLen > 0) {
                // Rounds the section up to whole rows of three: 2 albums give (2-1)/3+1 = 1 row,
                // or 3 cells; 4 albums give 2 rows, or 6 cells. A section with no albums takes no
                // cells.
                len = (secLen - 1) / 3 + 1;
                len *= 3;
            }
            if ((indx >= count) && (indx < count + len)) {
                // Cells past the section's albums are padding and keep realPos at -1.
                if (indx < secLen + count) {
                    realPos = indx - i;
                }
                int showTitle = 1;
                if (indx < count + 3) {
                    showTitle = indx == count ? 2 : 1;
                } else {
                    showTitle = 0;
                }
                return new Object[]{Integer.valueOf(realPos), Integer.valueOf(showTitle), section[0]};
            }
            count += len;
            // With sections of 2 and 1 albums, the first spans cells 0-2 with cell 2 as padding,
            // so i becomes 1; cell 3 then resolves to album 3-1 = 2 with title state 2.
            i += len - secLen;
        }
        // Reached only when indx is at or past getCount(); getAlbum and getView use the result
        // without a null check, so they need a position below getCount().
        return null;
    }

    /**
     * Returns the album behind a grid position, or null for a padding cell or an index past the
     * list.
     */
    public AlbumModel getAlbum(int position) {
        Object[] objects = resolveItem(position);
        int realPos = ((Integer) objects[0]).intValue();
        if (realPos < 0) {
            return null;
        }
        if ((this.albums != null) && (this.albums.size() > realPos)) {
            return (AlbumModel) this.albums.get(realPos);
        }
        return null;
    }

    /**
     * The list is copied before sorting, so the caller's list keeps its order; AlbumModel's own
     * ordering decides the sort.
     */
    public void setAlbums(List resource) {
        if (StringUtils.isCollectionEmpty(resource)) {
            this.albums = null;
        } else {
            this.albums = new ArrayList(resource);
        }
        // Sections are rebuilt from scratch; with empty input they stay empty and getCount returns
        // 0.
        sections.clear();
        if (StringUtils.isNotEmptyCollection(this.albums)) {
            Collections.sort(this.albums);
            int sectionc = 0;
            Date currentd = null;
            for (int i = 0; i < this.albums.size(); i++) {
                AlbumModel model = (AlbumModel) this.albums.get(i);

                Date date = model.getTime();
                if (StringUtils.isSameMonth(currentd, date)) {
                    sectionc++;
                } else {
                    boolean first = currentd == null;
                    if (first) {
                        sectionc++;
                        currentd = date;
                    }
                    // A month change after the first album closes the previous section and starts
                    // a new one, counting this album as 1.
                    if ((!first) && (sectionc > 0)) {
                        String key = StringUtils.formatDate(currentd, "yyyy.MM");
                        Object[] objs = {key, Integer.valueOf(sectionc)};
                        sections.add(objs);
                        VideoLog.debug("parse data structure key %s count %s", new Object[]{key, Integer.valueOf(sectionc)});
                        currentd = date;
                        sectionc = 1;
                    }
                }

                VideoLog.debug("currentd %s date %s issameMonth %s sectionc %s", new Object[]{currentd, date, Boolean.valueOf(StringUtils.isSameMonth(currentd, date)), Integer.valueOf(sectionc)});
            }
            // The loop stores a section only when the month changes, so the last month is added
            // here.
            if (sectionc >= 1) {
                String key = StringUtils.formatDate(currentd, "yyyy.MM");
                Object[] objs = {key, Integer.valueOf(sectionc)};
                sections.add(objs);
                VideoLog.debug("last data %s  sectionc %s", currentd, Integer.valueOf(sectionc));
            }
        }
        UiUtils.runOnUiThread(new Runnable() {
            public void run() {
                SpaceAlbumGridAdapter.this.notifyDataSetChanged();
            }
        });
    }

    public void setItemListener(SpaceActivity.ItemActionListener listener) {
        itemListener = listener;
    }

    /**
     * Must round exactly as resolveItem does, or positions near the end would resolve to null.
     */
    public int getCount() {
        if (albums == null) {
            return 0;
        }
        int count = 0;
        for (Object[] section : (List<Object[]>) sections) {
            int length = 0;
            int secLen = ((Integer) section[1]).intValue();
            if (secLen > 0) {
                length = (secLen - 1) / 3 + 1;
                length *= 3;
            }
            count += length;
        }
        return count;
    }

    /**
     * Always null; the album for a position comes from getAlbum.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.i4, null);

            holder = new ViewHolder();
            holder.image = ((WebImageView) convertView.findViewById(R.id.hc));
            holder.image.setMaxBitmapSize(UiUtils.dp(100));
            holder.title = ((TextView) convertView.findViewById(R.id.Xl));


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Object[] objects = resolveItem(position);

        int type = ((Integer) objects[1]).intValue();
        // Cell side: screen width minus 25dp on each side and two spacing gaps, split over three
        // columns.
        int len = (ScreenUtil.screenWidth - UiUtils.dp(25) * 2 - SpaceActivity.SPACING * 2) / 3;
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
        if (params == null) {
            params = new AbsListView.LayoutParams(len, len);
        }
        params.width = len;
        // Every cell in a section's first row gets 28dp more height for the title, so that row
        // stays level even where the title is blank.
        params.height = (len + (type > 0 ? UiUtils.dp(28) : 0));
        convertView.setLayoutParams(params);
        final int realPos = ((Integer) objects[0]).intValue();
        if (type == 2) {
            holder.title.setText((String) objects[2]);
        } else if (type == 1) {
            holder.title.setText(null);
        }

        holder.title.setVisibility(type > 0 ? View.VISIBLE : View.GONE);
        VideoLog.debug("caculate realpos  position %s realPos %s showTitleState %s real[2] %s", new Object[]{Integer.valueOf(position), Integer.valueOf(realPos), Integer.valueOf(type), objects[2]});
        // Padding cells reset the recycled view's image and listeners, so a view reused from an
        // album cell no longer opens or acts on an album.
        if (realPos < 0) {
            holder.image.setDefaultDrawable(0);
            holder.image.setImageUrl(null);
            convertView.setOnClickListener(null);
            convertView.setOnLongClickListener(null);
            convertView.setClickable(false);
            return convertView;
        }
        AlbumModel model = (AlbumModel) this.albums.get(realPos);
        holder.image.setDefaultDrawable(R.mipmap.g);
        holder.image.setImageUrl(model.getImageUrl());
        convertView.setClickable(true);
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, ImageViewActivity.class);
                // The viewer gets every album URL in sorted order, and realPos indexes that same
                // order, so the viewer opens on the tapped image.
                ArrayList<String> urls = new ArrayList();
                for (int i = 0; i < albums.size(); i++) {
                    AlbumModel model = (AlbumModel) albums.get(i);
                    urls.add(model.getImageUrl());
                }
                intent.putStringArrayListExtra("images", urls);
                intent.putExtra("position", realPos);
                activity.startActivity(intent);
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (itemListener != null) {
                    // The listener gets the grid position, not the album index; getAlbum turns it
                    // back into an album.
                    itemListener.onItemAction(v, position);
                }
                return false;
            }
        });


        return convertView;
    }
}
