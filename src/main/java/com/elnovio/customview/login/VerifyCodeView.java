package com.elnovio.customview.login;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The SMS code field: CODE_LENGTH digits; the listener hears when the code is complete and when it
 * is cleared again (under either pair of names the screens use).
 */
public class VerifyCodeView extends EditText {

    public static final int CODE_LENGTH = 6;

    public interface InputCompleteListener {
        default void onInputComplete() {
        }

        default void onInputCleared() {
        }

        default void onComplete() {
        }

        default void onClear() {
        }
    }

    private final EditText input = this;
    private InputCompleteListener listener;

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        input.setLetterSpacing(0.5f);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener == null) {
                    return;
                }
                if (s.length() == CODE_LENGTH) {
                    listener.onInputComplete();
                    listener.onComplete();
                } else if (s.length() == 0) {
                    listener.onInputCleared();
                    listener.onClear();
                }
            }
        });
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        this.listener = listener;
    }

    public String getEditContent() {
        return input.getText().toString();
    }
}
