// Replacement of a player library's DVB subtitle (not served): one set of cues shown from time 0 on.
package dvb;

import com.google.android.exoplayer2.text.Cue;

import java.util.List;

import text.CueProvider;

final class DvbSubtitle implements CueProvider {
    private final List<Cue> cues;

    DvbSubtitle(List<Cue> cues) {
        this.cues = cues;
    }

    @Override
    public int getNextEventTimeIndex(long timeUs) {
        return timeUs < 0 ? 0 : -1;
    }

    @Override
    public int getEventTimeCount() {
        return 1;
    }

    @Override
    public long getEventTime(int index) {
        if (index != 0) {
            throw new IllegalArgumentException("one event only");
        }
        return 0;
    }

    @Override
    public List<Cue> getCues(long timeUs) {
        return cues;
    }
}
