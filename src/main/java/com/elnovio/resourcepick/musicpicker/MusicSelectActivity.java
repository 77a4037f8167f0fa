/*
 * Lists the device's audio files so the user can preview one and pick it. loadMusic queries
 * MediaStore on a new thread and fills musicList. It then reports through LoadCallback on that
 * same thread, and the callback in onCreate hands the list to MusicSelectAdapter, which copies it
 * on the UI thread. One MediaPlayer, created in onCreate and released in onDestroy, is shared by
 * play and stop, and rows reach both through PlayClickListener. Tapping a row calls returnMusic,
 * which ends the screen with result code 16.
 */
package com.elnovio.resourcepick.musicpicker;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ListView;

import com.elnovio.basic.BasicActivity;
import com.elnovio.interact.model.Music;
import com.elnovio.lover.R;

import java.io.IOException;
import java.util.ArrayList;

import app.util.ToastUtils;
import util.UiUtils;
import app.util.VideoLog;

/** 本地音乐选择*/
public class MusicSelectActivity
        extends BasicActivity
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private ListView listView;
    private MusicSelectAdapter adapter;
    private MediaPlayer mediaPlayer;
    /**
     * Raw list of Music, replaced by the loader thread on each load and then read by the load
     * callback in onCreate.
     */
    private ArrayList musicList = null;
    private interface LoadCallback {
        void onLoaded(boolean result);
    }

    /**
     * Runs the query off the UI thread. callback.onLoaded is invoked on that worker thread, not on
     * the UI thread, and gets true only when at least one entry was kept.
     */
    private void loadMusic(LoadCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                //把查询到的音乐信息放入Cursor
                Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,new String[]{
                                MediaStore.Audio.Media.DISPLAY_NAME,MediaStore.Audio.Media.DURATION,MediaStore.Audio.Media.ARTIST,MediaStore.Audio.Media.DATA,MediaStore.Audio.Media.ALBUM}
                        ,null,null,null);
                musicList = new ArrayList();
                // moveToFirst is false for an empty result, so an empty library skips the loop
                // entirely and reports false.
                if (cursor != null && cursor.moveToFirst())
                {
                    do
                    {

                        Music music = new Music();
                        //提取音乐名
                        String name = cursor.getString(0);
                        // Null columns fall back to string resources, so every Music gets a name,
                        // a singer and a path.
                        if ( name != null )
                        music.setName(name);
                        else
                        music.setName(   getString(R.string.Jl ));
                        // 提取音乐时长
                        music.setDuration( cursor.getInt(1) , true);
                        // 提取音乐歌手
                        String artist = cursor.getString(2);
                        if ( artist != null )
                            music.setSingerName(artist);
                        else
                            music.setSingerName(  getString(R.string.Il) );
                        // 提取音乐路径
                        String url = cursor.getString(3);
                        // A null path gets the same string resource that play compares against
                        // before refusing playback.
                        if ( url != null )
                        {
                            music.setUrl(cursor.getString(3));
                            // continue inside a do-while jumps to the moveToNext condition, so
                            // files under /system/media/ are dropped without being added while the
                            // loop still advances.
                            if (url.startsWith("/system/media/")) continue;
                        }
                        else
                            music.setUrl(  getString( R.string.Hl ) );

                        musicList.add(music);
                    }while ( cursor.moveToNext());
                }
                // Closed after the loop, so the cursor is released whether or not any rows were
                // found.
                if (cursor != null) cursor.close();

                if ( musicList == null || musicList.size() <= 0 )
                {
                    callback.onLoaded(false);
                }
                else {
                    callback.onLoaded(true);
                }

            }
        });
        thread.start();
    }

    /**
     * Hands the chosen Music back to the caller under the extra "music" and finishes; putExtra
     * needs Music to be Serializable or Parcelable.
     */
    public void returnMusic(Music music) {
        Intent data = new Intent();
        data.putExtra("music", music);
        setResult(16, data);
        finish();
    }

    /**
     * A negative pos leaves currentIndex unchanged. For the placeholder path a toast is shown and
     * the callback is never invoked, so the row's playing state stays as it was.
     */
    public void play(int pos, String url, PlayCallback callback) {
        if (pos >= 0){
            this.currentIndex = pos;
        }
        if ( url.equals( getString(R.string.Hl )))
        {
            ToastUtils.show(R.string.g0);
            return;
        }
        // reset returns the player to the idle state, which setDataSource requires even when a
        // track is still playing or has finished.
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(url);
            // prepare is synchronous, so the callback has run before play returns; only an
            // IOException is reported as false.
            mediaPlayer.prepare();
            mediaPlayer.start();
            callback.onPlayed(true);
        } catch (IOException e) {
            callback.onPlayed(false);
            e.printStackTrace();
        }
    }

    public interface PlayCallback {
        void onPlayed(boolean result);
    }

    public interface StopCallback {
        void onStopped(int index);
    }

    /**
     * Stops only while playing, but always resets, leaving the player idle for the next play. The
     * callback receives the index last passed to play.
     */
    public void stop(StopCallback callback) {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.reset();
        if(callback!=null) {
            callback.onStopped(currentIndex);
        }
    }

    @Override
    protected int myLayoutId() {
        return R.layout.R;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Resetting on completion leaves the player idle, so the next play can set a new source.
        stop(null);
    }

    /**
     * Index from the last play call made with a non-negative position; stop reports it to its
     * callback.
     */
    private int currentIndex;
    /**
     * 调用在Activity创建时
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.Xg));
        listView = (ListView) findViewById(R.id.Le);
        adapter = new MusicSelectAdapter(this);
        listView.setAdapter(adapter);
        mediaPlayer = new MediaPlayer();

        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        loadMusic(new LoadCallback() {
            @Override
            public void onLoaded(boolean result) {
                if (result) {
                    for (int i = 0; i < musicList.size(); i++)
                    {
                        VideoLog.debug("!!!!!!找到了！！！！歌名："+((Music)musicList.get(i)).getName()+",歌手名"+((Music)musicList.get(i)).getSingerName()
                                +",歌曲路径"+((Music)musicList.get(i)).getUrl()
                                +",歌曲时长"+((Music)musicList.get(i)).getTime());
                    }

                    // setMusics copies the list and posts the change to the UI thread, which this
                    // callback needs because it runs on the loader thread.
                    adapter.setMusics(musicList);
                } else {
                    UiUtils.showToast(R.string.f0, 0);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // stop runs before release because a released player can no longer be stopped or reset.
        stop(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        mediaPlayer.reset();
        return false;
    }

    @Override
    protected void onPause() {
        // Stopping here means a preview does not keep playing once the screen leaves the
        // foreground.
        stop(null);
        super.onPause();
    }
}
