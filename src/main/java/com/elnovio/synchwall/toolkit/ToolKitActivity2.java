/*
 * Drives a tool kit screen that switches between a home view (a grid of recent files plus an app
 * grid) and four feed sources shown in one ListView, each with its own adapter. onCreate finds the
 * views, wires listeners, and finally calls loadMainPageInfo, which fills the app grid and may
 * overwrite the four search URL templates from the server reply. onClick sets currentSource and
 * swaps view visibility. Each feed is fetched into a field list handed to its adapter, and
 * doSearch formats the template picked by currentSource. Long-pressing a recent item opens an
 * ActionSheet whose buttons route through clickDelegate to onActionSelected and deleteRecentItem.
 */
package com.elnovio.synchwall.toolkit;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.basic.BasicActivity;
import com.elnovio.basic.DebugLogger;
import com.elnovio.customview.HorizontalTabView2;
import com.elnovio.lover.R;
import com.elnovio.synchshare.ScreenShareController;
import com.elnovio.synchshare.home.model.SSFAppModel;
import com.elnovio.synchshare.home.model.SSFContentModel;
import com.elnovio.synchwall.adapter.SSToolAppAdapter;
import com.elnovio.synchwall.adapter.SSToolBiliAdapter;
import com.elnovio.synchwall.adapter.SSToolGridAdapter;
import com.elnovio.synchwall.adapter.SSToolToutiaoAdapter;
import com.elnovio.synchwall.adapter.SSToolWeiboAdapter;
import com.elnovio.synchwall.adapter.SSToolZhiHuAdapter;
import com.elnovio.synchwall.model.SSToolContentModel;
import com.elnovio.webview.ApiRequest;
import com.elnovio.webview.SessionHelper;

import app.dialog.ClickDelegate;

import sheet.ActionSheet;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.FileProviderUtils;
import app.util.IntentLauncher;
import app.util.ScreenUtil;
import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;
import util.UrlParamParser;

public class ToolKitActivity2 extends BasicActivity implements OnClickListener {

	/**
	 * Backs recentGrid. Its callback resizes the grid, and onActivityResult reloads it when a
	 * child screen returns result code 1.
	 */
	private SSToolGridAdapter recentAdapter;
	private ListView resultList;
	
	/**
	 * Feed adapters are created lazily in onClick on the first tap of their source, so each is
	 * null until then.
	 */
	private SSToolZhiHuAdapter zhihuAdapter;
	private SSToolWeiboAdapter weiboAdapter;
	private SSToolBiliAdapter biliAdapter;
	private SSToolToutiaoAdapter toutiaoAdapter;
	
	private GridView recentGrid;
	private GridView appGrid;
	private View emptyView;
	
	private RelativeLayout topBar;
	private View homeHeader;
	private View footer;
	private View searchContainer;
	
	private ImageView logoView;
	private EditText searchInput;
	private EditText urlInput;
	
	/**
	 * Each template takes the URL-encoded query through its single %s. loadMainPageInfo may
	 * replace these defaults, so doSearch always formats whichever value is current.
	 */
	private String searchBiliUrl = "https://m.bilibili.com/search?keyword=%s";
	private String searchWeiboUrl = "https://m.weibo.cn/search?containerid=100103type=1&q=%s";
	private String searchToutiaoUrl = "https://m.toutiao.com/search?keyword=%s";
	private String searchZhihuUrl = "https://www.zhihu.com/search?q=%s&type=content";
	
	private SSToolAppAdapter appAdapter;
	
	/**
	 * These lists are cleared and refilled by each successful load, and the same list object is
	 * passed to the matching adapter's setItems.
	 */
	private ArrayList zhihuList = new ArrayList();
	private ArrayList weiboList = new ArrayList();
	private ArrayList biliList = new ArrayList();
	private ArrayList toutiaoList = new ArrayList();
	
	private ActionSheet actionSheet;
	
