/*
 * Shows a conversation opened at one message, given by the "msg_time" extra. It loads a window of
 * up to 20 messages around that time and scrolls the list to the matching message. When the list
 * comes to rest at its top or bottom edge, it loads another 20 messages on that side. The
 * inherited isActive flag stops loads from overlapping; lastMsgPosition holds the index of the
 * last list item so the scroll listener can tell when the bottom is reached. mMsgTime is read
 * before super.onCreate, so it is already set for anything that runs during the inherited setup.
 */
package com.elnovio.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.elnovio.im.adapter.ImMessageAdapter;
import com.elnovio.im.adapter.ImMsgAdapterForSearch;
import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.im.chat.ManagerContact;
import com.elnovio.im.table.Contact;
import com.elnovio.im.table.Conversation;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.lover.R;

import java.util.ArrayList;

import logging.Logger;
import app.util.ToastUtils;
import util.UiUtils;

public class ImChatSearchActivity extends ImChatActivity {

    /**
     * Index of the last adapter item, set to total count minus one after every load. The
     * bottom-edge check compares the last visible position against it.
     */
    private int lastMsgPosition = 0;

    /**
     * Time of the message to open at, from the "msg_time" extra (0 when absent). It anchors the
     * first window and is matched to find the starting position.
     */
    private long mMsgTime = 0;

    /**
     * Cleared when a load of newer messages returns fewer than 20 items or none.
     */
    public boolean hasMoreAscData = true;

    /**
     * Requests up to 20 messages around mMsgTime and, on the UI thread, hands them to the search
     * adapter, finds the index of the message whose time equals mMsgTime, and selects it.
     */
    @Override
    public void loadInitialMessages() {
        conversation.initSearchSlothMsg(mMsgTime, 20, new Conversation.OnLoadFinish() { // 固定20条
            @Override
            public void onFailed() {
                // Only this initial load shows a toast on failure; loadMessages just logs.
                ToastUtils.showToast(R.string.load_message_failed);
                Logger.info("sloth,聊天页面加载消息失败!");
            }

            @Override
            public void onSucceed(Object result) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null)
                            return;
                        try {
                            ArrayList<SlothMsg> inits = (ArrayList<SlothMsg>) result;
                            if (null == inits) {
                                return;
                            }
                            // 保存到适配器
                            ((ImMsgAdapterForSearch) messageAdapter).setSearchResults(inits);
                            // currentPosition goes from -1 to 0 on the first item and grows by one
                            // for each item after. It stops at the first time match. For times
                            // [100, 200, 300] and mMsgTime 200 it ends at 1. With no match it ends
                            // at size-1, and it stays -1 for an empty list.
                            int currentPosition = -1;
                            for (SlothMsg msg : inits) {
                                if (currentPosition == -1) {
                                    currentPosition = 0;
                                } else {
                                    currentPosition++;
                                }
                                if(msg.getMsgTime() == mMsgTime){
                                    break;
                                }
                            }

                            Logger.info("sloth " +" initSearchSlothMsg 初始化定位: " +currentPosition + " 消息总条数: " +inits.size() );
                            // Reset on every initial load, so the bottom-edge check uses the new
                            // window.
                            lastMsgPosition = inits.size() -1;
                            messageAdapter.reloadAndSelect(true, topicMode, currentPosition);
                            int finalCurrentPosition = currentPosition;
                            // Selects the same position again after 300 ms, once the list has had
                            // time to lay out the reloaded data.
                            UiUtils.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    messageList.setSelection(finalCurrentPosition);
                                }
                            }, 300);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    @Override
    public ImMessageAdapter createMessageAdapter() {
        return new ImMsgAdapterForSearch(this, conversationId, chatMode, messageList);
    }

    @Override
    public AbsListView.OnScrollListener createScrollListener() {
        return new ScrollListener();
    }

