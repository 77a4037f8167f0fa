package text;

import com.google.android.exoplayer2.text.Cue;

import java.util.List;

/**
 * Subtitle cues over time: the event times and the cues shown at a time.
 */
public interface CueProvider {
    int getNextEventTimeIndex(long timeUs);

    int getEventTimeCount();

    long getEventTime(int index);

    List<Cue> getCues(long timeUs);
}
