package timeline;

/**
 * Reports of the video edit timeline: its drawn width, a marker moved (type 1 is marker A, any
 * other B) and the end of an edit. Each screen overrides only the reports it needs.
 */
public interface TimelineListener {

    default void onWidthChanged(int width, int length) {
    }

    default void onTimeChanged(int type, int time) {
    }

    default void onEditFinished(int type, int time) {
    }
}
