package draggrid;

/** Reports of the editor's drag-to-reorder clip grid. */
public interface DragListener {

    void onDragStarted(int position);

    void onDragPositionsChanged(int oldPosition, int newPosition);

    void onActionDrop();

    void onItemClick(int position);
}
