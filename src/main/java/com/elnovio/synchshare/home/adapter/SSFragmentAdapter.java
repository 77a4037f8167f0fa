/*
 * Backs a list of home-screen sections, each built from an SSFBaseModel item. getView recycles one
 * row layout through a SectionHolder, then fills a horizontal RecyclerView of apps and a vertical
 * content area for the item. The apps are the recommended list for category 0, or otherwise the
 * item's app ids looked up in appMap with pinned packages moved first. The content area is rebuilt
 * on every bind by SectionHolder.renderContents. Depending on the content type, it shows news
 * entries, a numbered text list or two-column image rows, with a divider after each entry.
 */
package com.elnovio.synchshare.home.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.AppListAdapter;

import com.elnovio.basic.DebugLogger;
import com.elnovio.customview.WebImageView;
import com.elnovio.lover.R;
import com.elnovio.synchshare.home.model.SSFAppModel;
import com.elnovio.synchshare.home.model.SSFBaseModel;
import com.elnovio.synchshare.home.model.SSFContentModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import util.UiUtils;
import app.util.ScreenUtil;
import app.util.StringUtils;

public class SSFragmentAdapter extends BaseAdapter {

    /**
     * Used to inflate every row and entry layout and to read resources, so it must be set before
     * the first getView call.
     */
    private Context context;
    /**
     * Section items in display order; getCount and getItem read it directly, so it must not be
     * null.
     */
    private List<SSFBaseModel> items;
    /**
     * Lookup from app id to app model for categories other than 0; when it is null those sections
     * get an empty app row.
     */
    private Map<Integer, SSFAppModel> appMap;
    /**
     * App row shown for the category 0 section instead of an appMap lookup.
     */
    private List<SSFAppModel> recommendedApps;
    /**
     * Package names whose apps move to the front of a category's app row; null skips the sort
     * entirely.
     */
    private List<String> pinnedPackages;

    @Override
    public SSFBaseModel getItem(int i) {
        return items.get(i);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are only unique within the current items list.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SectionHolder holder;
        // Inflates the row and caches its child views in a holder stored as the tag only on first
        // use; recycled rows take the holder back from the tag, so the layout manager is attached
        // just once per row.
        if (convertView == null) {
            holder = new SectionHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.ss_fragment_section_item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.ss_section_title);
            holder.typeLabel = (TextView) convertView.findViewById(R.id.ss_section_type);
            holder.moreView = (TextView) convertView.findViewById(R.id.ss_section_more);
            holder.headerLayout = (LinearLayout) convertView.findViewById(R.id.ss_section_header);
            holder.appList = (RecyclerView) convertView.findViewById(R.id.ss_section_apps);
            holder.appList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            holder.contentContainer = (LinearLayout) convertView.findViewById(R.id.ss_section_contents);
            convertView.setTag(holder);
        } else {
            holder = (SectionHolder) convertView.getTag();
        }

        // 处理每一项的数据
        SSFBaseModel item = getItem(position);
        int tabID = item.getCategory();

