/*
 * Takes one capture from the preview engine started by startCameraPreview, posted to the UI
 * thread. A capture of type 1 is wrapped as a local video file and shown as the selected video;
 * other capture types are ignored.
 */
package com.elnovio.synchwall;

import com.elnovio.lover.R;
import com.elnovio.resourcepick.photopicker.LocalImageHelper;

import app.util.StringUtils;
import app.util.ToastUtils;

final class CaptureResultTask implements Runnable {
	final SSPublishActivity activity;
	final int mediaType;
	final String path;
	final long duration;

	CaptureResultTask(SSPublishActivity activity,int mediaType,String path,long duration) {
		this.activity=activity;
		this.mediaType=mediaType;
		this.path=path;
		this.duration=duration;
	}

	@Override
	public void run() {
		// 更新界面
		if(mediaType==1) {
			// Rejects an empty path or a duration of 3 or less with a toast. For example, a
			// duration of 3 is refused and 4 is accepted.
			if(!StringUtils.isNotEmpty(path)||duration<=3) {
				ToastUtils.showToast(R.string.B8);
				return;
			}
			LocalImageHelper.LocalFile photoAlbum=new LocalImageHelper.LocalVideoFile();
			photoAlbum.setPath(path);
			// Set before showSelectedMedia, whose video check accepts a recording that has no
			// thumbnail path only when this flag is true.
			activity.recordedVideo=true;
			activity.showSelectedMedia(2,photoAlbum);
		}
	}
} //end CaptureResultTask
