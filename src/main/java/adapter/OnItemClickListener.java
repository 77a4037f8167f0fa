package adapter;

import android.view.View;

/** A tap on a row of one of the media picker's lists. */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
