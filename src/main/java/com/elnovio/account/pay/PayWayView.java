/*
 * Compound view showing the payment-method list, an optional extra line with an agreement check
 * box, and a confirm button. The constructor reads the PayWayView styled attributes, builds the
 * balance, WeChat and Alipay entries, and hands them to PayWayListAdapter. When confirm is tapped,
 * the adapter's selected id is reported through PayWayListener. While the agreement is unticked,
 * confirm only shows a toast. Tapping the extra title passes extraText to the listener, and
 * nothing reaches the caller until setListener is called.
 */
package com.elnovio.account.pay;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnovio.account.model.PayWayModel;
import com.elnovio.lover.R;

import java.util.ArrayList;
import java.util.List;

import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;

/**
 * 支付方式
 */
public class PayWayView extends LinearLayout implements View.OnClickListener {
    private LinearLayout rootView, extraLayout;
    private ImageView checkBox;
    private String titleText, extraText;
    /**
     * agreed starts true, so the box begins ticked and confirm works until the user unticks it.
     */
    private boolean agreed = true, extraVisible;
    private PayWayListAdapter adapter;
    private Context context;
    private PayWayListener listener;
    private TextView titleView;
    private Button confirmButton;

    public PayWayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PayWayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setOrientation(VERTICAL);
        // Inflated without a parent and added as this view's only child at the end of the
        // constructor.
        rootView = (LinearLayout) View.inflate(context, R.layout.layout_pay_way, null);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.PayWayView);
        boolean enableBalancePay = typedArray.getBoolean(R.styleable.PayWayView_showBalance, true);
        // Holds the largeLayout attribute (default true) and is passed to the adapter as
        // largeLayout. When true, the divider is 10dp and the title 18sp instead of 8dp and 16sp.
        boolean compact = typedArray.getBoolean(R.styleable.PayWayView_largeLayout, true);
        boolean darkTheme = typedArray.getBoolean(R.styleable.PayWayView_darkTheme, false);
        extraVisible = typedArray.getBoolean(R.styleable.PayWayView_showExtra, false);
        titleText = typedArray.getString(R.styleable.PayWayView_extraTitle);
        extraText = typedArray.getString(R.styleable.PayWayView_extraText);
        String buttonTitle = typedArray.getString(R.styleable.PayWayView_buttonText);
        // Every attribute value needed later is copied into fields or locals before the array is
        // recycled.
        typedArray.recycle();

        ListView listView = (ListView) rootView.findViewById(R.id.pay_way_list);
        adapter = new PayWayListAdapter(getContext(), compact, darkTheme);
        List items = new ArrayList();
        // Order matters. Balance (id 0) must come first so the adapter loads the balance. Position
        // 0 is preselected, so the default is balance, or WeChat (id 4) when balance is hidden.
        if (enableBalancePay) {
            PayWayModel balance = new PayWayModel();
            balance.setName(getResources().getString(R.string.pay_way_balance));
            balance.setId(0);
            items.add(balance);
        }
        PayWayModel wechat = new PayWayModel();
        wechat.setName(getResources().getString(R.string.pay_way_wechat));
        wechat.setId(4);
        items.add(wechat);
        PayWayModel alipay = new PayWayModel();
        alipay.setName(getResources().getString(R.string.pay_way_alipay));
        alipay.setId(2);
        items.add(alipay);
        adapter.setItems(items);
        listView.setDividerHeight(compact ? UiUtils.dpToPx(context, 10) : UiUtils.dpToPx(context, 8));
        listView.setAdapter(adapter);
        ((TextView) rootView.findViewById(R.id.pay_way_title)).setTextSize(compact ? 18 : 16);
        confirmButton = (Button) rootView.findViewById(R.id.pay_way_button);
        if (darkTheme) {
            confirmButton.setBackground(context.getResources().getDrawable(R.drawable.bg_pay_button_dark));
            confirmButton.setTextAppearance(context, R.style.PayButtonTextDark);
        }
        // An absent or empty buttonText attribute falls back to the pay_way_confirm string.
        confirmButton.setText(StringUtils.isEmpty(buttonTitle) ? getResources().getString(R.string.pay_way_confirm) : buttonTitle);
        confirmButton.setOnClickListener(this);

        // 附加信息
        extraLayout = (LinearLayout) rootView.findViewById(R.id.pay_way_extra_layout);
        // showExtra defaults to false, so the extra line and check box stay hidden unless the
        // attribute or setExtraText turns them on.
        extraLayout.setVisibility(extraVisible ? VISIBLE : GONE);

        // 标题
        titleView = (TextView) rootView.findViewById(R.id.pay_way_extra);
        titleView.setText(titleText);
        titleView.setOnClickListener(this);

        // 勾选框
        checkBox = (ImageView) rootView.findViewById(R.id.pay_wax_check_box);
        checkBox.setOnClickListener(this);

        // 添加视图
        addView(rootView);
    }

    /**
     * Shows the extra line with the given styled title; extra replaces the string that
     * onExtraClicked later receives.
     */
    public void setExtraText(SpannableString text, String extra) {
        extraVisible = true;
        extraLayout.setVisibility(VISIBLE);
        extraText = extra;
        titleView.setText(text);
    }

    @Override
    public void onClick(View v) {
        if (v == titleView) {
            if (listener != null) {
                listener.onExtraClicked(v, extraText);
            }
        } else if (v == confirmButton) {
            // The tap is stopped before the listener, so onPayWaySelected never fires while the
            // box is unticked.
            if (!agreed) {
                ToastUtils.showToast(R.string.pay_way_agreement_required);
                return;
            }

            if (listener != null) {
                // Reports the model id, not the row position: 0 for balance, 4 for WeChat, 2 for
                // Alipay.
                listener.onPayWaySelected(v, adapter.getSelectedId());
            }
        } else if (v == checkBox) {
            // Each tap flips the flag and swaps the icon together, keeping them in step.
            agreed = !agreed;
            checkBox.setImageResource(agreed ? R.drawable.ic_checked : R.drawable.ic_agreement_unchecked);
        }
    }

    public void setListener(PayWayListener listener) {
        this.listener = listener;
    }

    public interface PayWayListener {
        /**
         * payWayId is the PayWayModel id taken from the adapter's current selection.
         */
        void onPayWaySelected(View view, int payWayId);

        void onExtraClicked(View view, String summaryStr);
    }
}
