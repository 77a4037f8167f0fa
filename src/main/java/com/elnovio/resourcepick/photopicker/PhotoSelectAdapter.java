/*
 * Backs a grid of local photos with square cells, three per row, and keeps a capped list of
 * selected LocalFile items. The constructor copies any preselected items into the adapter's own
 * list. setItems swaps the backing list and schedules a refresh. Each cell's holder handles taps:
 * tapping the check mark adds or removes the item from the selection, with a toast once
 * maxSelectCount is reached, and tapping the thumbnail opens an image viewer for that one photo.
 * Selection state is drawn from selectedItems.contains, so it depends on how LocalFile defines
 * equality.
 */
package com.elnovio.resourcepick.photopicker;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elnovio.customview.WebImageView;
import com.elnovio.lover.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.util.IntentLauncher;
import app.util.ScreenUtil;
import app.util.StringUtils;
import util.UiUtils;

public class PhotoSelectAdapter extends BaseAdapter {
    /**
     * Held weakly so the adapter does not keep the activity alive; every use calls get(), which
     * returns null once the activity has been collected.
     */
    private WeakReference activityRef;
    
    /**
     * 选中的对像集合
     */
    private final List selectedItems = new ArrayList<LocalImageHelper.LocalFile>();

    /**
     * Upper bound on selectedItems; with 0, every attempt to select shows the limit toast instead.
     */
    private int maxSelectCount;

    public PhotoSelectAdapter(Activity activity,List selectedItems,int maxSelectCount) {
        activityRef = new WeakReference(activity);
        this.maxSelectCount = maxSelectCount;
       if(StringUtils.isNotEmptyCollection(selectedItems)){
            this.selectedItems.addAll(selectedItems);
        }
    }

    /**
     * Returns the live list rather than a copy, so callers read and can change the current
     * selection directly.
     */
    public List getSelectedItems(){
        return this.selectedItems;
    }

    private List items;

    /**
     * The reference is stored at once, but notifyDataSetChanged runs inside a Runnable handed to
     * UiUtils.runOnUiThread.
     */
    public void setItems(final List items) {
        this.items = items;
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // With items set, the position indexes the list directly, so an out-of-range position
        // throws rather than returning null.
        return items != null ? (LocalImageHelper.LocalFile) items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * 获取 list item 项
     *
     * @param position
     * @param convertView
     * @param viewGroup
     * @return
     */
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Cell side is a third of the screen width, e.g. 1080 px gives 360 px square cells.
        int w = ScreenUtil.screenWidth/3;
        if (convertView == null) {
            convertView = View.inflate((Context) activityRef.get(), R.layout.L3, null);
            PhotoViewHolder holder = new PhotoViewHolder(convertView);
            // This 80 dp cap only applies until the bind below, which sets the cap to w on every
            // call, including the first.
            holder.thumbnail.setMaxBitmapSize(UiUtils.dp2px(80));
            convertView.setTag(holder);
            convertView.setLayoutParams(new AbsListView.LayoutParams(w,w));
        }

        PhotoViewHolder holder = (PhotoViewHolder) convertView.getTag();
        holder.thumbnail.setMaxBitmapSize(w);
        // Assumes items is non-null, which holds whenever getCount is above zero.
        LocalImageHelper.LocalFile item = (LocalImageHelper.LocalFile) items.get(position);

        //传入当前选中状态
        holder.bind(item,selectedItems.contains(item));

        return convertView;
    }

    private class PhotoViewHolder implements View.OnClickListener {

        /**
         * 显示缩略图控件
         */
        private WebImageView thumbnail;
        /**
         * 选择
         */
        private ImageView checkMark;

        /**
         * 绑定缩略数据类型
         *
         * @param itemView list item 项布局
         */
        public PhotoViewHolder(View itemView) {

            thumbnail = (WebImageView) itemView.findViewById(R.id.Hg);
            thumbnail.setDefaultDrawable(R.mipmap.g);

            checkMark = (ImageView) itemView.findViewById(R.id.Gg);

            // One listener serves both views; onClick tells them apart by identity.
            thumbnail.setOnClickListener(this);

            checkMark.setOnClickListener(this);
        }

        /**
         * 绑定缩略数据
         *
         * @param item
         */
        public void bind(LocalImageHelper.LocalFile item,boolean isSelect) {
            // Both views are tagged on every bind so a recycled cell's clicks act on the item it
            // now shows.
            checkMark.setTag(item);
            thumbnail.setTag(item);

            thumbnail.setImageURI(Uri.parse(item.getUri()));

             // Drawable P marks a selected photo and R an unselected one.
             checkMark.setImageDrawable(  ((Activity) activityRef.get()).getResources().getDrawable(
                    isSelect ? R.drawable.P : R.drawable.R
                        ) );
        }

        @Override
        public void onClick(View view) {
            LocalImageHelper.LocalFile tag = (LocalImageHelper.LocalFile) view.getTag();

            // Example with maxSelectCount 9 and nine selected: tapping a selected photo removes
            // it, tapping another shows the formatted limit toast and adds nothing; either way the
            // whole grid is redrawn so check marks match the list.
            if (view == checkMark) {
                if(getSelectedItems().contains(tag)){
                    getSelectedItems().remove(tag);
                }else {
                    if(getSelectedItems().size() >= maxSelectCount){
                        String txt = String.format(((Activity) activityRef.get()).getString(R.string.ah),maxSelectCount);
                        UiUtils.showToast(txt,0);
                    }else {
                        getSelectedItems().add(tag);
                    }
                }
                notifyDataSetChanged();
            } else{
                // Thumbnail tap: the single URI is wrapped in a one-element list for
                // IntentLauncher.showImagesWithMode, with 0 and 1 passed as they stand.
                String path = tag.getUri();
                ArrayList urls = new ArrayList<String>(1);
                urls.add(path);
                IntentLauncher.showImagesWithMode((Context) activityRef.get(), urls,0,1);
            }

        }
    }
}
