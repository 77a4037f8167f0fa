package signaling;

import app.cinema.CinemaCallback;

import com.elnovio.room.workbench.whiteboard.model.CanvasTransform;
import com.elnovio.room.workbench.whiteboard.model.DrawElement;
import com.elnovio.room.workbench.whiteboard.model.PathDrawElement;
import com.elnovio.room.workbench.whiteboard.model.ShapeDrawElement;
import com.elnovio.room.workbench.whiteboard.model.SynchElementsModel;
import com.elnovio.room.workbench.whiteboard.model.SynchFileInfo;
import com.elnovio.room.workbench.whiteboard.model.TextDrawElement;

/**
 * Room listener of the workbench: the room events plus the shared board's state as it arrives
 * from the other members (coordinates still normalised to the sender's board).
 */
public interface CinemaRoomHelper extends CinemaCallback {

    void onMemberUpdate(long userId);

    /** 10213: 1 shows the whiteboard, anything else the document */
    void onPageChanged(int currentPage);

    /** 10223 */
    void applyFileInfo(SynchFileInfo fileInfo);

    /** 10203: the full state sent by the host to a newcomer */
    void applySyncState(SynchFileInfo fileInfo, SynchElementsModel element, int pageMode);

    /** 10273 */
    void onRemoteClear(DrawElement element);

    /** 10263 */
    void onRemoteUndo(DrawElement element);

    /** 10233 with toolType "drag" */
    void onRemoteDrag(CanvasTransform transform);

    void onRemoteText(TextDrawElement element);

    void onRemotePath(PathDrawElement element);

    void onRemoteShape(ShapeDrawElement element);
}