    /**
     * Acts only when scrolling comes to rest. A first visible position of 0 loads the page on the
     * top side of the first item. Reaching lastMsgPosition loads the page after the last message.
     * isActive is set before each request and cleared on failure, on a null result, on exceptions,
     * and after the UI update, so a later scroll can try again.
     */
    private class ScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                Logger.info("sloth, onScrollStateChanged....visible first position: " +view.getFirstVisiblePosition() + " isloading: " +isActive + "  lastMsgPosition: "+lastMsgPosition);
                Logger.info("sloth, onScrollStateChanged....visible last position: " +view.getLastVisiblePosition() + " isloading: " +isActive + "  lastMsgPosition: "+lastMsgPosition);
                // 下拉加载更多
                if (view.getFirstVisiblePosition() == 0 && !isActive) {
                    Logger.info("sloth, 执行下拉加载逻辑....");
                    try {
                        isActive = true;
                        // 异步加载消息
                        conversation.loadMoreSearchMsg(true, messageAdapter.getItem(0).getMsgTime(), 20, new Conversation.OnLoadFinish() {
                            @Override
                            public void onFailed() {
                                Logger.info("sloth,加载消息失败！");
                                isActive = false;
                            }

                            @Override
                            public void onSucceed(Object result) {
                                try {
                                    if (result == null) {
                                        isActive = false;
                                        return;
                                    }
                                    ArrayList<SlothMsg> msgList = (ArrayList<SlothMsg>) result;
                                    final int count = msgList.size();
                                    UiUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A count of zero means nothing more exists on this
                                            // side, so only the flag is cleared.
                                            if (0 != count) {
                                                int getCount = ((ImMsgAdapterForSearch) messageAdapter).addMessages(true, msgList);
                                                messageAdapter.reloadMessages(true);
                                                // 设置滚动的位置
                                                messageList.setSelection(count);
                                                // addMessages returns the new total, so the last
                                                // index is total minus one.
                                                lastMsgPosition = getCount -1;
                                                // A short page means this side is used up.
                                                // keyboardShown is cleared here and logged as
                                                // haveMoreData.
                                                if(count != 20){
                                                    keyboardShown = false;
                                                }
                                            } else {
                                                keyboardShown = false;
                                            }
                                            isActive = false;
                                            Logger.printf("sloth 新加载的数据条数 loadMoreMsg load count = %d pagesize = %d  haveMoreData = %s  lastMsgPosition = %d",
                                                    count, 20, keyboardShown, lastMsgPosition);
                                        }
                                    });
                                } catch (Exception ex) {
                                    isActive = false;
                                    ex.printStackTrace();
                                }
                            }
                        });

                    } catch (Exception e) {
                        // Any exception before the request is queued, such as one from reading the
                        // first item, releases the lock.
                        isActive = false;
                    }
                    // 上拉加载更多判断
                } else if ( (view.getLastVisiblePosition() == lastMsgPosition) && !isActive){
                    Logger.info("sloth, 执行上拉加载逻辑");

                    try {
                        // Without a last message there is no time to anchor the request, so
                        // nothing is loaded.
                        if(messageAdapter.getLastMsg() == null){
                            isActive = false;
                            return;
                        }
                        isActive = true;
                        // 异步加载消息
                        conversation.loadMoreSearchMsg(false, messageAdapter.getLastMsg().getMsgTime(), 20, new Conversation.OnLoadFinish() {
                            @Override
                            public void onFailed() {
                                Logger.info("sloth,加载消息失败！");
                                isActive = false;
                            }

                            @Override
                            public void onSucceed(Object result) {
                                try {
                                    if (result == null) {
                                        isActive = false;
                                        return;
                                    }
                                    ArrayList<SlothMsg> msgList = (ArrayList<SlothMsg>) result;
                                    final int count = msgList.size();
                                    UiUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (0 != count) {
                                                // The page goes in after the existing items, so the
                                                // current selection stays valid and no setSelection
                                                // is needed.
                                                int getCount = ((ImMsgAdapterForSearch) messageAdapter).addMessages(false, msgList);
                                                messageAdapter.reloadMessages(true);
                                                // Moves the bottom-edge trigger to the new last
                                                // item.
                                                lastMsgPosition = getCount -1;
                                                if(count != 20){
                                                    hasMoreAscData = false;
                                                }
                                            } else {
                                                hasMoreAscData = false;
                                            }
                                            isActive = false;
                                            Logger.printf("sloth 新加载的数据条数 loadMoreMsg load count = %d pagesize = %d  haveMoreAscData = %s  lastMsgPosition = %d ",
                                                    count, 20, hasMoreAscData, lastMsgPosition);
                                        }
                                    });
                                } catch (Exception ex) {
                                    isActive = false;
                                    ex.printStackTrace();
                                }
                            }
                        });

                    } catch (Exception e) {
                        isActive = false;
                    }
                }
            }

        }

        /**
         * Left empty: edge loading happens only when the scroll state turns idle.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    /**
     * Same windowed load and positioning as loadInitialMessages. It also resolves the chat partner
     * on the callback thread before posting to the UI: first the ManagerContact cache, then the
     * database. A failure only logs.
     */
    @Override
    public void loadMessages() {
        conversation.initSearchSlothMsg(mMsgTime, 20, new Conversation.OnLoadFinish() {
            @Override
            public void onFailed() {

                Logger.info("sloth,聊天页面加载消息失败!");
            }

            @Override
            public void onSucceed(Object result) {
                Contact cb= ManagerContact.getInstance().getOneContact(conversationId);
                if (cb==null)
                    cb=ImDbOpera.getInstance().loadOneContact(conversationId);
                // With no contact found, the adapter's partner is left unchanged.
                if (cb!=null)
                    messageAdapter.setChatPartner(cb.gainBaseUser());
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null)
                            return;
                        try {
                            ArrayList<SlothMsg> inits = (ArrayList<SlothMsg>) result;
                            if (null == inits) {
                                return;
                            }
                            // 保存到适配器
                            ((ImMsgAdapterForSearch) messageAdapter).setSearchResults(inits);
                            int currentPosition = -1;
                            for (SlothMsg msg : inits) {
                                if (currentPosition == -1) {
                                    currentPosition = 0;
                                } else {
                                    currentPosition++;
                                }
                                // Logs every message checked until the match.
                                Logger.info("sloth, 遍历测试 msg: " +msg.getContent() + " pos: " +currentPosition
                                        +"  ID: " + msg.getId() +" time: " +msg.getMsgTime());
                                if(msg.getMsgTime() == mMsgTime){
                                    break;
                                }
                            }

                            Logger.info("sloth " +" initSearchSlothMsg 初始化定位: " +currentPosition + " 消息总条数: " +inits.size() );
                            lastMsgPosition = inits.size() -1;
                            messageAdapter.reloadAndSelect(true, topicMode, currentPosition);
                            int finalCurrentPosition = currentPosition;
                            UiUtils.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    messageList.setSelection(finalCurrentPosition);
                                }
                            }, 300);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate so the anchor time exists before the inherited setup.
        mMsgTime = getIntent().getLongExtra("msg_time", 0L);
        Logger.info("sloth,  onCreate  msg_time:  " + mMsgTime);
        super.onCreate(savedInstanceState);
        // INVISIBLE keeps the emotion panel's space in the layout while hiding it.
        emotionLayout.setVisibility(View.INVISIBLE);
    }
}
