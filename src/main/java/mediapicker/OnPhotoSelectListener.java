/*
 * Callback by which the picker fragments hand a chosen media item to their owner.
 */
package mediapicker;

import com.elnovio.ffmpeg.model.EditorPhoto;

public interface OnPhotoSelectListener {

  void onPhotoSelected(EditorPhoto editorPhoto);
}
