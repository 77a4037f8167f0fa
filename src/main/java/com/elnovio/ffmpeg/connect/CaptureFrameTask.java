/*
 * Handles a clip returned by the camera preview, on the UI thread. For type 1, a non-empty path
 * with a duration above 2 goes to the activity's prepareLocalVideo; otherwise a message is shown
 * and the activity closes. Other types are ignored.
 */
package com.elnovio.ffmpeg.connect;

import com.elnovio.lover.R;

import app.util.StringUtils;
import app.util.ToastUtils;

class CaptureFrameTask implements Runnable
{
    final PermissionCallback owner;
    final int type;
    final String path;
    final long duration;

    CaptureFrameTask(PermissionCallback owner, int type, String path, long duration)
    {
        this.owner = owner;
        this.type = type;
        this.path = path;
        this.duration = duration;
    }

    public void run()
    {
        if (type == 1)
        {

            if (StringUtils.isNotEmpty(path) && duration > 2)
            {
                owner.activity.prepareLocalVideo(path);
            }
            else
            {
                ToastUtils.show(R.string.B8);
                owner.activity.finish();
            }
        }
    }
}
