/*
 * Backs the room chat ListView. It keeps its own copy of the room conversation's messages and maps
 * each message to one of twelve row types by kind and direction. It inflates the matching layout,
 * caches its views in a shared MessageViewHolder and fills them per kind. refreshMessages and
 * refreshList copy conversation.msgs into that copy on the UI thread, while notifyDataChanged,
 * enterSelectMode and exitSelectMode only redraw. Rows also carry behaviour: images open a viewer
 * over all image messages, voice rows play and download their files, video rows play inline with
 * one tracked holder, and link rows start web, diary, room or screen-share flows.
 */
package com.elnovio.im.adapter;

import format.AudioDurationFormat;

import permission.PermissionRationaleInterceptor;

import logging.Logger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.ChatRoomListener;
import chatroom.ChatRoomManager;

import com.elnovio.baseflutter.BasicFlutterActivity;
import com.elnovio.basic.DomainReplacer;
import com.elnovio.customview.ImSmartVideoView;
import com.elnovio.customview.WebImageView;
import com.elnovio.customview.bubbleview.BubbleLayout;
import com.elnovio.data.SimpleUser;
import com.elnovio.im.adapter.ImMessageAdapter.MessageViewHolder;
import com.elnovio.im.activity.RoomConvChatActivity;
import com.elnovio.im.chat.ManagerContact;
import com.elnovio.im.chat.ManagerConversation;
import com.elnovio.im.chat.SlothChatManager;
import com.elnovio.im.chat.SlothMsgUploadManager;
import com.elnovio.im.chat.VoicePlayClickListener;
import com.elnovio.im.chat.chatroombodys.RoomMsgLink;
import com.elnovio.im.chat.chatroombodys.RoomMsgRemind;
import com.elnovio.im.chat.chatroombodys.RoomMsgVideo;
import com.elnovio.im.chat.chatroombodys.RoomMsgVoice;
import com.elnovio.im.chat.chatroombodys.RoomVoicePlayClickListener;
import com.elnovio.im.table.RoomConversation;
import com.elnovio.im.table.RoomSlothMsg;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.room.model.ChatRoomModel;
import com.elnovio.room.model.RoomMemberModel;
import com.elnovio.room.playroom.PlayRoomActivity;
import com.elnovio.synchshare.ScreenShareController;
import com.elnovio.synchshare.multi.SSMRoomActivity;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import app.upload.LinkSpan;

import app.util.DialogHelper;
import app.util.IntentLauncher;
import app.util.StringUtils;
import app.util.TextEmojiParser;
import app.util.TimeUtils;
import app.util.ToastUtils;
import util.UiUtils;
import util.UrlParamParser;
import app.util.VideoLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Per-message state such as check flags, download state and send status lives on the RoomSlothMsg
 * objects, not in the adapter. Those objects are the same references held in conversation.msgs, so
 * that state is kept when the list is rebuilt from the conversation.
 */
public class RoomChatAdapter extends BaseAdapter {
    // 消息类型
    private static final int MSG_REMIND_CHAT = 7000;
    /**
     * These values are compared against getMsgChatType(). In inflateMsgLayout, 7000 and any value
     * not listed here fall through to the text layouts.
     */
    private static final int MSG_TEXT = 7001;
    private static final int MSG_IMAGE = 7003;
    private static final int MSG_VIDEO = 7005;
    private static final int MSG_VOICE = 7007;
    private static final int MSG_LINK = 7011;

    /**
     * Raw list that getItem casts entry by entry, so only RoomSlothMsg objects may go in. It is
     * filled in bulk from conversation.msgs only by refreshMessages or refreshList with clear set,
     * so messages added to the conversation do not appear until one of those runs.
     */
    private List messages;
    private Context context;

    private ListView listView;
    /**
     * Loaded on the first inline video play and then reused for every video row.
     */
    private Animation itemAnimation = null;
    /**
     * Holder of the last row whose inline video was started. resetPlayingVideo uses it to restore
     * that row's thumbnail before another video is shown. Because holders are recycled with their
     * views, it points at a row view, not at a message.
     */
    private ImMessageAdapter.MessageViewHolder playingHolder = null;
    /**
     * Looked up once by id in the constructor; every refresh with clear copies its msgs list.
     */
    private RoomConversation conversation = null;
    private Activity activity = null;
    /**
     * Read by getView on every bind to decide whether the selection checkbox is shown.
     */
    private boolean selectMode = false;

    /**
     * context must be a RoomConvChatActivity: it is cast here, and the activity field is cast
     * again later to call insertMention and to read extraData. The list starts empty, so nothing
     * shows until refreshMessages or refreshList(true) runs.
     */
    public RoomChatAdapter(Context context, long con_id, ListView lv) {
        messages = new ArrayList();

        this.context = context;
        this.conversation = ManagerConversation.getInstance().getRoomConversation(con_id);
        listView = lv;
        activity = (RoomConvChatActivity)context;
    }

    /**
     * Picks the layout by kind and by getIsSend(), where 0 means received and any other value
     * means sent. It must agree with getItemViewType, because ListView reuses a row only for the
     * same view type. A remind message (7000), for example, gets the text layout here but types 10
     * or 11 there, so its changed text row is only reused by other remind rows.
     */
    private View inflateMsgLayout(RoomSlothMsg slothMsg) {
        View view = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        int msgType = slothMsg.getMsgChatType();
        switch (msgType) {
            case MSG_IMAGE:
                if (slothMsg.getIsSend() == 0)
                    view = inflater.inflate(R.layout.chat_list_room_item_image_rec, null);
                else
                    view = inflater.inflate(R.layout.chat_list_room_item_image_send, null);
                break;
            case MSG_VIDEO:
                if (slothMsg.getIsSend() == 0)
                    view = inflater.inflate(R.layout.chat_list_room_item_video_rec, null);
                else
                    view = inflater.inflate(R.layout.chat_list_room_item_video_send, null);
                break;
            case MSG_VOICE:
                if (slothMsg.getIsSend() == 0)
                    view = inflater.inflate(R.layout.chat_list_room_item_voice_rec, null);
                else
                    view = inflater.inflate(R.layout.chat_list_room_item_voice_send, null);
                break;
            case MSG_LINK:
                if (slothMsg.getIsSend() == 0)
                    view = inflater.inflate(R.layout.chat_list_room_item_link_rec, null);
                else
                    view = inflater.inflate(R.layout.chat_list_room_item_link_send, null);
                break;
            default:
                if (slothMsg.getIsSend() == 0)
                    view = inflater.inflate(R.layout.chat_list_room_item_text_rec, null);
                else
                    view = inflater.inflate(R.layout.chat_list_room_item_text_send, null);
                break;
        }
        return view;
    }

