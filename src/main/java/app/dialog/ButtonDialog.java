/*
 * A styled dialog with a title, a message and up to two buttons, all looked up once from its
 * layout in the constructor. Button taps go through one shared listener, which may dismiss the
 * dialog and then forwards the tap to the listener registered for that button, passing the
 * matching DialogInterface button constant. Texts and listeners can be set in any order before
 * show. show then hides the title, the message, each button or the whole button bar where the text
 * is empty, and reapplies the closeable setting.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.elnovio.lover.R;

import app.util.StringUtils;

public class ButtonDialog extends Dialog {

  private TextView titleView;
  private TextView messageView;
  private Button positiveButton;
  private Button negativeButton;
  private LinearLayout buttonBar;

  private DialogInterface.OnClickListener positiveListener;
  private DialogInterface.OnClickListener negativeListener;

  private boolean keepTitleSpace = false;
  private boolean cancelOnClick = true;
  private boolean autoDismiss = true;
  private boolean closeable = true;

  /**
   * Writes into the layout's own title view rather than the window title, so the title is shown
   * only when updateVisibility finds it non-empty.
   */
  @Override
  public void setTitle(CharSequence title) {
    titleView.setText(title);
  }

  @Override
  public void setTitle(@StringRes int titleId) {
    titleView.setText(titleId);
  }

  /**
   * The view references are filled here, so every setter below works as soon as the object exists,
   * even before show.
   */
  public ButtonDialog(@NonNull Context context) {
    super(context, R.style.d);
    initViews(context);
  }

  private void initViews(Context context) {

    // Views are looked up through the decor view only after setContentView has inflated the
    // layout; earlier lookups would find nothing.
    setContentView(R.layout.C1);

    Window window = getWindow();
    View decorView = window.getDecorView();
    titleView = decorView.findViewById(R.id.V5);
    messageView = decorView.findViewById(R.id.N5);
    buttonBar = decorView.findViewById(R.id.k5);
    positiveButton = decorView.findViewById(R.id.n5);
    negativeButton = decorView.findViewById(R.id.l5);

    positiveButton.setOnClickListener(buttonClickListener);
    negativeButton.setOnClickListener(buttonClickListener);
  }

  /**
   * Buttons are told apart by identity. With cancelOnClick true the dialog is dismissed before the
   * listener runs; with it false the dialog stays open and the listener has to close it.
   */
  private View.OnClickListener buttonClickListener =
      new View.OnClickListener() {

        @Override
        public void onClick(View v) {

          if (v == positiveButton) {
            if (cancelOnClick) {
              dismiss();
            }
            if (positiveListener != null) {
              positiveListener.onClick(ButtonDialog.this, DialogInterface.BUTTON_POSITIVE);
            }
          } else if (v == negativeButton) {
            if (cancelOnClick) {
              dismiss();
            }
            if (negativeListener != null) {
              negativeListener.onClick(ButtonDialog.this, DialogInterface.BUTTON_NEGATIVE);
            }
          }
        }
      };

  /**
   * Maps a DialogInterface button constant to its view; any other value, such as BUTTON_NEUTRAL,
   * gives null, and the setters then change nothing.
   */
  public Button getButton(int whichButton) {
    switch (whichButton) {
      case BUTTON_POSITIVE:
        return positiveButton;
      case BUTTON_NEGATIVE:
        return negativeButton;
      default:
        return null;
    }
  }

  /** Whether back and a tap outside close the dialog. */
  public void setCloseable(boolean closeable) {
    this.closeable = closeable;
    setCancelable(closeable);
    setCanceledOnTouchOutside(closeable);
  }

  /**
   * Controls only whether a button tap dismisses; back and outside taps are governed by
   * setCloseable.
   */
  public void setCancelOnClick(boolean cancelOnClick) {
    this.cancelOnClick = cancelOnClick;
  }

  public void setMessage(CharSequence text) {
    messageView.setText(text);
  }

  /**
   * Resolves the string resource through the context, then takes the same path as the text
   * overload.
   */
  public void setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
    setPositiveButton(getContext().getString(resId), listener);
  }

  public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
    Button button = getButton(BUTTON_POSITIVE);
    if (button != null) {
      button.setText(text);
      positiveListener = listener;
    }
  }

  /**
   * Visibility follows the texts at the moment of the call. show calls it, so text changed while
   * the dialog is already showing is not reflected until this runs again.
   */
  protected void updateVisibility() {

    // Setup title.
    if (StringUtils.isEmpty(titleView.getText())) {
      titleView.setVisibility(keepTitleSpace ? View.INVISIBLE : View.GONE);
    } else {
      titleView.setVisibility(View.VISIBLE);
    }

    // Setup message.
    if (StringUtils.isEmpty(messageView.getText())) {
      messageView.setVisibility(View.GONE);
    } else {
      messageView.setVisibility(View.VISIBLE);
    }

    // The bar is hidden only when both texts are empty. Example: positive "OK" and an empty
    // negative keep the bar visible, with only the positive button shown.
    if (StringUtils.isEmpty(positiveButton.getText())
        && StringUtils.isEmpty(negativeButton.getText())) {
      buttonBar.setVisibility(View.GONE);
    } else {
      buttonBar.setVisibility(View.VISIBLE);

      // Set button visibility by their text.
      positiveButton.setVisibility(
          StringUtils.isEmpty(positiveButton.getText()) ? View.GONE : View.VISIBLE);
      negativeButton.setVisibility(
          StringUtils.isEmpty(negativeButton.getText()) ? View.GONE : View.VISIBLE);
    }
  }

  @Override
  public void show() {
    updateVisibility();
    // Every show applies the closing by back key and by outside touch chosen via setCloseable,
    // overriding any earlier direct setCancelable call.
    setCanceledOnTouchOutside(closeable);
    setCancelable(closeable);
    super.show();
  }
}
