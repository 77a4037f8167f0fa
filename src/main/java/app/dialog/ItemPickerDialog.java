/*
 * Builds, in the constructor, a vertical list of centred single-line rows from either string
 * resource ids or plain strings. Each row's tag holds its index. A tap reports that index to the
 * optional listener and then closes the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnovio.lover.R;

import app.util.ScreenUtil;
import util.UiUtils;

/**
 * 选择对话框
 *
 */
public class ItemPickerDialog extends Dialog implements View.OnClickListener {
    /**
     * Only one of the two arrays is set, depending on the constructor used; buildItemViews picks
     * the array by whether intItems is null.
     */
    private int[] intItems;
    private String[] stringItems;
    private OnItemSelectListener itemSelectListener;


    /**
     * Each int is used as a string resource id through setText(int).
     */
    public ItemPickerDialog(Context context, int[] items) {
        super(context);
        this.intItems = items;
        // The content view is set in the constructor, so the rows exist before show.
        buildItemViews(context);
    }

    public ItemPickerDialog(Context context, String[] items) {
        super(context);
        this.stringItems = items;
        buildItemViews(context);
    }

    private void buildItemViews(Context context) {
        boolean isInts = intItems != null;
        LinearLayout content = new LinearLayout(context);
        content.setBackgroundColor(Color.WHITE);
        content.setOrientation(LinearLayout.VERTICAL);
        // Rows are the screen width less 80 dp. For example, if dp2px(80) gives 240 on a
        // 1080-px-wide screen, each row is 840 px wide and 50 dp tall.
        int itemWidth = ScreenUtil.screenWidth - UiUtils.dp2px(80);
        int itemHeight =  UiUtils.dp2px(50);
        // An empty array gives an empty dialog. A null String[] throws a NullPointerException
        // here.
        for (int i = 0; i < (isInts ? intItems.length : stringItems.length); i++) {
            TextView tv = new TextView(context);
            // The index stored as a boxed Integer is read back and unboxed in onClick.
            tv.setTag(i);
            if (isInts) {
                tv.setText(intItems[i]);
            } else {
                tv.setText(stringItems[i]);
            }
            tv.setBackgroundColor(context.getResources().getColor(R.color.s));
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine();
            tv.setTextSize(16f);
            tv.setTextColor(context.getResources().getColor(R.color.h));
            tv.setBackground(context.getResources().getDrawable(R.drawable.d2));
            content.addView(tv, new LinearLayout.LayoutParams(itemWidth, itemHeight));
            tv.setOnClickListener(this);
        }
        setContentView(content);
    }


    public void setItemSelectListener(OnItemSelectListener listener) {
        itemSelectListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The listener runs before dismiss; with no listener the tap only closes the dialog.
        int position = (int) v.getTag();
        if (itemSelectListener != null) {
            itemSelectListener.onItemSelect(this, position);
        }
        dismiss();
    }

    public interface OnItemSelectListener {
        void onItemSelect(Dialog dialog, int index);
    }

}
