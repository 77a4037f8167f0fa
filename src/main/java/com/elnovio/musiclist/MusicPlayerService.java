/*
 * Bound service that owns a MediaSessionCompat and a MusicPlayer and keeps a local play queue
 * mirrored from the MusicDataManager singleton. Transport commands arrive through mediaCallback
 * and become player calls; player events return through playerListener, which publishes playback
 * state, duration and progress, and on completion runs the skip-to-next logic. currentMetadata is
 * a cache: clearing it to null marks it stale, so the next updateMetadata pushes fresh metadata to
 * the session and the manager. onCreate creates the queue, session, player and listeners that
 * every other method uses, and bound clients get the session token through PlayerBinder.
 */
package com.elnovio.musiclist;

import app.player.MusicPlayer;
import app.player.MusicUtils;
import app.player.PlaybackListener;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import java.util.ArrayList;
import java.util.List;

import app.util.StringUtils;
import app.util.VideoLog;

public class MusicPlayerService extends Service {

    private MediaSessionCompat              mediaSession;
    private MediaSessionCompat.Token        sessionToken;
    private MusicPlayer playbackController;
    private PlaybackStateCompat             playbackState;
    private PlayerBinder                    binder;

    /**
     * Metadata last published for the current item; updateMetadata publishes only while this is
     * null.
     */
    private MediaMetadataCompat             currentMetadata;
    /**
     * Created in onCreate and cleared in onDestroy; updateNotification needs it non-null.
     */
    private MusicNotifiManager notifier;
    /**
     * Holds QueueItem objects; updateQueue clears and refills this same list rather than replacing
     * it.
     */
    private List                            queue; //播放列表 全局变量方便使用
    /**
     * Must lie inside the queue whenever an item is fetched; setCurrentIndex rejects only -1.
     */
    private int                             currentIndex; //当前播放列表中的位置

    /**
     * Keeps queue and currentIndex in step with the manager; registered in onCreate and removed in
     * onDestroy.
     */
    private MusicDataManager.MusicListListener dataListener= new MusicDataManager.MusicListListener() {
        @Override
        public void onListChanged(List musics, int index) {
            if(musics == null){ //只修改index 不修改播放列表
                MusicPlayerService.this.setCurrentIndex(index);
            }else{ //播放列表改变
                MusicPlayerService.this.updateQueue(MusicUtils.toQueueItems(musics),index);
            }
        }
    };

    /**
     * 响应传过来的这些按钮消息 对应的方法
     */
    private MediaSessionCompat.Callback     mediaCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onCommand(String command, Bundle extras, ResultReceiver cb) {
            super.onCommand(command, extras, cb);
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            super.onCustomAction(action, extras);
        }

