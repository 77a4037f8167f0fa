/*
 * Handles the reply for one search page. It stores hasMore and the results on the fragment,
 * removes the signed-in user from them, and switches between the result and empty views. It then
 * posts a SearchResultUpdater, where the page this callback was built with decides whether results
 * replace or extend the list.
 */
package app.friendlist;

import com.elnovio.im.chat.BaseContact;
import com.elnovio.im.chat.ImSearchHelp;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.lover.R;

import java.util.ArrayList;
import java.util.List;

import util.UiUtils;

class SearchFinishedCallback implements ImSearchHelp.OnSearchFinished {
    final SearchFriendFragment fragment;
    final int page;

    SearchFinishedCallback(SearchFriendFragment fragment, int page) {
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    public void onFinished(boolean success, Object data, boolean hasMore) {
        fragment.hasMore = hasMore;
        // Reset first, so a failed search, null data or a non-List result all leave an empty list
        // for the updater.
        fragment.searchResults = new ArrayList<>();
        if (success) {
            if (data != null) {
                try {
                    fragment.searchResults = (List) data;
                    if (fragment.searchResults != null && !fragment.searchResults.isEmpty()) {
                        // 结果中去掉自己
                        for (BaseContact ber : (List<BaseContact>) fragment.searchResults) {
                            if(ber.gainId()== SlothChat.getInstance().getUserId()){
                                fragment.searchResults.remove(ber);
                                // Only the first match is removed. Breaking out also stops the
                                // for-each from continuing over a list it has just changed.
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            fragment.showResults();
        } else {
            fragment.showEmpty(R.string.ff);
        }
        // Posted for every page, empty or failed included, so the adapter and load state stay current.
        UiUtils.runOnUiThread(new SearchResultUpdater(this));
        fragment.searching = false;
    }
}
