/*
 * Video screen built on SpaceActivity, showing the current folder's SpaceVideoItem entries in a
 * two-column grid. A picked video returns under request code 1 as one LocalVideoFile and is
 * uploaded through TransferManager. The JSON reply is parsed into VideoUploadReturnModel, and its
 * id is submitted to the current folder before the grid reloads. onFolderPicked does nothing here,
 * so this screen opens no picker itself. Item actions open the options popup, passing the item's
 * in-channel flag.
 */
package com.elnovio.interact.space;

import app.upload.FileUploader;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.elnovio.data.DataSource;
import com.elnovio.interact.model.SpaceVideoItem;
import com.elnovio.interact.model.UploadRequestModel;
import com.elnovio.interact.model.VideoUploadReturnModel;
import com.elnovio.lover.R;
import com.elnovio.resourcepick.photopicker.LocalImageHelper;
import com.elnovio.tasklist.TransferManager;
import com.elnovio.utils.BigFileUploadUtils;
import com.elnovio.webview.ApiRequest;

import popup.SpaceItemPopup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.util.DialogHelper;
import app.util.IntentLauncher;
import app.util.StringUtils;
import util.UiUtils;

public class SocialVideoActivity extends SpaceActivity implements
		SpaceActivity.ItemActionListener, SpaceActivity.PopupItemListener {
	private SpaceVideoGridAdapter adapter;

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent data) {
		super.onActivityResult(arg0, arg1, data);
		// Only request code 1 with a returned intent is handled; the result code is not checked.
		if (arg0 != 1 || data == null)
			return;
		Serializable extra = data
				.getSerializableExtra("video");
		if (extra == null)
			return;
		List<String> paths = new ArrayList<String>();
		// The extra holds a single video, so the path list always has one element.
		LocalImageHelper.LocalVideoFile videoFile = (LocalImageHelper.LocalVideoFile) extra;
		paths.add(videoFile.getPath());
		TransferManager.getInstance().uploadFiles(paths, BigFileUploadUtils.MediaType.MEDIA_TYPE_VIDEO,
				1, new FileUploader.UploadListener() {
					@Override
					public void onFinished(boolean success, Object errorMsg) {
						if (success) {
							System.out.println(errorMsg.toString());

							// The reply is re-read from its text into VideoUploadReturnModel,
							// which maps video_id onto the id used below.
							if (errorMsg instanceof JSON) {
								dismissProgress();
								VideoUploadReturnModel uploadReturnModel = JSON
										.parseObject(errorMsg.toString(),
												VideoUploadReturnModel.class);
								System.out.println("key:"
										+ uploadReturnModel.getKey() + " id:"
										+ uploadReturnModel.getId() + " url:"
										+ uploadReturnModel.getVideoImgUrl());

								List<UploadRequestModel> requestes = new ArrayList<UploadRequestModel>();
								// Only the returned id is used: the name is a single space, the
								// type is "0", and the add_channel flag is 0.
								requestes.add(new UploadRequestModel(
										uploadReturnModel.getId(), " ", "0", 0));
								submitUpload(currentFolder.getId(),
										 requestes,
										new ResultCallback() {
											@Override
											public void onResult(boolean success) {
												if (success)
													reloadCurrent();
												else
													showUploadError();
											}
										});
							}

						} else {
							// A failed upload dismisses the progress and shows the upload error,
							// and nothing is submitted.
							System.out.println("fail");
							dismissProgress();
							showUploadError();
						}
					}

					@Override
					public void onProgress(long arg0, long arg1) {

					}
				});
	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		gridView.setNumColumns(2);
		gridView.setHorizontalSpacing(SPACING);
		gridView.setVerticalSpacing(SPACING);
		adapter = new SpaceVideoGridAdapter(this);
		adapter.setItemActionListener(this);
		gridView.setAdapter(adapter);
		initFolderAdapter(1);
		initDataSources(0, SpaceVideoItem.class, true);
		setPopupListener(this);
	}

	@Override
	protected void onDataLoaded(boolean loadFromCache, DataSource dataSource) {
		adapter.setData(dataSource.getUsedDataList());
	}

	@Override
	protected void onFolderChanged() {
		adapter.setData(null);
	}

	@Override
	protected void onFolderPicked() {
		// Does nothing, so on this screen picking a folder starts no upload.
		return;
	}

	@Override
	public void onItemAction(View anchorView, int position) {
		if(StringUtils.isEmpty(fromId)){
			SpaceVideoItem spaceVideoItem = adapter.getDataItem(position);
	
			// A missing item passes false; otherwise the item's in-channel flag decides which
			// popup variant is built.
			buildOptionsPopup(position, spaceVideoItem == null ? false : spaceVideoItem.isInChannel())
					.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}
	}

	@Override
	public void onPopupItemClick(int action, int position) {
		final SpaceVideoItem item = (SpaceVideoItem) adapter.getItem(position);
		switch (action) {
		case 0:
			// Single Mode
			currentFolderId = item.getId();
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
									handleAuthResult(1, request);
								}
							});
						}
					});
			break;
		case 1:
			DialogHelper.showOptionalCancelDialog(this, R.string.dialog_delete_video,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// Runs only after the user confirms; success shows the done toast and
							// reloads, failure shows the request-failed toast.
							deleteItem(1, item
									.getId(), new ResultCallback() {
								@Override
								public void onResult(boolean success) {
									if (!success) {
										UiUtils.showToast(R.string.toast_request_failed,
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
			// Popup type 0 is built with the video item for posting it.
			SpaceItemPopup postPopup = new SpaceItemPopup(
					SocialVideoActivity.this, 0);
			postPopup.setVideoSpaceItem(item);
			showPopUpWindow(postPopup);
			break;
		case 3:
			// Publishing passes type 2 and the whole item rather than a URL.
			IntentLauncher.startInteractPublish(this, 2,
					item);

			break;
		}
	}
}
