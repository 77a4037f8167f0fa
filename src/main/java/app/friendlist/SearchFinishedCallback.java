package app.friendlist;

import com.elnovio.im.chat.BaseContact;
import com.elnovio.im.chat.ImSearchHelp;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.lover.R;

import java.util.List;

import util.UiUtils;

/**
 * Keeps the requested page so the updater knows whether to replace or append.
 */
class SearchFinishedCallback implements ImSearchHelp.OnSearchFinished {
    final SearchFriendFragment fragment;
    final int page;

    SearchFinishedCallback(SearchFriendFragment fragment, int page) {
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    public void onFinished(boolean success, Object data, boolean hasMore) {
        // Stored even on failure, so a failed page still updates whether more can be loaded.
        fragment.hasMore = hasMore;
        if (success) {
            if (data != null) {
                try {
                    fragment.searchResults = (List) data;
                    if (fragment.searchResults != null && !fragment.searchResults.isEmpty()) {
                        // 结果中去掉自己
                        for (BaseContact ber : (List<BaseContact>) fragment.searchResults) {
                            if(ber.gainId()== SlothChat.getInstance().getUserId()){
                                fragment.searchResults.remove(ber);
                                break;
                            }
                        }
                        // Posted only for a non-empty page. An empty one still shows the list but
                        // leaves the adapter data as it was.
                        UiUtils.runOnUiThread(new SearchResultUpdater(this));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            fragment.showResults();
        } else {
            fragment.showEmpty(R.string.ff);
        }
        // Cleared last, re-enabling onLoadMore.
        fragment.searching = false;
    }
}