	/**
	 * 0 is home, 1 bili, 2 toutiao, 3 weibo, 4 zhihu. doSearch and the visibility changes in
	 * onClick both depend on this value.
	 */
	private int currentSource = 0;
	private HorizontalTabView2 categoryTab;
	
	/**
	 * Created on the first long-press and reused afterwards. Its id is the long-pressed grid
	 * position, and its items hold the action codes that run parallel to the sheet labels.
	 */
	private ClickDelegate clickDelegate;
	
	private void doSearch(){
		String key = searchInput.getEditableText().toString();
		// The box is cleared before the empty check, so even a blank submit resets it.
		searchInput.setText("");
		if(StringUtils.isEmpty(key)){
			return;
		}
		String urlvalue = UrlParamParser.encode(key);
		// With currentSource 0 (home) no branch matches, and url stays empty when handed to
		// openUrl.
		String url = "";
		if(currentSource == 1){
			url = String.format(searchBiliUrl , urlvalue);
		}else if(currentSource == 2){
			url = String.format(searchToutiaoUrl , urlvalue);
		}else if(currentSource == 3){
			url = String.format(searchWeiboUrl , urlvalue);
		}else if(currentSource == 4){
			url = String.format(searchZhihuUrl , urlvalue);
		}
		IntentLauncher.openUrl(this , url);
	}
	
	private void openUrlFromInput(){
		String url = urlInput.getEditableText().toString();
		urlInput.setText("");
		if(StringUtils.isEmpty(url)){
			return;
		}
		// Input that is not an http or https URL is treated as search words. For example, "cats"
		// is encoded into the word parameter of a fixed web-search template instead of being
		// opened directly.
		if(!url.startsWith("http:") && !url.startsWith("https:")){
			String anyURL = "http://www.baidu.com/s?word=%s";
			url = String.format(anyURL , UrlParamParser.encode(url));
		}
		IntentLauncher.openUrl(this , url);
	}
	
	private void loadBiliRank(int day){
		HashMap params = new HashMap();
		// The category tab passes its index plus one here, so tab 0 requests type 1 and tab 9
		// requests type 10.
		params.put("type", day);
		ApiRequest request = new ApiRequest("api/news/b_rank" , params);
		request.setModelClass(SSFContentModel.class);
		request.setCallback(new  ApiRequest.RequestCallback(){

			@Override
			public void requestFinished(ApiRequest request) {
				// requestFailed below is empty. After a failure the list keeps its old items, and
				// an adapter that is still empty will load again on the next source tap.
				if(StringUtils.isSuccess(request.getStatus())){
					biliList.clear();
					JSONObject result = request.getData();
					JSONArray list = result.getJSONArray("list");
					int len = list.size();
					for(int i = 0; i < len; ++i){
						SSFContentModel t = JSON.parseObject(list.getJSONObject(i).toJSONString(), SSFContentModel.class);
						biliList.add(t);
						// setItems runs once per parsed item with the same growing list. When the
						// reply has no items, setItems is never called.
						biliAdapter.setItems(biliList);
					}
				}
			}

			@Override
			public void requestFailed(ApiRequest request, int statusCode, String error) {
				
			}
		
		}).send();
	}
	
