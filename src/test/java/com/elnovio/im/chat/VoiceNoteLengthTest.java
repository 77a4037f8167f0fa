package com.elnovio.im.chat;

import android.Manifest;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.im.activity.ImChatActivity;
import com.elnovio.lover.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The chat's voice button: a tap-tap recording is too short, a 2 s one reaches the partner as 2 seconds. */
@RunWith(RobolectricTestRunner.class)
public class VoiceNoteLengthTest extends ChatServerJob {

    @Test
    public void aVoiceNoteCarriesItsSeconds() throws Exception {
        OtherUser phone = writtenToBy("13900000051", "13900000052");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ImChatActivity chat = chatWith("13900000052");
        View voice = chat.findViewById(R.id.im_chat_voice);

        voice.performClick();
        voice.performClick();
        assertEquals(chat.getString(R.string.G8), ShadowToast.getTextOfLatestToast());

        voice.performClick();
        long end = System.currentTimeMillis() + 2300;
        waitFor(() -> System.currentTimeMillis() > end);
        voice.performClick();
        JSONObject note = null;
        for (long until = System.currentTimeMillis() + 60000; note == null && System.currentTimeMillis() < until; ) {
            ShadowLooper.idleMainLooper();
            note = phone.next(9059, 100);
        }
        assertNotNull(note);
        JSONObject body = BlockThroughServerTest.body(note);
        assertEquals(SlothChat.getInstance().getUserId(), body.getLongValue("sender_id"));
        assertEquals(2, body.getIntValue("length"));
        phone.closeBlocking();
    }
}
