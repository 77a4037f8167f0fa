/*
 * Builds a paged emoji keyboard: a ViewPager of grids, each with twenty icons plus a delete cell,
 * a page indicator that follows the pager, and a row of tab buttons. The constructor runs
 * initView, which sets up the pager before initPages fills it and initIndicators adds the tabs. A
 * grid tap becomes an emoji key, or "delete" for the last cell, and goes to the registered
 * listener. adjustHeight sizes the pager and spaces the grid rows once the available height is
 * known.
 */
package com.elnovio.customview.emotion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.elnovio.customview.ImExpandGridView;
import com.elnovio.customview.PageControl;
import com.elnovio.lover.R;

import java.util.ArrayList;
import java.util.List;

import pager.PagerItemAdapter;

import app.util.StringUtils;
import app.util.VideoLog;
import app.util.TextEmojiParser;
import util.UiUtils;

/**
 * 一个表情布局 
 */
public class EmotionLayout extends LinearLayout implements View.OnClickListener {
	private static final int[] defaultIcons = {R.mipmap.j} ;
	
	private LinearLayout indicatorLayout ;
	private LinearLayout contentView;
	private ViewPager viewPager ;
	private PagerItemAdapter pagerAdapter ;
	private PageControl pageControl ;
	/**
	 * Holds the grid of every page, filled by createPage; adjustHeight walks it to set row
	 * spacing.
	 */
	private List gridViews ;
	
	/**
	 * Selected tab index; 0 picks the emoji item set in initPages and getExpressionRes and the
	 * divider height in adjustHeight.
	 */
	private int currentTab = 0 ;
	private OnEmotionSelectedListener listener ;
	public EmotionLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context) ;
	}

	
	public interface OnEmotionSelectedListener {
		public void onEmotionSelected(String key) ;
	}
	
	/**
	 * Builds one page from its 1-based number: page 2 takes items 20 to 39 of the list, then
	 * appends the delete icon as cell 20. The grid is added to gridViews, so that list must exist
	 * before this runs.
	 */
	private View createPage(Context ctx, int page, List items) {
		final int When_Delete = 20 ;
		
		View pageView = View.inflate(ctx, R.layout.z2, null) ;
		ImExpandGridView gv = (ImExpandGridView)pageView.findViewById(R.id.T7);
		List images = new ArrayList(20) ;
		images.addAll(items.subList((page-1) * 20, page * 20));
		images.add(R.drawable.X) ;
		gv.setAdapter(new EmotionAdapter(ctx, 1, images));
		gridViews.add(gv) ;
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					String d = null ;
					// Cell 20 is the appended delete icon; cells 0 to 19 map back into the full
					// key array, so page 2, cell 5 gives EMOJI_KEYS[25].
					if(position == When_Delete) {
						d = "delete" ;
					} else {
						int i = (page - 1)*20 + position ;
						d = TextEmojiParser.EMOJI_KEYS[i] ;
						VideoLog.warn("action %s position %s i= %s", d, position, page) ;
					}
					if(null != listener) {
						listener.onEmotionSelected(d);
					}
			}
		});
		return pageView ;
	}
	
	private void initView(Context context) {
		// With this view as root, View.inflate attaches the layout to this view and returns this
		// view.
		contentView = (LinearLayout) View.inflate(context, R.layout.S1, this);
		if(!usesDefaultBackground()) {
			contentView.setBackgroundColor(getResources().getColor(R.color.L));
		}
		this.viewPager = (ViewPager) this.findViewById(R.id.o6);
		pageControl = (PageControl) this.findViewById(R.id.m6);
		this.indicatorLayout = (LinearLayout) this.findViewById(R.id.n6);
		//Add Adapter to ViewPager
		pagerAdapter = new PagerItemAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int index) {
				// Keeps the indicator's highlighted position on the page the user swiped to.
				pageControl.setCurrentPosition(index);
			}
		});
		// The pager adapter and page control must exist before initPages, which sets the page
		// count and the pager items.
		initPages(context);
		initIndicators(context);
	}
	
	private void initIndicators(Context context) {
		indicatorLayout.removeAllViews();
		final int btn_dimen = UiUtils.dpToPx( 30) ;
		final int padding = UiUtils.dpToPx( 5) ;
		int len = defaultIcons.length ;
		for (int i= 0; i< len; i++) {
			ImageView img = new ImageView(context);
			img.setBackgroundResource(R.drawable.D);
			img.setImageResource(defaultIcons[i]);
			img.setPadding(padding, padding, padding, padding);
			img.setOnClickListener(this);
			if(i == currentTab) {
				img.setSelected(true);
			}
			LayoutParams lp = new LayoutParams(btn_dimen, btn_dimen);
			lp.gravity = Gravity.CENTER ;
			lp.leftMargin = UiUtils.dpToPx( 5) ;
			indicatorLayout.addView(img, lp );
		}
	}
	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * 初始化内容页
	 * @param ctx
	 */
	private void initPages(final Context ctx) {
		int pageCount = 0 ;
		List items = null ;
		if(currentTab == 0) {
			//smile emotion items 
			items = getExpressionRes();
			// Integer division: 63 icons give 3 full pages, covering items 0 to 59.
			pageCount = items.size()/20 ;
		}
		this.pageControl.setMaxCount(pageCount);
		List views = new ArrayList (pageCount) ;
		// Reset here because each createPage call appends its grid to this list.
		gridViews = new ArrayList(pageCount) ;
		for(int i = 0 ; i < pageCount; i++) {
			views.add(createPage(ctx, i+1, items));
		}
		pagerAdapter.setItems(views);
	}
	
	private List<Integer> getExpressionRes() {
		int size = currentTab == 0 ? 63 : 0 ;
		List res = new ArrayList(size);
		for(int i= 0 ; i < size; i++) {
			// Ids are made by adding 0 to 62 to R.mipmap.i, so the icons need consecutive resource
			// ids in the same order as the emoji keys.
			res.add(R.mipmap.i + i) ;
		}
		return res ;
	}

	/**
	 * Returning false makes initView paint the content with R.color.L; subclasses can override
	 * this.
	 */
	public boolean usesDefaultBackground() {
		return true ;
	}
	
	/**
	 * 调整页面高度
	 * @param total
	 */
	public void adjustHeight(int total) {
		// Takes the total panel height in pixels; zero or less leaves the layout unchanged.
		if(total <=0 ) return ;
		ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) viewPager.getLayoutParams() ;
		lp.height = total - UiUtils.dpToPx(50);
		viewPager.setLayoutParams(lp);
		
		int dividerHeight = (currentTab == 0) ? UiUtils.dpToPx(26) : 0 ;
		// Worked example at 1px per dp with total 300: pager height 250, left 250 - 78 - 16 = 156,
		// interval 39, used both as grid row spacing and as the pager's top padding.
		int left = lp.height - dividerHeight * 3 - UiUtils.dpToPx(8) *2;
		int interval = left / 4 ;
		if(StringUtils.isNotEmptyCollection(gridViews)) {
			for(View v : (List<View>) gridViews) {
				((GridView) v).setVerticalSpacing(interval);
			}
		}
		viewPager.setPadding(0, interval, 0, 0);
	}
	
	public void setEmotionListener(OnEmotionSelectedListener l) {
		this.listener = l ;
	}
}
