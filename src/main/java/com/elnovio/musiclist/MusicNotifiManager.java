/*
 * Keeps a foreground media notification in step with the shared MusicDataManager and turns taps on
 * its buttons back into playback commands. The constructor builds one RemoteViews layout and three
 * broadcast PendingIntents bound to views in it. startNotification pulls metadata and playback
 * state from MusicDataManager, registers this object as both a metadata listener and a broadcast
 * receiver, and promotes the service to the foreground. After that, mediaCallback rebuilds and
 * reposts the notification on each state change and tears everything down on STATE_STOPPED, while
 * onReceive maps each of the four actions to a MusicDataManager call. The started flag makes
 * repeated start or stop calls no-ops.
 */
package com.elnovio.musiclist;

import imageloader.CaptchaImageRequest;

import download.DownloadProgressListener;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.elnovio.lover.R;
import com.elnovio.webview.SessionHelper;

import java.lang.ref.WeakReference;

import util.UiUtils;
import app.util.VideoLog;

/**
 * Shows the music playback notification and handles its play, pause and next buttons.
 */
public class MusicNotifiManager extends BroadcastReceiver {

    /**
     * The same id is passed to startForeground, notify and cancel, so every update replaces the
     * one notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 412;
    /**
     * All three broadcasts and the content intent share this request code; the broadcasts stay
     * separate PendingIntents because their Intent actions differ, and actions count when
     * PendingIntents are matched.
     */
    private static final int REQUEST_CODE = 100;

    /**
     * These strings serve as the IntentFilter actions in startNotification and as the switch keys
     * in onReceive, so both places must use the same values.
     */
    private static final String ACTION_PAUSE = "com.example.android.uamp.pause";
    private static final String ACTION_PLAY = "com.example.android.uamp.play";
    private static final String ACTION_PREV = "com.example.android.uamp.prev";
    private static final String ACTION_NEXT = "com.example.android.uamp.next";
    private static final String EXTRA_START_FULLSCREEN = "com.example.android.uamp.EXTRA_START_FULLSCREEN";

    private final PendingIntent nextPendingIntent;
    private final PendingIntent pausePendingIntent;
    private final PendingIntent playPendingIntent;
    private Context context;
    /**
     * Held weakly, so this manager does not keep the service reachable; getService() returns null
     * once the service has been collected.
     */
    private WeakReference serviceRef;
    private final NotificationManagerCompat notificationManager;
    /**
     * A single RemoteViews instance is changed in place by updateMetadata, the album-art callback
     * and buildNotification, and each built notification takes whatever state it holds at that
     * moment.
     */
    private RemoteViews remoteViews;
    private final int accentColor;

    /**
     * Set only after startForeground in startNotification and cleared first in stopNotification;
     * updateForeground also reads it.
     */
    private boolean started = false;

    private PlaybackStateCompat playbackState;
    private MediaMetadataCompat metadata;

