package com.elnovio.im.chat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.chatgroup.GrpFileActivity;
import com.elnovio.chatgroup.model.GrpFileModel;
import com.elnovio.im.chat.recvbodys.get.CreateNewTroopRecv;
import com.elnovio.im.chat.sendbodys.get.CreateNewTroopSend;
import com.elnovio.lover.R;
import com.elnovio.musiclist.MusicDataManager;
import com.elnovio.musiclist.MusicPlayerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.UUID;

import com.ivideo.security.SecurityUtils;

import crypto.AesCrypto;

import stub.server.core.Accounts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A troop's group files: two audio files uploaded to it list as rows, and a tapped row opens the music player with both. */
@RunWith(RobolectricTestRunner.class)
public class GroupAudioFilesTest extends ChatServerJob {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void upload(GrpFileActivity screen, File audio) throws Exception {
        screen.findViewById(R.id.right_image_button2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(audio)));
    }

    @Test
    public void aTappedAudioRowPlaysTheTroopsAudioFiles() throws Exception {
        server.state(Accounts.class).create("13900000181", "secret-1");
        logInApp("13900000181", "secret-1");
        CreateNewTroopSend create = new CreateNewTroopSend();
        create.setTroop_name("Band");
        create.setTroop_type(2);
        create.setFriends(new ArrayList<>());
        long[] troopId = {0};
        SlothChatManager.getInstance().sendSlothGet(new SlothGet(create), new IGetCallBack.Stub() {
            @Override
            public void onSyncGetMsgRecv(SlothGet get) {
                troopId[0] = ((CreateNewTroopRecv) get.getBody()).getTroop_id();
            }

            @Override
            public void onSyncGetMsgSendFailed(int failCode) {
            }
        });
        waitFor(() -> troopId[0] != 0);

        Intent open = new Intent().putExtra("type", 0).putExtra("troop", "{\"troopId\":" + troopId[0] + ",\"troopName\":\"Band\"}");
        GrpFileActivity screen = Robolectric.buildActivity(GrpFileActivity.class, open).setup().visible().get();
        ListView rows = screen.findViewById(R.id.W7);
        for (String name : new String[]{"morning.mp3", "evening.mp3"}) {
            File audio = folder.newFile(name);
            Files.write(audio.toPath(), new byte[2048]);
            int before = rows.getCount();
            upload(screen, audio);
            waitFor(() -> rows.getCount() == before + 1);
        }
        // the screen draws its next frame: its rows, the newest first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertEquals(MusicPlayerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, MusicDataManager.getInstance().getPlayList().size());
        assertEquals("evening.mp3", MusicDataManager.getInstance().getCurrentMusic().getMusicName());
    }

    @Test
    public void aFileWithoutADotUploadedTwiceListsUnderANumberedName() throws Exception {
        // the troop is made on /im from the user's second phone: the app's chat connection stays the first test's
        Accounts.User me = server.state(Accounts.class).create("13900000182", "secret-1");
        logInApp("13900000182", "secret-1");
        OtherUser phone = phoneOf(server, me, "Me");
        JSONObject create = new JSONObject();
        create.put("type", 9041);
        create.put("uuid", UUID.randomUUID().toString());
        create.put("body", "{\"troop_name\":\"Band\",\"troop_type\":2,\"friends\":[]}");
        phone.send(create.toJSONString());
        long troopId = JSON.parseObject(AesCrypto.decrypt(phone.next(9041).getString("body"), SecurityUtils.getBaseKey())).getLongValue("troop_id");

        Intent open = new Intent().putExtra("type", 0).putExtra("troop", "{\"troopId\":" + troopId + ",\"troopName\":\"Band\"}");
        GrpFileActivity screen = Robolectric.buildActivity(GrpFileActivity.class, open).setup().visible().get();
        ListView rows = screen.findViewById(R.id.W7);
        File notes = folder.newFile("notes");
        Files.write(notes.toPath(), new byte[2048]);
        for (int count = 1; count <= 2; count++) {
            int expected = count;
            // a tap within 200 ms of the last one is taken as the same tap
            Thread.sleep(300);
            upload(screen, notes);
            waitFor(() -> rows.getCount() == expected);
        }
        // the newest first
        assertEquals("notes(1)", ((GrpFileModel) rows.getItemAtPosition(0)).getName());
        assertEquals("notes", ((GrpFileModel) rows.getItemAtPosition(1)).getName());
    }
}