	private void loadMainPageInfo(){
		ApiRequest request = new ApiRequest("api/news/main_page_info");
		request.setModelClass(SSFAppModel.class);
		request.setCallback(new  ApiRequest.RequestCallback(){

			@Override
			public void requestFinished(ApiRequest request) {
				if(StringUtils.isSuccess(request.getStatus())){
					ArrayList items = new ArrayList();
					JSONArray t_al = JSON.parseArray(request.getData().getString("app_list"));
					// At most 10 apps are shown. A reply with 14 entries yields 10, and one with 3
					// yields 3.
					int l_len = Math.min(t_al.size(), 10);
					for(int i = 0; i < l_len; ++i){
						SSFAppModel m = JSON.parseObject(t_al.getJSONObject(i).toJSONString(), SSFAppModel.class);
						items.add(m);
					}
					appAdapter.setItems(items);
					
					JSONArray searchList = JSON.parseArray(request.getData().getString("search_list"));
					int s_len = searchList.size();
					for(int i = 0; i < s_len; ++i){
						JSONObject object = searchList.getJSONObject(i);
						int type = object.getIntValue("type");
						// These server ids differ from currentSource for 2 and 3: id 2 sets
						// searchWeiboUrl, which doSearch uses for currentSource 3, and id 3 sets
						// searchToutiaoUrl, used for currentSource 2.
						int id = object.getIntValue("id");//1-bilibili | 2-weibo | 3-toutiao | 4-zhihu
						String key = object.getString("key");
						// Type 1 appends the query to the end of the link. Other types swap the
						// key text for %s, so a link ending in "?q=KEY" with key "KEY" becomes
						// "?q=%s".
						String fullUrl = object.getString("link") + "%s";
						String searchUrl = object.getString("link").replace(key, "%s");
						String url = (type == 1)? fullUrl: searchUrl;
						// An id outside 1 to 4 is ignored, and that template keeps its previous
						// value.
						if(id == 1){
							searchBiliUrl = url;
						}else if(id == 2){
							searchWeiboUrl = url;
						}else if(id == 3){
							searchToutiaoUrl = url;
						}else if(id == 4){
							searchZhihuUrl = url;
						}
					}
				}
			}

			@Override
			public void requestFailed(ApiRequest request, int statusCode, String error) {
				
			}
		
		}).send();
	}
	
	/**
	 * Each reply replaces its list (here and for weibo and zhihu), as two taps can send two requests
	 * before the first reply. onClick calls this only while the adapter is empty.
	 */
	private void loadToutiaoHot(){
		HashMap params = new HashMap();
		// The same fixed type 1 is sent on every call, so this feed has no categories.
		params.put("type", 1);
		ApiRequest request = new ApiRequest("api/news/toutiao_hot" , params);
		request.setModelClass(SSFContentModel.class);
		request.setCallback(new  ApiRequest.RequestCallback(){

			@Override
			public void requestFinished(ApiRequest request) {
				if(StringUtils.isSuccess(request.getStatus())){
					toutiaoList.clear();
					JSONObject result = request.getData();
					JSONArray list = result.getJSONArray("list");
					int len = list.size();
					for(int i = 0; i < len; ++i){
						SSFContentModel t = JSON.parseObject(list.getJSONObject(i).toJSONString(), SSFContentModel.class);
						toutiaoList.add(t);
						toutiaoAdapter.setItems(toutiaoList);
					}
				}
			}

			@Override
			public void requestFailed(ApiRequest request, int statusCode, String error) {
				
			}
		
		}).send();
	}
	
	private void loadWeiboHot(){
		ApiRequest request = new ApiRequest("api/news/weibo_hot");
		request.setModelClass(SSFContentModel.class);
		request.setCallback(new  ApiRequest.RequestCallback(){

			@Override
			public void requestFinished(ApiRequest request) {
				if(StringUtils.isSuccess(request.getStatus())){
					weiboList.clear();
					JSONObject result = request.getData();
					JSONArray list = result.getJSONArray("list");
					int len = list.size();
					for(int i = 0; i < len; ++i){
						SSFContentModel t = JSON.parseObject(list.getJSONObject(i).toJSONString(), SSFContentModel.class);
						weiboList.add(t);
						weiboAdapter.setItems(weiboList);
					}
				}
			}

			@Override
			public void requestFailed(ApiRequest request, int statusCode, String error) {
				
			}
		
		}).send();
	}
	
	private void loadZhihuBoard(){
		ApiRequest request = new ApiRequest("api/news/zhihu_billboard");
		request.setModelClass(SSFContentModel.class);
		request.setCallback(new  ApiRequest.RequestCallback(){

			@Override
			public void requestFinished(ApiRequest request) {
				if(StringUtils.isSuccess(request.getStatus())){
					zhihuList.clear();
					JSONObject result = request.getData();
					JSONArray list = result.getJSONArray("list");
					int len = list.size();
					for(int i = 0; i < len; ++i){
						SSFContentModel t = JSON.parseObject(list.getJSONObject(i).toJSONString(), SSFContentModel.class);
						zhihuList.add(t);
						zhihuAdapter.setItems(zhihuList);
					}
				}
			}

			@Override
			public void requestFailed(ApiRequest request, int statusCode, String error) {
				
			}
		
		}).send();
	}
	