        // 显示应用列表
        int contentType = item.getContentType();
        // A fresh adapter is created on every bind, so a recycled row never shows the previous
        // section's apps.
        AppListAdapter appListAdapter = new AppListAdapter(context, null);
        holder.appList.setAdapter(appListAdapter);
        // Category 0 is the recommended section and keeps recommendedApps unchanged, with no pin
        // sorting.
        if (tabID == 0) {
            appListAdapter.updateItems(recommendedApps);
            holder.titleView.setText(R.string.ss_recommended_title);
        } else {
            List<SSFAppModel> nowApps = new ArrayList<>();
            if (appMap != null) {
                int[] appIDs = item.getApps();
                // Keeps the order of the item's app ids and drops ids with no entry in appMap, so
                // the row can be shorter than getApps().
                for (int appID : appIDs) {
                    SSFAppModel appModel = appMap.get(appID);
                    if (appModel != null) {
                        nowApps.add(appModel);
                    }
                }

                // 将 pinnedPackages 中的应用排到app列表前
                if (pinnedPackages != null) {
                    // Collections.sort is stable, so the comparator's 0 result for two pinned or
                    // two unpinned apps keeps their id order. For example, ids A, B, C with only C
                    // pinned become C, A, B.
                    Collections.sort(nowApps, new Comparator<SSFAppModel>() {

                        // Returns -1 when only lhs is pinned and 1 when only rhs is pinned, so
                        // pinned apps sort before unpinned ones.
                        private int comparePinned(SSFAppModel lhs, SSFAppModel rhs) {
                            boolean lIsPinned = pinnedPackages.contains(lhs.getPackName());
                            boolean rIsPinned = pinnedPackages.contains(rhs.getPackName());
                            if (lIsPinned && !rIsPinned) {
                                return -1;
                            } else if (rIsPinned && !lIsPinned) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }

                        @Override
                        public int compare(SSFAppModel lhs, SSFAppModel rhs) {
                            return comparePinned(lhs, rhs);
                        }
                    });
                }
            }
            appListAdapter.updateItems(nowApps);
            // 分类标题为连续的字符串资源
            holder.titleView.setText(R.string.ss_category_title_1 + (tabID - 1));
        }