    /**
     * With clear, the adapter's copy is replaced by the conversation's current messages; without
     * it, only what is already held is redrawn. The work is posted to the UI thread because both
     * the adapter data and the ListView must change there. With showEnd, position getCount() is
     * selected, which is one past the last row, to move the list to its end.
     */
    public void refreshMessages(boolean clear, boolean showEnd) {
        UiUtils.runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    if(clear) {
                        messages.clear();
                        messages.addAll(conversation.msgs);
                        notifyDataSetChanged();
                        if (showEnd) {
                            listView.setSelection(getCount());
                        }
                    } else {
                        notifyDataSetChanged();
                        if (showEnd) {
                            listView.setSelection(getCount());
                        }
                    }
                }
            }
        );
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever messages is rebuilt or reordered.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // This must stay equal to the number of distinct values getItemViewType can return, which
        // are 0 to 11. ListView only hands a recycled row back to a position with the same type.
        return 12;
    }

    @Override
    public int getItemViewType(int position) {
        // Each kind gets a pair of types: the even one for received (getIsSend() == 0) and the odd
        // one for sent, because the two directions use different layouts and holder fields.
        // Example: a sent voice message gives 5 and a received link gives 8.
        RoomSlothMsg slothMsg = getItem(position);
        int viewType;

        if (slothMsg.getMsgChatType() == MSG_TEXT) {
            if (slothMsg.getIsSend() == 0)
                viewType = 0;
            else
                viewType = 1;
        } else if (slothMsg.getMsgChatType() == MSG_IMAGE) {
            if (slothMsg.getIsSend() == 0)
                viewType = 2;
            else
                viewType = 3;
        } else if (slothMsg.getMsgChatType() == MSG_VOICE) {
            if (slothMsg.getIsSend() == 0)
                viewType = 4;
            else
                viewType = 5;
        } else if (slothMsg.getMsgChatType() == MSG_VIDEO) {
            if (slothMsg.getIsSend() == 0)
                viewType = 6;
            else
                viewType = 7;
        } else if (slothMsg.getMsgChatType() == MSG_LINK) {
            if (slothMsg.getIsSend() == 0) {
                viewType = 8;
            } else {
                viewType = 9;
            }
        } else if (slothMsg.getMsgChatType() == MSG_REMIND_CHAT) {
            // Remind rows change the text layout's views, so they get their own types.
            if (slothMsg.getIsSend() == 0) {
                viewType = 10;
            } else {
                viewType = 11;
            }
        } else {
            // Any unknown kind shares the text types and layouts.
            if (slothMsg.getIsSend() == 0) {
                viewType = 0;
            } else {
                viewType = 1;
            }
        }
        return viewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View curView = null;
        MessageViewHolder holder = null;
        final RoomSlothMsg slothMsg = getItem(position);

        // A new row is built from this message's layout, and its holder is filled only with the
        // views that layout has. Because getItemViewType separates kinds and directions, a
        // recycled convertView always comes from the same kind and direction, so its holder
        // already holds the fields this message needs.
        if (convertView == null) {
            holder = new ImMessageAdapter.MessageViewHolder();
            curView = inflateMsgLayout(slothMsg);

            // 公共控件init
            // 头像
            holder.avatarImage = (WebImageView) curView.findViewById(R.id.im_item_avatar);
            holder.avatarImage.setDefaultDrawable(R.mipmap.default_avatar);
            // The avatar bitmap is capped at the avatar's width as set in the layout, so decoded
            // avatars are no larger than shown.
            holder.avatarImage.setMaxBitmapSize(holder.avatarImage.getLayoutParams().width);
            // 选取控件
            holder.selectCheckBox = (CheckBox) curView.findViewById(R.id.checkBox);

            // Each branch looks up the views of its own layout. senderNameText is looked up only
            // for received messages and stays null on sent rows; the null check after the holder
            // setup relies on that.
            if (slothMsg.getMsgChatType() == MSG_IMAGE) {
                try {
                    // 显示图片的图像视图
                    holder.imageContent = (WebImageView) curView.findViewById(R.id.image_content);
                    // The image bitmap is capped at 160 dp, the same cap used for video thumbnails
                    // below.
                    holder.imageContent.setLongClickable(true);
                    ((WebImageView)holder.imageContent).setDefaultDrawable(R.mipmap.default_image);
                    ((WebImageView)holder.imageContent).setMaxBitmapSize(UiUtils.dp2px(160));

                    // 显示文本内容的文本视图
                    holder.contentText = (TextView) curView.findViewById(R.id.text);

                    // 当发送图片时的进度条
                    holder.sendProgress = (ProgressBar) curView.findViewById(R.id.upload_progress);

                    // 发送图片失败时的显示图标
                    holder.sendFailIcon = (ImageView) curView.findViewById(R.id.send_fail_icon);

                    if (slothMsg.getIsSend() == 0) {
                        // 显示发送者用户名的文本视图
                        holder.senderNameText = (TextView) curView.findViewById(R.id.username);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error("sloth, MSG_IMAGE---初始化聊天界面的ViewHolder错误！");
                }
            }
            else if (slothMsg.getMsgChatType() == MSG_VOICE) {
                // Voice rows find their progress bar under send_fail_progress, while image and
                // video rows use upload_progress; both end up in sendProgress.
                try {
                    // 播放语音的图标
                    holder.voicePlayIcon = (ImageView) curView.findViewById(R.id.play_voice_icon);

                    // 显示语音时间的文本视图
                    holder.voiceDurationText = (TextView) curView.findViewById(R.id.voice_duration);

                    // 进度条
                    holder.sendProgress = (ProgressBar) curView.findViewById(R.id.send_fail_progress);

                    // 发送失败时的显示图标
                    holder.sendFailIcon = (ImageView) curView.findViewById(R.id.send_fail_icon);

                    if (slothMsg.getIsSend() == 0) {
                        // 显示发送者用户名的文本视图
                        holder.senderNameText = (TextView) curView.findViewById(R.id.username);
                    }

                    // 未读提示
                    holder.unreadIcon = (ImageView) curView.findViewById(R.id.read_icon);

                    // 显示语音的气泡布局视图
                    holder.voiceBubble = curView.findViewById(R.id.bubble_layout);
                    holder.voiceBubble.setLongClickable(true);

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error("sloth, MSG_VOICE----初始化聊天界面的ViewHolder错误！");
                }
            }
            else if (slothMsg.getMsgChatType() == MSG_VIDEO) {
                //显示缩略图的图像视图
                holder.videoThumb = (WebImageView) curView.findViewById(R.id.im_item_video_thumb);
                holder.videoThumb.setLongClickable(true);
                holder.videoThumb.setDefaultDrawable(R.mipmap.default_image);
                holder.videoThumb.setMaxBitmapSize(UiUtils.dp2px(160));

                // 头像
                holder.avatarImage = (WebImageView) curView.findViewById(R.id.im_item_avatar);
                holder.avatarImage.setDefaultDrawable(R.mipmap.default_avatar);
                holder.avatarImage.setMaxBitmapSize(holder.avatarImage.getLayoutParams().width);

                // 显示文本内容的文本视图
                holder.contentText = (TextView) curView.findViewById(R.id.text);

                // 当发送视频时的进度条
                holder.sendProgress = (ProgressBar) curView.findViewById(R.id.upload_progress);

                // 发送失败时的显示图标
                holder.sendFailIcon = (ImageView) curView.findViewById(R.id.send_fail_icon);

                // 显示文本标题的视图
                holder.videoTitleText =(TextView) curView.findViewById(R.id.im_item_video_title);

                //视频时长
                holder.durationText = (TextView) curView.findViewById(R.id.im_item_video_time);

                // 视频播放按键
                holder.videoPlayIcon = (ImageView) curView.findViewById(R.id.im_item_video_icon);

                // 视频内容的父视图
                holder.videoContainer = (LinearLayout) curView.findViewById(R.id.wx_layout);

                if (slothMsg.getIsSend() == 0) {
                    // 显示发送者用户名的文本视图
                    holder.senderNameText = (TextView) curView.findViewById(R.id.username);
                }

                // 视频播放控件
                holder.smartVideo = (ImSmartVideoView) curView.findViewById(R.id.im_item_video);

                // 视频下载图标
                holder.videoDownloadIcon = (ImageView) curView.findViewById(R.id.im_item_video_download);

                // 视频内容的气泡布局视图
                holder.bubbleLayout = holder.contentBubble = (LinearLayout) curView.findViewById(R.id.container);

                // actionText and subText exist in the video layout but are hidden once, when the
                // row is built, and this adapter never shows them again.
                holder.actionText = (TextView) curView.findViewById(R.id.send_btn);
                holder.actionText.setVisibility(View.GONE);

                holder.subText = (TextView) curView.findViewById(R.id.sub_title);
                holder.subText.setVisibility(View.GONE);

            } else if (slothMsg.getMsgChatType() == MSG_LINK) {
                //链接视图
                holder.attachmentContainer = (LinearLayout) curView.findViewById(R.id.container);
                holder.attachmentContainer.setLongClickable(true);

                // 当发送链接时的进度条
                holder.sendProgress = (ProgressBar) curView.findViewById(R.id.send_fail_progress);

                // 发送链接失败时的显示图标
                holder.sendFailIcon = (ImageView) curView.findViewById(R.id.send_fail_icon);

                //头像
                holder.avatarImage = (WebImageView) curView.findViewById(R.id.im_item_avatar);
                holder.avatarImage.setDefaultDrawable(R.mipmap.default_avatar);
                holder.avatarImage.setMaxBitmapSize(holder.avatarImage.getLayoutParams().width);

                if (slothMsg.getIsSend() == 0){
                    //姓名
                    holder.senderNameText = (TextView) curView.findViewById(R.id.username);
                }

                //标题
                holder.titleText = (TextView) curView.findViewById(R.id.im_item_title);
                //子标题
                holder.subtitleText = (TextView) curView.findViewById(R.id.im_item_subtitle);

                //图标
                holder.iconImage = (WebImageView) curView.findViewById(R.id.im_item_icon);
                holder.iconImage.setDefaultDrawable(R.drawable.default_link_icon);
                holder.iconImage.setMaxBitmapSize(holder.iconImage.getLayoutParams().width);

            } else {
                // Text, remind and unknown kinds all share the text layout, so this branch
                // prepares msg_chat_content, which bindTextMessage and bindDefaultText write into.
                try {
                    // 当发送文本时的进度条
                    holder.sendProgress = (ProgressBar) curView.findViewById(R.id.send_fail_progress);

                    // 发送失败时的显示图标
                    holder.sendFailIcon = (ImageView) curView.findViewById(R.id.send_fail_icon);

                    // 显示文本内容的文本视图
                    holder.contentText = (TextView) curView.findViewById(R.id.msg_chat_content);
                    holder.contentText.setLongClickable(true);

                    if (slothMsg.getIsSend() == 0) {
                        // 显示发送者用户名的文本视图
                        holder.senderNameText = (TextView) curView.findViewById(R.id.username);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error("sloth, MSG_TEXT----初始化聊天界面的ViewHolder错误！");
                }
            }

            // The holder travels with the view, so a recycled convertView skips every findViewById
            // lookup.
            curView.setTag(holder);
        } else {
            curView = convertView;
            holder = (MessageViewHolder) curView.getTag();
        }

        // In select mode the checkbox is shown and bound to this message. The new listener is set
        // before setChecked because a recycled row still carries the listener of the message it
        // showed before. If setChecked ran first, a change of state would be written into that
        // other message's flag.
        if (selectMode) {
            holder.selectCheckBox.setVisibility(View.VISIBLE);
            holder.selectCheckBox.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        slothMsg.allotCheckFlag(isChecked?1:0);
                    }
                }
            );
            holder.selectCheckBox.setChecked(slothMsg.gainCheckFlag() == 1);
        } else {
            holder.selectCheckBox.setVisibility(View.GONE);
        }

        // Only received rows have senderNameText; on sent rows the field is null and this block
        // does nothing.
        if (holder.senderNameText != null) {
            if (slothMsg.getIsSend() == 0) {
                holder.senderNameText.setVisibility(View.VISIBLE);
                holder.senderNameText.setText(slothMsg.getTalkerName());
            } else {
                holder.senderNameText.setVisibility(View.GONE);
            }
        }

        //加载用户头像
        holder.avatarImage.setCircleAvatarImageUrls(slothMsg.getTalkerHeadicon());

        //设置头像的tag
        if (holder.avatarImage != null) {
            // The avatar is tagged with the current position on every bind, since a recycled row
            // may now show a different message.
            holder.avatarImage.setTag(position);

            //头像长按回调
            holder.avatarImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Long-pressing the avatar of a received message asks the activity to insert a
                    // mention of that sender. On sent messages the press is still consumed, but
                    // nothing happens.
                    if (slothMsg.getIsSend() == 0) {
                        RoomConvChatActivity aty = (RoomConvChatActivity) activity;
                        aty.insertMention(slothMsg.getTalkerName(), slothMsg.getTalkerId());
                    }
                    return true;
                }
            });
        }

        // Dispatch on kind. Each binder expects the holder fields that its kind's branch above
        // filled in, and unknown kinds get a not-supported tip.
        switch (slothMsg.getMsgChatType()) {
            case MSG_TEXT: {
                bindTextMessage(slothMsg, holder, position, false);
            } break;
            case MSG_IMAGE: {
                bindImageMessage(slothMsg, holder, position, curView, false);
            } break;
            case MSG_VOICE: {
                bindVoiceMessage(slothMsg, holder, position, curView, false);
            } break;
            case MSG_VIDEO: {
                bindVideoMessage(slothMsg, holder, position, curView, false);
            } break;
            case MSG_LINK: {
                bindLinkMessage(slothMsg, holder, position, curView, false);
            } break;
            case MSG_REMIND_CHAT: {
                bindRemindMessage(slothMsg, holder, position, curView);
            } break;
            default: {
                bindDefaultText(slothMsg, holder, position, curView);
            }
        }

        // 时间显示
        if (slothMsg.getMsgChatType() != MSG_REMIND_CHAT) {
            // Remind rows are skipped because bindRemindMessage has already written the reminder
            // into this same timestamp view. A time header is shown unless TimeUtils.isCloseInTime
            // judges this message close to the previous one, so the first row always shows it.
            // Visibility is set in both branches because a recycled row may carry the other state.
            TextView timestampTextView = (TextView) curView.findViewById(R.id.timestamp);
            if (position > 0 && TimeUtils.isCloseInTime(slothMsg.getMsgTime(), getItem(position - 1).getMsgTime())) {
                timestampTextView.setVisibility(View.GONE);
            } else {
                timestampTextView.setText(TimeUtils.formatChatTime( new
                        Date(slothMsg.getMsgTime())));
                timestampTextView.setVisibility(View.VISIBLE);
            }
        }

        return curView;
    }

    /**
     * Emoji parsing runs first. The text is then read back from the view so that any URLSpan it
     * carries can be found. Each URLSpan gets a LinkSpan over the same range in a copy, and that
     * copy becomes the final text. LinkMovementMethod is needed for those spans to receive taps.
     */
    private void bindTextMessage(RoomSlothMsg msg, MessageViewHolder holder, int pos, boolean bCache) {
        Spannable span = TextEmojiParser.parse(context, msg.getContent());
        holder.contentText.setText(span, TextView.BufferType.SPANNABLE);
        holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = holder.contentText.getText();
        if (text != null) {
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) text;
                URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);

                SpannableStringBuilder style = new SpannableStringBuilder(text);

                // The URLSpan stays in the copy; the LinkSpan is added over the same start and
                // end, so both cover the link text.
                for (URLSpan urlSpan : urlSpans) {
                    LinkSpan linkSpan = new LinkSpan(activity, urlSpan.getURL());
                    style.setSpan(linkSpan, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                holder.contentText.setText(style);
            }
        }
        // Status is shown only for messages this user sent: 1 means sent, -1 failed and 0 in
        // progress. Any other status leaves the progress and fail icons as the recycled row had
        // them.
        if (msg.getIsSend() == 1) {
            switch (msg.getMsgStatus()) {
                case 1: // 发送成功
                    holder.sendProgress.setVisibility(View.GONE);
                    holder.sendFailIcon.setVisibility(View.GONE);
                    break;
                case -1: // 发送失败
                    holder.sendProgress.setVisibility(View.GONE);
                    holder.sendFailIcon.setVisibility(View.VISIBLE);
                    break;
                case 0: // 发送中，超时则重发
                    holder.sendProgress.setVisibility(View.VISIBLE);
                    holder.sendFailIcon.setVisibility(View.GONE);
                    // A message still in progress more than 2000 ms after its own time is marked
                    // as a resend and handed to SlothChatManager again. This check runs every time
                    // the row is bound, for example on each notifyDataSetChanged, while the status
                    // stays 0. Example: a message timed 2500 ms ago qualifies; one timed 1500 ms
                    // ago does not.
                    if ((System.currentTimeMillis() - msg.getMsgTime()) > 2000) {
                        msg.setIsReSend(1);
                        SlothChatManager.getInstance().sendRoomSlothMsg(msg);
                    }
                    break;
            }
        }
    }

    /**
     * Unknown kinds use the text layout and show a fixed not-supported string instead of their
     * content.
     */
    private void bindDefaultText(RoomSlothMsg msg, MessageViewHolder holder, int pos, View curView) {
        holder.contentText.setText(R.string.txt_not_support_msg_tip);
    }

    /**
     * Sizes the image box from the dimensions in reserve1 (width) and reserve2 (height). It then
     * wires taps to the image viewer and loads the picture from the remote path, or, for a sent
     * image without one, from the local URI kept in content.
     */
    private void bindImageMessage(final RoomSlothMsg msg, MessageViewHolder holder, int pos, View curView, boolean bCache) {
        // Progress and caption start hidden so a recycled row begins clean; the send-status switch
        // below shows the progress again for sent rows still in progress.
        holder.sendProgress.setTag(pos);
        holder.sendProgress.setVisibility(View.GONE);
        holder.contentText.setVisibility(View.GONE);

        if (msg.getReserve1() > 0 && msg.getReserve2() > 0) {
            ViewGroup.MarginLayoutParams lParams = (ViewGroup.MarginLayoutParams) ((WebImageView)holder.imageContent).getLayoutParams();

            float ratio = ((float)msg.getReserve1())/msg.getReserve2();

            // Images wider than 1:2 use a fixed width, capped at maxImageWidth and at the image's
            // own width. Images wider than square are then cropped to height = 0.8 × width;
            // otherwise the height follows the ratio. Example: 800×400 gives ratio 2.0, and a
            // width of 400 px gives height 320 with CENTER_CROP. A 400×600 image gives ratio about
            // 0.67, and a width of 400 px gives height 600.
            if (ratio > 0.5) {
                // 固定宽度
                lParams.width = ImMessageAdapter.maxImageWidth;
                lParams.width = Math.min(msg.getReserve1(), lParams.width);
                // The minimum width is minTopicWidth for topic type 2, minTopicHeight when
                // reserve3 is 1, and minImageWidth otherwise.
                lParams.width = msg.getTopicType()==2?Math.max(lParams.width, ImMessageAdapter.minTopicWidth):(msg.getReserve3()==1?Math.max(lParams.width, ImMessageAdapter.minTopicHeight):Math.max(lParams.width, ImMessageAdapter.minImageWidth));
                if (ratio > 1.0) {
                    // 裁剪
                    lParams.height = (int)(lParams.width*0.8);
                    holder.imageContent.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    lParams.height = (int)(lParams.width/ratio);
                    // Received pictures are anchored at the start of the box; sent pictures are
                    // cropped to fill it.
                    if (msg.getIsSend() == 0) {
                        holder.imageContent.setScaleType(ImageView.ScaleType.FIT_START);
                    } else {
                        holder.imageContent.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }
            } else {
                // 固定高度
                lParams.height = ImMessageAdapter.maxImageHeight;
                // Tall images (ratio at most 0.5) fix the height instead, capped by maxImageHeight
                // and the image's own height and then raised to a minimum. Below a ratio of 0.3
                // the width is cropped to half the height; otherwise width = height × ratio.
                // Example: 200×1000 has ratio 0.2, so a height of 600 px gives width 300. A
                // 300×700 image has ratio about 0.43, so a height of 600 px gives width 257.
                lParams.height = Math.min(lParams.height, msg.getReserve2());
                lParams.height = msg.getTopicType()==2?Math.max(lParams.height, ImMessageAdapter.minTopicHeight):Math.max(lParams.height, ImMessageAdapter.minImageHeight);
                if (ratio < 0.3) {
                    // 裁剪
                    lParams.width = (int)(lParams.height*0.5);
                    holder.imageContent.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    lParams.width = (int)(lParams.height*ratio);
                    if (msg.getIsSend() == 0) {
                        holder.imageContent.setScaleType(ImageView.ScaleType.FIT_START);
                    } else {
                        holder.imageContent.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }
            }
            Logger.debug("sloth-------------image type: %d, width: %d, height: %d", msg.getReserve3(), lParams.width, lParams.height);
            ((WebImageView)holder.imageContent).setLayoutParams(lParams);
        } else {
            // 没有长宽属性，要设置固定宽或高
            ViewGroup.MarginLayoutParams lParams = (ViewGroup.MarginLayoutParams) ((WebImageView)holder.imageContent).getLayoutParams();
            // Without stored dimensions the box is a fixed 120 dp square.
            lParams.width = UiUtils.dp2px(120);
            lParams.height = UiUtils.dp2px(120);

            if (msg.getIsSend() == 0) {
                holder.imageContent.setScaleType(ImageView.ScaleType.FIT_START);
            } else {
                holder.imageContent.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            ((WebImageView)holder.imageContent).setLayoutParams(lParams);
        }

        // scaleEnabled follows reserve3 == 1 and is set both ways because the view may be
        // recycled.
        if (msg.getReserve3() == 1) {
            ((WebImageView)holder.imageContent).scaleEnabled = true;
        } else {
            ((WebImageView)holder.imageContent).scaleEnabled = false;
        }

        if (msg.getIsSend() == 0) {
            holder.imageContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msg.getImgPath() != null && !msg.getImgPath().isEmpty()) {
                        ArrayList<String> urls = new ArrayList<>();
                        // With limit type 3 the viewer gets only this image and mode 1. Otherwise
                        // it gets every image message that has a path, in list order, opened at
                        // this one with mode 0.
                        if (msg.getLimitType() == 3) {
                            // 只显示这一张图片
                            urls.add(DomainReplacer.getInstance().rewriteToSecureFileUrl(msg.getImgPath()));
                            IntentLauncher.showImagesWithMode(activity, urls, 0, 1);
                        } else {
                            int index = 0;
                            int viewIndex = 0;
                            // viewIndex counts only image messages that have a path, so it indexes
                            // urls, not messages, and the last match wins if several share this
                            // path. Example: images at list positions 1, 4 and 6 give three urls,
                            // and tapping the one at position 4 opens index 1.
                            for (int i=0; i<messages.size(); i++) {
                                RoomSlothMsg item = (RoomSlothMsg)messages.get(i);
                                if (item.getMsgChatType()==MSG_IMAGE && item.getImgPath()!=null) {
                                    urls.add(DomainReplacer.getInstance().rewriteToSecureFileUrl(item.getImgPath()));
                                    if (item.getImgPath().equals(msg.getImgPath())) {
                                        viewIndex = index;
                                    }
                                    index++;
                                }
                            }

                            IntentLauncher.showImagesWithMode(activity, urls, viewIndex, 0);
                        }
                    }
                }
            });
            if (msg.getImgPath() != null) {
                ((WebImageView)holder.imageContent).setImageUrl(DomainReplacer.getInstance().rewriteToSecureFileUrl(msg.getImgPath()));
            }
        } else {
            // Sent images show the remote path when there is one, and otherwise the local URI in
            // content. With neither, no listener or picture is set and the status switch is
            // skipped as well.
            if(StringUtils.isNotEmpty(msg.getImgPath()) || StringUtils.isNotEmpty(msg.getContent())) {
                if(StringUtils.isNotEmpty(msg.getImgPath())) {
                    if (msg.getImgPath() != null) {

                        holder.imageContent.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (msg.getImgPath() != null && !msg.getImgPath().isEmpty()) {
                                    ArrayList<String> urls = new ArrayList<>();
                                    int viewIndex = 0;
                                    int index = 0;
                                    for (int i=0; i<messages.size(); i++) {
                                        RoomSlothMsg item = (RoomSlothMsg)messages.get(i);
                                        if (item.getMsgChatType()==MSG_IMAGE && item.getImgPath()!=null) {
                                            urls.add(DomainReplacer.getInstance().rewriteToSecureFileUrl(item.getImgPath()));
                                            if (item.getImgPath().equals(msg.getImgPath())) {
                                                viewIndex = index;
                                            }
                                            index++;
                                        }
                                    }

                                    IntentLauncher.showImagesWithMode(activity, urls, viewIndex, 0);
                                }
                            }
                        });

                        ((WebImageView) holder.imageContent).setImageUrl(DomainReplacer.getInstance().rewriteToSecureFileUrl(msg.getImgPath()));
                    }
                } else if(StringUtils.isNotEmpty(msg.getContent())) {
                    // Before the upload finishes there is only a local URI in content. A tap still
                    // builds the viewer list from other image messages' remote paths, and
                    // viewIndex stays 0 unless one of them equals this message's path.
                    holder.imageContent.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (msg.getContent() != null && !msg.getContent().isEmpty()) {
                                ArrayList<String> urls = new ArrayList<>();
                                int viewIndex = 0;
                                int index = 0;
                                for (int i=0; i<messages.size(); i++) {
                                    RoomSlothMsg item = (RoomSlothMsg)messages.get(i);
                                    if (item.getMsgChatType()==MSG_IMAGE && item.getImgPath()!=null) {
                                        urls.add(DomainReplacer.getInstance().rewriteToSecureFileUrl(item.getImgPath()));
                                        if (item.getImgPath().equals(msg.getImgPath())) {
                                            viewIndex = index;
                                        }
                                        index++;
                                    }
                                }

                                IntentLauncher.showImagesWithMode(activity, urls, viewIndex, 0);
                            }
                        }
                    });

                    if (msg.getContent() != null && msg.getContent().length() > 0) {
                        try {
                            // A URI string that fails to parse or load is printed and skipped, so
                            // the rest of the row still binds.
                            holder.imageContent.setImageURI(Uri.parse(msg.getContent()));
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Same status meaning as for text rows; the caption is hidden in every case.
                switch (msg.getMsgStatus()) {
                    case 1: // 发送成功
                        holder.sendProgress.setVisibility(View.GONE);
                        holder.sendFailIcon.setVisibility(View.GONE);
                        holder.contentText.setVisibility(View.GONE);
                        break;
                    case -1: // 发送失败
                        holder.sendProgress.setVisibility(View.GONE);
                        holder.contentText.setVisibility(View.GONE);
                        holder.sendFailIcon.setVisibility(View.VISIBLE);
                        break;
                    case 0: // 发送中
                        holder.sendProgress.setVisibility(View.VISIBLE);
                        holder.contentText.setVisibility(View.GONE);
                        holder.sendFailIcon.setVisibility(View.GONE);
                        break;
                }
            }
        }
    }

    /**
     * Shows the duration, attaches a RoomVoicePlayClickListener that is given this adapter and the
     * row's views, and colours the row by play state. For received messages it also shows the
     * unread icon and downloads the voice file if that has not been done yet.
     */
    private void bindVoiceMessage(RoomSlothMsg msg, final MessageViewHolder holder, int pos, View curView, boolean bCache) {
        final RoomMsgVoice voiceBody = (RoomMsgVoice) msg.gainBody();

        holder.voiceDurationText.setText(AudioDurationFormat.format(voiceBody.getLength()));
        holder.voiceBubble.setOnClickListener(new RoomVoicePlayClickListener(msg, holder.voiceBubble,
                                    holder.voiceDurationText, holder.voicePlayIcon, holder.unreadIcon, this, activity));
        RoomConvChatActivity aty = (RoomConvChatActivity)activity;
        // A row is drawn as playing when the activity's extraData holds this message's unique id
        // and the shared VoicePlayClickListener.isPlaying flag is set. It then gets white text,
        // the sent-style icon and a blue bubble. Otherwise received rows get blue text with the
        // play icon, and sent rows get white text.
        if (aty.extraData != null && aty.extraData.equals(msg.getMsgUniqueId()) && VoicePlayClickListener.isPlaying) {
            holder.voiceDurationText.setTextColor(curView.getResources().getColor(R.color.chum_white));
            holder.voicePlayIcon.setImageResource(R.drawable.voice_from_icon);
            // the currently playing audio is set to blue
            BubbleLayout tmpBubble = (BubbleLayout)holder.voiceBubble;
            tmpBubble.setBubbleColor(context.getResources().getColor(R.color.yu_blue));
        } else if (msg.getIsSend() == 0) {
            holder.voiceDurationText.setTextColor(curView.getResources().getColor(R.color.yu_blue));
            holder.voicePlayIcon.setImageResource(R.drawable.voice_play_icon);

        } else {
            holder.voiceDurationText.setTextColor(curView.getResources().getColor(R.color.chum_white));
            holder.voicePlayIcon.setImageResource(R.drawable.voice_from_icon);
        }

        if (msg.getIsSend() == 0) {
            RoomMsgVoice bdRef = (RoomMsgVoice) msg.gainBody();
            // An unheard received voice shows the unread icon; INVISIBLE rather than GONE keeps
            // its space in the layout.
            if (bdRef.getIsListened() == 0) {
                holder.unreadIcon.setVisibility(View.VISIBLE);
            } else {
                holder.unreadIcon.setVisibility(View.INVISIBLE);
            }

            // 未下载时开始下载语音文件
            if (msg.getIsDownload() == 0) {
                // Download state 0 starts a download and is set to 2 at once, so a rebind before
                // the download ends does not start another. Failure sets 3 and success sets 1, and
                // neither starts a new download on later binds.
                holder.sendProgress.setVisibility(View.VISIBLE);
                msg.setIsDownload(2);
                SlothMsgUploadManager.downloadRoomVoiceFile(msg, new SlothMsgUploadManager.ISMDownloadCallBack() {
                        @Override
                        public void onFailure(int code, String error) {
                            super.onFailure(code, error);

                            // Download callbacks may arrive off the UI thread, so their changes
                            // are posted back. The holder is the one captured at bind time, and
                            // the redraw that follows rebinds every visible row from the messages'
                            // own states.
                            UiUtils.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        holder.sendProgress.setVisibility(View.INVISIBLE);
                                        msg.setIsDownload(3);
                                        notifyDataChanged();
                                    }
                                }
                            );
                        }

                    @Override
                    public void onLoading(long current, long total, final String localPath) {
                        // Only the progress callback where current equals total counts as done. It
                        // stores the local path on the voice body, saves the message through
                        // ManagerConversation and redraws.
                        if (current == total) {
                            UiUtils.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        msg.setIsDownload(1);
                                        ((RoomMsgVoice)msg.gainBody()).setLocal_url(localPath);
                                        ManagerConversation.getInstance().updateRoomSlothMsg(msg);
                                        notifyDataChanged();
                                        holder.sendProgress.setVisibility(View.INVISIBLE);
                                        notifyDataSetChanged();
                                    }
                                }
                            );
                        }
                    }
                });
            } else {
                holder.sendProgress.setVisibility(View.INVISIBLE);
            }
        } else {
            // Sent voice rows show status as in text rows: 1 sent, -1 failed, 0 in progress.
            switch (msg.getMsgStatus()) {
                case 1: // 发送成功
                    holder.sendProgress.setVisibility(View.GONE);
                    holder.sendFailIcon.setVisibility(View.GONE);
                    break;
                case -1: // 发送失败
                    holder.sendProgress.setVisibility(View.GONE);
                    holder.sendFailIcon.setVisibility(View.VISIBLE);
                    break;
                case 0: // 发送中
                    holder.sendProgress.setVisibility(View.VISIBLE);
                    holder.sendFailIcon.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Both remote URLs are rewritten by DomainReplacer: remote_url is the video and content is the
     * cover image. The row is sized from the body's width and height and wired for playback. It
     * then gets a cover and a preview source that depend on direction and download state.
     */
    private void bindVideoMessage(final RoomSlothMsg msg, MessageViewHolder holder, int pos, View curView, boolean bCache) {
        RoomMsgVideo videoBody = (RoomMsgVideo) msg.gainBody();
        final String videoUrl = DomainReplacer.getInstance().rewriteToSecureFileUrl(videoBody.getRemote_url());
        final String coverUrl = DomainReplacer.getInstance().rewriteToSecureFileUrl(videoBody.getContent());

        // Video type 2 always leaves the list for a full-screen player. Other types toggle the
        // inline ImSmartVideoView. If it is playing, the thumbnail and play icon come back. If
        // not, the tracked inline row is reset first, this holder becomes playingHolder, and the
        // player replaces the thumbnail. togglePlay runs in both cases.
        View.OnClickListener playVideo = new View.OnClickListener() {
            public void onClick(View v) {
                if (videoBody.getVideo_type() == 2) {
                    resetPlayingVideo();
                    IntentLauncher.playVideo(activity, videoUrl);
                } else {
                    if (holder.smartVideo.isPlaying()) {
                        holder.smartVideo.setVisibility(View.INVISIBLE);
                        holder.videoThumb.setVisibility(View.VISIBLE);
                        holder.videoPlayIcon.setVisibility(View.VISIBLE);
                        // The download icon comes back only for received videos or sent ones in
                        // download state 5, matching when it is shown at bind time.
                        if (msg.getIsSend() == 0 || msg.getIsDownload() == 5) {
                            holder.videoDownloadIcon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        resetPlayingVideo();
                        playingHolder = holder;

                        holder.smartVideo.setVisibility(View.VISIBLE);
                        holder.videoThumb.setVisibility(View.GONE);
                        holder.videoPlayIcon.setVisibility(View.GONE);
                        holder.videoDownloadIcon.setVisibility(View.GONE);

                        // The scale animation is loaded once and shared by all video rows.
                        if (itemAnimation == null) {
                            itemAnimation = AnimationUtils.loadAnimation(context, R.anim.video_scale);
                        }
                        holder.videoPlayIcon.setAnimation(itemAnimation);
                        itemAnimation.start();
                    }

                    holder.smartVideo.togglePlay();
                }
            }
        };

        holder.bubbleLayout.setOnClickListener(playVideo);
        holder.videoPlayIcon.setOnClickListener(playVideo);

        // The download icon always opens the full-screen player with the remote URL, resetting the
        // tracked inline row first.
        holder.videoDownloadIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetPlayingVideo();
                IntentLauncher.playVideo(activity, videoUrl);
            }
        });

        // 显示视频时长
        if (videoBody.getLength() > 0 && holder.durationText != null) {
            // Duration is written only when the body has a positive length and the layout has the
            // duration view.
            String duration = TimeUtils.formatDurationHms(videoBody.getLength());
            holder.durationText.setText(duration);
        }

        // 设置显示图像大小
        ViewGroup.MarginLayoutParams mgParams;
        // Videos wider than 1:2 fix the width between minImageWidth and maxImageWidth and derive
        // height = width / ratio. Narrower ones fix the height the same way and derive width =
        // height × ratio. Unlike images, there is no cropping. Example: 1000×500 gives ratio 2.0,
        // so a width of 400 px gives height 200.
        if (videoBody.getWidth() > 0 && videoBody.getHeight() > 0) {
            mgParams = (ViewGroup.MarginLayoutParams)holder.videoThumb.getLayoutParams();

            float ratio = ((float)videoBody.getWidth())/videoBody.getHeight();

            if (ratio > 0.5) {
                // 固定宽度
                mgParams.width = Math.min(videoBody.getWidth(), ImMessageAdapter.maxImageWidth);
                mgParams.width = Math.max(mgParams.width, ImMessageAdapter.minImageWidth);
                mgParams.height = (int)(mgParams.width/ratio);
            } else {
                // 固定高度
                mgParams.height = Math.min(videoBody.getHeight(), ImMessageAdapter.maxImageHeight);
                mgParams.height = Math.max(mgParams.height, ImMessageAdapter.minImageHeight);
                mgParams.width = (int)(mgParams.height*ratio);
            }

            holder.videoThumb.setLayoutParams(mgParams);
        } else {
            // Without stored dimensions the thumbnail is a fixed 160 dp square.
            mgParams = (ViewGroup.MarginLayoutParams)holder.videoThumb.getLayoutParams();
            mgParams.width = UiUtils.dp2px(160);
            mgParams.height = UiUtils.dp2px(160);
            holder.videoThumb.setLayoutParams(mgParams);
        }

        // The same params object sized above also goes to the player and the container, and the
        // bubble copies its width and height. The thumbnail, player, container and bubble
        // therefore all take one size.
        holder.smartVideo.setLayoutParams(mgParams);
        holder.videoContainer.setLayoutParams(mgParams);

        ViewGroup.LayoutParams lParams = holder.bubbleLayout.getLayoutParams();
        lParams.height = mgParams.height;
        lParams.width = mgParams.width;
        holder.bubbleLayout.setLayoutParams(lParams);

        // Received rows always show the download icon, the remote cover and the remote video as
        // the preview source.
        if (msg.getIsSend() == 0) {
            // 接收方
            holder.videoDownloadIcon.setVisibility(View.VISIBLE);

            // 封面
            if (coverUrl != null) {
                holder.videoThumb.setImageUrl(coverUrl);
            }

            // 预览视频
            holder.smartVideo.setVideo(videoUrl, false);
        } else {
            // 发送方
            if (msg.getIsDownload() == 5 && videoUrl != null) {
                // A sent video in download state 5 with a remote URL is shown like a received one.
                holder.videoDownloadIcon.setVisibility(View.VISIBLE);

                // 封面
                if (coverUrl != null) {
                    holder.videoThumb.setImageUrl(coverUrl);
                }

                // 预览视频
                holder.smartVideo.setVideo(videoUrl, false);
            } else {
                // Otherwise the sent row uses its local thumbnail and local file. When there is no
                // local file, neither cover nor preview is set.
                String thumbnailUrl = videoBody.getLocal_thumbnail_url();
                String playUrl = videoBody.getLocal_url();

                holder.videoDownloadIcon.setVisibility(View.INVISIBLE);

                if (playUrl != null) {
                    if(msg.getIsDownload() == 5 && videoUrl != null) {
                        // 预览视频
                        holder.smartVideo.setVideo(videoUrl, false);
                    } else {
                        // 缩略图
                        if(thumbnailUrl != null) {
                            // loadThumbnail is given both the thumbnail path and the local video
                            // path.
                            holder.videoThumb.loadThumbnail(thumbnailUrl, playUrl);
                        }

                        // 预览视频
                        holder.smartVideo.setVideo(playUrl, true);
                    }
                }
            }

            // 根据发送状态显示
            switch (msg.getMsgStatus()) {
                case 1: // 发送成功
                    holder.sendProgress.setVisibility(View.GONE);
                    holder.sendFailIcon.setVisibility(View.GONE);
                    holder.contentText.setVisibility(View.GONE);
                    break;
                case -1: // 发送失败
                    holder.sendProgress.setVisibility(View.GONE);
                    holder.contentText.setVisibility(View.GONE);
                    holder.sendFailIcon.setVisibility(View.VISIBLE);
                    break;
                case 0: // 发送中
                    holder.sendProgress.setVisibility(View.VISIBLE);
                    holder.contentText.setVisibility(View.GONE);
                    holder.sendFailIcon.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Wires one tap handler whose action depends on link_type, then sets subtitle, icon and title.
     * Any failure while binding, such as a body that is not a RoomMsgLink, is printed and ends the
     * bind early.
     */
    private void bindLinkMessage(final RoomSlothMsg msg, MessageViewHolder holder, int pos, View curView, boolean bCache) {
        try {
            final RoomMsgLink linkBody = (RoomMsgLink) msg.gainBody();

            if (linkBody != null) {
                final int linkType = linkBody.getLink_type();

                holder.attachmentContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (linkType == 0) {
                            // web链接
                            IntentLauncher.startWeb(activity, linkBody.getLink_url(), true);
                        } else if (linkType == 1) {
                        } else if (linkType == 2 || linkType == 3) {
                           // 故事、日记
                            IntentLauncher.startDiaryDetail(activity, linkBody.getLink_id(), null);
                        }  else if (linkType == 4) {
                            // Types 4 and 9 first need the record-audio permission. link_url must
                            // hold comma-separated values: type 4 reads two and type 9 reads one.
                            // ensureRecordPermission returns false while it asks, so the user taps
                            // again after granting.
                            if (ensureRecordPermission()) {
                                String[] params = linkBody.getLink_url().split(",");
                                IntentLauncher.startCinemaHistory(activity, linkBody.getLink_id(), 20, params[0], params[1]);
                            }
                        } else if (linkType == 9) {
                            if (ensureRecordPermission()) {
                                String[] params = linkBody.getLink_url().split(",");
                                activity.startActivity(
                                        new Intent(activity, PlayRoomActivity.class)
                                                .putExtra("room_id", linkBody.getLink_id())
                                                .putExtra("wall_id", params[0])
                                );
                            }
                        }  else if (linkType == 5) {
                            // Types 5 and 8 run the same checks in this order and stop at the
                            // first failure with its dialog: quota, friendship with the message's
                            // sender, whether syncing with that friend is allowed, account state,
                            // then the record permission.
                            if (!SessionManager.getInstance().isQuotaAvailable()) {
                                DialogHelper.showQuotaExceededDialog(context, null);
                                return;
                            }

                            if (!ManagerContact.getInstance().hasFriend(msg.getTalkerId())) {
                                DialogHelper.showNoticeDialog(context, null);
                                return;
                            }

                            if (!ManagerContact.canSynchWithFriend(msg.getTalkerId())) {
                                DialogHelper.showBalanceDialog(context, null);
                                return;
                            }

                            if (!SessionManager.getInstance().isAccountNormal()) {
                                DialogHelper.showAccountSaleNoticeDialog(activity);
                                return;
                            }

                            if (ensureRecordPermission()) {
                                long chatRoomId = linkBody.getLink_id();
                                // Acts only on a positive room id from a message this user did not
                                // send, and only while ScreenShareController reports it is not
                                // busy. The listener is added before joinRoom, so it is in place
                                // when the join result arrives, and it removes itself on that
                                // result. On success the call to the sender starts on the UI
                                // thread.
                                if (chatRoomId > 0 && msg.getIsSend() != 1) {
                                    ScreenShareController sscIns = ScreenShareController.getInstance();
                                    if (sscIns.checkNotBusy()) {
                                        ChatRoomManager.getInstance().addListener(chatRoomId, new ChatRoomListener() {
                                            @Override
                                            public void onJoinInOut(int statusCode, int type, ChatRoomModel chatRoom) {
                                                ChatRoomManager.getInstance().removeListener(String.valueOf(chatRoomId));

                                                if (statusCode == 0) {
                                                    UiUtils.runOnUiThread(
                                                        new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                SimpleUser simpleUser = new SimpleUser();
                                                                simpleUser.setUserId(msg.getTalkerId());
                                                                simpleUser.setAvatarUrl(msg.getTalkerHeadicon());
                                                                simpleUser.setUserName(msg.getTalkerName());
                                                                sscIns.startCall(simpleUser, true, false, chatRoomId);
                                                            }
                                                        }
                                                    );
                                                } else {
                                                    UiUtils.showToast(R.string.screen_share_fail_to_open);
                                                }
                                            }

                                            @Override
                                            public void onRoomCreated(int statusCode, int type, ChatRoomModel chatRoom) {
                                            }

                                            @Override
                                            public void onRoomInfoGot(int statusCode, int type, ChatRoomModel chatRoom) {
                                            }
                                        });

                                        ChatRoomManager.getInstance().joinRoom(11, SessionManager.getInstance().getUserId(), chatRoomId, true);
                                    }
                                }
                            }
                        } else if (linkType == 6) {
                            // Two steps: getRoomInfo comes first, and a successful onRoomInfoGot
                            // triggers the join with the same first argument, 10. A successful
                            // join creates the room conversation, using the name and member
                            // avatars when a room model came back. It then opens a new
                            // RoomConvChatActivity for that room and finishes this one. The
                            // listener removes itself after the join result, whether it succeeded
                            // or not.
                            long chatRoomId = linkBody.getLink_id();
                            if (chatRoomId > 0) {
                                ChatRoomManager.getInstance().addListener(chatRoomId, new ChatRoomListener() {
                                    @Override
                                    public void onJoinInOut(int statusCode, int type, ChatRoomModel chatRoom) {
                                        if (statusCode == 0) {
                                            if (chatRoom != null) {
                                                // Reads getMemberNumber() entries from getMembers(),
                                                // so the members array must be at least that long.
                                                String[] avatar_urls = new String[chatRoom.getMemberNumber()];
                                                for (int i=0; i<chatRoom.getMemberNumber(); i++) {
                                                    avatar_urls[i] = chatRoom.getMembers()[i].getHeadIcon();
                                                }

                                                ManagerConversation.getInstance().createNewRoomConversation(chatRoomId, chatRoom.getRoomName(), avatar_urls);
                                            } else {
                                                ManagerConversation.getInstance().createNewRoomConversation(chatRoomId);
                                            }

                                            Intent chatIntent = new Intent(activity, RoomConvChatActivity.class);
                                            chatIntent.putExtra("con_id", chatRoomId);
                                            activity.startActivity(chatIntent);
                                            activity.finish();
                                        } else {
                                            UiUtils.showToast(R.string.chat_room_cannot_enter);
                                        }

                                        ChatRoomManager.getInstance().removeListener(String.valueOf(chatRoomId));
                                    }

                                    @Override
                                    public void onRoomCreated(int statusCode, int type, ChatRoomModel chatRoom) {
                                    }

                                    @Override
                                    public void onRoomInfoGot(int statusCode, int type, ChatRoomModel chatRoom) {
                                        if (statusCode == 0) {
                                            ChatRoomManager.getInstance().joinRoom(10, SessionManager.getInstance().getUserId(), chatRoomId, true);
                                        }
                                    }
                                });

                                ChatRoomManager.getInstance().getRoomInfo(10, chatRoomId);
                            }
                        } else if (linkType == 7) {
                            // Takes the id query parameter from link_url and opens the Flutter
                            // screen for that content; without an id, nothing happens.
                            String url = linkBody.getLink_url();
                            String contentId = UrlParamParser.parse(url).get("id");
                            if(StringUtils.isNotEmpty(contentId)) {
                                activity.startActivity(
                                        new Intent(activity, BasicFlutterActivity.class)
                                                .putExtra("entry", "entryForContent")
                                                .putExtra("id",contentId)
                                );
                            }
                        } else if (linkType == 8) {
                            // 屏幕共享
                            if (!SessionManager.getInstance().isQuotaAvailable()) {
                                DialogHelper.showQuotaExceededDialog(context, null);
                                return;
                            }

                            if (!ManagerContact.getInstance().hasFriend(msg.getTalkerId())) {
                                DialogHelper.showNoticeDialog(context, null);
                                return;
                            }

                            if (!ManagerContact.canSynchWithFriend(msg.getTalkerId())) {
                                DialogHelper.showBalanceDialog(context, null);
                                return;
                            }

                            if (!SessionManager.getInstance().isAccountNormal()) {
                                DialogHelper.showAccountSaleNoticeDialog(activity);
                                return;
                            }

                            if (ensureRecordPermission()) {
                                // 屏幕共享
                                long chatRoomId = linkBody.getLink_id();

                                if (chatRoomId > 0) {
                                    ScreenShareController sscIns = ScreenShareController.getInstance();
                                    // If the user is already in this multi-room, its screen is
                                    // simply brought forward. Otherwise, when not busy, the room
                                    // info is fetched with 15, and the join follows only if the
                                    // room allows it. The join result starts the multi-room and
                                    // the waiting screen.
                                    if (sscIns.getMultiRoomId() == chatRoomId) {
                                        UiUtils.runOnUiThread(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    activity.startActivity(
                                                            new Intent(activity, SSMRoomActivity.class)
                                                    );
                                                }
                                            }
                                        );

                                    } else if (sscIns.checkNotBusy()) {
                                        final long me = SessionManager.getInstance().getUserId();

                                        ChatRoomManager.getInstance().addListener(chatRoomId, new ChatRoomListener() {
                                            @Override
                                            public void onJoinInOut(int statusCode, int type, ChatRoomModel chatRoom) {
                                                if (chatRoom == null) {
                                                    return;
                                                }

                                                VideoLog.info("SSM onJoinInOut " + chatRoom.getId());
                                                // The owner joins as host. The startMultiRoom flags are
                                                // set from isHost, and the owner is the other user
                                                // shown on the room screen.
                                                boolean isHost = (chatRoom.getOwner().getUserId() == me);
                                                // Example: when the owner's id equals this user's,
                                                // isHost is true and startMultiRoom gets false then
                                                // true for its first two flags. For a guest it gets
                                                // true then false.
                                                sscIns.startMultiRoom(isHost?false:true, (isHost?true:false), false, chatRoom.getId(), chatRoom.getOwner().getUserId(), chatRoom.getMembers(), null);
                                                UiUtils.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        RoomMemberModel owner = chatRoom.getOwner();
                                                        SimpleUser otherUser = new SimpleUser();
                                                        otherUser.setUserId(owner.getUserId());
                                                        otherUser.setUserName(owner.getUserName());
                                                        otherUser.setAvatarUrl(owner.getHeadIcon());
                                                        // The waiting screen is prepared on the UI thread
                                                        // with the room owner as the other user.
                                                        sscIns.prepareWaiting(true, isHost, otherUser);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onRoomCreated(int statusCode, int type, ChatRoomModel chatRoom) {
                                            }

                                            @Override
                                            public void onRoomInfoGot(int statusCode, int type, ChatRoomModel chatRoom) {
                                                if (statusCode != 0 || chatRoom == null) {
                                                    return;
                                                }
                                                VideoLog.info("SSM onRoomInfoGot " + chatRoom.getId());

                                                // Example: with 4 or more members, a user who is not
                                                // the owner gets the full toast and no join. With 3
                                                // members, anyone joins.
                                                if (chatRoom.getMemberNumber() >= 4) {
                                                    if (chatRoom.getOwner().getUserId() != SessionManager.getInstance().getUserId()) {
                                                        UiUtils.showToast(R.string.full_person);
                                                        return;
                                                    }
                                                }

                                                ChatRoomManager.getInstance().joinRoom(15, me, chatRoomId, true);
                                            }
                                        });

                                        ChatRoomManager.getInstance().getRoomInfo(15, chatRoomId);
                                    }
                                }
                            }
                        }
                    }
                });

                // Types 2 and 3 show the diary subtitle and icon, and types 5 and 8 show the
                // cinema-share icon with their own subtitles. All other types show the link's
                // content as the subtitle, unless it is empty or the literal string "null", in
                // which case a generic link text is used.
                if (linkType == 2 || linkType == 3) {
                    holder.subtitleText.setText(activity.getString(R.string.diary_share));
                    holder.iconImage.setDefaultDrawable(R.drawable.default_diary);
                }  else if (linkType == 5) {
                    holder.iconImage.setDefaultDrawable(R.drawable.default_cinema_share);
                    holder.subtitleText.setText(activity.getString(R.string.wall_of_room_history_share));
                } else if (linkType == 8) {
                    holder.iconImage.setDefaultDrawable(R.drawable.default_cinema_share);
                    holder.subtitleText.setText(activity.getString(R.string.room_invite_text));
                } else {
                    if(StringUtils.isNotEmpty(linkBody.getContent()) && !"null".equals(linkBody.getContent())) {
                        holder.subtitleText.setText(linkBody.getContent());
                    } else {
                        holder.subtitleText.setText(R.string.link_share);
                    }
                    holder.iconImage.setDefaultDrawable(R.drawable.default_link_icon);
                }
                // An empty title falls back to a default string, and the icon loads from short_url
                // over the default set just above.
                holder.titleText.setText(StringUtils.isEmpty(linkBody.getTitle()) ? activity.getString(R.string.title_default) : linkBody.getTitle());
                holder.iconImage.setImageUrl(linkBody.getShort_url());
            }

            if (msg.getIsSend() == 1) {
                switch (msg.getMsgStatus()) {
                    case -1: // 发送失败
                        holder.sendProgress.setVisibility(View.GONE);
                        holder.sendFailIcon.setVisibility(View.VISIBLE);
                        break;
                    case 0: // 发送中
                        holder.sendProgress.setVisibility(View.VISIBLE);
                        holder.sendFailIcon.setVisibility(View.GONE);
                        break;
                    case 1: // 发送成功
                        holder.sendProgress.setVisibility(View.GONE);
                        holder.sendFailIcon.setVisibility(View.GONE);
                        break;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the message body and turns the timestamp view into a one-line reminder capped at 250
     * dp and 20 ems, ellipsized at the end. getView skips its timestamp logic for this kind, which
     * is why the text set here stays.
     */
    private void bindRemindMessage(RoomSlothMsg msg, ImMessageAdapter.MessageViewHolder holder, int pos, View curView) {
        try {
            TextView timestampTextView = (TextView) curView.findViewById(R.id.timestamp);
            RoomMsgRemind spbRef = (RoomMsgRemind) msg.gainBody();
            RelativeLayout msgLayout = (RelativeLayout) curView.findViewById(R.id.msg_layout);

            // 提醒内容显示在时间视图中
            msgLayout.setVisibility(View.GONE);
            timestampTextView.setVisibility(View.VISIBLE);
            timestampTextView.setSingleLine();
            timestampTextView.setMaxEms(20);
            timestampTextView.setMaxWidth(UiUtils.dp2px(250));
            timestampTextView.setEllipsize(TextUtils.TruncateAt.END);
            timestampTextView.setText(spbRef.getContent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the thumbnail and play icon of the tracked inline row and hides its player. It is
     * called before any new video is shown, inline or full screen.
     */
    public void resetPlayingVideo() {
        if (playingHolder != null) {
            playingHolder.smartVideo.setVisibility(View.INVISIBLE);
            playingHolder.videoThumb.setVisibility(View.VISIBLE);
            playingHolder.videoPlayIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaving select mode clears every message's check flag, so the next selection starts empty;
     * the change and redraw are posted to the UI thread.
     */
    public void exitSelectMode() {
        UiUtils.runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    selectMode = false;

                    if (messages != null&&messages.size()>0) {
                        for (RoomSlothMsg msg: (List<RoomSlothMsg>)messages) {
                            msg.allotCheckFlag(0);
                        }
                    }

                    notifyDataSetChanged();
                }
            }
        );
    }

    /**
     * Collects, in list order, the messages whose check flag is 1 from the adapter's own copy, and
     * returns an empty list when nothing is held. Unlike the mode switches, it runs on the
     * caller's thread.
     */
    public ArrayList getCheckedMessages() {
        ArrayList ret = new ArrayList();

        if (messages != null && messages.size() > 0) {
            for (Iterator it = messages.iterator(); it.hasNext();) {
                RoomSlothMsg msg = (RoomSlothMsg)it.next();
                if (msg.gainCheckFlag() == 1) {
                    ret.add(msg);
                }
            }
        }

        return ret;
    }

    @Override
    public RoomSlothMsg getItem(int position) {
        // Casts the raw entry, so every item in messages must be a RoomSlothMsg.
        return (RoomSlothMsg) messages.get(position);
    }

    /**
     * Check flags are left as they are here; exitSelectMode is what clears them.
     */
    public void enterSelectMode() {
        UiUtils.runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    selectMode = true;
                    notifyDataSetChanged();
                }
            }
        );
    }

    /**
     * Wraps notifyDataSetChanged so it can be called from any thread, as the voice download
     * callbacks do.
     */
    public void notifyDataChanged() {
        UiUtils.runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            }
        );
    }

    /**
     * Same as refreshMessages, but it never scrolls.
     */
    public void refreshList(boolean clear) {
        UiUtils.runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    if(clear) {
                        messages.clear();
                        messages.addAll(conversation.msgs);
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetChanged();
                    }
                }
            }
        );
    }

    /**
     * Returns true only when RECORD_AUDIO is already granted. Otherwise it starts an asynchronous
     * request and returns false at once, so callers do nothing this time, and a later grant
     * triggers nothing further. A denial marked do-not-ask-again opens the permission settings
     * screen through XXPermissions; other denials show a toast.
     */
    private boolean ensureRecordPermission() {
        if (XXPermissions.isGranted(activity, "android.permission.RECORD_AUDIO")) {
            return true;
        }

        XXPermissions.with(activity)
                .permission("android.permission.RECORD_AUDIO")
                .interceptor(new PermissionRationaleInterceptor(R.string.audio_of_record_hint))
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        if (doNotAskAgain) {
                            XXPermissions.startPermissionActivity(activity, permissions);
                        } else {
                            ToastUtils.show(R.string.have_no_permission);
                        }
                    }
                });

        return false;
    }
}
