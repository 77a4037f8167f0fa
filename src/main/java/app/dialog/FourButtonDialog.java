/*
 * A dialog with a title, a message and four tap targets (three text views and one image), sized to
 * 80 percent of the shorter screen side. Every tap first dismisses the dialog and then calls the
 * listener registered for that target, if any, with a button code. Unlike the other dialogs,
 * visibility is not derived from text: the neutral button is made visible only through
 * setNeutralText.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.elnovio.lover.R;

import app.util.ScreenUtil;

public class FourButtonDialog extends Dialog {

  private TextView titleView;
  private TextView messageView;
  private TextView positiveButton;
  private TextView neutralButton;
  private ImageView negativeButton;
  private TextView cancelButton;

  private RelativeLayout root;

  private DialogInterface.OnClickListener positiveListener;
  private DialogInterface.OnClickListener negativeListener;
  private DialogInterface.OnClickListener neutralListener;
  private DialogInterface.OnClickListener cancelListener;

  /**
   * Targets the layout's title view, not the window title.
   */
  @Override
  public void setTitle(CharSequence title) {
    titleView.setText(title);
  }

  @Override
  public void setTitle(@StringRes int titleId) {
    titleView.setText(titleId);
  }

  public FourButtonDialog(@NonNull Context context) {
    super(context, R.style.d);

    setContentView(R.layout.M1);

    Window w = getWindow();
    View decor = w.getDecorView();

    root = decor.findViewById(R.id.W5);
    titleView = ((TextView) decor.findViewById(R.id.V5));
    messageView = ((TextView) decor.findViewById(R.id.Q5));

    positiveButton = ((TextView) decor.findViewById(R.id.n5));
    neutralButton = ((TextView) decor.findViewById(R.id.o5));
    // The negative target is an image, so it has only a listener and no text setter.
    negativeButton = ((ImageView) decor.findViewById(R.id.l5));
    cancelButton = ((TextView) decor.findViewById(R.id.m5));

    positiveButton.setOnClickListener(clickListener);
    neutralButton.setOnClickListener(clickListener);
    negativeButton.setOnClickListener(clickListener);
    cancelButton.setOnClickListener(clickListener);

    // Taking the smaller side gives the same width whichever way the screen values are oriented.
    // Example: 1080 by 2340 gives 1080 * 0.8 = 864 pixels, truncated by the int cast.
    int w_ = Math.min(ScreenUtil.screenWidth, ScreenUtil.screenHeight);
    ViewGroup.LayoutParams params = root.getLayoutParams();
    params.width = (int) (w_ * 0.8);
    root.setLayoutParams(params);
  }

  /**
   * Every tap dismisses before any listener runs, so a tap cannot keep the dialog open. The
   * neutral and cancel targets pass the literal codes shown rather than named constants, so
   * receivers must compare against those values.
   */
  private View.OnClickListener clickListener =
          new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              dismiss();
              if (v == positiveButton) {

                if (positiveListener != null) {

                  positiveListener.onClick(FourButtonDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
              } else if (v == neutralButton) {

                if (neutralListener != null) {

                  neutralListener.onClick(FourButtonDialog.this, 3);
                }
              } else if (v == negativeButton) {

                if (negativeListener != null) {

                  negativeListener.onClick(FourButtonDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
              } else if (v == cancelButton) {

                if (cancelListener != null) {

                  cancelListener.onClick(FourButtonDialog.this, -3);
                }
              }
            }
          };

  /**
   * Takes a string resource only; the null check covers a layout without that view.
   */
  public void setMessage(@StringRes int messageId) {
    if (messageView != null) {

      messageView.setText(messageId);
    }
  }

  public void setNegativeListener(DialogInterface.OnClickListener listener) {

    this.negativeListener = listener;
  }

  public void setPositiveListener(DialogInterface.OnClickListener listener) {

    this.positiveListener = listener;
  }

  public void setPositiveText(CharSequence text) {
    if (positiveButton != null) {
      positiveButton.setText(text);
    }
  }

  public void setNeutralListener(DialogInterface.OnClickListener listener) {

    this.neutralListener = listener;
  }

  /**
   * Also makes the neutral button visible, which no other method here does.
   */
  public void setNeutralText(CharSequence text) {
    if (neutralButton != null) {

      neutralButton.setVisibility(View.VISIBLE);
      neutralButton.setText(text);
    }
  }
}
