package app.recycler;

/**
 * Maps a list row to its data item when the list adds rows around the data (looping lists): with
 * loop on, row 0 shows the last item and row size+1 the first; otherwise rows wrap around.
 */
public final class ViewInflater {

    private ViewInflater() {
    }

    public static int mapPosition(boolean loop, int position, int size) {
        if (size <= 0) {
            return 0;
        }
        if (loop) {
            return ((position - 1) % size + size) % size;
        }
        return position % size;
    }
}
