/*
 * Shows the lyrics of the current track in a MusicLyric view, reading a cached .lrc file named
 * after the track id or downloading it from lyricUrl when no cached file exists. onCreateView
 * inflates the layout, applies line spacing and text size, then calls loadLyric; refreshLyric
 * shows a message and loads again. loadLyric looks up the current track in the MusicDataManager
 * singleton, so a track must be current before the view is created or refreshed. Line taps
 * reported by the view arrive in onLyricClick and are passed on to the listener set through
 * setLyricLineClickListener.
 */
package com.elnovio.musiclist;

import storage.StorageUtils;

import app.player.MusicUtils;

import download.DownloadProgressListener;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.elnovio.lover.R;
import com.elnovio.webview.SessionHelper;

import java.io.File;

import app.util.StringUtils;
import app.util.VideoLog;

public class LyricFragment extends Fragment implements MusicLyric.LyricClickListener {
    private View rootView;
    private MusicLyric lyricView;
    /**
     * Remote source used only when no cached file exists for the current track; null or empty
     * skips the download entirely.
     */
    private String lyricUrl = null;
    /**
     * Optional receiver of line taps; while it is null, taps are dropped.
     */
    private OnLyricLineClickListener lineClickListener;

    @Override
    public void onLyricClick(long time, String content) {
        if(LyricFragment.this.lineClickListener != null){
            LyricFragment.this.lineClickListener.onLineSelected(time,content);
        }
    }

    interface OnLyricLineClickListener{
        void onLineSelected(long time, String content);
    }

    public LyricFragment() {
    }

    /**
     * Cache path keyed by track id, e.g. id 42 gives the lyric directory, a separator and
     * "42.lrc"; the download target and the cache lookup both use it, so a finished download is
     * found here next time.
     */
    private String lyricFilePath(long id){
        return StorageUtils.getLyricDir() + File.separator +id + ".lrc";
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    private void applyLineSpacing(float lineSpacing){
        this.lyricView.setLineSpace(lineSpacing);
    }
    private void applyTextSize(int textSize){
        this.lyricView.setTextSize(textSize);
    }
    private void loadLyric(){ //需要提前设置lyricUrl
        final String lyricPath = lyricFilePath(MusicDataManager.getInstance().getCurrentMusic().getId());
        File f = new File(lyricPath);
        if(f.exists()) {
            try {
                // The encoding is detected per file so the view decodes cached files whatever
                // charset they were saved in.
                String netFileEncode = MusicUtils.detectEncoding(lyricPath);
                this.lyricView.setLyricFile(f, netFileEncode);
            } catch (Exception e) {
                // On any failure a ".tmp" sibling of the lyric path is deleted if it is a regular
                // file, and the view keeps whatever it showed before.
                File fDel = new File(lyricPath+".tmp");
                if(fDel.exists() && fDel.isFile()){
                    if(!fDel.delete())
                        Log.e("music_lyric_file","file delete failed at A");
                }
                e.printStackTrace();
            }
        } else {
            if (!StringUtils.isEmpty(this.lyricUrl)) {
                // Only reached when lyricUrl is non-empty; the file is written straight to the
                // cache path of the current track.
                SessionHelper.getNetworkManager().download(lyricFilePath(MusicDataManager.getInstance().getCurrentMusic().getId()), lyricUrl, new DownloadProgressListener() {

                    // Each progress callback re-reads the file at lyricPath and hands it to the
                    // view when it exists; otherwise the url is logged.
                    public void onLoading(long count, long current) {
                        super.onLoading(count, current);
                        try {
                            File lrcFile = new File(lyricPath);
                            String netFileEncode = MusicUtils.detectEncoding(lyricPath);;

                            if (lrcFile.exists()) {
                                LyricFragment.this.lyricView.setLyricFile(lrcFile, netFileEncode);
                            } else {
                                VideoLog.error("歌词无数据! %s", new Object[]{LyricFragment.this.lyricUrl});
                            }
                        } catch (Exception e) {
                            File fDel = new File(lyricPath+".tmp");
                            if(fDel.exists() && fDel.isFile()){
                                if(!fDel.delete())
                                    Log.e("music_lyric_file","file delete failed at B");
                            }
                            e.printStackTrace();
                        }

                    }

                    public void onFailure(int code, String message) {
                        super.onFailure(code, message);
                        try {
                            File lrcFile = new File(LyricFragment.this.lyricFilePath(0L));
                            String netFileEncode = MusicUtils.detectEncoding(LyricFragment.this.lyricFilePath(0L));
                            LyricFragment.this.lyricView.setLyricFile(lrcFile, netFileEncode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        }
    }
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.g2, container, false);
        this.lyricView = (MusicLyric) this.rootView.findViewById(R.id.qf);
        this.lyricView.setOnPlayerClickListener(this);
        // Spacing and size are applied before loadLyric so the first lyrics drawn already use
        // them.
        this.applyLineSpacing(15);
        this.applyTextSize(15);
        this.loadLyric();
        return this.rootView;
    }

    public void refreshLyric(){
        // Before onCreateView there is no view, so a refresh does nothing.
        if(this.lyricView == null) return;
        this.lyricView.showMessage(this.getActivity().getResources().getString(R.string.ac));
        this.loadLyric();
    }

    public void setLyricLineClickListener(OnLyricLineClickListener listener){
        this.lineClickListener = listener;
    }
    public void setLyricPlayable(boolean playable){
        // Ignored until the view exists, like refreshLyric.
        if(this.lyricView != null) this.lyricView.setPlayable(playable);
    }
}
