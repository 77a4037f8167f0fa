package moviepick;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnovio.data.DataSource;
import com.elnovio.room.model.HotMovDataSource;
import com.elnovio.room.model.MovieModel;
import com.elnovio.room.model.MyMovieDataSource;
import com.elnovio.room.model.SearchMovDataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The movie list of the movie picker: the recommended movies of private or public cinemas, a
 * search by name, or the user's own movies ("Mine"). The list loads its next page at the end;
 * tapping a row picks that movie.
 */
public class ImageUrlHelper extends Fragment implements DataSource.OnDataSourceFinishListener {
    private static final int PAGE = 20;

    protected boolean privateCinema = true;
    protected AudioSpareF listener;
    protected DataSource source;
    protected final List<MovieModel> movies = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private final List<String> titles = new ArrayList<>();
    private EditText searchEdit;
    private TextView mineButton;
    private boolean mine;

    public void setPrivateCinema(boolean privateCinema) {
        this.privateCinema = privateCinema;
    }

    public void setListener(AudioSpareF listener) {
        this.listener = listener;
    }

    /** The source of the list shown now. */
    protected DataSource createSource() {
        String search = searchEdit == null ? "" : searchEdit.getText().toString().trim();
        if (mine) {
            return new MyMovieDataSource(PAGE);
        }
        if (!search.isEmpty()) {
            SearchMovDataSource s = new SearchMovDataSource(PAGE, privateCinema);
            s.doSearch(search);
            return s;
        }
        return new HotMovDataSource(PAGE, privateCinema);
    }

    /** The movie of one loaded item. */
    protected MovieModel movieOf(Object item) {
        return item instanceof MovieModel ? (MovieModel) item : null;
    }

    protected boolean hasSearch() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        if (hasSearch()) {
            LinearLayout bar = new LinearLayout(getContext());
            searchEdit = new EditText(getContext());
            searchEdit.setHint("Search");
            searchEdit.setSingleLine(true);
            searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            searchEdit.setOnEditorActionListener((v, actionId, event) -> {
                reload();
                return true;
            });
            bar.addView(searchEdit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            mineButton = new TextView(getContext());
            mineButton.setText("Mine");
            mineButton.setPadding(24, 16, 24, 16);
            mineButton.setOnClickListener(v -> {
                mine = !mine;
                mineButton.setSelected(mine);
                reload();
            });
            bar.addView(mineButton);
            root.addView(bar);
        }
        ListView list = new ListView(getContext());
        list.setId(android.R.id.list);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, titles);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null && position < movies.size()) {
                listener.onMovieSelected(movies.get(position));
            }
        });
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (total > 0 && first + visible >= total && source != null && !source.isLoading() && source.isHasMore()) {
                    source.loadData(false);
                }
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        reload();
        return root;
    }

    protected void reload() {
        source = createSource();
        source.setListener(this);
        source.loadData(true);
    }

    private void show(DataSource dataSource) {
        if (dataSource != source || adapter == null) {
            return;
        }
        movies.clear();
        titles.clear();
        for (Object item : dataSource.getUsedDataList()) {
            MovieModel movie = movieOf(item);
            if (movie != null) {
                movies.add(movie);
                titles.add(movie.getName());
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onReloadDataFinish(DataSource dataSource, boolean success, int code, String message) {
        show(dataSource);
    }

    @Override
    public void onLoadMoreDataFinish(DataSource dataSource, boolean success, int code, String message) {
        show(dataSource);
    }
}
