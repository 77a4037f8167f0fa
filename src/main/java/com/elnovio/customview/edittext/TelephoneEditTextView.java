package com.elnovio.customview.edittext;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A telephone field: getTelephone gives the digits only; a number is valid with 11 digits starting
 * with 1 (a mainland mobile number).
 */
public class TelephoneEditTextView extends EditText {

    public TelephoneEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_PHONE);
    }

    public String getTelephone() {
        return getText().toString().replaceAll("[^0-9]", "");
    }

    public boolean isValid() {
        return getTelephone().matches("1\\d{10}");
    }

    public void setTelephoneText(String telephone) {
        setText(telephone == null ? "" : telephone);
        setSelection(getText().length());
    }
}
