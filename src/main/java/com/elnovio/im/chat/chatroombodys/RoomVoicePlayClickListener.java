package com.elnovio.im.chat.chatroombodys;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.chat.SlothMsgUploadManager;
import com.elnovio.im.table.RoomSlothMsg;
import com.elnovio.lover.R;

import java.io.File;

import util.UiUtils;

/**
 * Plays a room voice message on tap (downloading it first when it is not local); a second tap, or
 * a tap on another voice message, stops it. A played message is marked listened.
 */
public class RoomVoicePlayClickListener implements View.OnClickListener {
    private static RoomVoicePlayClickListener playing;

    private final RoomSlothMsg message;
    private final RoomMsgVoice voice;
    private final TextView durationText;
    private final ImageView playIcon;
    private final ImageView unreadIcon;
    private final BaseAdapter adapter;
    private final Activity activity;
    private MediaPlayer player;

    public RoomVoicePlayClickListener(RoomSlothMsg message, View bubble, TextView durationText, ImageView playIcon,
                                      ImageView unreadIcon, BaseAdapter adapter, Activity activity) {
        this.message = message;
        this.voice = (RoomMsgVoice) message.gainBody();
        this.durationText = durationText;
        this.playIcon = playIcon;
        this.unreadIcon = unreadIcon;
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        RoomVoicePlayClickListener current = playing;
        if (current != null) {
            current.stop();
            if (current.message == message) {
                return;
            }
        }
        String local = voice.getLocal_url();
        if (local != null && new File(local).exists()) {
            play(local);
            return;
        }
        Toast.makeText(activity, R.string.voice_downloading, Toast.LENGTH_SHORT).show();
        SlothMsgUploadManager.downloadRoomVoiceFile(message, new SlothMsgUploadManager.ISMDownloadCallBack() {
            @Override
            public void onLoading(long count, long current, String localUrl) {
                if (count > 0 && current >= count) {
                    voice.setLocal_url(getLocalUrl());
                    message.allotBody(voice);
                    message.setIsDownload(1);
                    SlothChat.getInstance().imDbOperaThreadPool.submit(() -> ImDbOpera.getInstance().updateRoomSlothMsg(message));
                    UiUtils.runOnUiThread(() -> play(getLocalUrl()));
                }
            }
        });
    }

    private void play(String path) {
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.setOnCompletionListener(mp -> stop());
            player.prepare();
            player.start();
            playing = this;
            playIcon.setImageResource(R.drawable.voice_play_icon);
            if (voice.getIsListened() == 0) {
                voice.setIsListened(1);
                message.allotBody(voice);
                if (unreadIcon != null) {
                    unreadIcon.setVisibility(View.INVISIBLE);
                }
                SlothChat.getInstance().imDbOperaThreadPool.submit(() -> ImDbOpera.getInstance().updateRoomSlothMsg(message));
            }
        } catch (Exception e) {
            e.printStackTrace();
            stop();
        }
    }

    void stop() {
        if (player != null) {
            try {
                player.stop();
                player.release();
            } catch (Exception ignored) {
            }
            player = null;
        }
        if (playing == this) {
            playing = null;
        }
        playIcon.setImageResource(R.drawable.ic_voice);
        durationText.setText(String.valueOf(voice.getLength()) + "\"");
        adapter.notifyDataSetChanged();
    }
}
