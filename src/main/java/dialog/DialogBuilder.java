/*
 * Fluent builder for a dialog whose content comes from a layout resource, with button settings
 * keyed by view id. The setters record text, click listener and dismiss behaviour in a ButtonState
 * per id, creating one on first use. build inflates the layout, applies each recorded state to the
 * view with that id, and sets the cancel options. Each build or show makes a new Dialog from the
 * same recorded states.
 */
package dialog;

import com.elnovio.im.audio.AlertDialogBuilder;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DialogBuilder {

    /**
     * Settings for one view. A zero background color or resource, or null or empty text, leaves
     * the layout's value as it is.
     */
    private static class ButtonState {
        private int id;
        private int backgroundColor;
        private int backgroundRes;
        private String text;
        private View.OnClickListener listener;
        private boolean dismissOnClick;

        public ButtonState(int id){
            this.id = id;
            backgroundColor = 0;
            backgroundRes = 0;
            text = null;
            dismissOnClick = false;
            listener = null;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public View.OnClickListener getListener() {
            return listener;
        }

        public int getBackgroundRes() {
            return backgroundRes;
        }

        public String getText() {
            return text;
        }

        public boolean isDismissOnClick() {
            return dismissOnClick;
        }

        public void setDismissOnClick(boolean dismissOnClick) {
            this.dismissOnClick = dismissOnClick;
        }

        public void setListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * Keys are view ids as boxed Integers and values are their ButtonState. Because this is a
     * HashMap, views are bound in no set order.
     */
    private HashMap buttons;
    private final Context context;
    private final int layoutResId;
    private boolean cancelable;
    private boolean canceledOnTouchOutside;

    private DialogBuilder(Context context, int layoutResId){
        buttons = new HashMap();
        this.context = context;
        this.layoutResId = layoutResId;
        // Both cancel options default to true until the setters change them.
        this.cancelable = true;
        this.canceledOnTouchOutside = true;
    }

    public static DialogBuilder create(Context context, int layoutResId){
        return new DialogBuilder(context, layoutResId);
    }

    /**
     * Returns the existing state for an id, or creates and stores one, so repeated setters on the
     * same id add up.
     */
    private ButtonState buttonFor(int buttonResId){
        ButtonState state = (ButtonState) buttons.get(buttonResId);
        if(state == null){
            state = new ButtonState(buttonResId);
            buttons.put(buttonResId, state);
        }

        return state;
    }

    private void bindButton(Dialog dialog, View view, final ButtonState state){
        // A configured view is always made visible, so a view hidden in the layout appears once
        // any setter names it.
        view.setVisibility(View.VISIBLE);

        if(state.getBackgroundColor() != 0) {
            view.setBackgroundColor(state.getBackgroundColor());
        }

        // The resource is applied after the color, so when both are set the resource replaces the
        // color.
        if(state.getBackgroundRes() != 0){
            view.setBackgroundResource(state.getBackgroundRes());
        }

        if(view instanceof TextView && !TextUtils.isEmpty(state.getText())){
            TextView textView = (TextView) view;
            textView.setText(state.getText());
        }

        // On click, the dialog is dismissed first if requested, and then the listener runs with
        // the clicked view.
        view.setOnClickListener(clickedView -> {
            if(state.isDismissOnClick())
                dialog.dismiss();

            if(state.getListener() != null){
                state.getListener().onClick(clickedView);
            }
        });
    }

    private void bindButtons(Dialog dialog, View view){
        Set<Map.Entry> entrySet = buttons.entrySet();
        for(Map.Entry<Integer, ButtonState> en: entrySet) {
            int viewId = en.getKey();
            ButtonState state = en.getValue();
            // Every id with a state must name a view in the inflated layout, because the found
            // view is used directly.
            bindButton(dialog, view.findViewById(viewId), state);
        }
    }

    public Dialog build(){
        Dialog dialog = new Dialog(context, AlertDialogBuilder.dialogTheme);
        // The layout is inflated with no parent and set as the dialog's content once its views are
        // bound.
        View view = LayoutInflater.from(context).inflate(layoutResId, null);
        bindButtons(dialog, view);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public DialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public DialogBuilder setDismissOnClick(int buttonResId, boolean dismiss){
        buttonFor(buttonResId).setDismissOnClick(dismiss);
        return this;
    }

    public DialogBuilder setOnClickListener(int buttonResId, View.OnClickListener listener){
        buttonFor(buttonResId).setListener(listener);
        return this;
    }

    /**
     * The string is resolved from the context when this setter is called, not at build time.
     */
    public DialogBuilder setText(int buttonResId, int stringId){
        buttonFor(buttonResId).setText(context.getString(stringId));
        return this;
    }

    public DialogBuilder setText(int buttonResId, String text){
        buttonFor(buttonResId).setText(text);
        return this;
    }

    public Dialog show(){
        Dialog dialog = build();
        dialog.show();
        return dialog;
    }
}
