/*
 * Lets the user browse local images by album and pick one. A listener registered on the
 * LocalImageHelper singleton in onCreate turns each album's files into EditorPhoto objects, kept
 * in photoMap by album. It pushes the map to the folder list only while the fragment is visible,
 * and setUserVisibleHint catches up when the fragment becomes visible. One RecyclerView alternates
 * between the folder list and a four-column photo grid: tapping a folder opens its grid and back
 * returns to the list. Tapping a photo forwards it to the listener set through
 * setOnPhotoSelectListener.
 */
package mediapicker;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnovio.ffmpeg.model.EditorPhoto;
import com.elnovio.lover.R;
import com.elnovio.resourcepick.photopicker.LocalImageHelper;
import com.elnovio.webview.SessionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adapter.FolderAdapter;
import adapter.MediaGridAdapter;
import adapter.OnItemClickListener;
import app.util.StringUtils;
import util.UiUtils;

public class PhotoPickerFragment extends Fragment {

  private View rootView;
  private RecyclerView recyclerView;
  private FolderAdapter folderAdapter;
  private MediaGridAdapter photoAdapter;
  /**
   * Maps an album key to a list of EditorPhoto. It stays null until the first successful scan
   * callback, and only albums with at least one file are added.
   */
  private Map photoMap;
  private OnPhotoSelectListener photoSelectListener;

  /**
   * Each switch installs a new layout manager along with the adapter. The folder list is vertical
   * and the photo grid has 4 columns, which GridSpacingDecoration reads back as its span count.
   */
  private void switchLayout(boolean isFolder) {
    if (isFolder) {
      LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
      layoutManager.setOrientation(RecyclerView.VERTICAL);
      recyclerView.setLayoutManager(layoutManager);
      recyclerView.setAdapter(folderAdapter);
    } else {
      GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
      recyclerView.setLayoutManager(layoutManager);
      recyclerView.setAdapter(photoAdapter);
    }
  }

  public boolean onBackPressed() { // 处理返回事件
    // Returns true after going back from a photo grid to the folder list. It returns false when
    // the folder list is already shown, so the caller can handle back itself.
    if (recyclerView != null && recyclerView.getAdapter() instanceof MediaGridAdapter) {
      switchLayout(true);
      return true;
    }
    return false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LocalImageHelper.getInstance().setListener(new SessionHelper.BooleanCallback() {
      @Override
      public void onResult(boolean successful) {
        // An unsuccessful scan leaves photoMap and the folder list untouched.
        if (successful) {
          Map map = LocalImageHelper.getInstance().getAlbumMap();
          // An existing folder list is refilled, so a repeated callback (during the scan and at its
          // end) replaces what is already held.
          if (photoMap == null) {
            photoMap = new HashMap(map.size());
          }
          for (Object str : map.keySet()) {
            List files = (List) map.get(str);
            // Empty albums are skipped, so an album that has become empty keeps its earlier list.
            if (StringUtils.isNotEmptyCollection(files)) {
              List list = new ArrayList(files.size());
              for (Object o : files) {
                EditorPhoto media = new EditorPhoto();
                String path = ((LocalImageHelper.LocalFile) o).getPath();
                media.setPath(path);
                list.add(media);
              }
              List existList = (List) photoMap.get(str);
              if (existList == null) {
                photoMap.put(str, list);
              } else {
                existList.clear();
                existList.addAll(list);
              }
            }
          }
          // The map is pushed only while the fragment is visible and after the view exists;
          // otherwise setUserVisibleHint delivers it later.
          if (folderAdapter != null && getUserVisibleHint()) {
            folderAdapter.setData(photoMap);
          }
        }
      }
    });
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = LayoutInflater.from(getActivity()).inflate(R.layout.l2, container, false);

    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    layoutManager.setOrientation(RecyclerView.VERTICAL);
    recyclerView = (RecyclerView) rootView.findViewById(R.id.Mu);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addItemDecoration(new GridSpacingDecoration());

    folderAdapter = new FolderAdapter();
    folderAdapter.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(View view, int position) {
        String folder = folderAdapter.getFolderName(position);
        // Opens the tapped folder as a photo grid; its files come from the folder adapter by name,
        // not from photoMap directly.
        switchLayout(false);
        photoAdapter.setData(folderAdapter.getFolderFiles(folder));
      }
    });
    recyclerView.setAdapter(folderAdapter);
    // photoMap is still null here if no scan result has arrived yet.
    folderAdapter.setData(photoMap);

    // Created after the folder click listener that uses it, but before any tap can reach that
    // listener.
    photoAdapter = new MediaGridAdapter(getContext());
    photoAdapter.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(View view, int position) {
        EditorPhoto item = (EditorPhoto) photoAdapter.getItem(position);
        if (photoSelectListener != null) {
          photoSelectListener.onPhotoSelected(item);
        }
      }
    });
    return rootView;
  }

  public void setOnPhotoSelectListener(OnPhotoSelectListener photoSelectListener) {
    this.photoSelectListener = photoSelectListener;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Detaches from the singleton so later scan results no longer reach this fragment.
    LocalImageHelper.getInstance().setListener((SessionHelper.BooleanCallback) null);
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser && photoMap != null) {
      // Resends the map only when the folder count differs from the album count, for example 3
      // folders shown against 5 albums held.
      if (folderAdapter != null && folderAdapter.getItemCount() != photoMap.size()) {
        if (folderAdapter != null) {
          folderAdapter.setData(photoMap);
        }
      }
    }
  }

  /**
   * Adds gaps only under a GridLayoutManager: a right gap on every cell except the last in its
   * row, and a top gap on every row after the first.
   */
  public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    int spacing = UiUtils.dp2px(5);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
      RecyclerView.State state) {

      if (parent.getLayoutManager() instanceof GridLayoutManager) {
        GridLayoutManager layoutManager = ((GridLayoutManager) parent.getLayoutManager());
        int position = parent.getChildAdapterPosition(view);
        layoutManager.getItemCount();
        int spanCount = layoutManager.getSpanCount();

        // With 4 columns, positions 0, 1 and 2 get a right gap and position 3 does not, since (3 +
        // 1) % 4 is 0. Position 4 starts the second row and is the first to get a top gap.
        if ((position + 1) % spanCount > 0) {
          outRect.right = spacing;
        }
        if (position >= spanCount) {
          outRect.top = spacing;
        }
      }
    }
  }
}
