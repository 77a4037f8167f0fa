package widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnovio.basic.LabelItem;

/**
 * One row of the title bar's overflow popup: the item's icon and title, with its unread count.
 */
public class PopupMenuItemView extends LinearLayout {

    private final ImageView icon;
    private final TextView title;

    public PopupMenuItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, 0);
        icon = new ImageView(context);
        addView(icon, new LayoutParams(pad * 2, pad * 2));
        title = new TextView(context);
        title.setPadding(pad, 0, 0, 0);
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setMenu(LabelItem item) {
        icon.setImageResource(item.getIcon());
        CharSequence text = item.getTitle();
        title.setText(item.getUnreadCount() > 0 ? text + " (" + item.getUnreadCount() + ")" : text);
    }
}
