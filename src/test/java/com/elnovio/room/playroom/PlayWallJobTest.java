package com.elnovio.room.playroom;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.room.RoomMember;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

import static com.elnovio.room.RoomMember.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pushing a game to the play wall: a game picked from the server's catalogue, a description from
 * the server's list, a play room created over the chat connection and the wall entry sent with it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayWallJobTest {
    private static StubServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = StubServer.start().useForApp();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void aPickedGameGoesToTheWallWithANewPlayRoom() throws Exception {
        RoomMember.logIn(server, "13900000021");
        RoomMember.logInChat();

        PlayWallActivity wall = Robolectric.buildActivity(PlayWallActivity.class).setup().get();
        TextView description = wall.findViewById(R.id.play_wall_description);
        assertTrue(idleUntil(() -> description.getText().length() > 0));

        wall.findViewById(R.id.play_wall_select_game).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(wall).getNextStartedActivityForResult();
        assertEquals(GameSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        GameSelectActivity select = Robolectric.buildActivity(GameSelectActivity.class, pick.intent).setup().get();
        ListView games = select.findViewById(R.id.game_select_list);
        assertTrue(idleUntil(() -> games.getAdapter().getCount() == 3));
        shadowOf(games).performItemClick(0);
        assertTrue(select.isFinishing());
        shadowOf(wall).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("Gomoku", ((TextView) wall.findViewById(R.id.play_wall_name)).getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        wall.findViewById(R.id.play_wall_synch).performClick();
        assertTrue(idleUntil(wall::isFinishing));
        assertEquals(1, shadowOf(wall).getResultCode());
        assertEquals(wall.getString(R.string.push_wall_success), ShadowToast.getTextOfLatestToast());
        assertNotNull(app.util.PrefsStore.getString("last_wall_game" + SessionManager.getInstance().getUserId()));
    }
}
