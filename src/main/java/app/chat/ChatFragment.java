/*
 * Shows a chat as a scrolling list and lets the user send text or hold-to-record voice messages,
 * while incoming messages and send results are pushed in from outside through public methods. Sent
 * and received messages all go into MessageAdapter's list on the main thread. Outgoing messages
 * get a local id from nextMsgId, are handed to ChatCallback.onSendMessage, and are later matched
 * by that id in onMessageStatusChanged. Voice goes through VoiceTouchListener, which records,
 * appends a row and uploads the file; UploadCallback and UploadKeyRunnable then bring the returned
 * key back to onVoiceUploaded. onCreate must run before onCreateView, because the view binds the
 * adapter built there, and setChatCallback must be called before anything is sent.
 */
package app.chat;

import format.AudioDurationFormat;
import storage.StorageUtils;

import permission.PermissionRationaleInterceptor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.customview.EditTextPreIme;
import com.elnovio.customview.WebImageView;
import com.elnovio.customview.bubbleview.BubbleLayout;
import com.elnovio.customview.emotion.EmotionLayout;
import com.elnovio.im.chat.ManagerConversation;
import com.elnovio.im.chat.MessageFileBody;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.chat.SlothMsgUploadManager;
import com.elnovio.im.chat.VoicePlayClickListener;
import com.elnovio.im.chat.chatbodys.MsgRemind;
import com.elnovio.im.chat.chatbodys.MsgText;
import com.elnovio.im.chat.chatbodys.MsgVoice;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.room.model.RoomMemberModel;
import com.elnovio.utils.BigFileUploadUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.ivideo.jniapp.MP3RecorderManager;

import app.upload.LinkSpan;

import app.util.EmotionController;
import app.util.TextEmojiParser;
import app.util.ToastUtils;
import util.UiUtils;
import app.util.TimeUtils;

import app.callback.ChatCallback;