        @Override
        public void onFastForward() {
            super.onFastForward();
        }

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
            return super.onMediaButtonEvent(mediaButtonIntent);
        }

        @Override
        public void onPause() {
            super.onPause();
            MusicPlayerService.this.playbackController.pause();
        }

        @Override
        public void onPlay() {
            super.onPlay();
            // Plays only if ensureQueue finds or loads a non-empty queue; metadata and
            // notification are refreshed only when the cache was cleared.
            if(MusicPlayerService.this.ensureQueue()) {
                MusicPlayerService.this.playbackController.play((MediaSessionCompat.QueueItem) MusicPlayerService.this.queue.get(MusicPlayerService.this.currentIndex));
                if(MusicPlayerService.this.currentMetadata == null){ //没有缓存metadata的情况 提取metadata
                    MusicPlayerService.this.updateMetadata();
                    MusicPlayerService.this.updateNotification();
                }
            }
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            super.onPlayFromMediaId(mediaId, extras);
        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            super.onPlayFromSearch(query, extras);
        }

        @Override
        public void onPlayFromUri(Uri uri, Bundle extras) {
            super.onPlayFromUri(uri, extras);
        }

        @Override
        public void onRewind() {
            super.onRewind();
        }

        @Override
        public void onSeekTo(long pos) {
            super.onSeekTo(pos);
            // The long position is converted to int with 0 as the fallback value.
            MusicPlayerService.this.playbackController.seekTo(StringUtils.parseIntFromObject(pos,0));
        }

        @Override
        public void onSetRating(RatingCompat rating) {
            super.onSetRating(rating);
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            if(!MusicPlayerService.this.ensureQueue())
                return;
            // CYCLE_IN_LIST steps forward with wrap-around, SINGLE replays the current item and
            // RANDOM picks any index, the current one included; the notification is refreshed in
            // every case once the queue is non-empty.
            MusicDataManager.PlayCycleMode playCycleMode = MusicDataManager.getInstance().getPlayCycleMode();
            switch (playCycleMode){
                case CYCLE_IN_LIST: MusicPlayerService.this.skipInList(true); break;
                case SINGLE: MusicPlayerService.this.replayCurrent(); break;
                case RANDOM: MusicPlayerService.this.playRandom();break;
            }
            MusicPlayerService.this.updateNotification();
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
            if(!MusicPlayerService.this.ensureQueue())
                return;
            MusicDataManager.PlayCycleMode playCycleMode = MusicDataManager.getInstance().getPlayCycleMode();
            switch (playCycleMode){
                // Same as skip-to-next except that list mode steps backward.
                case CYCLE_IN_LIST: MusicPlayerService.this.skipInList(false); break;
                case SINGLE: MusicPlayerService.this.replayCurrent(); break;
                case RANDOM: MusicPlayerService.this.playRandom();break;
            }
            MusicPlayerService.this.updateNotification();
        }

        @Override
        public void onSkipToQueueItem(long id) {
            super.onSkipToQueueItem(id);
        }

        @Override
        public void onStop() {
            super.onStop();
            MusicPlayerService.this.playbackController.stop(false);
        }
    };
    /**
     * 从播放器中收到的各种参数反馈
     */
    private PlaybackListener                playerListener= new PlaybackListener() {

        @Override
        public void onProgress(long time) {
            MusicDataManager.getInstance().notifyProgressChanged(time);
        }

        @Override
        public void onDuration(long duration) {
            Bundle extras = new Bundle();
            extras.putLong("value",duration);
            // The duration is sent twice: in the event name, e.g. "audio_duration183000" for
            // 183000, and as the "value" long in extras.
            MusicPlayerService.this.mediaSession.sendSessionEvent("audio_duration"+duration,extras);
        }

        @Override
        public void onCompletion() {
            MusicPlayerService.this.currentMetadata = null; //强迫在下次获取自动更新current设置
            // An ended track goes through the skip-to-next logic, so the cycle mode decides what
            // plays next.
            MusicPlayerService.this.mediaCallback.onSkipToNext();
        }

        @Override
        public void onError(String s) {

        }

        @Override
        public void onStateChanged(int state) {
            // The built state is kept in playbackState and also published to the session.
            MusicPlayerService.this.playbackState = MusicPlayerService.this.buildPlaybackState(state);
            MusicPlayerService.this.mediaSession.setPlaybackState(MusicPlayerService.this.playbackState);
        }
    };

    /**
     * Returned from onBind; hands bound clients the session token.
     */
    public class PlayerBinder extends Binder {
        public MediaSessionCompat.Token getSessionToken(){
            return MusicPlayerService.this.sessionToken;
        }
    }

    /**
     * Clears the cache, replaces the queue contents, publishes them to the session, then sets the
     * index through setCurrentIndex, so an index of -1 keeps the old position.
     */
    private void updateQueue(List<MediaSessionCompat.QueueItem> items,int index){
        this.currentMetadata = null;  //更新数据 强迫在下次获取后自动更新current设置
        this.queue.clear(); //更新queue全局变量
        this.queue.addAll(items);
        this.mediaSession.setQueue(this.queue);
        this.setCurrentIndex(index); //更新index全局变量
    }

    /**
     * 生成播放状态
     */
    private PlaybackStateCompat buildPlaybackState(int state){
        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
        switch (state){
            case PlaybackStateCompat.STATE_STOPPED: builder.setState(PlaybackStateCompat.STATE_STOPPED,playbackController.getCurrentPosition(),1); break;
            case PlaybackStateCompat.STATE_PAUSED: builder.setState(PlaybackStateCompat.STATE_PAUSED,playbackController.getCurrentPosition(),1); break;
            case PlaybackStateCompat.STATE_PLAYING: builder.setState(PlaybackStateCompat.STATE_PLAYING,playbackController.getCurrentPosition(),1); break;
            case PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS: builder.setState(PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS,playbackController.getCurrentPosition(),1); break;
            case PlaybackStateCompat.STATE_SKIPPING_TO_NEXT: builder.setState(PlaybackStateCompat.STATE_SKIPPING_TO_NEXT,playbackController.getCurrentPosition(),1); break;
        }
        return builder.build();
    }

    /**
     * 有必要播放且可以播放时才能开始 如果全局的queue不存在则尝试从管理者指定获取
     * @return 数据检查通过或重新分配
     */
    private boolean ensureQueue(){
        if(this.queue.size() == 0){ //尝试寻找播放列表
            if(MusicDataManager.getInstance().getPlayList().size()!= 0){
                this.updateQueue(MusicUtils.toQueueItems( MusicDataManager.getInstance().getPlayList()),MusicDataManager.getInstance().getCurrentIndex());
                return this.ensureQueue();
            }
            return false;
        }else{

            return true;
        }
    }

    /**
     * Forward wraps from last to 0 and backward from 0 to last, e.g. with 5 items index 4 forward
     * gives 0 and index 0 backward gives 4. The manager is told the new index and the cache
     * cleared before playing, then metadata is republished; forward uses playFromStart and
     * backward uses replay.
     */
    private void skipInList(boolean up){
        if(up){
            if(this.currentIndex < this.queue.size()-1){
                this.currentIndex++;
            }else this.currentIndex = 0;
            MusicDataManager.getInstance().playAt(this.currentIndex);
            this.currentMetadata = null;
            this.playbackController.playFromStart((MediaSessionCompat.QueueItem) this.queue.get(this.currentIndex));// 0 || index ++
            this.updateMetadata();
        }else{
            if(this.currentIndex == 0){
                this.currentIndex = this.queue.size()-1;
            }else this.currentIndex--;
            MusicDataManager.getInstance().playAt(this.currentIndex);
            this.currentMetadata = null;
            this.playbackController.replay((MediaSessionCompat.QueueItem) this.queue.get(this.currentIndex)); //index--
            this.updateMetadata();
        }
    }
    private void playRandom(){
        this.currentMetadata = null;
        // Math.random() is in [0,1), so the floored product is 0 to size-1, e.g. size 5 and 0.73
        // give floor(3.65) = 3.
        this.currentIndex = (int)Math.floor(Math.random()* this.queue.size());
        MusicDataManager.getInstance().playAt(this.currentIndex);
        this.playbackController.play((MediaSessionCompat.QueueItem) this.queue.get(this.currentIndex));
        this.updateMetadata();
    }
    private void replayCurrent(){ //更新metadata
        this.currentMetadata = null;
        // Uses play, not playFromStart or replay as list mode does.
        this.playbackController.play((MediaSessionCompat.QueueItem) this.queue.get(this.currentIndex));
        this.updateMetadata();
    }

    private void updateMetadata(){
        // The metadata is always built, but only published when the cache is null, so callers
        // clear currentMetadata first to force an update.
        MediaMetadataCompat newMetadata = MusicUtils.toMetadata(((MediaSessionCompat.QueueItem)this.queue.get(this.currentIndex)).getDescription());
        if(this.currentMetadata == null){
            this.currentMetadata = newMetadata;
            this.mediaSession.setMetadata(newMetadata);
            MusicDataManager.getInstance().setMetadata(newMetadata);
        }
    }
    private void setCurrentIndex(int index){
        // -1 leaves both the index and the cached metadata untouched.
        if(index == -1)
            return;
        this.currentMetadata = null;//跳转可以更新metadata
        this.currentIndex = index;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        MusicDataManager.getInstance().setAutoPlay(true);
        binder = new PlayerBinder();
        queue = new ArrayList();
        currentIndex = 0;

        // Session, token and player are created only when no session exists yet, and the manager
        // is connected with the new token.
        if(mediaSession == null){
            mediaSession = new MediaSessionCompat(this.getApplicationContext(),"com.ivideohome.music.musicplayer",null,null);
            sessionToken = mediaSession.getSessionToken();
            playbackController = new MusicPlayer(this.getApplicationContext());
            MusicDataManager.getInstance().connect(sessionToken);
            VideoLog.warn("startservice %s token %s mediaSessionCompat %s",new Object[]{this,sessionToken,mediaSession});
        }

        // Listeners are attached only after the session and player exist, since the callbacks use
        // them.
        this.mediaSession.setCallback(mediaCallback);
        this.playbackController.setListener(playerListener);
        MusicDataManager.getInstance().addListListener(dataListener);
        notifier = new MusicNotifiManager(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The notification is stopped and notifier cleared, the player stopped, the session
        // released and the list listener unregistered.
        notifier.stopNotification();
        notifier = null;
        playbackController.stop(false);
        mediaSession.release();
        MusicDataManager.getInstance().removeListListener(dataListener);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }
    public void updateNotification(){
        // Valid only between onCreate and onDestroy, while notifier is set.
        notifier.startNotification();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }
}