	private void onActionSelected(int index){
		// A negative id or a position that no longer has an item ignores the tap. The index is the
		// tapped button's tag and selects an action code from clickDelegate's items; code 2 means
		// delete.
		if(clickDelegate.getId() >= 0 && recentAdapter.getItem(clickDelegate.getId()) != null){
			ArrayList items = clickDelegate.getItems();
			if(items == null || index >= items.size()){
				return;
			}
			int act = (Integer)items.get(index);
			if(act == 2){
				deleteRecentItem(clickDelegate.getId() , 2);
				return;
			}
		}
	}

	private void showItemMenu(int index) {
		if (clickDelegate == null) {
			
			clickDelegate = new ClickDelegate();
			// The listener is set only once. Each button's tag must be an Integer index into the
			// sheet items, or the cast throws.
			clickDelegate.setDelegate(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int mindex = (Integer)v.getTag();
					ToolKitActivity2.this.onActionSelected(mindex);
					if(actionSheet != null){
						actionSheet.dismiss();
					}
				}
			});
		}
		clickDelegate.setId(index);

		if(actionSheet == null){
			actionSheet = new ActionSheet();
		}
		
		// The labels in list and the codes in items must stay parallel: label 0 "delete" goes with
		// code 2, which onActionSelected maps to deleteRecentItem.
		ArrayList list = new ArrayList();
		ArrayList items = new ArrayList();
		list.add(getString(R.string.tool_kit_delete));
		items.add(2);
		clickDelegate.setItems(items);
		String[] sheet_items = (String[]) list.toArray(new String[list.size()]);
		
		// The sheet is anchored to recentGrid, and this activity is passed along with
		// clickDelegate.
		actionSheet.show(sheet_items, this, this.recentGrid, clickDelegate);
	}
	
	@Override
	protected int myLayoutId() {
		return R.layout.activity_tool_kit2;
	}
	
	public void deleteRecentItem(final int index , final int act) {
		// Only act 2 does anything. Any exception from removeItem shows the failure toast instead
		// of the success one.
		if(act == 2){
			try {
				recentAdapter.removeItem(index);
				ToastUtils.show(R.string.tool_kit_delete_success);
			} catch (Exception e) {
				ToastUtils.show(R.string.tool_kit_delete_failed);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The requestCode is not checked: any child returning result code 1 reloads the recent
		// items and refreshes the empty view.
		if (resultCode == 0x1) {
			if (recentAdapter != null) {
				recentAdapter.loadData();
				emptyView.setVisibility((recentAdapter.getCount() == 0) ? View.VISIBLE : View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.tool_kit_pic){// pic
			DebugLogger.logEvent("tool_kit_pic");
			// All three file buttons open ToolKitItemActivity with a type extra (2 pic, 3 video, 4
			// doc), matching the item types the recent grid handles on click.
			Intent itemIntent = new Intent(this, ToolKitItemActivity.class).putExtra("type", 2);
			startActivityForResult(itemIntent, 0x1);
		} else if(id == R.id.tool_kit_video){// video
			DebugLogger.logEvent("tool_kit_video");
			Intent itemIntent = new Intent(this, ToolKitItemActivity.class).putExtra("type", 3);
			startActivityForResult(itemIntent, 0x1);
		} else if(id == R.id.tool_kit_doc){// doc
			DebugLogger.logEvent("tool_kit_doc");
			Intent itemIntent = new Intent(this, ToolKitItemActivity.class).putExtra("type", 4);
			startActivityForResult(itemIntent, 0x1);
		} else if(id == R.id.tool_kit_home){// home
			DebugLogger.logEvent("tool_kit_home");
			// Returning home restores the recent and app grids. The logo, search box and category
			// tab are left as the last source set them, since the footer that is hidden here
			// replaces the feed views.
			currentSource = 0;
			this.recentGrid.setVisibility(View.VISIBLE);
			this.emptyView.setVisibility((recentAdapter.getCount() == 0) ? View.VISIBLE : View.GONE);
			this.homeHeader.setVisibility(View.VISIBLE);
			this.appGrid.setVisibility(View.VISIBLE);
			this.resultList.setVisibility(View.GONE);
			this.footer.setVisibility(View.GONE);
		} else if(id == R.id.tool_kit_zhihu){// zhihu
			DebugLogger.logEvent("tool_kit_zhihu");
			currentSource = 4;
			if(zhihuAdapter == null){
				zhihuAdapter = new SSToolZhiHuAdapter(this);
			}
			// Items are loaded only while the adapter is empty, so a later visit reuses the
			// earlier result without a new request.
			if(zhihuAdapter.getCount() == 0){
				loadZhihuBoard();
			}
			this.resultList.setAdapter(zhihuAdapter);
			this.recentGrid.setVisibility(View.GONE);
			this.emptyView.setVisibility(View.GONE);
			this.homeHeader.setVisibility(View.GONE);
			this.appGrid.setVisibility(View.GONE);
			this.resultList.setVisibility(View.VISIBLE);
			this.footer.setVisibility(View.VISIBLE);
			logoView.setImageResource(R.drawable.tool_kit_logo_zhihu);
			searchContainer.setVisibility(View.VISIBLE);
			categoryTab.setVisibility(View.GONE);
			searchInput.setHint(R.string.tool_kit_search_zhihu_hint);
		} else if(id == R.id.tool_kit_weibo){// weibo
			DebugLogger.logEvent("tool_kit_weibo");
			currentSource = 3;
			if(weiboAdapter == null){
				weiboAdapter = new SSToolWeiboAdapter(this);
			}
			if(weiboAdapter.getCount() == 0){
				loadWeiboHot();
			}
			this.resultList.setAdapter(weiboAdapter);
			this.recentGrid.setVisibility(View.GONE);
			this.emptyView.setVisibility(View.GONE);
			this.homeHeader.setVisibility(View.GONE);
			this.appGrid.setVisibility(View.GONE);
			this.resultList.setVisibility(View.VISIBLE);
			this.footer.setVisibility(View.VISIBLE);
			logoView.setImageResource(R.drawable.tool_kit_logo_weibo);
			searchContainer.setVisibility(View.VISIBLE);
			categoryTab.setVisibility(View.GONE);
			searchInput.setHint(R.string.tool_kit_search_weibo_hint);
		} else if(id == R.id.tool_kit_toutiao){// toutiao
			DebugLogger.logEvent("tool_kit_toutiao");
			currentSource = 2;
			if(toutiaoAdapter == null){
				toutiaoAdapter = new SSToolToutiaoAdapter(this);
			}
			if(toutiaoAdapter.getCount() == 0){
				loadToutiaoHot();
			}
			this.resultList.setAdapter(toutiaoAdapter);
			this.recentGrid.setVisibility(View.GONE);
			this.emptyView.setVisibility(View.GONE);
			this.homeHeader.setVisibility(View.GONE);
			this.appGrid.setVisibility(View.GONE);
			this.resultList.setVisibility(View.VISIBLE);
			this.footer.setVisibility(View.VISIBLE);
			logoView.setImageResource(R.drawable.tool_kit_logo_toutiao);
			searchContainer.setVisibility(View.VISIBLE);
			categoryTab.setVisibility(View.GONE);
			searchInput.setHint(R.string.tool_kit_search_toutiao_hint);
		} else if(id == R.id.tool_kit_bilibili){// bilibili
			DebugLogger.logEvent("tool_kit_bilibili");
			currentSource = 1;
			if(biliAdapter == null){
				biliAdapter = new SSToolBiliAdapter(this);
			}
			if(biliAdapter.getCount() == 0){
				// The bili feed starts at type 1, which matches the first category tab, and it
				// swaps the search box for categoryTab.
				loadBiliRank(1);
			}
			this.resultList.setAdapter(biliAdapter);
			this.recentGrid.setVisibility(View.GONE);
			this.emptyView.setVisibility(View.GONE);
			this.homeHeader.setVisibility(View.GONE);
			this.appGrid.setVisibility(View.GONE);
			this.resultList.setVisibility(View.VISIBLE);
			this.footer.setVisibility(View.VISIBLE);
			logoView.setImageResource(R.drawable.tool_kit_logo_bilibili);
			searchContainer.setVisibility(View.GONE);
			categoryTab.setVisibility(View.VISIBLE);
		} else if(id == R.id.tool_kit_search_item){//search
			DebugLogger.logEvent("tool_kit_search_item");
			doSearch();
		} else if(id == R.id.tool_kit_search){//url
			DebugLogger.logEvent("tool_kit_search");
			openUrlFromInput();
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.tool_kit_title);
		
		this.topBar = (RelativeLayout) findViewById(R.id.tool_kit_top_bar);
		this.resultList = (ListView) findViewById(R.id.tool_kit_result_list);
		
		this.recentGrid = (GridView) findViewById(R.id.tool_kit_recent_grid);
		// The callback recomputes the grid height from the adapter each time the adapter reports a
		// result, so the grid keeps its full height as items load.
		recentAdapter = new SSToolGridAdapter(false , 0 , false , new SessionHelper.ResultCallback(){
			@Override
			public void onResult(boolean success, Object responseObject) {
				// The cast requires recentGrid's parent to be a RelativeLayout.
				LayoutParams params = (LayoutParams) ToolKitActivity2.this.recentGrid.getLayoutParams();
				params.height = ToolKitActivity2.this.recentAdapter.getGridHeight();
				ToolKitActivity2.this.recentGrid.setLayoutParams(params);
			}
		});
		recentAdapter.loadData();
		this.recentGrid.setAdapter(recentAdapter);
		
		// The height is also set right after loadData, so the grid has a size before any callback
		// arrives.
		LayoutParams params_recent = (LayoutParams) this.recentGrid.getLayoutParams();
		params_recent.height = recentAdapter.getGridHeight();
		recentGrid.setLayoutParams(params_recent);
		
		this.emptyView = (View) findViewById(R.id.tool_kit_recent_empty);
		// emptyView is shown only while the recent adapter has no items.
		emptyView.setVisibility((recentAdapter.getCount() == 0) ? View.VISIBLE : View.GONE);
		
		this.homeHeader = (View) findViewById(R.id.tool_kit_home_header);
		
		this.appGrid = (GridView) findViewById(R.id.tool_kit_app_grid);
		appGrid.setNumColumns(5);
		// Five equal columns share the screen width minus 10dp. For example, a 1080px screen at 3x
		// density gives (1080 - 30) / 5 = 210px per column.
		appGrid.setColumnWidth((ScreenUtil.screenWidth - UiUtils.dp2px(10)) / 5);
		appAdapter = new SSToolAppAdapter();
		appGrid.setAdapter(appAdapter);
		
		this.recentGrid.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> p , View v , int i , long l) {
				SSToolContentModel item_model = (SSToolContentModel)p.getItemAtPosition(i);
				// Type 1 entries are tools rather than files: only the "pen" path opens the pen
				// tool, and any other type 1 item does nothing.
				if(item_model.getType() == 1){
					DebugLogger.logEvent("tool_kit_recent_item_tool");
					if("pen".equals(item_model.getFilePath())){
						ScreenShareController.getInstance().showPenTool();
					}
					return;
				}
				String path = item_model.getFilePath();
				// Every file type needs a non-empty path, otherwise a not-found toast is shown.
				if(StringUtils.isEmpty(path)){
					ToastUtils.show(R.string.tool_kit_file_not_found);
					return;
				}
				if(item_model.getType() == 2){
					DebugLogger.logEvent("tool_kit_recent_item_pic");
					List lp = new ArrayList();
					lp.add(path);
					// A one-item list is previewed starting at index 0.
					IntentLauncher.previewImages(ToolKitActivity2.this, lp, 0, 1);
				}else if(item_model.getType() == 3){
					DebugLogger.logEvent("tool_kit_recent_item_video");
					IntentLauncher.playVideo(ToolKitActivity2.this , path);
				}else{
					DebugLogger.logEvent("tool_kit_recent_item_doc");
					File file = new File(item_model.getFilePath());
					// Only this fallback branch checks that the file exists; the image and video
					// branches pass the path as is.
					if (file.exists()) {
						FileProviderUtils.openFile(ToolKitActivity2.this, file);
					}else{
						ToastUtils.show(R.string.tool_kit_file_not_found);
					}
				}
			}
		});
		
		this.recentGrid.setOnItemLongClickListener(new OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> p , View v , int i , long l) {
				ToolKitActivity2.this.showItemMenu(i);
				// Returning true consumes the long press, so the item click handler does not also
				// fire.
				return true;
			}
		});
		
		appGrid.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> p , View v , int i , long l) {
				DebugLogger.logEvent("tool_kit_app_item");
				SSFAppModel app = (SSFAppModel)p.getAdapter().getItem(i);
				IntentLauncher.openUrl(ToolKitActivity2.this , app.getLink());
			}
		});
		
		this.resultList.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> p , View v , int i , long l) {
				SSFContentModel app = (SSFContentModel)p.getAdapter().getItem(i);
				IntentLauncher.openUrl(ToolKitActivity2.this , app.getUrl());
			}
		});
		
		this.footer = (View) findViewById(R.id.tool_kit_footer);
		this.searchContainer = (View) findViewById(R.id.tool_kit_search_container);
		
		categoryTab = (HorizontalTabView2) findViewById(R.id.tool_kit_category_tab);
		categoryTab.setListener(new HorizontalTabView2.OnTabSelectListener(){
			@Override
			public void onTabSelected(int index , TextView v) {
				loadBiliRank(index + 1);
			}
		});
		// These ten titles map in order to rank types 1 through 10 by the listener above, which
		// adds one to the index.
		ArrayList titles = new ArrayList();
		titles.add("全站");
		titles.add("游戏");
		titles.add("动画");
		titles.add("鬼畜");
		titles.add("音乐");
		titles.add("舞蹈");
		titles.add("美食");
		titles.add("时尚");
		titles.add("娱乐");
		titles.add("生活");
		// Tab 0 is selected at start, matching the type 1 default that onClick loads.
		categoryTab.setTitles(titles , 0, true);
		
		this.logoView = (ImageView) findViewById(R.id.tool_kit_logo);
		this.searchInput = (EditText) findViewById(R.id.tool_kit_search_input);
		this.searchInput.setOnEditorActionListener(new OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v , int idx , KeyEvent e) {
				// The keyboard is hidden only for the search action, but doSearch runs for any
				// editor action. Returning false leaves default IME handling in place.
				if (idx == EditorInfo.IME_ACTION_SEARCH) {
					UiUtils.hideKeyboard(ToolKitActivity2.this);
				}
				ToolKitActivity2.this.doSearch();
				return false;
			}
		});
		this.urlInput = (EditText) findViewById(R.id.tool_kit_url_input);
		this.urlInput.setOnEditorActionListener(new OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v ,  int idx , KeyEvent e) {
				if (idx == EditorInfo.IME_ACTION_SEARCH) {
					UiUtils.hideKeyboard(ToolKitActivity2.this);
				}
				ToolKitActivity2.this.openUrlFromInput();
				return false;
			}
		});
		
		// This is called last, after appAdapter exists, because its callback writes into
		// appAdapter and the search URL fields.
		loadMainPageInfo();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
