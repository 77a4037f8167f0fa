package com.elnovio.musiclist;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.ListView;
import android.widget.TextView;

import com.elnovio.interact.model.Music;
import com.elnovio.interact.model.SocialContact;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.musiclist.model.MusicColumnModel;
import com.elnovio.webview.SessionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import storage.StorageUtils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The music player: a play list handed to the player screen plays through the service's media session (its notification
 * shows the track and opens the player, its lyric page the track's lyric file), and next moves on.
 * Under Robolectric the test carries the session's commands and state (see relay). */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerJobTest {

    private static MusicColumnModel track(long id, String name, String path) {
        MusicColumnModel m = new MusicColumnModel();
        m.setId(id);
        m.setMusicName(name);
        m.setSinger("Singer " + id);
        m.setMusicPath(path);
        m.setLength(60);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return m;
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /** Robolectric gives a media session no link to its controllers: the test carries a command to the service's session callback and the session's state back. */
    private static void relay(MusicPlayerService service, MusicDataManager manager, String command) throws Exception {
        MediaSessionCompat.Callback callback = (MediaSessionCompat.Callback) field(service, "mediaCallback");
        if (command.equals("play")) {
            callback.onPlay();
        } else {
            callback.onSkipToNext();
        }
        settle();
        MediaController controller = (MediaController) ((MediaControllerCompat) field(manager, "controller")).getMediaController();
        shadowOf(controller).executeOnMetadataChanged((MediaMetadata) ((MediaMetadataCompat) field(service, "currentMetadata")).getMediaMetadata());
        shadowOf(controller).executeOnPlaybackStateChanged((PlaybackState) ((PlaybackStateCompat) field(service, "playbackState")).getPlaybackState());
        settle();
    }

    @Test
    public void aPlayListPlaysAndNextMovesOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MusicPlayerService service = Robolectric.buildService(MusicPlayerService.class).create().get();
        ComponentName component = new ComponentName(app, MusicPlayerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.onBind(new Intent().setComponent(component)));

        List<MusicColumnModel> list = new ArrayList<>();
        list.add(track(11, "First song", "/music/first.mp3"));
        list.add(track(12, "Second song", "/music/second.mp3"));
        MusicDataManager manager = MusicDataManager.getInstance();
        manager.setPlayList(MusicDataManager.MusicSource.MCPF, list, 0);
        Files.write(Paths.get(StorageUtils.getLyricDir(), "11.lrc"), "[00:01.00]Morning light\n[00:03.50]Open road\n".getBytes(StandardCharsets.UTF_8));
        MusicPlayerActivity activity = Robolectric.buildActivity(MusicPlayerActivity.class).setup().get();
        settle();
        relay(service, manager, "play");

        assertEquals(PlaybackState.STATE_PLAYING, manager.getPlaybackState().getState());
        assertEquals("First song", ((TextView) activity.findViewById(R.id.mf)).getText().toString());
        // The service's notification shows the track and opens the player.
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("First song", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(MusicPlayerActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // The lyric page reads the track's lyric file.
        MusicLyric lyric = activity.findViewById(R.id.qf);
        assertEquals(2, ((List<?>) field(lyric, "lines")).size());
        // Tapping the playing song's row again keeps its row marked.
        ListView rows = activity.findViewById(R.id.pf);
        rows.performItemClick(null, 0, 0);
        settle();
        Field states = MusicBasicAdapter.class.getDeclaredField("states");
        states.setAccessible(true);
        assertEquals(1, ((List<?>) states.get(rows.getAdapter())).get(0));
        activity.findViewById(R.id.gf).performClick();
        relay(service, manager, "next");
        assertEquals(1, manager.getCurrentIndex());
        assertEquals("Second song", ((TextView) activity.findViewById(R.id.mf)).getText().toString());
    }

    @Test
    public void favouriteAfterANewListPublishesThePlayingSong() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MusicPlayerService service = Robolectric.buildService(MusicPlayerService.class).create().get();
        ComponentName component = new ComponentName(app, MusicPlayerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.onBind(new Intent().setComponent(component)));
        MusicDataManager manager = MusicDataManager.getInstance();
        manager.setPlayList(MusicDataManager.MusicSource.GROUP, List.of(track(21, "Old song", "/music/old.mp3")), 0);
        MusicPlayerActivity activity = Robolectric.buildActivity(MusicPlayerActivity.class).setup().get();
        // Another list reaches the manager while the screen stays open, and its second song plays.
        manager.setPlayList(MusicDataManager.MusicSource.GROUP, List.of(track(31, "New one", "/music/new1.mp3"), track(32, "New two", "/music/new2.mp3")), 1);
        relay(service, manager, "play");
        SessionHelper.setLocalCookie("session=1");
        Field user = SessionManager.class.getDeclaredField("currentUser");
        user.setAccessible(true);
        user.set(SessionManager.getInstance(), new SocialContact());
        activity.findViewById(R.id.Af).performClick();
        assertEquals("New two", ((Music) shadowOf(activity).getNextStartedActivity().getSerializableExtra("obj")).getName());
    }

    @Test
    public void thePublishedStateCarriesThePlayPosition() throws Exception {
        MusicPlayerService service = Robolectric.buildService(MusicPlayerService.class).create().get();
        MusicDataManager.getInstance().setPlayList(MusicDataManager.MusicSource.GROUP, List.of(track(41, "Only song", "/music/only.mp3")), 0);
        MediaSessionCompat.Callback callback = (MediaSessionCompat.Callback) field(service, "mediaCallback");
        callback.onPlay();
        settle();
        callback.onPause();
        callback.onSeekTo(30000);
        settle();
        assertEquals(30000, ((PlaybackStateCompat) field(service, "playbackState")).getPosition());
    }
}
