package com.elnovio.room.music;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import app.dialog.InputDialog;
import com.elnovio.lover.R;
import com.elnovio.room.RoomMember;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stub.server.StubServer;
import stub.server.core.Accounts;

import static com.elnovio.room.RoomMember.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The music room's browser panel keeps favourites: a page opened from the address field is saved
 * under the name typed in the dialog and listed newest first; a user who is not VIP keeps at most six, the
 * seventh asks for VIP instead.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicFavouritesJobTest {
    private static StubServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = StubServer.start().useForApp();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    private static Dialog favourite(MusicChatPrivateActivity room, String url) throws Exception {
        // the favourite button takes one tap a second (of the wall clock)
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        ((TextView) room.findViewById(R.id.ag)).setText(url);
        room.findViewById(R.id.Zf).performClick();
        room.findViewById(R.id.Sf).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void pagesAreKeptAsFavouritesUpToTheLimit() throws Exception {
        Accounts.User partner = server.state(Accounts.class).create("13900000072", "secret2");
        RoomMember.logIn(server, "13900000071");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicChatPrivateActivity.class)
                .putExtra("type", 1).putExtra("target_id", partner.id);
        MusicChatPrivateActivity room = Robolectric.buildActivity(MusicChatPrivateActivity.class, intent).setup().get();
        room.findViewById(R.id.tf).performClick();
        assertTrue(idleUntil(() -> room.findViewById(R.id.Pt) != null));
        ListView favourites = room.findViewById(R.id.Pt);

        for (int i = 1; i <= 6; i++) {
            Dialog name = favourite(room, "https://music.example/song" + i);
            ((TextView) name.findViewById(R.id.P5)).setText("Song " + i);
            name.findViewById(R.id.n5).performClick();
            final int count = i;
            assertTrue(idleUntil(() -> favourites.getAdapter().getCount() == count));
        }
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            names.append(((TextView) favourites.getAdapter().getView(i, null, favourites).findViewById(R.id.eu)).getText()).append(';');
        }
        assertEquals("Song 6;Song 5;Song 4;Song 3;Song 2;Song 1;", names.toString());
        assertEquals(6, MusicFavorites.getFavoriteCount());

        Dialog seventh = favourite(room, "https://music.example/song7");
        assertFalse(seventh instanceof InputDialog);
        assertEquals(6, favourites.getAdapter().getCount());
    }
}
