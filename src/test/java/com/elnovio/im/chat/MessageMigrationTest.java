package com.elnovio.im.chat;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.baseflutter.BasicFlutterActivity;
import com.elnovio.basic.LoverApplication;
import com.elnovio.im.activity.MsgMigrationActivity;
import com.elnovio.lover.R;
import com.elnovio.lover.models.LoverConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import io.flutter.plugin.common.FlutterHostBridge;
import stub.host.MessagesProvider;
import stub.server.core.Accounts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Message migration: the zone named in the partner settings is found, and the other app's rows land in the partner's chat. */
@RunWith(RobolectricTestRunner.class)
public class MessageMigrationTest extends ChatServerJob {

    @Test
    public void theOtherAppsMessagesLandInThePartnersChat() throws Exception {
        OtherUser phone = befriended("13900000241", "13900000242");
        Accounts.User partner = user("13900000242");
        File rows = File.createTempFile("other-app", ".jsonl");
        Files.write(rows.toPath(), Arrays.asList(
                "{\"MSG_CHAT_TYPE\":7001,\"IS_SEND\":1,\"CONVERSATION_ID\":" + partner.id + ",\"MSG_UNIQUE_ID\":\"m1\",\"CONTENT\":\"hi\",\"MSG_TIME\":1000}",
                "{\"MSG_CHAT_TYPE\":7001,\"IS_SEND\":0,\"CONVERSATION_ID\":" + partner.id + ",\"MSG_UNIQUE_ID\":\"m2\",\"CONTENT\":\"bye\",\"MSG_TIME\":2000}",
                "{\"MSG_CHAT_TYPE\":7001,\"IS_SEND\":1,\"CONVERSATION_ID\":1,\"MSG_UNIQUE_ID\":\"m3\",\"CONTENT\":\"else\",\"MSG_TIME\":3000}"));
        System.setProperty("lover.migrate", rows.getPath());
        MessagesProvider.install();

        LoverConfiguration settings = new LoverConfiguration();
        settings.setZoneId("77");
        settings.setLoverId(partner.id);
        SlothChatManager.getInstance().sendCustomMsg(JSON.toJSONString(settings));
        Thread.sleep(1000);
        BasicFlutterActivity main = Robolectric.buildActivity(BasicFlutterActivity.class).setup().get();
        FlutterHostBridge.invoke(LoverApplication.chatMethodChannel, "reportLoveZirInfo",
                JSONObject.parseObject("{\"id\":" + partner.id + ",\"name\":\"B\",\"zoneId\":\"77\"}"));
        FlutterHostBridge.invoke(LoverApplication.chatMethodChannel, "migrateAiNi", new JSONObject());
        Intent open = shadowOf(main).getNextStartedActivity();
        MsgMigrationActivity screen = Robolectric.buildActivity(MsgMigrationActivity.class, open).setup().get();
        TextView status = screen.findViewById(R.id.yd);
        waitFor(() -> screen.getString(R.string.Lb).equals(status.getText().toString()));

        screen.findViewById(R.id.Sp).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        waitFor(() -> status.getText().toString().contains("2"));
        assertEquals(2, ImDbOpera.getInstance().loadSlothMsgs(partner.id, Long.MAX_VALUE, 10).size());
        assertEquals("bye", ImDbOpera.getInstance().loadConversation(partner.id).getDigest());
        phone.closeBlocking();
    }
}
