/*
 * Supplies the rows of the quality list, one for each configuration returned by
 * QualityModeManager, and holds the single selected position that the click listeners read and
 * change. Each bound row gets fresh row and checkbox listeners that carry its position. A row
 * shows a badge for profileId 3 or more, and it expands its detail area with bitrate and frame
 * figures only when it is the selected row. Callers change selectedIndex and then call
 * notifyDataSetChanged, so every visible row redraws its checked state.
 */
package com.elnovio.setting;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.call2.QualityModeManager;
import app.call2.VideoResolution;

import com.elnovio.lover.R;

import java.util.ArrayList;

/**
 * 画质列表适配器
 * 用于在ListView中显示画质选项，每个选项包含复选框
 */
public class SynchQualityAdapter extends BaseAdapter {

    // 列表数据：存储视频分辨率配置
    private ArrayList items;
    // 上下文活动：用于资源访问和对话框显示
    Activity activity;
    // 选中监听器：用于通知选择事件
    OnItemSelectedListener listener;
    // 当前选中的索引：管理单选状态
    volatile int selectedIndex;

    /**
     * 构造函数
     *
     * @param activity 上下文活动
     * @param selectedIndex 初始选中项
     */
    public SynchQualityAdapter(Activity activity, int selectedIndex) {
        this.activity = activity;
        // 从画质模式管理器获取所有画质配置
        this.items = QualityModeManager.getQualityConfigs();
        // The initial index is the stored quality mode, so list positions and mode values are
        // treated as matching.
        this.selectedIndex = selectedIndex;
    }

    /**
     * 获取数据总数
     */
    @Override
    public int getCount() {
        // A null list gives an empty list view rather than an exception.
        return items != null ? items.size() : 0;
    }

    /**
     * 获取指定位置的数据项
     *
     * @param position 位置索引
     * @return 视频分辨率配置
     */
    @Override
    public VideoResolution getItem(int position) {
        // A position at or past the end returns null, which getView skips and the listeners pass
        // on as the selected item.
        return items != null && position < items.size() ? (VideoResolution) items.get(position) : null;
    }

    /**
     * 获取数据项ID
     *
     * @param position 位置索引
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 获取指定位置的视图
     * 实现ViewHolder模式优化性能
     *
     * @param position 位置索引
     * @param convertView 复用的View
     * @param parent 父ViewGroup
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;

        // A new row is inflated and its views are cached in a ViewHolder; a recycled row reuses
        // the cached views.
        if (convertView == null) {
            // 创建新的View
            View view = View.inflate(parent.getContext(), R.layout.x4, null);
            mHolder = new ViewHolder();

            // 初始化视图组件
            mHolder.rowLayout = view.findViewById(R.id.ai);
            mHolder.detailLayout = view.findViewById(R.id.Vh);
            mHolder.checkBox = view.findViewById(R.id.Uh);
            mHolder.titleText = view.findViewById(R.id.Zh);
            mHolder.infoText = view.findViewById(R.id.Yh);
            mHolder.qualityText = view.findViewById(R.id.Wh);
            mHolder.sizeText = view.findViewById(R.id.Xh);
            mHolder.badgeImage = view.findViewById(R.id.ij);

            // Storing the holder as the tag is what lets the else branch recover it for recycled
            // rows.
            view.setTag(mHolder);
            convertView = view;
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // Each field below is set again on every bind, because a recycled row still shows whatever
        // its previous position set.
        VideoResolution item = getItem(position);
        if (item != null) {
            // 设置VIP图标
            if (item.profileId >= 3) {
                mHolder.badgeImage.setVisibility(View.VISIBLE);
            } else {
                mHolder.badgeImage.setVisibility(View.GONE);
            }

            // 设置点击监听
            mHolder.rowLayout.setOnClickListener(new ItemClickListener(this, position));
            // New listeners are attached on every bind, so a recycled row never acts on its old
            // position.
            mHolder.checkBox.setOnClickListener(new CheckBoxClickListener(this, position));

            // 设置基本文本信息
            mHolder.titleText.setText(item.profileName);

            // 设置详细信息
            if (item.profileId == 2) {
                // Rows with profileId 2 add an extra resource string after the size text.
                mHolder.infoText.setText(String.format(
                        activity.getString(R.string.Nf),
                        item.maxLongSide, item.maxShortSide) + " " +
                        activity.getString(R.string.pi));
            } else {
                mHolder.infoText.setText(String.format(
                        activity.getString(R.string.Nf),
                        item.maxLongSide, item.maxShortSide));
            }

            // 检查是否为选中项
            if (position == selectedIndex) {
                // 显示详细信息布局
                mHolder.detailLayout.setVisibility(View.VISIBLE);
                // 设置复选框选中
                mHolder.checkBox.setChecked(true);
                // 设置码率和帧率信息
                mHolder.qualityText.setText(String.format(
                        activity.getString(R.string.Lf),
                        item.bitrate));
                // Example: a frameRate of 2048 shows 256 from integer division by 8, and shows
                // "2.00" from 2048 / 1024f formatted to two decimal places.
                mHolder.sizeText.setText(String.format(
                        activity.getString(R.string.Mf),
                        item.frameRate / 8,
                        String.format("%.2f", item.frameRate / 1024f)));
            } else {
                // 隐藏详细信息布局
                mHolder.detailLayout.setVisibility(View.GONE);
                // 取消复选框选中
                mHolder.checkBox.setChecked(false);
            }
        }

        // Returns either the recycled row or the newly inflated one.
        return convertView;
    }

    /**
     * 设置选中监听器
     */
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        // Only one listener is kept, so a later call replaces the earlier one; null turns
        // notification off, because the click listeners check for it.
        this.listener = listener;
    }

    /**
     * 项目选中监听器接口
     */
    public interface OnItemSelectedListener {
        /**
         * Called after a selection is applied, with the item at that position (null past the end)
         * and the position itself.
         */
        void onItemSelected(VideoResolution item, int position);
    }

    /**
     * ViewHolder：缓存视图组件
     * 提高ListView滚动性能
     */
    private static class ViewHolder {
        // 行布局
        RelativeLayout rowLayout;
        // 详细信息布局
        RelativeLayout detailLayout;
        // 复选框
        CheckBox checkBox;
        // 标题文本
        TextView titleText;
        // 信息文本
        TextView infoText;
        // 码率文本
        TextView qualityText;
        // 帧率文本
        TextView sizeText;
        // VIP徽章
        ImageView badgeImage;
    }
}
