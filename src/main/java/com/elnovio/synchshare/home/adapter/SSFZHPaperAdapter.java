/*
 * Lays a flat list out as rows of two image cards, item 2n on the left and 2n+1 on the right, with
 * the right card hidden when the list has an odd length. Each card shows a title, with the score
 * in parentheses when one is present, above an image whose height is fixed from the screen width.
 * items holds Objects, but each one is cast to SSFContentModel, so every entry must be one. A
 * click on an image only logs an analytics event.
 */
package com.elnovio.synchshare.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnovio.basic.DebugLogger;
import com.elnovio.customview.WebImageView;
import com.elnovio.lover.R;
import com.elnovio.synchshare.home.model.SSFContentModel;

import java.util.List;

import app.util.ScreenUtil;
import app.util.StringUtils;
import util.UiUtils;

public class SSFZHPaperAdapter extends BaseAdapter {
    private Context context;
    private List<Object> items;

    @Override
    public int getCount() {
        // Rounds up: 5 items give (5 + 1) / 2 = 3 rows, with the last row holding only a left
        // card; 0 items give 0 rows.
        return (items.size() + 1) / 2; //保证取到余数
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PaperViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new PaperViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ssf_paper, null);
            viewHolder.leftTitleView = (TextView) convertView.findViewById(R.id.paper_left_title);
            viewHolder.leftImageView = (WebImageView) convertView.findViewById(R.id.paper_left_image);
            viewHolder.rightTitleView = (TextView) convertView.findViewById(R.id.paper_right_title);
            viewHolder.rightImageView = (WebImageView) convertView.findViewById(R.id.paper_right_image);

            // Each image is as tall as half of the width left after 30dp of margins; a 1080 px
            // screen at 3x density gives (1080 - 90) / 2 = 495 px.
            int imageHeight = (ScreenUtil.screenWidth - UiUtils.dpToPx(30)) / 2;
            viewHolder.leftImageView.getLayoutParams().height = imageHeight;
            viewHolder.rightImageView.getLayoutParams().height = imageHeight;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PaperViewHolder) convertView.getTag();
        }

        // Row position maps to flat index position * 2; row 2 reads items 4 and 5.
        final SSFContentModel leftModel = (SSFContentModel) items.get(position * 2);
        // A card with a score gets the score in parentheses and centered text; one without gets
        // plain text and gravity alignment. Both branches set alignment because a recycled row
        // keeps the previous value.
        if (StringUtils.isNotEmpty(leftModel.getScore())) {
            viewHolder.leftTitleView.setText(leftModel.getTitle() + "(" + leftModel.getScore() + ")");
            viewHolder.leftTitleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            viewHolder.leftTitleView.setText(leftModel.getTitle());
            viewHolder.leftTitleView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        }
        viewHolder.leftImageView.setImageUrl(leftModel.getImageUrl());
        viewHolder.leftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLogger.logEvent("ss_home_pager");

                // this adapter has no click handler to forward to
            }
        });

        // Checks that the right-hand index exists; with 5 items, row 2 gives 5 < 5, which is
        // false, so its right card is hidden.
        if (position * 2 + 1 < items.size()) {
            final SSFContentModel rightModel = (SSFContentModel) items.get(position * 2 + 1);
            if (StringUtils.isNotEmpty(rightModel.getScore())) {
                viewHolder.rightTitleView.setText(rightModel.getTitle() + "(" + rightModel.getScore() + ")");
                viewHolder.rightTitleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            } else {
                viewHolder.rightTitleView.setText(rightModel.getTitle());
                viewHolder.rightTitleView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            }
            viewHolder.rightImageView.setImageUrl(rightModel.getImageUrl());

            // Set back to visible because a recycled row may have had its right card hidden by an
            // odd-length last row.
            viewHolder.rightTitleView.setVisibility(View.VISIBLE);
            viewHolder.rightImageView.setVisibility(View.VISIBLE);
            viewHolder.rightImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DebugLogger.logEvent("ss_home_pager");

                    // this adapter has no click handler to forward to
                }
            });
        } else {
            // GONE rather than INVISIBLE, so the missing right card takes up no space.
            viewHolder.rightTitleView.setVisibility(View.GONE);
            viewHolder.rightImageView.setVisibility(View.GONE);
        }

        return convertView;
    }

    class PaperViewHolder {
        private TextView leftTitleView;
        private TextView rightTitleView;
        private WebImageView leftImageView;
        private WebImageView rightImageView;
    }
}
