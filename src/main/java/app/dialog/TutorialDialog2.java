/*
 * A tutorial dialog built entirely in the constructor. It has a title, a list fed by a lazily
 * created TutorialAdapter, a positive text button, a close image, a neutral button and an optional
 * tip row. The root is sized to 85% of the shorter screen side. One shared click listener
 * dismisses first and then calls the listener that matches the tapped view.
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

public class TutorialDialog2 extends Dialog {
    private ListView listView;
    private DialogInterface.OnClickListener positiveListener;
    private TextView positiveButton;
    private ImageView closeButton;
    private TextView neutralButton;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener neutralListener;
    private TextView titleView;
    private TutorialAdapter adapter;
    private RelativeLayout tipLayout;
    private TextView tipText;
    private RelativeLayout root;
    /**
     * dismiss runs before any listener, so listeners always run after the dialog is closed. The
     * close image reports BUTTON_NEGATIVE.
     */
    private View.OnClickListener clickListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            if (v == positiveButton) {
                if (positiveListener != null) {
                    positiveListener.onClick(TutorialDialog2.this, DialogInterface.BUTTON_POSITIVE);
                }
            } else if (v == closeButton) {
                   if(negativeListener != null){
                       negativeListener.onClick(TutorialDialog2.this, DialogInterface.BUTTON_NEGATIVE);
                   }
            }else if (v == neutralButton)
            {
                if (neutralListener != null) {
                    neutralListener.onClick(TutorialDialog2.this, DialogInterface.BUTTON_NEUTRAL);
                }
            }
    }};

    @Override
    public void setTitle(CharSequence title) {
        // Works before show because titleView is bound in the constructor.
        this.titleView.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        this.titleView.setText(titleId);
    }

    public TutorialDialog2(Context context) {
        // Views are bound here, so every setter below can be called right after construction.
        super(context, R.style.d);
        setContentView(R.layout.N1);
        View window = getWindow().getDecorView();
        root=(RelativeLayout)window.findViewById(R.id.As);
        titleView = (TextView) window.findViewById(R.id.V5);
        listView = (ListView) window.findViewById(R.id.L5);
        positiveButton = (TextView) window.findViewById(R.id.n5);
        closeButton=(ImageView)window.findViewById(R.id.l5);
        neutralButton=(TextView)window.findViewById(R.id.m5);
        positiveButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        neutralButton.setOnClickListener(clickListener);
        // Using the shorter side keeps the width the same in either orientation. For example, a
        // 1080x2340 screen gives 1080 × 0.85 = 918 px.
        int wid = Math.min(ScreenUtil.screenWidth, ScreenUtil.screenHeight);
        ViewGroup.LayoutParams layoutParam = root.getLayoutParams();
        // The cast truncates the width toward zero.
        layoutParam.width = (int)(wid * 0.85);
        root.setLayoutParams(layoutParam);
        tipLayout = (RelativeLayout)window.findViewById(R.id.S5);
        tipText = (TextView)window.findViewById(R.id.R5);
    }
    public void setNegativeListener(DialogInterface.OnClickListener listener){
        this.negativeListener=listener;
    }
    public void setPositiveListener(DialogInterface.OnClickListener listener) {
        this.positiveListener = listener;
    }

    public void setPositiveText(int resId) {
        // positiveButton is bound in the constructor; the null check only matters if the layout
        // lacks that view.
        if (positiveButton != null) {
            positiveButton.setText(resId);
        }
    }
    /**
     * Shows the tip row and sets its text; hideTip later hides the row but leaves the text.
     */
    public void showTip(int resId) {
        if (tipLayout != null) {
            tipLayout.setVisibility(View.VISIBLE);
        }

        if (tipText != null) {
            tipText.setText(resId);
        }
    }
    public void hideTip() {
        if (tipLayout != null) {
            tipLayout.setVisibility(View.GONE);
        }
    }
    /**
     * The adapter is created and attached on the first call. Later calls pass the new raw list to
     * the same adapter through setData.
     */
    public void setItems(ArrayList data) {
        if (adapter == null) {
            adapter = new TutorialAdapter();
            listView.setAdapter(adapter);
        }
        adapter.setData(data);
    }
    /**
     * The neutral button has no text setter here, so its label comes from the layout.
     */
    public void setNeutralListener(DialogInterface.OnClickListener listener) {
        this.neutralListener = listener;
    }

}
