/*
 * Runs local database searches for contacts or troops, conversations, messages and video messages
 * off the caller's thread, in pages of 18. Each method submits a task to SlothChat's
 * imDbOperaThreadPool, calls the matching ImDbOpera query with the page and size 18, and reports
 * through OnSearchFinished on that pool thread, so a UI caller must switch threads itself. A null
 * or empty query result is reported as failure with a null result. Otherwise the list is passed
 * on, with hasMore set when the page came back full.
 */
package com.elnovio.im.chat;

import com.elnovio.im.table.Contact;
import com.elnovio.im.table.Conversation;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.im.table.Troop;

import java.util.ArrayList;
import java.util.List;

public class ImSearchHelp {
    private static final int PAGE_COUNT = 18;

    public interface OnSearchFinished {
        /**
         * When succeed is false, result is always null and hasMore false; when succeed is true,
         * result is a non-empty list of the rows found.
         */
        void onFinished(boolean succeed, Object result, boolean hasMore);
    }

    /**
     * isFriend picks the source: true searches contacts only and false searches troops only; the
     * two are never combined in one result.
     */
    public static void searchContact(final String keyword, final int page, final boolean isFriend, final OnSearchFinished callback) {
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                List results;
                boolean hasMore;
                List contactResults;
                boolean contactHasMore;
                if (isFriend) {
                    List<Contact> contacts = ImDbOpera.getInstance().serachLocalContact(keyword, page, 18);
                    if (contacts == null || contacts.isEmpty()) {
                        contactResults = null;
                        contactHasMore = false;
                    } else {
                        // Copies the rows into a new list, so the callback receives its own list
                        // rather than the one the query returned.
                        results = new ArrayList();
                        // a full page means more results may follow
                        contactHasMore = contacts.size() == 18;
                        results.addAll(contacts);
                        contactResults = results;
                    }
                    // contactResults is non-empty whenever it is non-null, so in practice this
                    // test only catches the null case set above.
                    if (contactResults == null || contactResults.isEmpty()) {
                        callback.onFinished(false, null, false);
                        return;
                    } else {
                        callback.onFinished(true, contactResults, contactHasMore);
                        return;
                    }
                }
                List<Troop> troops = ImDbOpera.getInstance().serachLocalTroop(keyword, page, 18);
                if (troops == null || troops.isEmpty()) {
                    results = null;
                    hasMore = false;
                } else {
                    results = new ArrayList();
                    // Example: 18 troops returned gives hasMore true, and 5 gives false. A last
                    // page of exactly 18 still reports true, and the next page then reports
                    // failure with a null result.
                    hasMore = troops.size() == 18;
                    results.addAll(troops);
                }
                if (results == null || results.isEmpty()) {
                    callback.onFinished(false, null, false);
                } else {
                    callback.onFinished(true, results, hasMore);
                }
            }
        });
    }

    public static void searchConversation(final String keyword, final int page, final OnSearchFinished callback) {
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // Unlike the contact and troop searches, the query's own list is handed to the
                // callback without copying.
                List<Conversation> conversations = ImDbOpera.getInstance().serachLocalConversation(keyword, page, 18);
                boolean hasMore = false;
                if (conversations == null || conversations.isEmpty()) {
                    callback.onFinished(false, null, false);
                    return;
                }
                if (conversations.size() == 18) {
                    hasMore = true;
                }
                callback.onFinished(true, conversations, hasMore);
            }
        });
    }

    public static void searchMessage(final long convId, final String keyword, final int page, final OnSearchFinished callback) {
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // convId limits the search to one conversation; keyword and page are passed
                // through unchanged.
                List<SlothMsg> messages = ImDbOpera.getInstance().serachLocalMessage(convId, keyword, page, 18);
                boolean hasMore = false;
                if (messages == null || messages.isEmpty()) {
                    callback.onFinished(false, null, false);
                    return;
                }
                if (messages.size() == 18) {
                    hasMore = true;
                }
                callback.onFinished(true, messages, hasMore);
            }
        });
    }

    public static void searchVideoMessage(final long convId, final int page, final OnSearchFinished callback) {
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // No keyword is involved: the conversation's video messages are listed page by
                // page.
                List<SlothMsg> videoMessages = ImDbOpera.getInstance().serachLocalVideoMessage(convId, page, 18);
                boolean hasMore = false;
                if (videoMessages == null || videoMessages.isEmpty()) {
                    callback.onFinished(false, null, false);
                    return;
                }
                if (videoMessages.size() == 18) {
                    hasMore = true;
                }
                callback.onFinished(true, videoMessages, hasMore);
            }
        });
    }
}
