/*
 * Fragment that shows one piece of text with emoji parsed and reports taps on it through
 * ClickCallback. Text given to setDisplayText is applied only while the view is created, so it
 * must be set before onCreateView runs.
 */
package com.elnovio.im.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnovio.lover.R;

import app.util.TextEmojiParser;

public class TextViewFrag extends Fragment {

    private TextView textView;
    private ClickCallback clickListener;
    /**
     * While this is null, the TextView keeps whatever the layout gives it.
     */
    private CharSequence text = null;

    public void setClickListener(ClickCallback clickListener) {
        this.clickListener = clickListener;
    }

    public void setDisplayText(CharSequence text) {
        this.text = text;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(
                R.layout.fragment_text_view, container, false);

        textView = (TextView) rootView.findViewById(R.id.text_view);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The listener is looked up at click time, so setClickListener may be called
                // before or after the view exists.
                if (clickListener != null) {
                    clickListener.onTextClick();
                }
            }
        });

        if (text != null) {
            // toString runs first, so any styling spans in the CharSequence are lost before emoji
            // parsing.
            textView.setText(TextEmojiParser.parse(getActivity().getBaseContext(), text.toString(), 30));
        }


        return rootView;
    }


    public static interface ClickCallback {
        public void onTextClick();
    }
}
