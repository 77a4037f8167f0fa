/*
 * Lists the video messages of the conversation given by the "conv_id" extra in a two-column
 * pull-to-refresh grid, fetched page by page through ImSearchHelp. SearchResultCallback stores
 * each page and switches between the grid and the empty view. SearchResultUpdater replaces or
 * appends adapter data. VideoRefreshHandler drives refresh and load-more through the shared page,
 * hasMore and isLoading fields. Tapping a video returns it as a MovieModel under result code 1 and
 * closes the screen.
 */
package com.elnovio.im.activity;

import logging.Logger;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elnovio.basic.BasicActivity;
import com.elnovio.basic.DomainReplacer;
import com.elnovio.customview.pullrefresh.PullToRefreshLayout;
import com.elnovio.customview.pullrefresh.pullableview.PullableGridView;
import com.elnovio.im.adapter.ImChatVideoAdapter;
import com.elnovio.im.chat.ImSearchHelp;
import com.elnovio.im.chat.chatbodys.MsgVideo;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.lover.R;
import com.elnovio.room.model.CinemaModel;
import com.elnovio.room.model.MovieModel;

import java.util.List;

import util.UiUtils;

public class ImChatVideoActivity extends BasicActivity {
    /**
     * Conversation whose videos are searched; 0 when the extra is missing.
     */
    private long convId;

    /**
     * Replaced by every search response, whether it succeeded or not.
     */
    boolean hasMore = true;

    PullToRefreshLayout refreshLayout;
    protected PullableGridView gridView;

    /**
     * The most recent page of results, written by the callback and read by the updater.
     */
    List results;

    /**
     * Set true when a search starts and false when its callback ends; it blocks overlapping
     * load-more requests.
     */
    boolean isLoading = false;
    /**
     * Current page number, starting at 1. loadPage sets it, and load-more increments it before
     * requesting.
     */
    int page = 0;

    ImChatVideoAdapter adapter;
    private View emptyView;

    @Override
    protected int myLayoutId() {
        return R.layout.activity_im_chat_video;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.chat_video_title);
        convId = getIntent().getLongExtra("conv_id",0);
        Logger.info("sloth, convId: " +convId);

        {
            emptyView = findViewById(R.id.empty_view);
            gridView = (PullableGridView) findViewById(R.id.GV_dynamic);
            refreshLayout = (PullToRefreshLayout) findViewById(R.id.PtrlRefreshLayout);
            refreshLayout.setOnRefreshListener(new VideoRefreshHandler(this));

            adapter = new ImChatVideoAdapter(this,convId);
            gridView.setAdapter(adapter);

            gridView.setNumColumns(2);
            gridView.setHorizontalSpacing(UiUtils.dpToPx(5));
            gridView.setVerticalSpacing(UiUtils.dpToPx(5));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                    SlothMsg msg = (SlothMsg) adapterView.getItemAtPosition(i);
                    // Skips null items and items whose conversation id is not positive.
                    if(msg!=null && msg.getConversationId()>0){
                        MsgVideo video = (MsgVideo) msg.gainBody();
                        // The remote URL is passed through DomainReplacer before it is put into
                        // the clip.
                        String url = DomainReplacer.getInstance().rewriteToSecureFileUrl(video.getRemote_url());
                        MovieModel clip = new MovieModel();
                        clip.setName("网页视频链接");
                        clip.setUrl(url);
                        clip.setTime(System.currentTimeMillis());
                        clip.setR_id(CinemaModel.DLAN_TAG);
                        // The caller receives result code 1 with the clip under the "data" extra.
                        setResult(1,new Intent().putExtra("data",clip));
                        finish();
                    }
                }
            });
        }

        loadPage(1);
    }

    /**
     * Does not update the page field; loadPage and the load-more handler do that.
     */
    final void searchVideos(final int page) {
        Logger.info("sloth, searchConv 查找视频：  ---page: "+page);
        isLoading = true;
        ImSearchHelp.searchVideoMessage(convId, page,new SearchResultCallback(this,page));
    }
    public void loadPage(int page) {
        this.page = page;
        searchVideos(page);
    }

    final void showResults() {
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gridView.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.INVISIBLE);
            }
        });
    }
    final void showEmpty(final int strId) {
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The message text is set only when the empty view is a TextView; either way it is
                // shown.
                if (emptyView instanceof TextView) {
                    ((TextView) emptyView).setText(strId);
                }
                emptyView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.INVISIBLE);
                refreshLayout.setVisibility(View.INVISIBLE);
            }
        });
    }
}
