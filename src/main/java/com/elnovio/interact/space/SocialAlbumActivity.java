/*
 * Photo album screen built on SpaceActivity, showing the current folder's AlbumModel entries in a
 * three-column grid. Picking a folder opens the image picker for up to nine images. On return, the
 * images are uploaded through TransferManager. Each returned pic_id is then paired with its local
 * file name and submitted to the folder, after which the grid reloads. Item actions open an
 * options popup whose choices open an album in single mode, delete, save or publish the image.
 */
package com.elnovio.interact.space;

import app.upload.FileUploader;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.data.DataSource;
import com.elnovio.interact.model.AlbumList;
import com.elnovio.interact.model.AlbumModel;
import com.elnovio.interact.model.UploadRequestModel;
import com.elnovio.lover.R;
import com.elnovio.resourcepick.photopicker.AlbumActivity;
import com.elnovio.resourcepick.photopicker.LocalImageHelper;
import com.elnovio.tasklist.TransferManager;
import com.elnovio.utils.BigFileUploadUtils;
import com.elnovio.webview.ApiRequest;

import popup.SpaceItemPopup;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.util.DialogHelper;
import app.util.IntentLauncher;
import app.util.StringUtils;
import util.UiUtils;

/**
 * @Description 上传/查看/选择的相册
 * 
 */
public class SocialAlbumActivity extends SpaceActivity implements
		SpaceActivity.ItemActionListener, SpaceActivity.PopupItemListener {
	private SpaceAlbumGridAdapter adapter;

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent data) {
		super.onActivityResult(arg0, arg1, data);
		// Only request code 0, started by onFolderPicked, is handled; the result code is not
		// checked, so a missing data intent is the only cancel signal.
		if (arg0 != 0 || data == null)
			return;
		Serializable extra = data.getSerializableExtra("images");
		if (extra == null)
			return;
		List<LocalImageHelper.LocalFile> images = (List<LocalImageHelper.LocalFile>) extra;
		if (images.isEmpty())
			return;
		// Paths keep the picker's order so that the i-th returned object can be matched to the
		// i-th path below.
		final List<String> paths = new ArrayList<String>(images.size());
		for (LocalImageHelper.LocalFile image : images)
			paths.add(image.getPath());
		TransferManager.getInstance().uploadFiles(paths, BigFileUploadUtils.MediaType.MEDIA_TYPE_IMAGE,
				1, new FileUploader.UploadListener() {

					@Override
					public void onFinished(boolean success, Object errorMsg) {
						// A failed upload, or a success with no payload, shows the upload error; a
						// payload of any other type only dismisses the progress.
						if (success && errorMsg != null) {
							// Only a list or a single JSON object carries the uploaded picture ids
							if (errorMsg instanceof List || errorMsg instanceof JSONObject) {
								List<JSONObject> objs;
								// A single object is wrapped in a one-element list so that both
								// reply shapes go through the same loop.
								if (errorMsg instanceof JSONObject) {
									objs = new ArrayList<JSONObject>();
									objs.add((JSONObject) errorMsg);
								} else
									objs = (List<JSONObject>) errorMsg;
								List<UploadRequestModel> requestes = new ArrayList<UploadRequestModel>();
								for (int i=0;i<objs.size();i++) {
									JSONObject obj=objs.get(i);
									String name="unkown name";
									// Names are matched by position. For example, with three
									// replies and two paths, the third reply is named "unkown
									// name". For a path /sdcard/DCIM/a.jpg, getName below yields
									// a.jpg.
									if(i<paths.size()) name=paths.get(i);
									File file=new File(name);
									
									requestes.add(new UploadRequestModel(obj.getString("pic_id"), file.getName(), "1", 0));
								}
								// currentFolder is read when the upload finishes, so the images go
								// to whichever folder is selected at that moment.
								submitUpload(currentFolder.getId(),
										 requestes, new ResultCallback() {
											@Override
											public void onResult(boolean success) {
												if (success)
													reloadCurrent();
												else
													showUploadError();
											}
										});
							}
						} else
							showUploadError();
						// Runs after every outcome, so the progress never stays on screen after
						// the upload callback.
						dismissProgress();
					}

					@Override
					public void onProgress(long progress, long total) {

					}

				});
	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		gridView.setNumColumns(3);
		gridView.setHorizontalSpacing(SPACING);
		gridView.setVerticalSpacing(SPACING);
		adapter = new SpaceAlbumGridAdapter(this);
		adapter.setItemListener(this);
		gridView.setAdapter(adapter);
		initFolderAdapter(0);
		initDataSources(1, AlbumList.class, true);
		setPopupListener(this);
	}

	@Override
	protected void onDataLoaded(boolean loadFromCache, DataSource dataSource) {
		adapter.setAlbums(dataSource.getUsedDataList());
	}

	@Override
	protected void onFolderChanged() {
		// Empties the grid so the previous folder's images are not shown while the new folder
		// loads.
		adapter.setAlbums(null);
	}

	@Override
	protected void onFolderPicked() {
		// Without a selected folder there is nowhere to submit to, so the picker is not opened.
		if (currentFolder == null)
			return;
		Intent intent = new Intent(this, AlbumActivity.class);
		intent.putExtra("max_count", 9);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onItemAction(View anchor, int position) {
		// Options are offered only when fromId is empty; album items always pass false as the
		// popup flag.
		if(StringUtils.isEmpty(fromId))
			buildOptionsPopup(position, false).showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	@Override
	public void onPopupItemClick(int action, int position) {
		final AlbumModel albumModel = adapter.getAlbum(position);
		// A position with no album behind it is ignored for every action.
		if (albumModel == null)
			return;
		switch (action) {
		case 0:
			// Single Mode
			currentFolderId = albumModel.getId();
			singleMode = true;
			showProgress();
			fetchFolderAuth(currentFolderId, 1,
					new ApiRequest.RequestCallback() {

						@Override
						public void requestFailed(ApiRequest request,
								int errorNo, String errorMsg) {
							UiUtils.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									UiUtils.showToast(R.string.toast_request_failed,
											Toast.LENGTH_SHORT);
									dismissProgress();
								}
							});
						}

						@Override
						public void requestFinished(ApiRequest request) {
							UiUtils.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									dismissProgress();
									handleAuthResult(
											1,
											request);
								}
							});
						}

					});
			break;
		case 1:
			// Deletion runs only after confirmation; on success a toast is shown and the folder
			// reloads, otherwise a failure toast is shown and nothing reloads.
			DialogHelper.showOptionalCancelDialog(this, R.string.dialog_delete_image,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							deleteItem(1,
									albumModel.getId(),
									new ResultCallback() {

										@Override
										public void onResult(
												boolean success) {
											if (!success) {
												UiUtils.showToast(
														R.string.toast_request_failed,
														Toast.LENGTH_SHORT);
												return;
											}
											UiUtils.showToast(
													R.string.toast_delete_done,
													Toast.LENGTH_SHORT);
											reloadCurrent();
										}
									});
						}
					}, true);
			break;
		case 2:
			// Popup type 2 is built with the album image for the save action.
			SpaceItemPopup saveImgPopup = new SpaceItemPopup(this, 2);
			saveImgPopup.setAlbumIMGSpaceItem(albumModel);
			showPopUpWindow(saveImgPopup);
			break;
		case 3:
			// Publishing passes type 1 and the single image URL as a one-element array.
			IntentLauncher.startInteractPublish(this, 1,
					new String[] { albumModel.getImageUrl() });
			break;
		}

	}
}