        // 显示内容区域
        if (contentType <= 0 || item.getContentList() == null || item.getContentList().isEmpty()) {
            holder.headerLayout.setVisibility(View.GONE);
            holder.contentContainer.setVisibility(View.GONE);
        } else {
            holder.contentContainer.setVisibility(View.VISIBLE);
            holder.headerLayout.setVisibility(View.VISIBLE);

            // Only content types 1, 4 and 5 show the "more" label and make the header clickable;
            // every other positive type gets a non-clickable header.
            boolean hasMore = (contentType == 1 ||
                    contentType == 4 || contentType == 5);
            holder.moreView.setVisibility(hasMore ? View.VISIBLE : View.GONE);
            if (hasMore) {
                holder.headerLayout.setClickable(true);
                holder.headerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 未设置点击回调
                    }
                });
            } else {
                holder.headerLayout.setClickable(false);
            }
            // Picks the type label by offset from ss_content_type_title_1, the same
            // consecutive-resource rule as the category title, so type 4 reads
            // ss_content_type_title_1 + 3.
            holder.typeLabel.setText(R.string.ss_content_type_title_1 + (contentType - 1));
            holder.renderContents(contentType, item.getContentList());
        }
        return convertView;
    }

   /**
    * Holds the cached child views of one recycled row and builds that row's content entries into
    * contentContainer.
    */
   class SectionHolder {

        private TextView titleView;
        private TextView moreView;
        private TextView typeLabel;
        private LinearLayout headerLayout;
        private RecyclerView appList;
        private LinearLayout contentContainer;

        /**
         * Adds one news entry followed by a divider. Items flagged with a gallery use a
         * three-image layout; the rest use a title row with an optional image and description.
         */
        private void addNewsItem(final SSFContentModel item) {
            if (item.isHasGallery()) {
                LinearLayout layout = (LinearLayout) View.inflate(context, R.layout.ss_news_gallery_item, null);
                WebImageView image1 = (WebImageView) layout.findViewById(R.id.ss_gallery_image1);
                WebImageView image2 = (WebImageView) layout.findViewById(R.id.ss_gallery_image2);
                WebImageView image3 = (WebImageView) layout.findViewById(R.id.ss_gallery_image3);
                TextView titleView = (TextView) layout.findViewById(R.id.ss_news_title);

                titleView.setText(item.getTitle());
                image1.setDefaultDrawable(R.mipmap.image_placeholder);
                image2.setDefaultDrawable(R.mipmap.image_placeholder);
                image3.setDefaultDrawable(R.mipmap.image_placeholder);

                // With one image only image1 is filled and images 2 and 3 are hidden. With two,
                // image3 alone is hidden, and with three all are shown. INVISIBLE keeps the empty
                // slots' space, so the filled images keep their width.
                int images = item.getImageList().size();

                // When the list is empty no image URL or visibility is set here, so the layout's
                // own defaults apply.
                if (images >= 1) {
                    image1.setImageUrl(item.getImageList().get(0));
                    if (images >= 2) {
                        image2.setVisibility(View.VISIBLE);
                        image2.setImageUrl(item.getImageList().get(1));

                        if (images >= 3) {
                            image3.setVisibility(View.VISIBLE);
                            image3.setImageUrl(item.getImageList().get(2));
                        } else {
                            image3.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        image2.setVisibility(View.INVISIBLE);
                        image3.setVisibility(View.INVISIBLE);
                    }
                }

                // 设置浏览的新闻点击事件
                layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DebugLogger.logEvent("ss_home_news");
                        // 未设置点击回调
                    }
                });

                // 加入显示的内容view中
                contentContainer.addView(layout);
            } else {
                RelativeLayout layout = (RelativeLayout) View.inflate(context, R.layout.ss_news_item, null);
                TextView titleView = (TextView) layout.findViewById(R.id.ss_news_title);
                TextView descView = (TextView) layout.findViewById(R.id.ss_news_content);
                WebImageView iconView = (WebImageView) layout.findViewById(R.id.ss_news_image);

                titleView.setText(item.getTitle());
                iconView.setDefaultDrawable(R.mipmap.image_placeholder);
                // The icon and the description are each removed with GONE when their text is
                // empty, so the title takes the freed space.
                if (StringUtils.isNotEmpty(item.getImageUrl())) {
                    iconView.setImageUrl(item.getImageUrl());
                    iconView.setVisibility(View.VISIBLE);
                } else {
                    iconView.setVisibility(View.GONE);
                }
                if (StringUtils.isNotEmpty(item.getContent())) {
                    descView.setText(item.getContent());
                    descView.setVisibility(View.VISIBLE);
                } else {
                    descView.setVisibility(View.GONE);
                }

                // 设置浏览的新闻点击事件
                layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DebugLogger.logEvent("ss_home_news");
                        // 未设置点击回调
                    }
                });

                // 加入显示的内容view中
                contentContainer.addView(layout);
            }

            // 添加分隔线
            ImageView dividingLine = new ImageView(context);
            dividingLine.setImageDrawable(context.getResources().getDrawable(R.mipmap.divider_line));
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(1));
            params.setMargins(UiUtils.dpToPx(10), 0, UiUtils.dpToPx(10), 0);
            contentContainer.addView(dividingLine, params);
        }

        /**
         * Builds one row of up to two image cards followed by a divider; secondItem is null when
         * the content list has an odd count.
         */
        private void addPairRow(SSFContentModel newItem, SSFContentModel secondItem) {
            RelativeLayout twoColumn = (RelativeLayout) View.inflate(context, R.layout.ss_pair_item, null);
            TextView titleView = (TextView) twoColumn.findViewById(R.id.ss_pair_title1);
            WebImageView imageView = (WebImageView) twoColumn.findViewById(R.id.ss_pair_image1);
            TextView nextTitle = (TextView) twoColumn.findViewById(R.id.ss_pair_title2);
            WebImageView nextImage = (WebImageView) twoColumn.findViewById(R.id.ss_pair_image2);

            // 图片高度设置为屏幕宽度减去边距后的1/2
            int width = (ScreenUtil.screenWidth - UiUtils.dpToPx(30)) / 2;
            imageView.getLayoutParams().height = width;
            nextImage.getLayoutParams().height = width;

            // A non-empty score is appended in brackets, for example "Title(8.5)", and that title
            // is centred; without a score the text follows the view's gravity.
            if (StringUtils.isNotEmpty(newItem.getScore())) {
                titleView.setText(newItem.getTitle() + "(" + newItem.getScore() + ")");
                titleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            } else {
                titleView.setText(newItem.getTitle());
                titleView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            }
            imageView.setImageUrl(newItem.getImageUrl());
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DebugLogger.logEvent("ss_home_pager");
                    // 未设置点击回调
                }
            });

            // When the row has one item, the second title and image are GONE rather than left
            // blank.
            if (secondItem != null) {
                if (StringUtils.isNotEmpty(secondItem.getScore())) {
                    nextTitle.setText(secondItem.getTitle() + "(" + secondItem.getScore() + ")");
                    nextTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                } else {
                    nextTitle.setText(secondItem.getTitle());
                    nextTitle.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                }
                nextImage.setImageUrl(secondItem.getImageUrl());

                nextTitle.setVisibility(View.VISIBLE);
                nextImage.setVisibility(View.VISIBLE);

                nextImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DebugLogger.logEvent("ss_home_pager");
                        // 未设置点击回调
                    }
                });
            } else {
                nextTitle.setVisibility(View.GONE);
                nextImage.setVisibility(View.GONE);
            }

            // 将视图添加到contentContainer
            contentContainer.addView(twoColumn);

            // 添加分隔线
            ImageView dividingLine = new ImageView(context);
            dividingLine.setImageDrawable(context.getResources().getDrawable(R.mipmap.divider_line));
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(1));
            params.setMargins(UiUtils.dpToPx(10), 0, UiUtils.dpToPx(10), 0);
            contentContainer.addView(dividingLine, params);
        }

        /**
         * Adds a 36dp-high text line, indented 20dp, followed by a divider; number is zero-based
         * and shown one higher.
         */
        private void addNumberedItem(int number, final SSFContentModel item) {
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(36));
            params.setMargins(UiUtils.dpToPx(20), 0, 0, 0);
            TextView textView = new TextView(context);
            // Index 0 is shown as "1: " followed by the title.
            textView.setText(String.valueOf(number + 1) + ": " + item.getTitle());
            textView.setTextSize(16);
            textView.setTextColor(context.getResources().getColor(R.color.ss_text_color));
            textView.setGravity(Gravity.CENTER_VERTICAL);

            // 设置点击事件
            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DebugLogger.logEvent("ss_home_text");
                    // 未设置点击回调
                }
            });

            // 加入显示的内容view中
            contentContainer.addView(textView, params);

            // 添加分隔线
            ImageView dividingLine = new ImageView(context);
            dividingLine.setImageDrawable(context.getResources().getDrawable(R.mipmap.divider_line));
            LinearLayout.LayoutParams dliParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(1));
            dliParams.setMargins(UiUtils.dpToPx(10), 0, UiUtils.dpToPx(10), 0);
            contentContainer.addView(dividingLine, dliParams);
        }

        /**
         * Clears the container first, because a recycled row still holds the entries of the
         * section it showed before. Type 1 adds news entries, type 2 a numbered list, and every
         * other type two-column rows.
         */
        void renderContents(int contentType, List<SSFContentModel> contentList) {
            contentContainer.removeAllViews();

            if (contentList != null && !contentList.isEmpty()) {
                int count = contentList.size();

                if (contentType == 1)// 新闻资讯
                {
                    for (SSFContentModel item : contentList) {
                        addNewsItem(item);
                    }
                } else if (contentType == 2)// 以单列的形式显示
                {
                    for (int i = 0; i < count; i++) {
                        final SSFContentModel item = contentList.get(i);
                        addNumberedItem(i, item);
                    }
                } else {
                    // Rounds up so an odd count still gets its last item. Five items give (5 + 1)
                    // / 2 = 3 rows, where row 2 pairs index 4 with null.
                    int rows = (count + 1) / 2;
                    for (int i = 0; i < rows; i++) {
                        SSFContentModel item1 = contentList.get(2 * i);
                        SSFContentModel item2 = null;

                        // Only the last row of an odd-sized list fails this check, leaving item2
                        // null so addPairRow hides the second column.
                        if (2 * i + 1 < count) {
                            item2 = contentList.get(2 * i + 1);
                        }

                        addPairRow(item1, item2);
                    }
                }
            }
        }
    }

}
