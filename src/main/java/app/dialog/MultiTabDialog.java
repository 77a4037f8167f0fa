/*
 * A dialog with a title, a message line, three selectable tabs and positive and negative buttons,
 * all bound in the constructor so setters work before show. One shared listener tells the clicks
 * apart by view identity. selectedTab records the highlighted tab, and updateTabBackground
 * repaints all three tabs from it. show() runs updateViews, which hides an empty title, message or
 * button, so texts must be set before show for visibility to match.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnovio.lover.R;

import app.util.StringUtils;

public class MultiTabDialog extends Dialog {
    /**
     * Starts at 1, but tab backgrounds are only painted after a tab click or setTabTextAndSelect;
     * until then they look as the layout defines.
     */
    private int selectedTab = 1;
    private TextView titleView;
    private TextView messageView;
    private View customView;
    private TextView subtitleView;
    private Button negativeButton;
    private Button positiveButton;
    private LinearLayout buttonBar;
    private FrameLayout customContainer;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener positiveListener;
    /**
     * 默认为false,该变量为true的时候,表示当文本内容为空的时候将隐藏标题(设置为GONE)布局.
     * 否则将仅仅隐藏文本position(设置为INVISIBLE)
     */
    private boolean hideTitleWhenEmpty = false;
    private TextView tab1View;
    private TextView tab2View;
    private TextView tab3View;
    /**
     * When true, a positive tap dismisses before calling the listener.
     */
    private boolean dismissOnPositive = true;
    /**
     * When true, an empty message is made INVISIBLE and keeps its space; otherwise it is GONE.
     */
    private boolean keepMessageSpace = false;
    private TabSelectListener tabSelectListener;

    /**
     * Shared by the three tabs and both buttons; the branch is chosen by comparing the clicked
     * view's reference.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v == positiveButton) {
                // The dialog is closed first; the listener still receives this dialog instance.
                if (dismissOnPositive) {
                    dismiss();
                }
                if (positiveListener != null) {
                    positiveListener.onClick(MultiTabDialog.this, BUTTON_POSITIVE);
                }
            } else if (v == negativeButton) {
                // A negative tap always dismisses, whatever dismissOnPositive is set to, and only
                // then calls the listener.
                dismiss();
                if (negativeListener != null) {
                    negativeListener.onClick(MultiTabDialog.this, BUTTON_NEGATIVE);
                }
            } else if (v == tab1View) {
                // The listener runs before selectedTab changes, so getSelectedTab() inside
                // onTabSelected still returns the previous tab.
                if (tabSelectListener != null) {
                    tabSelectListener.onTabSelected(1);
                }
                selectedTab = 1;
                updateTabBackground();
            } else if (v == tab2View) {
                if (tabSelectListener != null) {
                    tabSelectListener.onTabSelected(2);
                }
                selectedTab = 2;
                updateTabBackground();
            } else if (v == tab3View) {
                if (tabSelectListener != null) {
                    tabSelectListener.onTabSelected(3);
                }
                selectedTab = 3;
                updateTabBackground();
            }
        }
    };

    @Override
    public void setTitle(CharSequence title) {
        // Works before show because titleView is bound in the constructor; the visibility is only
        // recomputed on show.
        this.titleView.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        this.titleView.setText(titleId);
    }

    public MultiTabDialog(Context context) {
        super(context, R.style.d);
        // Views are bound here rather than in onCreate, so every setter can be called right after
        // construction.
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.A1);
        // setContentView must run first; otherwise these lookups find no views and the listener
        // setup below fails.
        View window = getWindow().getDecorView();
        titleView = (TextView) window.findViewById(R.id.V5);
        messageView = (TextView) window.findViewById(R.id.N5);
        subtitleView = (TextView) window.findViewById(R.id.M5);
        tab1View = (TextView) window.findViewById(R.id.w5);
        tab2View = (TextView) window.findViewById(R.id.x5);
        tab3View = (TextView) window.findViewById(R.id.y5);
        tab1View.setOnClickListener(tabClickListener);
        tab2View.setOnClickListener(tabClickListener);
        tab3View.setOnClickListener(tabClickListener);
        customContainer = (FrameLayout) window.findViewById(R.id.z5);
        buttonBar = (LinearLayout) window.findViewById(R.id.k5);
        positiveButton = (Button) window.findViewById(R.id.n5);
        negativeButton = (Button) window.findViewById(R.id.l5);
        positiveButton.setOnClickListener(tabClickListener);
        negativeButton.setOnClickListener(tabClickListener);

    }

    /**
     * Exactly one tab gets drawable h2 when selectedTab is 1, 2 or 3. Any other value, for example
     * 4, leaves all three tabs on i2.
     */
    private void updateTabBackground() {
        tab1View.setBackgroundResource(selectedTab == 1 ? R.drawable.h2 : R.drawable.i2);
        tab2View.setBackgroundResource(selectedTab == 2 ? R.drawable.h2 : R.drawable.i2);
        tab3View.setBackgroundResource(selectedTab == 3 ? R.drawable.h2 : R.drawable.i2);
    }

    /**
     * Only BUTTON_POSITIVE and BUTTON_NEGATIVE map to buttons; other indices give null.
     */
    public Button getButton(int index) {
        switch (index) {
            case DialogInterface.BUTTON_POSITIVE:
                return positiveButton;
            case DialogInterface.BUTTON_NEGATIVE:
                return negativeButton;

        }
        return null;
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    /**
     * Writes the text into the message line, not into a tab label, and highlights the tab without
     * calling tabSelectListener.
     */
    public void setTabTextAndSelect(int index,String text){
        selectedTab = index;
        messageView.setText(text);
        updateTabBackground();
    }

    /**
     * Any index other than 1 or 2 labels the third tab; for example, 0 or 5 both write tab3View.
     */
    public void setTabText(int index,String text){
        switch (index) {
            case 1:
                tab1View.setText(text);
                break;
            case 2:
                tab2View.setText(text);
                break;
            default:
                tab3View.setText(text);
        }
    }

    public void setTabSelectListener(TabSelectListener listener){
        tabSelectListener = listener;
    }

    /**
     * Alias of setTabSelectListener.
     */
    public void setOnTabSelectListener(TabSelectListener listener) {
        setTabSelectListener(listener);
    }

    /** Selects the tab and shows its price in the message line. */
    public void setTabPrice(int index, String price) {
        setTabTextAndSelect(index, price);
    }

    public void setPriceText(String price) {
        // Alias of setMessage.
        setMessage(price);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    @Override
    public void show() {
        // Visibility is worked out on each show, so texts changed while the dialog is showing do
        // not change visibility until the next show.
        updateViews();
        super.show();
    }

    public void setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
        setNegativeButton(getContext().getString(resId), listener);
    }

    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        // getButton always returns the negative button here, so the text and the listener are
        // always set.
        TextView textView = getButton(DialogInterface.BUTTON_NEGATIVE);
        if (textView != null) {
            textView.setText(text);
            negativeListener = listener;
        }
    }

    public void setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        setPositiveButton(getContext().getString(resId), listener);
    }

    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        TextView textView = getButton(BUTTON_POSITIVE);
        if (textView != null) {
            textView.setText(text);
            positiveListener = listener;
        }
    }

    protected void updateViews() {
        if (StringUtils.isEmpty(titleView.getText())) {
            // Without text, the title becomes GONE or INVISIBLE depending on hideTitleWhenEmpty,
            // which is false by default.
            titleView.setVisibility(hideTitleWhenEmpty ? View.GONE : View.INVISIBLE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }

        if (StringUtils.isEmpty(messageView.getText())) {
            if (keepMessageSpace) {
                messageView.setVisibility(View.INVISIBLE);
            } else {
                messageView.setVisibility(View.GONE);
            }
        } else {
            messageView.setVisibility(View.VISIBLE);
        }

        if (customView != null) {
            customContainer.setVisibility(View.VISIBLE);
        } else {
            customContainer.setVisibility(View.GONE);
        }


        // The bar is hidden only when both texts are empty. Otherwise each button shows only if
        // its own text is non-empty; for example, with only a positive text, the bar is visible
        // and the negative button is GONE.
        if (StringUtils.isEmpty(positiveButton.getText()) && StringUtils.isEmpty(negativeButton.getText())) {
            buttonBar.setVisibility(View.GONE);
        } else {
            buttonBar.setVisibility(View.VISIBLE);
            positiveButton.setVisibility(StringUtils.isEmpty(positiveButton.getText()) ? View.GONE : View.VISIBLE);
            negativeButton.setVisibility(StringUtils.isEmpty(negativeButton.getText()) ? View.GONE : View.VISIBLE);

        }
    }

    public interface TabSelectListener {
        void onTabSelected(int index);

    }
}
