package moviepick;

import com.elnovio.data.DataSource;
import com.elnovio.room.model.CinemaModel;
import com.elnovio.room.model.MovHistoryDataSource;
import com.elnovio.room.model.MovieModel;

/**
 * The movies of the rooms the user has watched in, newest first; a room without a (still valid)
 * movie is left out.
 */
public class HistoryFragment extends ImageUrlHelper {

    @Override
    protected DataSource createSource() {
        return new MovHistoryDataSource(20);
    }

    @Override
    protected MovieModel movieOf(Object item) {
        return item instanceof CinemaModel ? ((CinemaModel) item).getMovie() : null;
    }

    @Override
    protected boolean hasSearch() {
        return false;
    }
}
