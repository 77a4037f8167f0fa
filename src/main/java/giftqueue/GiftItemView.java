package giftqueue;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnovio.customview.WebImageView;

/**
 * One slot of the gift queue: the sender's avatar and name, the gift text and the gift picture.
 */
public class GiftItemView extends LinearLayout {

    private final WebImageView avatar;
    private final TextView text;
    private final WebImageView gift;
    private GiftQueueItem item;

    public GiftItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = (int) (36 * context.getResources().getDisplayMetrics().density);
        avatar = new WebImageView(context);
        addView(avatar, new LayoutParams(size, size));
        text = new TextView(context);
        text.setTextColor(0xffffffff);
        text.setShadowLayer(2, 1, 1, 0xff000000);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        gift = new WebImageView(context);
        addView(gift, new LayoutParams(size, size));
    }

    public void show(GiftQueueItem item) {
        this.item = item;
        avatar.loadUrl(item.getHeadIcon(), 0);
        text.setText(item.getUserName() + " " + item.getText());
        gift.loadUrl(item.getGiftUrl(), 0);
        setVisibility(VISIBLE);
    }

    public GiftQueueItem getItem() {
        return item;
    }
}
