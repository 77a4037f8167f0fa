package overlay;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.elnovio.ffmpeg.model.Subtitle;

/** One subtitle drawn on the editor's overlay; it shows the subtitle's text. */
public class SubtitleView extends TextView {

    private Subtitle subtitle;
    private boolean rendered;

    public SubtitleView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setShadowLayer(3, 1, 1, Color.BLACK);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        setGravity(Gravity.CENTER);
    }

    public Subtitle getSubtitle() {
        return subtitle;
    }

    /** Whether the subtitle's PNG is up to date with its text and place. */
    public boolean isRenderedForExport() {
        return rendered;
    }

    public void markRendered() {
        rendered = true;
    }

    public void clearRendered() {
        rendered = false;
    }

    public void setSubtitle(Subtitle subtitle) {
        this.subtitle = subtitle;
        this.rendered = false;
        setText(subtitle.getText());
    }
}
