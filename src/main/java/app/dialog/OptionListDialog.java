/*
 * Presents eight fixed options as tappable rows under a centered title and, through the positive
 * button, reports the chosen row to the caller as a 1-based which value. Clicks mark one row
 * selected through its first child and record its index in selectedIndex, which stays -1 until a
 * row is tapped.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.UiUtils;

import com.elnovio.lover.R;

/**
 * 详细选项对话框
 */

public class OptionListDialog extends MessageDialog2 implements View.OnClickListener {

    private String[] options;
    private int selectedIndex;

    private DialogInterface.OnClickListener clickListener;

    public OptionListDialog(Context context) {
        super(context);
        // options must be filled before init runs, since init builds one row per entry.
        options=new String[]{
                getContext().getString(R.string.oe),
                getContext().getString(R.string.pe),
                getContext().getString(R.string.qe),
                getContext().getString(R.string.re),
                getContext().getString(R.string.se),
                getContext().getString(R.string.te),
                getContext().getString(R.string.ue),
                getContext().getString(R.string.ve)};
        // -1 means no choice yet; the positive button wrapper does nothing in that state.
        selectedIndex=-1;
        init(context);
    }

    private void init(Context context) {
        // Assumes the title view sits in a LinearLayout, since its layout params are cast to that
        // type.
        LinearLayout.LayoutParams titleParam = (LinearLayout.LayoutParams) getTitleView().getLayoutParams();
        titleParam.gravity = Gravity.CENTER;
        LinearLayout contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        int optionSize = UiUtils.dpToPx(35);
        for (int i = 0; i < options.length; i++) {
            View optionView = View.inflate(context, R.layout.W3, null);
            optionView.setTag(i);
            optionView.setOnClickListener(this);
            TextView textLabel = optionView.findViewById(R.id.Wi);
            textLabel.setText(options[i]);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, optionSize);
            lp.leftMargin = UiUtils.dpToPx(40);
            // Row i is added at child i of this layout, which getOptionItem later relies on to
            // find a row by its index.
            contentView.addView(optionView, i, lp);
        }

        setCustomContent(contentView);
    }
    private LinearLayout getOptionItem(int index) {
        return (LinearLayout) (((LinearLayout) getContentView()).getChildAt(index));
    }

    @Override
    public void onClick(View view) {
        int index = (Integer) view.getTag();
        selectedIndex=index;
        if (view instanceof LinearLayout) {
            LinearLayout option = (LinearLayout) view;
            // Only a clicked view that is a LinearLayout updates the selection flags; the first
            // child of each row carries the selected state.
            option.getChildAt(0).setSelected(true);
            for (int i = 0; i < options.length; i++) {
                if (i != index) {
                    option = getOptionItem(i);
                    option.getChildAt(0).setSelected(false);
                }
            }
        }
    }

    @Override
    public void setPositiveButton(int titleId, DialogInterface.OnClickListener listener) {
        this.clickListener = listener;
        super.setPositiveButton(titleId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(selectedIndex>=0){
                    dismiss();
                    if (clickListener != null) {
                        // which is the index plus one, so the third row (index 2) reports 3, and
                        // values run from 1 to 8.
                        clickListener.onClick(dialog,selectedIndex+1);
                    }
                }
            }
        });
    }
}
