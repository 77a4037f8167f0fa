package com.elnovio.customview.DatePickerView;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * A date picker shown as a dialog fragment (the framework's date picker): newInstance(listener,
 * year, month, day) makes one starting at that date (month 0–11); the chosen date goes to the
 * listener's onDateSet.
 */
public class DatePickerDialog extends DialogFragment {

    public interface DateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int month, int day);
    }

    private DateSetListener listener;
    private int year;
    private int month;
    private int day;

    public static DatePickerDialog newInstance(DateSetListener listener, int year, int month, int day) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.month = month;
        dialog.day = day;
        Bundle args = new Bundle();
        args.putInt("year", year);
        args.putInt("month", month);
        args.putInt("day", day);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            year = args.getInt("year", year);
            month = args.getInt("month", month);
            day = args.getInt("day", day);
        }
        if (listener == null && getActivity() instanceof DateSetListener) {
            listener = (DateSetListener) getActivity();
        }
        return new android.app.DatePickerDialog(getActivity(), (view, y, m, d) -> {
            if (listener != null) {
                listener.onDateSet(this, y, m, d);
            }
        }, year, month, day);
    }
}
