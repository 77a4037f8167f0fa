/*
 * A dialog with a title, a list of tutorial items, a positive button, a neutral button and a close
 * icon. One shared click listener dismisses the dialog and then calls the positive, negative or
 * neutral listener for the view tapped, with the close icon mapped to BUTTON_NEGATIVE. Items are
 * shown through a TutorialAdapter that is created on the first setItems or setItemsWithStyle call
 * and reused afterwards. The panel is sized to 85% of the shorter screen side.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnovio.customdialog.TutorialAdapter;
import com.elnovio.lover.R;

import java.util.ArrayList;

import app.util.ScreenUtil;

public class TutorialDialog extends Dialog {

    private RelativeLayout contentLayout;
    private TextView titleView;
    private ImageView closeButton;
    private TextView positiveButton;
    private TextView neutralButton;
    private ListView listView;
    /**
     * Null until the first setItems or setItemsWithStyle call, and the same instance is reused
     * after that.
     */
    private TutorialAdapter adapter;

    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener neutralListener;

    /**
     * All three views dismiss the dialog before any listener runs, even when no listener is set.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();

            if (view == positiveButton) {
                if (positiveListener != null) {
                    positiveListener.onClick(TutorialDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            } else if (view == closeButton) {
                if (negativeListener != null) {
                    negativeListener.onClick(TutorialDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
            } else if (view == neutralButton) {
                if (neutralListener != null) {
                    neutralListener.onClick(TutorialDialog.this, DialogInterface.BUTTON_NEUTRAL);
                }
            }
        }
    };

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    @Override
    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public TutorialDialog(Context context) {
        super(context, R.style.d);
        setContentView(R.layout.O1);

        View contentView = getWindow().getDecorView();
        contentLayout = (RelativeLayout) contentView.findViewById(R.id.As);
        titleView = (TextView) contentView.findViewById(R.id.V5);
        listView = (ListView) contentView.findViewById(R.id.L5);
        positiveButton = (TextView) contentView.findViewById(R.id.n5);
        closeButton = (ImageView) contentView.findViewById(R.id.l5);
        neutralButton = (TextView) contentView.findViewById(R.id.m5);

        positiveButton.setOnClickListener(buttonClickListener);
        closeButton.setOnClickListener(buttonClickListener);
        neutralButton.setOnClickListener(buttonClickListener);

        // Using the shorter side keeps the width fixed across rotation; for example, 720 x 1280
        // gives 612 px.
        int screenWidth = Math.min(ScreenUtil.screenWidth, ScreenUtil.screenHeight);
        ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
        layoutParams.width = (int) (screenWidth * 0.85);
        contentLayout.setLayoutParams(layoutParams);
    }

    /**
     * Returns the view itself, so callers can restyle it beyond what the setters here offer.
     */
    public TextView getNeutralButton() {
        return neutralButton;
    }

    public TextView getPositiveButton() {
        return positiveButton;
    }

    /**
     * Later calls only replace the items on the existing adapter.
     */
    public void setItems(ArrayList items) {
        if (adapter == null) {
            adapter = new TutorialAdapter();
            listView.setAdapter(adapter);
        }
        adapter.setItems(items);
    }

    /**
     * style takes effect only when this call creates the adapter. If an earlier setItems or
     * setItemsWithStyle call already made one, the style argument is ignored and only the items
     * change.
     */
    public void setItemsWithStyle(ArrayList items, int style) {
        if (adapter == null) {
            adapter = new TutorialAdapter();
            adapter.setStyle(style);
            listView.setAdapter(adapter);
        }
        adapter.setItems(items);
    }

    public void setNegativeListener(DialogInterface.OnClickListener mListener) {
        this.negativeListener = mListener;
    }

    public void hideCloseButton() {
        if (closeButton != null) {
            closeButton.setVisibility(View.GONE);
        }
    }

    public void setPositiveListener(DialogInterface.OnClickListener mListener) {
        this.positiveListener = mListener;
    }

    public void setPositiveText(int resId) {
        if (positiveButton != null) {
            positiveButton.setText(resId);
        }
    }

    /**
     * Setting the text also forces the button to VISIBLE.
     */
    public void setNeutralText(int resId) {
        if (neutralButton != null) {
            neutralButton.setText(resId);
            neutralButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inside a Dialog subclass, OnClickListener resolves to DialogInterface.OnClickListener, so
     * the argument fits the neutral field directly.
     */
    public void setNeutralListener(OnClickListener neutralListener) {
        this.neutralListener = neutralListener;
    }
}
