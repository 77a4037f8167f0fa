package com.elnovio.customview;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * A message field that can mention group members: insertMentionText puts "@name " at the cursor
 * and remembers whom it names; getUserIdArray gives the members still mentioned in the text.
 */
public class MsgEditTextView extends EditText {

    private final List<Object[]> mentions = new ArrayList<>();

    public MsgEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** prefix: the "@" the user typed (already in the text, so it is not inserted again). */
    public void insertMentionText(String prefix, String displayName, long userId) {
        Editable text = getText();
        int at = Math.max(0, getSelectionStart());
        String mention = displayName + " ";
        text.insert(at, mention);
        mentions.add(new Object[]{prefix + mention.trim(), userId});
        setSelection(at + mention.length());
    }

    public long[] getUserIdArray() {
        String current = getText().toString();
        List<Long> ids = new ArrayList<>();
        for (Object[] m : mentions) {
            if (current.contains((String) m[0]) && !ids.contains((Long) m[1])) {
                ids.add((Long) m[1]);
            }
        }
        long[] out = new long[ids.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = ids.get(i);
        }
        return out;
    }

    /** The text to send. */
    public String getRealText() {
        return getText().toString();
    }
}