    /**
     * Opens MusicPlayerActivity with FLAG_ACTIVITY_SINGLE_TOP, so an instance already on top is
     * reused, and passes EXTRA_START_FULLSCREEN=true. From API 31 (S) onward a mutability flag
     * must be given, so that branch passes FLAG_MUTABLE; older versions get FLAG_CANCEL_CURRENT,
     * which replaces any earlier intent with the same request code.
     */
    private PendingIntent createContentIntent(MediaDescriptionCompat description) {
        Intent openUI = new Intent(context, MusicPlayerActivity.class);
        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openUI.putExtra(EXTRA_START_FULLSCREEN, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.getActivity(context, REQUEST_CODE, openUI, PendingIntent.FLAG_MUTABLE);
        }
        return PendingIntent.getActivity(context, REQUEST_CODE, openUI, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Returns null until metadata exists; every caller checks for null before posting.
     */
    private Notification buildNotification() {
        if (this.metadata == null) {
            return null;
        }

        // A missing state falls back to paused at position 0, so the layout shows its non-playing
        // variant and updateForeground has a state to read.
        if (this.playbackState == null) {
            playbackState = new PlaybackStateCompat.Builder()
                    .setState(PlaybackStateCompat.STATE_PAUSED, 0L, 0.0F)
                    .build();
        }

        NotificationCompat.Builder builder =  new NotificationCompat.Builder(this.context, "silent_notifi");

        MediaDescriptionCompat description = this.metadata.getDescription();
        // While playing, the view wired to the pause intent is shown and the one wired to the play
        // intent is hidden; any other state swaps them, so only one of the two shows.
        if(playbackState.getState()==PlaybackStateCompat.STATE_PLAYING){
            this.remoteViews.setViewVisibility(R.id.Xe,View.INVISIBLE);
            this.remoteViews.setViewVisibility(R.id.We,View.VISIBLE);
        }else{
            this.remoteViews.setViewVisibility(R.id.Xe,View.VISIBLE);
            this.remoteViews.setViewVisibility(R.id.We,View.INVISIBLE);
        }
        // setUsesChronometer(true) here is only a default: updateForeground runs afterwards and
        // sets when, showWhen and the chronometer again based on the state.
        builder.setContent(remoteViews)
                .setColor(accentColor)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setUsesChronometer(true)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setContentIntent(createContentIntent(description))
                .setContentTitle(description.getTitle())
                .setContentText(description.getSubtitle())
                .setSmallIcon(R.drawable.U0);
        //设置播放时间
        updateForeground(builder);
        return builder.build();
    }

    private MusicPlayerService getService(){
        return (MusicPlayerService) this.serviceRef.get();
    }

    /**
     * setPackage limits each broadcast to this app's own package. FLAG_IMMUTABLE keeps the tapped
     * intents from being altered, and FLAG_CANCEL_CURRENT replaces the intents left by an earlier
     * instance.
     */
    public MusicNotifiManager(MusicPlayerService service) {
        this.serviceRef=new WeakReference(service);
        Context applicationContext = service.getApplicationContext();
        this.context=applicationContext;
        final String pkg = applicationContext.getPackageName();
        this.pausePendingIntent = PendingIntent.getBroadcast(
                applicationContext, REQUEST_CODE,
                new Intent(ACTION_PAUSE).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        this.playPendingIntent = PendingIntent.getBroadcast(
                applicationContext, REQUEST_CODE,
                new Intent(ACTION_PLAY).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        this.nextPendingIntent = PendingIntent.getBroadcast(
                applicationContext, REQUEST_CODE,
                new Intent(ACTION_NEXT).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews = new RemoteViews(pkg, R.layout.G3);

        remoteViews.setOnClickPendingIntent(R.id.We,pausePendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.Ve,nextPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.Xe,playPendingIntent);

        this.accentColor = context.getResources().getColor(R.color.M);
        this.notificationManager = NotificationManagerCompat.from(context);
        // Clears any notification left under this id before the first start.
        this.notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Returns early if already started or if MusicDataManager has no metadata yet; started then
     * stays false, so a later call can try again. updateMetadata gets false because nothing is
     * posted yet, so the album-art callback must not repost. The listener and the receiver are
     * registered only once buildNotification returns a notification.
     */
    public void startNotification() {
        if (!started) {
            metadata = MusicDataManager.getInstance().getMetadata();
            if (metadata == null) {
                VideoLog.info("music startNotification return");
                return;
            }
            updateMetadata(metadata,false);
            playbackState = MusicDataManager.getInstance().getPlaybackState();

            Notification notification = buildNotification();
            if (notification != null) {
                MusicDataManager.getInstance().addMetadataListener(mediaCallback);
                IntentFilter filter = new IntentFilter();
                filter.addAction(ACTION_NEXT);
                filter.addAction(ACTION_PAUSE);
                filter.addAction(ACTION_PLAY);
                filter.addAction(ACTION_PREV);
                context.registerReceiver(this, filter,Context.RECEIVER_EXPORTED);
                getService().startForeground(NOTIFICATION_ID, notification);
                started = true;
            }
        }
    }

    /**
     * started is cleared before teardown. The IllegalArgumentException that unregisterReceiver
     * throws for a receiver that is not registered is swallowed, so stopForeground(true) still
     * runs and removes the foreground notification.
     */
    public void stopNotification() {
        if (started) {
            started = false;
            MusicDataManager.getInstance().removeMetadataListener(mediaCallback);
            try {
                notificationManager.cancel(NOTIFICATION_ID);
                context.unregisterReceiver(this);
            } catch (IllegalArgumentException unused) {
            }
            getService().stopForeground(true);
        }
    }


    /**
     * Actions outside the four constants fall to the default branch and are ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        switch (action) {
            case ACTION_PAUSE:
                MusicDataManager.getInstance().pause();
                break;
            case ACTION_PLAY:
                MusicDataManager.getInstance().play();
                break;
            case ACTION_NEXT:
                MusicDataManager.getInstance().skipToNext();
                break;
            case ACTION_PREV:
                MusicDataManager.getInstance().skipToPrevious();
                break;
            default:
                break;
        }
    }

    /**
     * Progress ticks are ignored here, because the notification's chronometer advances on its own
     * from the time set in updateForeground.
     */
    private MusicDataManager.MusicPlaybackListener mediaCallback
            = new MusicDataManager.MusicPlaybackListener() {

        @Override
        public void onProgressChanged(long millseconds) {

        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat mediaMetadataCompat) {
            // The notification is reposted later, inside the album-art success callback, because
            // upnoti is true.
            metadata = mediaMetadataCompat;
            updateMetadata(metadata,true);
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat playbackStateCompat) {
            playbackState = playbackStateCompat;
            // STATE_STOPPED removes the notification through stopNotification; every other state
            // rebuilds it and reposts it under the same id.
            if (playbackState.getState() == PlaybackStateCompat.STATE_STOPPED) {
                stopNotification();
            } else {
                Notification notification = buildNotification();
                if (notification != null) {
                    notificationManager.notify(NOTIFICATION_ID, notification);
                }
            }
        }
    };


    
    /**
     * If there is no state or the manager is not started, it calls stopForeground(true) on the
     * service and leaves the builder's timing untouched.
     */
    private void updateForeground(NotificationCompat.Builder builder) {
        // Only update if this is a valid playback state
        if (playbackState == null || !started) {
            getService().stopForeground(true);
        } else {
            // Backdates when by the playback position so the chronometer shows elapsed time.
            // Example: position 30000 ms gives when = now − 30000, so it starts at 0:30 and counts
            // up.
            if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING
                    && playbackState.getPosition() >= 0) {
                builder
                        .setWhen(System.currentTimeMillis() - playbackState.getPosition())
                        .setShowWhen(true)
                        .setUsesChronometer(true);
            } else {
                // Paused or buffering states, or a negative position, hide both the timestamp and
                // the chronometer.
                builder
                        .setWhen(0)
                        .setShowWhen(false)
                        .setUsesChronometer(false);
            }

            // Make sure that the notification can be dismissed by the user when we are not playing:
            builder.setOngoing(MusicDataManager.getInstance().getPlaybackState().getState()
                    == PlaybackStateCompat.STATE_PLAYING);
        }
    }

    /**
     * Writes the title and artist into the layout, putting a fixed placeholder where the artist is
     * an empty string. It then loads the album art asynchronously at 64 dp square. On success the
     * bitmap goes into the layout, and the notification is rebuilt and reposted only when upnoti
     * is true.
     */
    private void updateMetadata(MediaMetadataCompat metadata,boolean upnoti) {
        remoteViews.setTextViewText(R.id.Ze,metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        remoteViews.setTextViewText(R.id.af,metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST).equals("")?"未知歌手":metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        SessionHelper.getNetworkManager().loadImage(new CaptchaImageRequest(metadata
                .getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI), UiUtils.dpToPx(64), UiUtils.dpToPx(64), new DownloadProgressListener() {
            @Override
            public void onSuccess(Bitmap response) {
                super.onSuccess(response);
                remoteViews.setImageViewBitmap(R.id.Ye,response);
                if(upnoti){
                    Notification notification = buildNotification();
                    if (notification != null) {
                        notificationManager.notify(NOTIFICATION_ID, notification);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                super.onFailure(errorCode, message);
                // On failure a fallback mipmap is put on the same image view; it appears when the
                // notification is next rebuilt.
                remoteViews.setImageViewResource(R.id.Ye,R.mipmap.k);
            }
        }));
    }
    
}
