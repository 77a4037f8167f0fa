/*
 * Lets the user browse local videos by folder and pick one, with LocalVideoHelper as the source.
 * The scan listener is registered in onCreateView and removed in onDestroyView, so results arrive
 * only while a view exists. Each folder's files become EditorVideo objects carrying path,
 * thumbnail and duration, kept in mediaMap, and the folder list is refreshed at once when visible
 * or later from setUserVisibleHint. One RecyclerView switches between the folder list and a
 * four-column grid, and a tapped item goes to the listener set through setOnPhotoSelectListener.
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
import com.elnovio.ffmpeg.model.EditorVideo;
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
import media.LocalVideoHelper;
import app.util.StringUtils;
import util.UiUtils;

public class VideoPickerFragment extends Fragment {

  private View rootView;
  private RecyclerView recyclerView;
  private FolderAdapter folderAdapter;
  private MediaGridAdapter photoAdapter;
  /**
   * Maps a folder key to a list of EditorVideo. It stays null until a successful, non-empty scan
   * result arrives.
   */
  private Map mediaMap;
  private OnPhotoSelectListener photoSelectListener;

  /**
   * Installs a fresh layout manager with each adapter; GridSpacingDecoration reads the grid's span
   * of 4.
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
    // Compares the current adapter by identity with photoAdapter, so back returns from the grid to
    // the folder list and reports true. False means the folder list is already showing.
    if (recyclerView != null && recyclerView.getAdapter() == photoAdapter) {
      switchLayout(true);
      return true;
    }
    return false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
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
        switchLayout(false);
        photoAdapter.setData(folderAdapter.getFolderFiles(folder));
      }
    });
    recyclerView.setAdapter(folderAdapter);
    // mediaMap is null here on the first creation, because the scan listener is only registered
    // further down.
    folderAdapter.setData(mediaMap);

    photoAdapter = new MediaGridAdapter(getContext());
    photoAdapter.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(View view, int position) {
        // The grid holds EditorVideo objects, read here through the EditorPhoto type the listener
        // takes.
        EditorPhoto item = (EditorPhoto) photoAdapter.getItem(position);
        if (photoSelectListener != null) {
          photoSelectListener.onPhotoSelected(item);
        }
      }
    });

    // Registered after both adapters exist, so the callback can refresh the folder list as soon as
    // a result arrives.
    LocalVideoHelper.getInstance().setListener(new SessionHelper.ResultCallback() {
      @Override
      public void onResult(boolean successful, Object result) {
        if (successful) {
          // The result is read as a Boolean meaning the scan found nothing, in which case mediaMap
          // is left as it was.
          boolean isEmpty = (Boolean) result;
          if (!isEmpty) {
            Map map = LocalVideoHelper.getInstance().getVideoMap();
            if (map != null) {
              if (mediaMap == null) {
                mediaMap = new HashMap(map.size());
              }
              for (Object str : map.keySet()) {
                List files = (List) map.get(str);
                // Folders with no files are skipped and keep any list held from an earlier result.
                if (StringUtils.isNotEmptyCollection(files)) {
                  List list = new ArrayList(files.size());
                  for (Object o : files) {
                    // Each LocalVideoFile gives its path, thumbnail path and duration to a new
                    // EditorVideo.
                    EditorVideo media = new EditorVideo();
                    String path = ((LocalImageHelper.LocalVideoFile) o).getPath();
                    media.setPath(path);
                    String thumbnailPath = ((LocalImageHelper.LocalVideoFile) o).getThumbnailPath();
                    media.setThumbnail(thumbnailPath);
                    long duration = ((LocalImageHelper.LocalVideoFile) o).getDuration();
                    media.setDuration(duration);
                    list.add(media);
                  }
                  // An existing folder list is refilled, so a later callback replaces what is
                  // already held.
                  List existList = (List) mediaMap.get(str);
                  if (existList == null) {
                    mediaMap.put(str, list);
                  } else {
                    existList.clear();
                    existList.addAll(list);
                  }
                }
              }
              // The map is pushed at once only while the fragment is visible; otherwise
              // setUserVisibleHint delivers it later.
              if (folderAdapter != null && getUserVisibleHint()) {
                folderAdapter.setData(mediaMap);
              }
            }
          }
        }
      }
    });
    return rootView;
  }

  @Override
  public void onDestroyView() {
    // Clearing before super detaches the singleton listener while the adapters still belong to
    // this view.
    LocalVideoHelper.getInstance().setListener(null);
    super.onDestroyView();
  }

  public void setOnPhotoSelectListener(OnPhotoSelectListener photoSelectListener) {
    this.photoSelectListener = photoSelectListener;
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser && mediaMap != null) {
      if (folderAdapter != null) {
        // Resends only when the counts differ, for example 2 folders shown against 4 held.
        if (folderAdapter.getItemCount() != mediaMap.size()) {
          if (folderAdapter != null) {
            folderAdapter.setData(mediaMap);
          }
        }
      }
    }
  }

  /**
   * Same spacing rule as the photo picker: with 4 columns, a row's first three cells get a right
   * gap and every row after the first gets a top gap.
   */
  public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    int spacing = UiUtils.dp2px(5);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
      RecyclerView.State state) {

      if (parent.getLayoutManager() instanceof GridLayoutManager) {
        GridLayoutManager layoutManager = ((GridLayoutManager) parent.getLayoutManager());
        int position = parent.getChildAdapterPosition(view);
        int spanCount = layoutManager.getSpanCount();

        // (position + 1) % spanCount is 0 only in the last column, for example position 7 in a
        // 4-column grid.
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
