package com.elnovio.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnovio.basic.BasicActivity;
import com.elnovio.customview.WebImageView;
import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.im.chat.ManagerContact;
import com.elnovio.im.chat.ManagerConversation;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.table.Conversation;
import com.elnovio.im.table.Troop;
import com.elnovio.lover.R;

import app.util.DialogHelper;
import app.util.IntentLauncher;

/**
 * Settings of one chat (extra "receiverId"): pin it to the top, search its messages, see its
 * videos, a troop's members and files, and clear its history (result 1 tells the chat to reload).
 */
public class ImChatInfoActivity extends BasicActivity {
    private Conversation conversation;

    @Override
    protected int myLayoutId() {
        return R.layout.im_chat_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long id = getIntent().getLongExtra("receiverId", 0);
        conversation = id > 0 ? ManagerConversation.getInstance().getConversation(id) : null;
        if (conversation == null) {
            finish();
            return;
        }
        final boolean isTroop = conversation.getIsTroop() == 1;
        final Troop troop = isTroop ? ManagerContact.getInstance().getOneTroop(id) : null;
        ((TextView) findViewById(R.id.im_info_name)).setText(conversation.getConvName());
        ((WebImageView) findViewById(R.id.im_info_avatar)).setImageUrl(conversation.getConvHeadicon());
        CheckBox top = findViewById(R.id.im_info_top);
        top.setChecked(conversation.getIsTop() == 1);
        top.setOnCheckedChangeListener((button, checked) -> {
            conversation.setIsTop(checked ? 1 : 0);
            SlothChat.getInstance().imDbOperaThreadPool.submit(() -> {
                ImDbOpera.getInstance().updateConv(conversation);
                ManagerConversation.getInstance().sendConvModifyBroadCast(conversation.getConversationId());
            });
        });
        findViewById(R.id.im_info_search).setOnClickListener(v ->
                startActivity(new Intent(this, ImSearchMsgActivity.class).putExtra("conv_id", id)));
        findViewById(R.id.im_info_videos).setOnClickListener(v ->
                startActivity(new Intent(this, ImChatVideoActivity.class).putExtra("conv_id", id)));
        View members = findViewById(R.id.im_info_members);
        View files = findViewById(R.id.im_info_files);
        members.setVisibility(troop != null ? View.VISIBLE : View.GONE);
        files.setVisibility(troop != null ? View.VISIBLE : View.GONE);
        members.setOnClickListener(v -> startActivity(new Intent(this, ImFriChooseActivity.class)
                .putExtra("troopId", id).putExtra("isManager", troop != null && troop.gainIsTroopOwner())));
        files.setOnClickListener(v -> IntentLauncher.startGroupFileWithType(this, troop, 0));
        findViewById(R.id.im_info_clear).setOnClickListener(v ->
                DialogHelper.showTitleOnlyDialog(this, R.string.im_info_clear_confirm, (dialog, which) -> clearHistory()));
    }

    private void clearHistory() {
        final long id = conversation.getConversationId();
        synchronized (conversation) {
            conversation.msgs.clear();
        }
        conversation.setDigest("");
        SlothChat.getInstance().imDbOperaThreadPool.submit(() -> {
            ImDbOpera.getInstance().deleteSlothMsgsOfConversation(id);
            ImDbOpera.getInstance().updateConv(conversation);
            ManagerConversation.getInstance().sendConvModifyBroadCast(id);
        });
        setResult(1);
    }
}
