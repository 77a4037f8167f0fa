package timeline;

/**
 * Reports of the timeline's A/B handles (type 1 is handle A, any other B): a handle was touched
 * (selected) or dragged to a new time in ms.
 */
public interface OnTimeHandleListener {

    void onTimeSelected(int type, int time);

    void onTimeChanged(int type, int time);
}
