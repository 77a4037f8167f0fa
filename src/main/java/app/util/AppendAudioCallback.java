/*
 * Appends the cut clip's path after any silence in the parent's list, then concatenates the list
 * with mergeAudios.
 */
package app.util;

import com.elnovio.webview.SessionHelper;

class AppendAudioCallback implements SessionHelper.ResultCallback {

    final AudioCutCallback parent;

    AppendAudioCallback(AudioCutCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(boolean success, Object result) {
        parent.list.add((String) result);
        VideoUtils.mergeAudios(parent.list, parent.callback);
    }
    
}
