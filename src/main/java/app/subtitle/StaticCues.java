/*
 * Serves subtitle cues from fixed, parallel arrays. Each event time marks the start of the cue
 * stored at the same index, which stays in effect until the next event time.
 */
package app.subtitle;

import com.google.android.exoplayer2.text.Cue;

import java.util.Collections;
import java.util.List;

import text.CueProvider;

import util.Checks;
import util.SearchUtils;

final class StaticCues implements CueProvider {
    /**
     * Indexed by positions found in eventTimes, so it must have an entry for every event time.
     * Cue.EMPTY marks a stretch with no cue shown.
     */
    private final Cue[] cues;
    /**
     * Must be sorted ascending for the binary searches in getCues and getNextEventTimeIndex to
     * work.
     */
    private final long[] eventTimes;

    public StaticCues(Cue[] cues, long[] eventTimes) {
        this.cues = cues;
        this.eventTimes = eventTimes;
    }

    @Override
    public List<Cue> getCues(long time) {
        Cue cue;
        int i = SearchUtils.binarySearchFloor(this.eventTimes, time, true, false);
        // -1 means the time lies before the first event. An entry equal to Cue.EMPTY also gives an
        // empty list.
        return (i == -1 || (cue = this.cues[i]) == Cue.EMPTY) ? Collections.emptyList() : Collections.singletonList(cue);
    }

    @Override
    public long getEventTime(int i) {
        Checks.checkArgument(i >= 0);
        Checks.checkArgument(i < this.eventTimes.length);
        return this.eventTimes[i];
    }

    @Override
    public int getEventTimeCount() {
        return this.eventTimes.length;
    }

    @Override
    public int getNextEventTimeIndex(long time) {
        // A result equal to the array length means no event comes after time, which is reported as
        // -1.
        int index = SearchUtils.binarySearchCeil(this.eventTimes, time, false, false);
        if (index < this.eventTimes.length) {
            return index;
        }
        return -1;
    }
}
