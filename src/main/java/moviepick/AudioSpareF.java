package moviepick;

import com.elnovio.room.model.MovieModel;

/**
 * Told which movie was picked in a movie list.
 */
public interface AudioSpareF {
    void onMovieSelected(MovieModel movie);
}
