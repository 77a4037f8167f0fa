/*
 * Wraps a ShowPartView inflated from its layout and turns an intimacy value into a fill percent
 * through IntimacyManager.calculatePercent before passing it to that view.
 */
package com.elnovio.customview.intimacy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.elnovio.im.chat.intimacy.IntimacyManager;
import com.elnovio.lover.R;

public class IntimacyView extends RelativeLayout {
    private ShowPartView partView;

    public IntimacyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        View.inflate(context, R.layout.t3, this);
        partView = (ShowPartView) findViewById(R.id.ic);
    }

    public void setShowPercent(long intimacyValue) {
        // If the layout has no such view, the call does nothing.
        if (partView != null) {
            partView.setPercent(IntimacyManager.calculatePercent(intimacyValue));
        }
    }
}
