/*
 * A clickable text span that opens its target through IntentLauncher.openLink with the host
 * activity and draws no underline.
 */
package app.upload;

import android.app.Activity;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.util.IntentLauncher;

public class LinkSpan extends ClickableSpan {
    private String target;
    private Activity hostActivity;

    public LinkSpan(Activity hostActivity, String target) {
        this.target = target;
        this.hostActivity = hostActivity;
    }

    @Override
    public void onClick(View widget) {
        IntentLauncher.openLink(hostActivity, target, true);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super is not called, so ClickableSpan's link color is not applied either; only the
        // underline is set, and it is off.
        ds.setUnderlineText(false);
    }
}
