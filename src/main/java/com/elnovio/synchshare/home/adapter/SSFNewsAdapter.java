/*
 * Feeds a ListView with SSFContentModel news items in two row layouts: gallery items show a title
 * over up to three images, while the others show a title with an optional single image and
 * optional body text. getItemViewType and getViewTypeCount put the two layouts in separate recycle
 * pools, so the view getView receives always matches the item's kind and its holder has the fields
 * that kind needs. A row click only logs an analytics event.
 */
package com.elnovio.synchshare.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnovio.basic.DebugLogger;
import com.elnovio.customview.WebImageView;
import com.elnovio.lover.R;
import com.elnovio.synchshare.home.model.SSFContentModel;

import java.util.List;

import app.util.ScreenUtil;
import app.util.StringUtils;
import util.UiUtils;

/**
 * context and items are read by every method below; getCount and getItem index items directly.
 */
public class SSFNewsAdapter extends BaseAdapter {
    private Context context;
    private List<SSFContentModel> items;

    @Override
    public SSFContentModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Must return a value from 0 to getViewTypeCount() - 1: gallery rows are type 1 and all others
     * are type 0.
     */
    @Override
    public int getItemViewType(int position) {
        SSFContentModel contentModel = getItem(position);
        if (contentModel.isHasGallery()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SSFContentModel contentModel = getItem(position);
        NewsViewHolder viewHolder = null;
        // Fields are filled only for the layout inflated here, so a gallery holder has null
        // singleImageView and contentView, and a plain holder has null gallery views.
        if (convertView == null) {
            viewHolder = new NewsViewHolder();

            if (contentModel.isHasGallery()) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_ssf_news_gallery, null);
                viewHolder.galleryImageView1 = (WebImageView) convertView.findViewById(R.id.news_gallery_image1);
                viewHolder.galleryImageView2 = (WebImageView) convertView.findViewById(R.id.news_gallery_image2);
                viewHolder.galleryImageView3 = (WebImageView) convertView.findViewById(R.id.news_gallery_image3);
                viewHolder.galleryImageView1.setDefaultDrawable(R.mipmap.ic_image_placeholder);
                viewHolder.galleryImageView2.setDefaultDrawable(R.mipmap.ic_image_placeholder);
                viewHolder.galleryImageView3.setDefaultDrawable(R.mipmap.ic_image_placeholder);
                viewHolder.galleryLayout = (LinearLayout) convertView.findViewById(R.id.news_gallery_layout);
                // The gallery strip height is 3/16 of the width left after 40dp of margins; a 1080
                // px screen at 3x density gives (1080 - 120) * 3 / 16 = 180 px.
                viewHolder.galleryLayout.getLayoutParams().height = (ScreenUtil.screenWidth - UiUtils.dpToPx(40)) * 3 / 16;
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_ssf_news, null);
                viewHolder.contentView = (TextView) convertView.findViewById(R.id.news_content);
                viewHolder.singleImageView = (WebImageView) convertView.findViewById(R.id.news_image);
                viewHolder.singleImageView.setDefaultDrawable(R.mipmap.ic_image_placeholder);
            }
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.news_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (NewsViewHolder) convertView.getTag();
        }

        viewHolder.titleView.setText(contentModel.getTitle());
        if (contentModel.isHasGallery()) {
            // Images fill the slots in order, and the slots without an image are set INVISIBLE so
            // they keep their space and a recycled row shows no stale picture. For example, 2
            // images show slots 1 and 2 and hide slot 3.
            int imageSize = contentModel.getImageList().size();
            if (imageSize >= 1) {
                viewHolder.galleryImageView1.setVisibility(View.VISIBLE);
                viewHolder.galleryImageView1.setImageUrl(contentModel.getImageList().get(0));
                if (imageSize >= 2) {
                    viewHolder.galleryImageView2.setVisibility(View.VISIBLE);
                    viewHolder.galleryImageView2.setImageUrl(contentModel.getImageList().get(1));

                    if (imageSize >= 3) {
                        viewHolder.galleryImageView3.setVisibility(View.VISIBLE);
                        viewHolder.galleryImageView3.setImageUrl(contentModel.getImageList().get(2));
                    } else {
                        viewHolder.galleryImageView3.setVisibility(View.INVISIBLE);
                    }

                } else {
                    viewHolder.galleryImageView2.setVisibility(View.INVISIBLE);
                    viewHolder.galleryImageView3.setVisibility(View.INVISIBLE);
                }
            } else {
                viewHolder.galleryImageView1.setVisibility(View.INVISIBLE);
                viewHolder.galleryImageView2.setVisibility(View.INVISIBLE);
                viewHolder.galleryImageView3.setVisibility(View.INVISIBLE);
            }
        } else {
            // The single image and the body text are each set GONE when empty, so the row
            // collapses around them; both branches set visibility because a recycled row may carry
            // the other state.
            if (StringUtils.isNotEmpty(contentModel.getImageUrl())) {
                viewHolder.singleImageView.setImageUrl(contentModel.getImageUrl());
                viewHolder.singleImageView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.singleImageView.setVisibility(View.GONE);
            }

            if (StringUtils.isNotEmpty(contentModel.getContent())) {
                viewHolder.contentView.setText(contentModel.getContent());
                viewHolder.contentView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.contentView.setVisibility(View.GONE);
            }
        }

        // A new listener is attached on every bind and replaces the one from the row's previous
        // item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLogger.logEvent("ss_home_news");

                // this adapter has no click handler to forward to
            }
        });
        return convertView;
    }

    class NewsViewHolder {
        private TextView titleView;
        private WebImageView singleImageView;
        private TextView contentView;
        private LinearLayout galleryLayout;
        private WebImageView galleryImageView1, galleryImageView2, galleryImageView3;
    }
}