import filter.TextFilter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatFragment  extends Fragment
    implements View.OnClickListener  {
    private View rootView;
    private RelativeLayout inputBar;
    private ImageView voiceModeButton;
    private TextView sendButton;
    private ImageView textModeButton;
    private EditTextPreIme inputEditText;
    private EmotionLayout emotionLayout;
    private ImageView emotionButton;
    private View recordArea;
    private TextView recordHintText;
    private ListView messageList;

    /**
     * Local id for the next outgoing message. It starts at 0 for each fragment instance and only
     * grows, so each text or voice row sent from here gets a distinct id that
     * onMessageStatusChanged later looks up.
     */
    private long nextMsgId = 0;

    private View inputContainer;
    /**
     * Cached once the RECORD_AUDIO check or request succeeds, so later presses skip the permission
     * check entirely.
     */
    private boolean recordPermissionGranted = false;

    private EmotionController emotionPanelHelper;
    private Activity hostActivity;
    /**
     * Package-visible so UploadCallback and UploadKeyRunnable can reach the adapter when an upload
     * result arrives.
     */
    MessageAdapter messageAdapter;
    /**
     * Compared with each message's unique id in bindVoiceView to draw the playing row highlighted;
     * this class only reads it.
     */
    public String playingUniqueId;
    /**
     * Held only during a recording press, from ACTION_DOWN until the gesture ends or recording
     * fails to start.
     */
    private PowerManager.WakeLock wakeLock;
    private MP3RecorderManager voiceRecorder;

    /**
     * Every outgoing text and voice message is handed to this without a check, so it must be set
     * before the first send.
     */
    private ChatCallback chatCallback;

    public void setChatCallback(ChatCallback callback){
        chatCallback = callback;
    }

    /**
     * Builds an outgoing text row in the sending state (status 0), shows it at once and hands the
     * text to the callback. The row turns sent or failed only when onMessageStatusChanged reports
     * back for the same id.
     */
    private void sendText(String text){
        // The filtered text, not the raw input, is both shown in the row and sent, so the two
        // always match.
        final String contentText = TextFilter.getInstance().filter(text);

        SlothMsg msg = new SlothMsg();
        MsgText msgText = new MsgText();
        msgText.setSender_id(SlothChat.getInstance().getUserId());
        msgText.setContent(contentText);
        msg.setId(nextMsgId);
        msg.setMsgStatus(0);
        msg.allotBody(msgText);

        msg.setIsSend(1);
        msg.setImgPath(SessionManager.getInstance().getCurrentUser().getHeadIcon());
        msg.setMsgTime(System.currentTimeMillis());

        messageAdapter.messages.add(msg);
        messageAdapter.notifyDataSetChanged();
        inputEditText.setText("");

        // Passes the current id and then increments it. For example, with nextMsgId at 4 the row
        // and the callback both use 4 and the next message gets 5. The false flag marks text,
        // where onVoiceUploaded passes true.
        chatCallback.onSendMessage(false,nextMsgId++,contentText);

    }

    /**
     * Switches the bottom bar to typing: the edit box, send button and voice-mode button show and
     * the record area hides. showVoiceInput is the mirror image.
     */
    private void showTextInput(){
        inputBar.setVisibility(View.VISIBLE);
        voiceModeButton.setVisibility(View.VISIBLE);
        textModeButton.setVisibility(View.GONE);
        inputEditText.requestFocus();
        recordArea.setVisibility(View.GONE);
        sendButton.setVisibility(View.VISIBLE);

    }

    private void showVoiceInput(){
        inputBar.setVisibility(View.GONE);
        voiceModeButton.setVisibility(View.GONE);
        textModeButton.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.GONE);

        recordArea.setVisibility(View.VISIBLE);
        // The emotion panel belongs to the text input, so it is closed when the text bar
        // disappears.
        hideEmotionPanel();
    }

    /**
     * This takes the current nextMsgId and advances it; onVoiceUploaded sends the message's own id.
     * isDownload 1 is the same value a received voice gets once its file is local.
     */
    private SlothMsg createVoiceMsg(String localUrl,int length){
        SlothMsg msg = new SlothMsg();
        MsgVoice msgVoice = new MsgVoice();
        msgVoice.setLocal_url(localUrl);
        msgVoice.setLength(length);
        msg.allotBody(msgVoice);
        // 7007 is the voice type that getItemViewType and getView test for, so this row is drawn
        // with the sent-voice layout.
        msg.setMsgChatType(7007);
        msg.setIsDownload(1);
        msg.setIsSend(1);
        msg.setId(nextMsgId++);
        msg.setMsgTime(System.currentTimeMillis());
        return msg;
    }

    /**
     * Runs on the main thread from UploadKeyRunnable once the file is stored remotely. It records
     * the remote URL on the message body and sends a JSON payload of url and length, the same two
     * keys onMessageReceived reads from an incoming voice of type 11023.
     */
    final void onVoiceUploaded(String url,SlothMsg msg) {
        ((MessageFileBody) msg.gainBody()).setRemote_url(url);
        JSONObject json = new JSONObject();
        json.put("url", url);
        json.put("length", Integer.valueOf(((MsgVoice) msg.gainBody()).getLength()));
        // The id given to the row when it was created is sent, so status updates find it.
        chatCallback.onSendMessage(true, msg.getId(), json.toJSONString());
    }

    /**
     * The result comes back through UploadCallback, which carries this fragment and the row so the
     * row can be updated when the upload finishes.
     */
    private void uploadMediaFile(java.io.File file, BigFileUploadUtils.MediaType type, SlothMsg msg) {
        SlothMsgUploadManager.uploadFile(file, false, type, new UploadCallback(this, msg));
    }


    private void scrollToBottom() {
        messageList.setSelection(messageList.getCount() - 1);
    }

    /**
     * Hides the panel only when it is open, so this can be called on every list touch.
     */
    private void hideEmotionPanel() {
        if (emotionPanelHelper != null && emotionPanelHelper.isShowing()) {
            emotionPanelHelper.hide();
        }
    }

    /**
     * May be called from any thread. The work is posted to the UI thread because the adapter's
     * list and the ListView must only be changed there. Type 11023 carries JSON with url and
     * length and becomes a voice row; any other type is shown as plain text. The list then jumps
     * to the new last row.
     */
    public void onMessageReceived(int type, RoomMemberModel roomMemberModel,String msgContent){
        final int inner_msgType = type;
        final String inner_msgContent = msgContent;
        final RoomMemberModel inner_member = roomMemberModel;
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SlothMsg msg = new SlothMsg();
                if(inner_msgType == 11023){
                    JSONObject json = JSON.parseObject(inner_msgContent);
                    MsgVoice voice = new MsgVoice();
                    voice.setRemote_url(json.getString("url"));
                    voice.setLength(json.getInteger("length"));
                    msg.allotBody(voice);
                    msg.setMsgChatType(7007);
                }else{
                    msg.setContent(inner_msgContent);
                    msg.setMsgChatType(7001);
                }

                // isSend 0 selects the received layouts and makes getView show the talker name.
                msg.setIsSend(0);
                msg.setImgPath(inner_member.getHeadIcon());
                msg.setTalkerName(inner_member.getUserName());
                msg.setTalkerId(inner_member.getUserId());
                msg.setMsgTime(System.currentTimeMillis());

                messageAdapter.messages.add(msg);
                messageAdapter.notifyDataSetChanged();

                messageList.setSelection(messageAdapter.getCount() - 1);

            }
        });


    }

    /**
     * Marks the outgoing row whose id is msgId as sent (result 0 gives status 1) or failed (any
     * other result gives -1). The search runs from the newest row backwards and stops at the first
     * match. If no row has the id, nothing changes, but the list is still redrawn.
     */
    public void onMessageStatusChanged(int userId,int result,long msgId){
        final long inner_msgId = msgId;
        final int inner_res = result;
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int count = messageAdapter.getCount();
                for (int i = count - 1; i >= 0; i--) {
                    SlothMsg sm = messageAdapter.getItem(i);
                    if (sm.getId() == inner_msgId ) {
                        int newMsgSt = inner_res == 0 ? 1 : -1;
                        sm.setMsgStatus(newMsgSt);
                        break;
                    }
                }
                messageAdapter.notifyDataSetChanged();
            }
        });


    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Kept for the permission request and the settings screen opened in VoiceTouchListener.
        hostActivity = getActivity();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by identity on the views registered in onCreateView. Each branch returns, so
        // one click does exactly one thing.
        if(v == rootView){
            emotionPanelHelper.hide();
            return ;
        }

        if(v == voiceModeButton){
            showVoiceInput();
            return ;
        }

        if(v == sendButton){
            String msgContent = inputEditText.getEditableText().toString();
            // Only a completely empty box is refused; text made of spaces still passes isEmpty and
            // is sent.
            if(!msgContent.isEmpty()){
                sendText(msgContent);
            }else{
                ToastUtils.showText(getString(R.string.toast_message_empty));
            }
            return ;
        }

        if(v == textModeButton){
            showTextInput();
            return ;
        }

        if(v == inputBar){
            scrollToBottom();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The adapter, wake lock and recorder are made once per fragment instance, not per view,
        // so the messages in the adapter survive onCreateView running again.
        super.onCreate(savedInstanceState);

        messageAdapter = new MessageAdapter(getContext());
        PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        // SCREEN_DIM_WAKE_LOCK keeps the screen on, though dimmed, while it is held.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "sloth:");
        // Recordings are written under StorageUtils.getRecordDir(). The file path is read back
        // with getVoiceFilePath after each stop.
        voiceRecorder = new MP3RecorderManager(getContext(), StorageUtils.getRecordDir());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Finds the views, builds the emotion panel helper and wires the listeners. Clicks go to
        // onClick, and presses on the record area go to VoiceTouchListener.
        rootView = inflater.inflate(R.layout.fragment_room_chat, container, false);
        recordHintText = (TextView) rootView.findViewById(R.id.record_hint);
        messageList = (ListView) rootView.findViewById(R.id.chat_list);
        voiceModeButton = (ImageView)rootView.findViewById(R.id.voice_mode_button);
        textModeButton = (ImageView)rootView.findViewById(R.id.text_mode_button);
        recordArea = rootView.findViewById(R.id.record_area);
        inputBar = (RelativeLayout)rootView.findViewById(R.id.input_bar);
        inputContainer = rootView.findViewById(R.id.input_container);
        inputEditText = (EditTextPreIme)rootView.findViewById(R.id.input_edit);
        emotionButton = (ImageView)rootView.findViewById(R.id.emotion_button);
        sendButton = (TextView) rootView.findViewById(R.id.send_button);
        emotionLayout = (EmotionLayout)rootView.findViewById(R.id.emotion_layout);
        emotionPanelHelper = new EmotionController(emotionLayout, emotionButton, inputEditText, inputContainer);

        messageList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideEmotionPanel();
                // Returning false leaves the event to the ListView, so a touch that closes the
                // panel still scrolls the list.
                return false;
            }
        });

        messageList.setAdapter(messageAdapter);

        recordArea.setOnTouchListener(new VoiceTouchListener());

        sendButton.setOnClickListener(this);
        voiceModeButton.setOnClickListener(this);
        textModeButton.setOnClickListener(this);
        inputBar.setOnClickListener(this);
        rootView.setOnClickListener(this);
        return rootView;
    }

    public EmotionController getEmotionPanelHelper(){
        return emotionPanelHelper;
    }

    /**
     * Press-and-hold recorder. Down starts recording, and dragging above the view's top edge
     * switches the hint to cancel. Lifting there discards the recording, while lifting elsewhere
     * stops it. A recording of at least one whole second becomes a voice row that is uploaded.
     */
    class VoiceTouchListener implements View.OnTouchListener { //长按说话
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The permission is checked only on a down event, and only until it has been granted
            // once. The request is asynchronous, so the press that triggers it is consumed without
            // recording, and the user has to press again after granting.
            if (!recordPermissionGranted) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    recordPermissionGranted = XXPermissions.isGranted(hostActivity, Permission.RECORD_AUDIO);
                    if (!recordPermissionGranted) {
                        XXPermissions.with(hostActivity)
                                .permission(Permission.RECORD_AUDIO)
                                .interceptor(new PermissionRationaleInterceptor(R.string.record_permission_rationale))
                                .request(new OnPermissionCallback() {
                                    @Override
                                    public void onGranted(List<String> permissions, boolean all) {
                                        recordPermissionGranted = true;
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions, boolean never) {
                                        // When never is true the system dialog will not appear
                                        // again, so the user is sent to the permission settings
                                        // through XXPermissions.startPermissionActivity.
                                        if (never) {
                                            XXPermissions.startPermissionActivity(hostActivity, permissions);
                                        } else {
                                            recordPermissionGranted = false;
                                        }
                                    }
                                });
                    }
                }
            }
            // Consuming the event keeps the rest of this gesture here while nothing is being
            // recorded.
            if (!recordPermissionGranted)
                return true;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    try {
                        // Whatever is started before a failure (pressed state, wake lock,
                        // recorder) is undone in the catch block. Returning false from a down
                        // event means this view gets no further events for the gesture.
                        v.setPressed(true);
                        wakeLock.acquire();
                        if (VoicePlayClickListener.isPlaying)
                            VoicePlayClickListener.currentPlayListener.stopPlayVoice();
                        recordHintText.setVisibility(View.VISIBLE);
                        recordHintText.setText(R.string.record_hint_normal);
                        voiceRecorder.startRecorder();
                    } catch (Exception e) {
                        e.printStackTrace();
                        v.setPressed(false);
                        if (wakeLock.isHeld()) wakeLock.release();
                        if (voiceRecorder != null) voiceRecorder.discardRecording();
                        recordHintText.setVisibility(View.INVISIBLE);
                        ToastUtils.showTextRes(R.string.record_start_failed);
                        return false;
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // getY is relative to the record area, so a negative value means the finger is
                    // above its top edge. The same test on ACTION_UP decides whether to discard.
                    if (event.getY() < 0) recordHintText.setText(R.string.record_hint_cancel);
                    else recordHintText.setText(R.string.record_hint_normal);
                    return true;
                case MotionEvent.ACTION_UP:
                    v.setPressed(false);
                    recordHintText.setVisibility(View.INVISIBLE);
                    // isHeld is checked because releasing a reference-counted wake lock that is
                    // not held throws.
                    if (wakeLock.isHeld()) wakeLock.release();
                    if (event.getY() < 0) voiceRecorder.discardRecording();
                     else {
                        try {
                            // Integer division truncates. A stopRecorder value of 1999 gives 1 and
                            // is sent, while 999 gives 0 and shows the too-short toast.
                            int length = voiceRecorder.stopRecorder() / 1000;
                            if (length >= 1) {
                                // The row is added before the upload starts, so it shows while the
                                // file uploads. UploadCallback marks it failed if the upload
                                // fails.
                                SlothMsg voiceMsg = createVoiceMsg(voiceRecorder.getVoiceFilePath(),length);
                                messageAdapter.messages.add(voiceMsg);
                                messageAdapter.notifyDataSetChanged();

                                uploadMediaFile(new java.io.File(voiceRecorder.getVoiceFilePath()), BigFileUploadUtils.MediaType.MEDIA_TYPE_VIDEO, voiceMsg);
                            } else {
                                ToastUtils.showTextRes(R.string.record_too_short);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showTextRes(R.string.record_failed);
                        }
                    }
                    return true;
                // Covers ACTION_CANCEL and any other action: the hint, wake lock and recording are
                // all dropped.
                default:
                    recordHintText.setVisibility(View.INVISIBLE);
                    if (wakeLock.isHeld()) wakeLock.release();
                    if (voiceRecorder != null) voiceRecorder.discardRecording();
                    return false;
            }
        }
    }

    /**
     * Backs the ListView with a plain list of SlothMsg that the fragment appends to directly, each
     * time followed by notifyDataSetChanged on the main thread. Rows use four layouts, chosen by
     * voice or text and by sent or received.
     */
    class MessageAdapter extends BaseAdapter {

        /**
         * Raw List whose items are all SlothMsg, cast back in getItem; the fragment and its
         * callbacks add to it directly.
         */
        private List messages = new ArrayList();

        public MessageAdapter(Context context) {
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public SlothMsg getItem(int position) {
            return (SlothMsg) messages.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        /**
         * 获得Item条目类型 0接收语音;1发送语音;2接收文字;3发送文字
         */
        @Override
        public int getItemViewType(int position) {
            // Any type other than 7007, including the remind type 7000, counts as text here, so a
            // remind row reuses the text layouts. This choice must stay in step with the layout
            // picked in getView and with getViewTypeCount.
            SlothMsg commonMsg = getItem(position);
            if(commonMsg.getMsgChatType() == 7007){
                if (commonMsg.getIsSend() == 0)
                    return 0;
                return 1;
            }else{
                if (commonMsg.getIsSend() == 0)
                    return 2;
                return 3;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of distinct values getItemViewType returns (0 to 3), or a
            // recycled view could be handed to a row of another layout.
            return 4;
        }

        public void refresh(){

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled convertView comes from the same view type, so a holder filled for voice
            // or text fits the message being bound. New views are inflated from the layout
            // matching getItemViewType and have their children cached in a ViewHolder. The row is
            // then bound by type and given a time header.
            final ViewHolder holder;
            SlothMsg msg = getItem(position);
            if (convertView == null) {
                holder = new ViewHolder();
                if(msg.getMsgChatType() == 7007){
                    if (msg.getIsSend() == 0) {
                        convertView = View.inflate(getContext(), R.layout.item_chat_voice_received, null);
                    } else {
                        convertView = View.inflate(getContext(), R.layout.item_chat_voice_sent, null);
                    }
                }else{
                    if (msg.getIsSend() == 0) {
                        convertView = View.inflate(getContext(), R.layout.item_chat_text_received, null);
                    } else {
                        convertView = View.inflate(getContext(), R.layout.item_chat_text_sent, null);
                    }
                }

                convertView.setTag(holder);

                holder.container = (RelativeLayout) convertView.findViewById(R.id.content_container);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.select_check);
                // The selection checkbox is hidden on every new row, and nothing in this class
                // shows it.
                holder.checkBox.setVisibility(View.GONE);

                if(msg.getMsgChatType() == 7007){
                    holder.voiceIcon = (ImageView) convertView.findViewById(R.id.voice_icon);
                    holder.durationText = (TextView) convertView.findViewById(R.id.voice_duration);
                    holder.unreadDot = (ImageView) convertView.findViewById(R.id.unread_dot);
                    holder.voiceBubble = convertView.findViewById(R.id.voice_bubble);
                }else{
                    holder.contentText = (TextView) convertView.findViewById(R.id.content_text);
                }

                holder.avatarView = (WebImageView) convertView.findViewById(R.id.avatar);
                holder.avatarView.setDefaultDrawable(R.mipmap.default_avatar);
                holder.avatarView.setMaxBitmapSize(holder.avatarView.getLayoutParams().width);

                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
                holder.nameText = (TextView) convertView.findViewById(R.id.name_text);
                holder.failIcon = (ImageView) convertView.findViewById(R.id.send_fail_icon);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Sent rows show the current user's avatar from SlothChat rather than the path stored
            // on the message.
            if (msg.getIsSend() == 1) {
                holder.avatarView.setCircleAvatarImageUrls(SlothChat.getInstance().getUserAvatar());
            } else {
                holder.avatarView.setCircleAvatarImageUrls(msg.getImgPath());
            }

            if (msg.getIsSend() == 0) {
                holder.nameText.setText(msg.getTalkerName());
            }

            if(msg.getMsgChatType() == 7007){
                bindVoiceView(msg,holder,position,convertView);
            }else if(msg.getMsgChatType() == 7000){
                bindRemindView(msg,convertView);
            }else{
                bindTextView(msg,holder,position);
            }

            // Remind rows are skipped because bindRemindView put their text into time_text, which
            // the header logic would overwrite.
            if (msg.getMsgChatType() != 7000) {
                TextView timeView = (TextView) convertView.findViewById(R.id.time_text);
                // The header is hidden when isWithinTwoMinutes holds for this message's time and
                // the previous row's time, so a quick run of messages shares one header. The first
                // row always shows its header.
                if (position > 0 && TimeUtils.isWithinTwoMinutes(msg.getMsgTime(), getItem(position - 1).getMsgTime())) {
                    timeView.setVisibility(View.GONE);
                } else {
                    timeView.setText(TimeUtils.formatChatTime(new Date(msg.getMsgTime())));
                    timeView.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

        /**
         * Binds the duration, the play click and the playing highlight. It then binds either the
         * download state of a received voice or the send state of a sent one. A new
         * VoicePlayClickListener is set on every bind, so it refers to the message now shown in
         * this recycled row.
         */
        private void bindVoiceView(final SlothMsg msg,final ViewHolder holder,int position,View convertView){
            final MsgVoice voiceBody = (MsgVoice) msg.gainBody();
            holder.durationText.setText(AudioDurationFormat.format(voiceBody.getLength()));
            holder.voiceBubble.setOnClickListener(new VoicePlayClickListener(
                    msg, holder.voiceBubble,
                    holder.durationText,
                    holder.voiceIcon,
                    holder.unreadDot, this, getActivity()
            ));
            // A row is drawn as playing only while the static isPlaying flag is set and its unique
            // id equals playingUniqueId.
            if (playingUniqueId != null
                    && playingUniqueId.equals(msg.getMsgUniqueId())
                    && VoicePlayClickListener.isPlaying) {
                holder.durationText.setTextColor(convertView.getResources().getColor(R.color.voice_primary));
                holder.voiceIcon.setImageResource(R.drawable.voice_icon_sent);
                ((BubbleLayout) holder.voiceBubble).setBubbleColor(getResources().getColor(R.color.voice_secondary));

            } else {
                if (msg.getIsSend() == 0) {
                    holder.durationText.setTextColor(convertView.getResources().getColor(R.color.voice_secondary));
                    holder.voiceIcon.setImageResource(R.drawable.voice_icon_received);
                } else {
                    holder.durationText.setTextColor(convertView.getResources().getColor(R.color.voice_primary));
                    holder.voiceIcon.setImageResource(R.drawable.voice_icon_sent);
                }
            }
            if (msg.getIsSend() == 0) {
                // isListened 0 shows the unread dot on a received voice; any other value hides it.
                if (voiceBody.getIsListened() == 0) {
                    holder.unreadDot.setVisibility(View.VISIBLE);
                } else {
                    holder.unreadDot.setVisibility(View.INVISIBLE);
                }
                // isDownload 0 means the file is not local yet. It is set to 2 before the download
                // starts, so rebinding the row (for example after notifyDataSetChanged) does not
                // start a second download. Failure sets 3 and completion sets 1; neither is 0, so
                // neither is downloaded again here.
                if (msg.getIsDownload() == 0) {
                    holder.progressBar.setVisibility(View.VISIBLE);

                    msg.setIsDownload(2);
                    SlothMsgUploadManager.downloadFile(msg, true, new SlothMsgUploadManager.ISMDownloadCallBack() {
                        @Override
                        public void onFailure(int statusCode, String errorInfo) {
                            super.onFailure(statusCode, errorInfo);

                            final ViewHolder inner_holder = holder;
                            UiUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    inner_holder.progressBar.setVisibility(View.INVISIBLE);
                                    msg.setIsDownload(3);
                                    refresh();
                                }
                            });
                        }

                        @Override
                        public void onLoading(long bytesWritten, long totalSize, final String localUrl) {
                            // Only the final progress call, where bytesWritten equals totalSize,
                            // is acted on. It stores the local path, persists the message through
                            // ManagerConversation and redraws the list.
                            if (bytesWritten == totalSize) {
                                final ViewHolder inner_holder = holder;
                                UiUtils.runOnUiThread(new Runnable() {
                                    public void run() {
                                        msg.setIsDownload(1);
                                        ((MessageFileBody) msg.gainBody()).setLocal_url(localUrl);
                                        ManagerConversation.getInstance().updateSlothMsg(msg);
                                        refresh();
                                        inner_holder.progressBar.setVisibility(View.INVISIBLE);
                                        notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    });
                } else {
                    holder.progressBar.setVisibility(View.INVISIBLE);
                }
            } else {
                // Sent voice uses the same status codes as text: -1 failed, 0 sending, 1 sent. Any
                // other value leaves both indicators as the recycled view had them.
                switch (msg.getMsgStatus()) {
                    case -1: // 发送失败
                        holder.progressBar.setVisibility(View.GONE);
                        holder.failIcon.setVisibility(View.VISIBLE);
                        break;
                    case 0: // 发送中
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.failIcon.setVisibility(View.GONE);
                        break;
                    case 1: // 已发送
                        holder.progressBar.setVisibility(View.GONE);
                        holder.failIcon.setVisibility(View.GONE);
                        break;
                }
            }
        }

        /**
         * Hides the normal bubble and reuses the row's time text as a single-line notice at most
         * 250dp wide, cut with an ellipsis at the end. An exception, such as a body that is not a
         * MsgRemind, is printed and leaves the row as inflated.
         */
        private void bindRemindView(SlothMsg msg,View convertView){
            try{
                TextView tv = (TextView)convertView.findViewById(R.id.time_text);
                MsgRemind body = (MsgRemind)msg.gainBody();
                RelativeLayout layout = (RelativeLayout)convertView.findViewById(R.id.content_container);
                layout.setVisibility(View.GONE);
                tv.setVisibility(View.VISIBLE);
                tv.setSingleLine();
                tv.setMaxEms(20);
                tv.setMaxWidth(UiUtils.dp2px(250));
                tv.setEllipsize(TextUtils.TruncateAt.END);
                tv.setText(body.getContent());
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        private void bindTextView(SlothMsg msg,ViewHolder holder,int position){
            // Parses emoji into spans and makes links tappable with LinkMovementMethod. It then
            // adds a LinkSpan, built with the host activity, over the same range as each URLSpan
            // found in the displayed text.
            Spannable span = TextEmojiParser.parse(getContext(), msg.getContent());
            holder.contentText.setText(span, TextView.BufferType.SPANNABLE);
            holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());

            CharSequence text = holder.contentText.getText();
            if (text != null && (text instanceof Spannable)) {
                int end = text.length();
                Spannable sp = (Spannable) text;
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                for (URLSpan url : urls) {
                    LinkSpan myURLSpan = new LinkSpan(getActivity(), url.getURL());
                    style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                holder.contentText.setText(style);
            }

            if(msg.getIsSend() == 1){
                switch(msg.getMsgStatus()){
                    case 0: // 发送中
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.failIcon.setVisibility(View.GONE);
                        // A sent row still in the sending state more than 2000 ms after its time
                        // gets isReSend 1. For example, a message stamped at t and redrawn at
                        // t+2500 ms is flagged, while one redrawn at t+1500 ms is not yet.
                        if (System.currentTimeMillis() - msg.getMsgTime() > 2000) {
                            msg.setIsReSend(1);
                        }

                        break;
                    case 1: // 已发送
                        holder.progressBar.setVisibility(View.GONE);
                        holder.failIcon.setVisibility(View.GONE);
                        break;
                    case -1: // 发送失败
                        holder.progressBar.setVisibility(View.GONE);
                        holder.failIcon.setVisibility(View.VISIBLE);
                        break;
                }
            }

        }

        /**
         * Views cached per row. The voice fields are filled only for voice layouts and contentText
         * only for text layouts; this works because recycling keeps the view types apart.
         */
        class ViewHolder {
            RelativeLayout container;
            CheckBox checkBox;
            TextView contentText;
            ImageView voiceIcon;
            TextView durationText;
            ImageView unreadDot;
            View voiceBubble;

            WebImageView avatarView;
            TextView nameText;
            ProgressBar progressBar;
            ImageView failIcon;
        }

    }
}
