/*
 * Binds the messages of one conversation to chat list rows. Each row's layout is chosen from the
 * message's chat type, its send direction and its topic type, and its views are cached in a
 * MessageViewHolder. A per-type bind method then fills those views and wires taps and
 * long-presses. The adapter works from its own copy of the conversation's msgs list, and the
 * reload methods refill that copy on the UI thread. A repeating timer posts burnCheckTask every
 * 600 ms, which ticks the countdowns of rows registered in burnMessages and deletes messages whose
 * limit time has passed. Long-press builds an action sheet whose command codes go to the hosting
 * ImChatActivity, and topic rows keep the single open topic in currentTopicMsg, so the context
 * given to the constructor must be that activity.
 */
package com.elnovio.im.adapter;

import permission.PermissionRationaleInterceptor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import chatroom.ChatRoomListener;
import chatroom.ChatRoomManager;

import com.elnovio.baseflutter.BasicFlutterActivity;
import com.elnovio.basic.AppConfig;
import com.elnovio.basic.DomainReplacer;
import com.elnovio.customview.CountdownView.CountdownView;
import com.elnovio.customview.ImSmartVideoView;
import com.elnovio.customview.WebImageView;
import com.elnovio.customview.bubbleview.BubbleLayout;
import com.elnovio.customview.gift.svga.models.GiftDataModel;
import com.elnovio.data.SimpleUser;
import com.elnovio.im.activity.ImChatActivity;
import com.elnovio.im.activity.RoomConvChatActivity;
import com.elnovio.im.chat.AbsSlothMsg;
import com.elnovio.im.chat.BaseUser;
import com.elnovio.im.chat.ChatConfig;
import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.im.chat.ManagerContact;
import com.elnovio.im.chat.ManagerConversation;
import com.elnovio.im.chat.MessageChatBody;
import com.elnovio.im.chat.MessageFileBody;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.chat.SlothChatManager;
import com.elnovio.im.chat.SlothMsgUploadManager;
import com.elnovio.im.chat.VoicePlayClickListener;
import com.elnovio.im.chat.chatbodys.MsgCard;
import com.elnovio.im.chat.chatbodys.MsgFile;
import com.elnovio.im.chat.chatbodys.MsgLink;
import com.elnovio.im.chat.chatbodys.MsgLocation;
import com.elnovio.im.chat.chatbodys.MsgRemind;
import com.elnovio.im.chat.chatbodys.MsgVideo;
import com.elnovio.im.chat.chatbodys.MsgVideoCall;
import com.elnovio.im.chat.chatbodys.MsgVoice;
import com.elnovio.im.chat.chatbodys.MsgVoiceCall;
import com.elnovio.im.table.Contact;
import com.elnovio.im.table.Conversation;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.room.model.ChatRoomModel;
import com.elnovio.room.model.RoomMemberModel;
import com.elnovio.room.playroom.PlayRoomActivity;
import com.elnovio.setting.verify.RealNameCertificationActivity;
import com.elnovio.synchshare.ScreenShareController;
import com.elnovio.synchshare.multi.SSMRoomActivity;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import app.dialog.ClickDelegate;
import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialog3;

import sheet.ActionSheet;
import widget.OnTouchCallback;

import gift.GiftManager;
import format.AudioDurationFormat;
import logging.Logger;
import app.upload.LinkSpan;

import app.util.CallStateChecker;
import app.util.DialogHelper;
import app.util.FreeCoinManager;
import app.util.IntentLauncher;
import app.util.NumberFormatter;
import app.util.StringUtils;
import app.util.TextEmojiParser;
import app.util.TimeUtils;
import app.util.ToastUtils;
import util.UiUtils;
import util.UrlParamParser;
import app.util.VideoLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * getView both inflates and binds rows; getItemViewType must choose the same layout family that
 * getView inflates, or ListView would hand back a convertView whose holder lacks the fields the
 * binders touch.
 */
public class ImMessageAdapter extends BaseAdapter {  
	/**
	 * Peer of a one-to-one chat, set through setChatPartner. loadAvatar uses it as the first
	 * avatar source for incoming rows, and the avatar tap uses it for the chat profile. It may
	 * stay null, and both readers check for that.
	 */
	public BaseUser chatPartner;
	
	/**
	 * Looked up once in the constructor from conversationId. Its msgs list is what every reload
	 * copies from, so it must exist when the adapter is built, or the constructor fails on the
	 * first addAll.
	 */
	public Conversation conversation;
	
	/**
	 * Group members keyed by talker id, with BaseUser values. Group rows read names, avatars and
	 * mention targets from it. It is null until setTroopMembers is called, and every reader checks
	 * for null before looking up a talker.
	 */
	public HashMap troopMembers;
	/**
	 * The adapter's own copy of conversation.msgs. getCount and getItem, and the positions
	 * captured by row listeners, all index into this list rather than into the conversation's
	 * list, so the two can differ until a reload with refresh set.
	 */
	public List messages;
	public ListView listView;
	private Context context;
	private LayoutInflater inflater; 
	private Activity activity;
	private long conversationId;
	private boolean anonymous=false;
	
	/**
	 * Created by showMsgMenu on the first long-press and then reused. It carries the long-pressed
	 * position and the command codes of the menu built last, which onMenuItemSelected uses to map
	 * a tapped index back to a command.
	 */
	private ClickDelegate contextMenu;
	/**
	 * Action sheet shown by buildMsgMenu. It is created on first use and dismissed by the
	 * delegate's click listener after each tap.
	 */
	private ActionSheet actionMenu;
	private MessageActionListener itemActionListener;
	
	/**
	 * Repeating timer created by startBurnTimer. Its task only posts burnCheckTask to uiHandler,
	 * so the countdown work runs on the handler's thread and not on the timer thread.
	 */
	private Timer burnTimer; 
	
	/**
	 * Loaded on the first inline video play and reused for every later play in this adapter.
	 */
	private Animation playAnimation;
	/**
	 * Polling timers started by bindFileMessage for outgoing files that are still sending, keyed
	 * by talker id. An entry is removed when its timer sees the message reach status 1 or -1.
	 */
	private Map talkerTimers=new Hashtable();
	/**
	 * Row whose inline video was started last. resetPlayingVideo restores its thumbnail and play
	 * icon before another video starts.
	 */
	private MessageViewHolder playingHolder=null; 
	/**
	 * Rebuilt on every applyTopicTheme call, so they always hold the colors of the topic row
	 * themed last.
	 */
	private GradientDrawable bubbleHeadBg,bubbleTailBg,topicButtonBg;
	
	/**
	 * Pixel bounds computed once from dp when the class loads. bindImageMessage uses the wide
	 * variants when a message's reserve3 is 1 and the topic floors when its topic type is 2.
	 * bindVideoMessage uses only the plain image bounds.
	 */
	public static final int maxImageWidth = UiUtils.dp2px(140);
	public static final int minImageWidth = UiUtils.dp2px(80);
	public static final int maxImageHeight = UiUtils.dp2px(160);
	public static final int minImageHeight = UiUtils.dp2px(80);
	public static final int maxWideImageWidth=UiUtils.dp2px(238);
	public static final int maxWideImageHeight=UiUtils.dp2px(320);
	public static final int minTopicWidth = UiUtils.dp2px(40);
    public static final int minTopicHeight = UiUtils.dp2px(50);
	
	/**
	 * The one topic message that is currently open. switchTopic, the topic toggle in getView and
	 * closeTopic keep it in step with the message's temp flag, which is 1 while the topic is open
	 * and 0 after it closes.
	 */
	public  SlothMsg currentTopicMsg=null;
	/**
	 * True when the last attachTopicMsg call returned 30. Only then does a topic body row with
	 * temp flag 2 show its join button.
	 */
	private boolean topicAttached=false;
	/**
	 * Side padding in pixels for a topic title row: on the left when the open topic is incoming,
	 * on the right when it is outgoing.
	 */
	private int topicPadding=UiUtils.dp2px(62);
	
	/**
	 * Palette used for topic header messages that have no theme color yet. getView picks one entry
	 * at random and stores it on the message, so the row keeps the same color when it is bound
	 * again.
	 */
	private final int[] themeColors = {-1594169153, -1598433537, -1596133456, -1593853744, -1597190964};
	private final int defaultDimension=160;
	/**
	 * Index of the palette entry picked last in getView.
	 */
	private int lastThemeIndex=0;
	/**
	 * Seeded with the current time, so the colors picked differ between runs.
	 */
	private Random random=new Random(System.currentTimeMillis());
	/**
	 * Bound to the thread that builds the adapter. startBurnTimer posts burnCheckTask through it,
	 * so the check and its view updates run on that thread's looper.
	 */
	private Handler uiHandler=new Handler();

    /**
     * Keeps startBurnTimer from stacking timers. It is true before the first start and after
     * stopBurnTimer, and false while a timer is running.
     */
    private boolean timerStopped = true;

	// Messages with a running burn countdown, keyed by unique message id
	private final HashMap burnMessages = new HashMap();

	// Unique ids of stuck text messages already resent by this adapter
	private final Set resentMsgIds = new HashSet();

	/**
	 * The context is cast to Activity, and later code casts it to ImChatActivity, so any other
	 * Context fails. The burn timer is started at once, so countdowns registered by the first
	 * getView calls start ticking without a separate start call.
	 */
	public ImMessageAdapter(Context context, long conversationId, int type, ListView listView) {
	    this.conversationId = conversationId;
	    this.context = context;
	    this.listView = listView;
	    this.inflater = LayoutInflater.from(context);
	    this.activity = (Activity) context;
	    this.conversation = ManagerConversation.getInstance().getConversation(conversationId);
	    // A separate list, so changes made later to conversation.msgs only appear after a reload
	    // that clears and refills this copy.
	    this.messages = new ArrayList();
	    this.messages.addAll(conversation.msgs);
	    startBurnTimer();
	}

	/**
	 * Picks the row layout for a message that is neither a burn placeholder nor a topic message.
	 * Each listed chat type has one layout for incoming rows (isSend 0) and one for any other
	 * isSend value, and unlisted types fall back to the W2/i3 pair. Inflating with a null parent
	 * means the root's XML layout params are not applied.
	 */
	private View inflateMsgLayout(SlothMsg msg, int pos) {
	    View layout = null;
	    int msgType = msg.getMsgChatType();
	    if (msgType == 7003) {
	        layout = msg.getIsSend() == 0
	            ? inflater.inflate(R.layout.X2, null)
	            : inflater.inflate(R.layout.j3, null);
	    } else if (msgType == 7005) {
	        layout = msg.getIsSend() == 0
	            ? inflater.inflate(R.layout.a3, null)
	            : inflater.inflate(R.layout.m3, null);
	    } else if (msgType == 7007) {
	        layout = msg.getIsSend() == 0
	            ? inflater.inflate(R.layout.c3, null)
	            : inflater.inflate(R.layout.o3, null);
	    } else if (msgType == 7009) {
	        layout = msg.getIsSend() == 0
	            ? inflater.inflate(R.layout.V2, null)
	            : inflater.inflate(R.layout.h3, null);
	    } else if (msgType == 7011) {
	        layout = msg.getIsSend() == 0
	            ? inflater.inflate(R.layout.U2, null)
	            : inflater.inflate(R.layout.g3, null);
	    } else if (msgType == 7013) {
	        layout = msg.getIsSend() == 0
	            ? inflater.inflate(R.layout.T2, null)
	            : inflater.inflate(R.layout.f3, null);
	    } else if (msgType == 7015) {
	        layout = msg.getIsSend() == 0
	            ? inflater.inflate(R.layout.S2, null)
	            : inflater.inflate(R.layout.e3, null);
	    } else if (msgType == 7017) {
	        layout = msg.getIsSend() == 0
	            ? inflater.inflate(R.layout.b3, null)
	            : inflater.inflate(R.layout.n3, null);
	    } else if (msgType == 7019) {
	        layout = msg.getIsSend() == 0
	            ? inflater.inflate(R.layout.d3, null)
	            : inflater.inflate(R.layout.p3, null);
	    } else {
	        layout = msg.getIsSend() == 0
	            ? inflater.inflate(R.layout.W2, null)
	            : inflater.inflate(R.layout.i3, null);
	    }
	    return layout;
	}
	
	/**
	 * Turns on the row checkboxes: getView shows them and binds each one to its message's check
	 * flag. The change is posted to the UI thread, so it can be called from a background callback.
	 */
	public void enterSelectMode() {
	    UiUtils.runOnUiThread(new Runnable() {
	        public void run() {
	            selectMode = true;
	            notifyDataSetChanged();
	        }
	    });
	}
	
	/**
	 * Makes msg the open topic and returns how many rows disappeared above it. Any previously open
	 * topic is collapsed to temp flag 0 and its attached messages are removed from the
	 * conversation. The indexes are read from the adapter's list before any reload, so they are
	 * positions before the removal. Example: old topic at index 3 loses 5 attached rows and the
	 * new topic is at index 12, so the result is 5 and the caller scrolls to 12 - 5 = 7.
	 */
	public int switchTopic(SlothMsg msg) {
	    int hiddenCount = 0;
	    if (currentTopicMsg != null) {
	        currentTopicMsg.allotTempFlag(0);
	        // Removal happens in the conversation; the adapter's copy keeps the old rows until the
	        // caller reloads with refresh set.
	        int removedCount = ManagerConversation.getInstance().
	            removeTopicMsgs(currentTopicMsg.getConversationId(), currentTopicMsg.getMsgUniqueId());
	        // If the old topic message was before the new one, the index shifts back by the removed count
	        if (this.messages.indexOf(currentTopicMsg) < this.messages.indexOf(msg)) {
	            hiddenCount = removedCount;
	        }
	    }
	    // Temp flag 1 is the value that getView and the topic toggle treat as the open topic.
	    msg.allotTempFlag(1);
	    this.currentTopicMsg = msg;
	    return hiddenCount;
	} 
	
	/**
	 * Redraws without recopying messages. It suits in-place changes to message objects, such as
	 * download state; added or deleted messages need reloadMessages(true).
	 */
	public void refreshUi() {
	    UiUtils.runOnUiThread(new Runnable() {
	        public void run() {
	            notifyDataSetChanged();
	        }
	    });
	} 
	
	/**
	 * With check true, replaces the adapter's copy with the conversation's current msgs before
	 * redrawing; with false it only redraws. Every caller that deletes or attaches messages in the
	 * code below passes true, so positions line up with the conversation again.
	 */
	public void reloadMessages(final boolean check) {
	    UiUtils.runOnUiThread(new Runnable() {
	        public void run() {
	            if (check) {
	                ImMessageAdapter.this.messages.clear();
	                ImMessageAdapter.this.messages.addAll(ImMessageAdapter.this.conversation.msgs);
	                ImMessageAdapter.this.notifyDataSetChanged();
	            } else {
	                ImMessageAdapter.this.notifyDataSetChanged();
	            }
	        }
	    });
	}
	
	/**
	 * Same as reloadMessages, then jumps the list to target. The jump runs after
	 * notifyDataSetChanged in the same posted task, so target is read as an index into the
	 * refreshed list.
	 */
	public void reloadAndScroll(final boolean isRefresh, final int target) {
	    UiUtils.runOnUiThread(new Runnable() {
	        public void run() {
	            if (isRefresh) {
	                ImMessageAdapter.this.messages.clear();
	                ImMessageAdapter.this.messages.addAll(ImMessageAdapter.this.conversation.msgs);
	                ImMessageAdapter.this.notifyDataSetChanged();
	                ImMessageAdapter.this.listView.setSelection(target);
	            } else {
	                ImMessageAdapter.this.notifyDataSetChanged();
	                ImMessageAdapter.this.listView.setSelection(target);
	            }
	        }
	    });
	}

	/**
	 * Reloads like reloadMessages and then picks the landing row. In topic mode it is the open
	 * topic's row, or 0 when none is open; otherwise it is index when that is 0 or more, and the
	 * last row when it is negative. Example: index -1 with 40 messages selects row 39.
	 */
	public void reloadAndSelect(final boolean isRefresh, final boolean isTopicMode, final int index) {
	    UiUtils.runOnUiThread(new Runnable() {
	        public void run() {
	            if (isRefresh) {
	                ImMessageAdapter.this.messages.clear();
	                ImMessageAdapter.this.messages.addAll(ImMessageAdapter.this.conversation.msgs);
	                ImMessageAdapter.this.notifyDataSetChanged();
	            } else {
	                ImMessageAdapter.this.notifyDataSetChanged();
	            }
	            if (isTopicMode) {
	                int topicIdx = 0;
	                if (ImMessageAdapter.this.currentTopicMsg != null) {
	                    topicIdx = ImMessageAdapter.this.messages.indexOf(ImMessageAdapter.this.currentTopicMsg);
	                }
	                ImMessageAdapter.this.listView.setSelection(topicIdx);
	            } else if (index >= 0) {
	                ImMessageAdapter.this.listView.setSelection(index);
	            } else {
	                ImMessageAdapter.this.listView.setSelection(ImMessageAdapter.this.messages.size() - 1);
	            }
	        }
	    });
	}

	/**
	 * Returns true only when microphone access is already granted. Otherwise it starts an
	 * asynchronous request and returns false at once, so the action that asked does nothing on
	 * this tap and the user has to tap again after granting.
	 */
	private boolean ensureRecordPermission() {
	    if (!XXPermissions.isGranted(activity, "android.permission.RECORD_AUDIO")) {
	        XXPermissions.with(activity)
	            .permission("android.permission.RECORD_AUDIO")
	            .interceptor(new PermissionRationaleInterceptor(R.string.X3))
	            .request(new OnPermissionCallback() {
	                public void onGranted(List list, boolean z) {
	                }
	                // When the denial is permanent, the denied list goes to
	                // XXPermissions.startPermissionActivity; an ordinary denial shows a toast
	                // instead.
	                public void onDenied(List list, boolean never) {
	                    if (never) {
	                        XXPermissions.startPermissionActivity(activity, list);
	                    } else {
	                        ToastUtils.show(R.string.D8);
	                    }
	                }
	            });
	        return false;
	    }
	    return true;
	}

	/**
	 * Returns a localized label for the message's chat type, which bindBurnLabel puts into its
	 * placeholder text. A null message or an unlisted type gives an empty string.
	 */
	private String getMsgTypeLabel(SlothMsg sloth) {
	    String label = "";
	    if (sloth != null) {
	        int msgType = sloth.getMsgChatType();
	        if (msgType == 7001) {
	            label += SlothChat.getInstance().getAppContext().getString(R.string.Vg);
	        } else if (msgType == 7003) {
	            label += SlothChat.getInstance().getAppContext().getString(R.string.L7);
	        } else if (msgType == 7005) {
	            label += SlothChat.getInstance().getAppContext().getString(R.string.P7);
	        } else if (msgType == 7007) {
	            label += SlothChat.getInstance().getAppContext().getString(R.string.R7);
	        } else if (msgType == 7009) {
	            label += SlothChat.getInstance().getAppContext().getString(R.string.N7);
	        } else if (msgType == 7011) {
	            label += SlothChat.getInstance().getAppContext().getString(R.string.M7);
	        } else if (msgType == 7013) {
	            label += SlothChat.getInstance().getAppContext().getString(R.string.K7);
	        } else if (msgType == 7015) {
	            label += SlothChat.getInstance().getAppContext().getString(R.string.J7);
	        } else if (msgType == 7017) {
	            // Type 7017 bodies are cast to MsgVideoCall, and business type 11 picks a
	            // different label from the other business types.
	            if (((MsgVideoCall) sloth.gainBody()).getBusiness_type() == 11) {
	                label += SlothChat.getInstance().getAppContext().getString(R.string.wb);
	            } else {
	                label += SlothChat.getInstance().getAppContext().getString(R.string.Q7);
	            }
	        } else if (msgType == 7019) {
	            label += SlothChat.getInstance().getAppContext().getString(R.string.S7);
	        }
	    }
	    return label;
	}

	// 0: no coin badge, 1: recent paid message, 2: older paid message, 3: system coin message
	private int getCoinState(SlothMsg msg) {
	    int state = 0;
	    // Only incoming messages get a badge, and only while FreeCoinManager.coinGrantCount is
	    // above zero. Coin type 4 gives state 3 whatever the amount. Coin types 1 and 2 need a
	    // positive coin and split on age: an age below FreeCoinManager.halfDayMillis gives 1 and
	    // any older message gives 2. Example: coin type 2 with coin 5 and an age under that
	    // threshold gives 1, while coin type 2 with coin 0 gives 0.
	    if (FreeCoinManager.coinGrantCount > 0 && msg.getIsSend() == 0) {
	        if (msg.getCoin_type() == 4) {
	            state = 3;
	        } else if ((msg.getCoin_type() == 1 && msg.getCoin() > 0)
	                || (msg.getCoin_type() == 2 && msg.getCoin() > 0)) {
	            if (System.currentTimeMillis() - msg.getMsgTime() < FreeCoinManager.halfDayMillis) {
	                state = 1;
	            } else {
	                state = 2;
	            }
	        }
	    }
	    return state;
	}

	/**
	 * Fills a burn-on-send placeholder row with a formatted string that includes the type label. A
	 * tap sets burn type 1, deletes the message from the database on the IM worker pool and
	 * redraws. After that tap the message no longer passes isBurnOnSendMsg but passes
	 * isBurnOnReadMsg, so the redraw picks a normal layout with a countdown.
	 */
	private void bindBurnLabel(final SlothMsg msg, MessageViewHolder holder, int position, View convertView) {
	    String label = String.format(
	        activity.getBaseContext().getString(R.string.o7), getMsgTypeLabel(msg));
	    holder.contentText.setText(label);
	    holder.contentText.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            msg.allotBurnType(1);
	            // The delete runs on the database pool, while the in-memory message stays in the
	            // adapter's list and is redrawn at once.
	            SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
	                public void run() {
	                    ImDbOpera.getInstance().deleteSlothMsg(msg);
	                }
	            });
	            refreshUi();
	        }
	    });
	}

	/**
	 * Shows a call record. The text is the body's content unless the signal type is 103, in which
	 * case it is the call length formatted by TimeUtils. For type 7017 bodies the business type (0
	 * or 11) picks one of two icon pairs, each split by direction; type 7019 bodies keep the
	 * layout's icon.
	 */
	private void bindCallMessage(SlothMsg msg, final MessageViewHolder holder, final int position) {
	    MessageChatBody chatBody = msg.gainBody();
	    if (chatBody != null) {
	        String text = chatBody.getContent();
	        try {
	            if (chatBody.getMessage_type() == 7017) {
	                MsgVideoCall videoCall = (MsgVideoCall) chatBody;
	                if (videoCall.getBusiness_type() == 0) {
	                    if (videoCall.getSignal_type() == 103) {
	                        text = TimeUtils.formatCallDuration(videoCall.getLength());
	                    }
	                    if (msg.getIsSend() == 1) {
	                        holder.voicePlayIcon.setImageResource(R.drawable.J0);
	                    } else {
	                        holder.voicePlayIcon.setImageResource(R.drawable.I0);
	                    }
	                } else if (videoCall.getBusiness_type() == 11) {
	                    if (videoCall.getSignal_type() == 103) {
	                        text = TimeUtils.formatCallDuration(videoCall.getLength());
	                    }
	                    if (msg.getIsSend() == 1) {
	                        holder.voicePlayIcon.setImageResource(R.drawable.F0);
	                    } else {
	                        holder.voicePlayIcon.setImageResource(R.drawable.E0);
	                    }
	                }
	            } else if (chatBody.getMessage_type() == 7019) {
	                MsgVoiceCall voiceCall = (MsgVoiceCall) chatBody;
	                if (voiceCall.getSignal_type() == 103) {
	                    text = TimeUtils.formatCallDuration(voiceCall.getLength());
	                }
	            }
	        } catch (Exception e) {
	            text = SlothChat.getInstance().getAppContext().getString(R.string.N9);
	            e.printStackTrace();
	        }
	        holder.contentText.setText(text);
	        // Call rows always open the menu on long-press; they take no burn flag, and
	        // buildMsgMenu gives these types only the single code-2 entry.
	        holder.contentText.setOnLongClickListener(new View.OnLongClickListener() {
	            public boolean onLongClick(View v) {
	                showMsgMenu(position);
	                return true;
	            }
	        });
	    }
	}

	/**
	 * A tap opens the card detail screen for card type 1 and a user profile for any other card
	 * type. Long-press opens the action menu unless the row is burn-on-read.
	 */
	private void bindCardMessage(final SlothMsg msg, final MessageViewHolder holder,
	        final int position, View convertView, final boolean isBurnRead) {
	    try {
	        final MsgCard card = (MsgCard) msg.gainBody();
	        if (card != null) {
	            holder.attachmentContainer.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                    if (card.getCard_type() == 1) {
	                        IntentLauncher.openCardDetail(
	                            activity, card.getCard_user_id(),
	                            card.getCard_name(), card.getCard_headicon(), card.getContent());
	                    } else {
	                        IntentLauncher.openUserProfile(
	                            activity, card.getCard_user_id(), 0, SlothChat.getInstance().getUserId());
	                    }
	                }
	            });
	            holder.attachmentContainer.setOnLongClickListener(new View.OnLongClickListener() {
	                public boolean onLongClick(View v) {
	                    if (!isBurnRead) {
	                        showMsgMenu(position);
	                    }
	                    return true;
	                }
	            });
	            holder.subtitleText.setText(card.getCard_name());
	            holder.iconImage.setCircleAvatarImageUrls(card.getCard_headicon());
	            // Only card types 0 and 1 set a title, so a recycled row showing another card type
	            // keeps the title text it had before.
	            if (card.getCard_type() == 0) {
	                holder.titleText.setText(R.string.f7);
	            } else if (card.getCard_type() == 1) {
	                holder.titleText.setText(R.string.g7);
	            }
	        }
	        // Send status is shown on outgoing rows only: -1 shows the fail icon, 0 shows the
	        // spinner, 1 hides both, and any other value leaves them as they were.
	        if (msg.getIsSend() == 1) {
	            int status = msg.getMsgStatus();
	            if (status == -1) {
	                holder.sendProgress.setVisibility(View.GONE);
	                holder.sendFailIcon.setVisibility(View.VISIBLE);
	            } else if (status == 0) {
	                holder.sendProgress.setVisibility(View.VISIBLE);
	                holder.sendFailIcon.setVisibility(View.GONE);
	            } else if (status == 1) {
	                holder.sendProgress.setVisibility(View.GONE);
	                holder.sendFailIcon.setVisibility(View.GONE);
	            }
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	/**
	 * Fallback for chat types with no dedicated binder: it shows one fixed string.
	 */
	private void bindUnknownMessage(SlothMsg msg, MessageViewHolder holder, int position, View convertView) {
	    holder.contentText.setText(R.string.O7);
	}

	/**
	 * Shows the file name, a formatted size and an icon chosen from the MIME type guessed from the
	 * local path. A tap opens the local file when it exists and otherwise downloads it, setting
	 * isDownload to 2 while running, 3 on failure and 1 with the saved path on completion.
	 * Incoming rows show a status text from those codes; outgoing rows show send state and poll it
	 * while sending.
	 */
	private void bindFileMessage(final SlothMsg msg, final MessageViewHolder holder,
	        final int position, View convertView, final boolean isBurnRead) {
	    final MsgFile fileBody;
	    final String localPath;
	    fileBody = (MsgFile) msg.gainBody();
	    // A null local path becomes an empty string, which yields no MIME type and so the generic
	    // icon for the message's direction.
	    if (fileBody.getLocal_url() == null) {
	        localPath = "";
	    } else {
	        localPath = fileBody.getLocal_url();
	    }
	    holder.titleText.setText(fileBody.getFilename());
	    holder.subtitleText.setText(AudioDurationFormat.formatFileSize(fileBody.getFile_size()));
	    String mime = AudioDurationFormat.getMimeType(localPath);
	    VideoLog.log("mimeType " + mime);
	    holder.iconImage.setMaxBitmapSize(UiUtils.dp2px(40));
	    // The checks run in order. An image MIME type loads the remote file as its own icon, video
	    // gets one fixed icon, and only types starting with application or text reach the word,
	    // excel and pdf substring tests.
	    if (StringUtils.isNotEmpty(mime)) {
	        if (mime.startsWith("image")) {
	            holder.iconImage.setImageUrl(fileBody.getRemote_url());
	        } else if (mime.startsWith("video")) {
	            holder.iconImage.setImageResource(R.drawable.N1);
	        } else if (mime.startsWith("application") || mime.startsWith("text")) {
	            if (mime.contains("word")) {
	                holder.iconImage.setImageResource(R.drawable.Z);
	            } else if (mime.contains("excel")) {
	                holder.iconImage.setImageResource(R.drawable.G1);
	            } else if (mime.contains("pdf")) {
	                holder.iconImage.setImageResource(R.drawable.Z0);
	            } else {
	                holder.iconImage.setImageResource(R.drawable.o1);
	            }
	        } else {
	            if (msg.getIsSend() == 1) {
	                holder.iconImage.setImageResource(R.drawable.f0);
	            } else {
	                holder.iconImage.setImageResource(R.drawable.e0);
	            }
	        }
	    } else {
	        if (msg.getIsSend() == 1) {
	            holder.iconImage.setImageResource(R.drawable.f0);
	        } else {
	            holder.iconImage.setImageResource(R.drawable.e0);
	        }
	    }
	    // Existence is checked at tap time, so a file deleted since the row was bound falls
	    // through to a new download.
	    holder.attachmentContainer.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            File file = new File(localPath);
	            MessageFileBody fileBody = (MessageFileBody) msg.gainBody();
	            if (file.exists()) {
	                IntentLauncher.openFile((Activity) context, localPath);
	            } else {
	                // The downloading state is set in a posted runnable, while the download call
	                // below starts straight away on the current thread.
	                UiUtils.runOnUiThread(new Runnable() {
	                    public void run() {
	                        msg.setIsDownload(2);
	                        refreshUi();
	                    }
	                });
	                SlothMsgUploadManager.downloadFile(
	                    msg, false, new SlothMsgUploadManager.ISMDownloadCallBack() {
	                    // On failure the state is saved through ManagerConversation, so the failed
	                    // label survives a reload.
	                    public void onFailure(int errorCode, String errorMsg) {
	                        super.onFailure(errorCode, errorMsg);
	                        msg.setIsDownload(3);
	                        ManagerConversation.getInstance().updateSlothMsg(msg);
	                        refreshUi();
	                    }
	                    // Only the final progress callback, where current equals total, records
	                    // the path. Earlier calls change nothing, so a row shows the downloading
	                    // state until the last chunk arrives.
	                    public void onLoading(long current, long total, final String filePath) {
	                        if (current == total) {
	                            UiUtils.runOnUiThread(new Runnable() {
	                                public void run() {
	                                    msg.setIsDownload(1);
	                                    ((MsgFile) msg.gainBody()).setLocal_url(filePath);
	                                    ManagerConversation.getInstance().updateSlothMsg(msg);
	                                    refreshUi();
	                                }
	                            });
	                        }
	                    }
	                });
	            }
	        }
	    });
	    // Long-press is suppressed for burn-on-read rows, as in the other binders.
	    holder.attachmentContainer.setOnLongClickListener(new View.OnLongClickListener() {
	        public boolean onLongClick(View v) {
	            if (!isBurnRead) {
	                showMsgMenu(position);
	            }
	            return true;
	        }
	    });
	    // Some file layouts have a content text and others do not, hence the null check before
	    // hiding it.
	    if (holder.contentText != null) {
	        holder.contentText.setVisibility(View.GONE);
	    }
	    // For incoming files an existing local file takes precedence over the download code, so a
	    // file that is already on disk shows as present whatever isDownload says.
	    if (msg.getIsSend() == 0) {
	        try {
	            File file = new File(localPath);
	            if (file.exists()) {
	                holder.fileStatusText.setText(R.string.x6);
	            } else if (msg.getIsDownload() == 0) {
	                holder.fileStatusText.setText(R.string.Oc);
	            } else if (msg.getIsDownload() == 2) {
	                holder.fileStatusText.setText(R.string.I5);
	            } else if (msg.getIsDownload() == 3) {
	                holder.fileStatusText.setText(R.string.F5);
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    } else {
	        // Outgoing rows: -1 shows the fail icon and 1 hides both indicators. Status 0 starts a
	        // 500 ms poll that waits for the message object to change state.
	        int status = msg.getMsgStatus();
	        if (status == -1) {
	            holder.sendProgress.setVisibility(View.INVISIBLE);
	            holder.sendFailIcon.setVisibility(View.VISIBLE);
	        } else if (status == 0) {
	            // At most one polling timer runs per talker id, so a second sending row from the
	            // same talker returns here without starting another.
	            if (talkerTimers.containsKey(msg.getTalkerId())) {
	                return;
	            }
	            // Poll the send status until the upload completes or fails
	            final Timer t = new Timer();
	            talkerTimers.put(msg.getTalkerId(), t);
	            // The first tick runs at once. Each tick hops to the UI thread, shows the spinner,
	            // and on status 1 or -1 cancels the timer and frees the talker slot, with a long
	            // toast on failure.
	            t.schedule(new TimerTask() {
	                public void run() {
	                    activity.runOnUiThread(new Runnable() {
	                        public void run() {
	                            holder.sendProgress.setVisibility(View.VISIBLE);
	                            if (msg.getMsgStatus() == 1) {
	                                holder.sendProgress.setVisibility(View.INVISIBLE);
	                                t.cancel();
	                                talkerTimers.remove(msg.getTalkerId());
	                            } else if (msg.getMsgStatus() == -1) {
	                                holder.sendProgress.setVisibility(View.INVISIBLE);
	                                holder.sendFailIcon.setVisibility(View.VISIBLE);
	                                Toast.makeText(activity, R.string.Ab, Toast.LENGTH_LONG).show();
	                                t.cancel();
	                                talkerTimers.remove(msg.getTalkerId());
	                            }
	                        }
	                    });
	                }
	            }, 0, 500);
	        } else if (status == 1) {
	            holder.sendProgress.setVisibility(View.INVISIBLE);
	            holder.sendFailIcon.setVisibility(View.INVISIBLE);
	        }
	    }
	}

	/**
	 * Sizes the image box from stored dimensions, chooses a scale type, wires the viewer and the
	 * menu, and then loads the image. reserve1 and reserve2 act as the image's width and height,
	 * and reserve3 equal to 1 selects the long-image bounds. Incoming rows also get the coin
	 * badge; outgoing rows get send status.
	 */
	private void bindImageMessage(final SlothMsg msg, final MessageViewHolder holder,
	        final int position, View convertView, final boolean isBurnRead) {
	    // The position tag on the spinner is set on every bind, so it always matches the row's
	    // current position after recycling.
	    holder.sendProgress.setTag(Integer.valueOf(position));
	    holder.sendProgress.setVisibility(View.GONE);
	    holder.contentText.setVisibility(View.GONE);
	    holder.imageContent.setOnLongClickListener(new View.OnLongClickListener() {
	        public boolean onLongClick(View v) {
	            if (!isBurnRead) {
	                showMsgMenu(position);
	            }
	            return true;
	        }
	    });
	    if (msg.getReserve1() > 0 && msg.getReserve2() > 0) {
	        // Example, landscape 600 by 400: the ratio 1.5 is above 0.5, the width starts at
	        // maxImageWidth, min with 600 keeps maxImageWidth, and the floor keeps it. Because the
	        // ratio exceeds 1, the height is 0.8 of that width and the image is center-cropped.
	        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) ((WebImageView) holder.imageContent)
	            .getLayoutParams();
	        // Float division is used because integer division would truncate, for example 600 /
	        // 400 would give 1 instead of 1.5.
	        float ratio = (float) msg.getReserve1() / msg.getReserve2();
	        double ratioValue = ratio;
	        if (ratioValue > 0.5) {
	            // Long images (reserve3 1) get the wider cap, and the result never exceeds the
	            // real pixel width.
	            layoutParams.width = msg.getReserve3() == 1 ? maxWideImageWidth : maxImageWidth;
	            layoutParams.width = Math.min(msg.getReserve1(), layoutParams.width);
	            // The width floor depends on the row kind: the topic floor for topic body rows,
	            // minTopicHeight for long images, and minImageWidth otherwise.
	            if (msg.getTopicType() == 2) {
	                layoutParams.width = Math.max(layoutParams.width, minTopicWidth);
	            } else if (msg.getReserve3() == 1) {
	                layoutParams.width = Math.max(layoutParams.width, minTopicHeight);
	            } else {
	                layoutParams.width = Math.max(layoutParams.width, minImageWidth);
	            }
	            // Any image wider than tall gets a fixed box whose height is 0.8 of its width,
	            // cropped to fit. A 1000 by 200 panorama therefore gets the same box shape as a
	            // 600 by 400 photo.
	            if (ratio > 1.0F) {
	                layoutParams.height = (int) (layoutParams.width * 0.8);
	                holder.imageContent.setScaleType(ImageView.ScaleType.CENTER_CROP);
	            } else {
	                // Between 0.5 and 1 the box keeps the real proportions. Example: width W with
	                // ratio 0.75 gives height W / 0.75, about 1.33 W.
	                layoutParams.height = (int) (layoutParams.width / ratio);
	                if (msg.getIsSend() == 0) {
	                    holder.imageContent.setScaleType(ImageView.ScaleType.FIT_START);
	                } else {
	                    holder.imageContent.setScaleType(ImageView.ScaleType.CENTER_CROP);
	                }
	            }
	        } else {
	            // Tall branch, example 300 by 900: the ratio 0.33 is not above 0.5, so the height
	            // is min(maxImageHeight, 900) = maxImageHeight, then floored at minImageHeight.
	            int maxHeight;
	            if (msg.getReserve3() == 1) {
	                maxHeight = maxWideImageHeight;
	            } else {
	                maxHeight = maxImageHeight;
	            }
	            layoutParams.height = maxHeight;
	            layoutParams.height = Math.min(maxHeight, msg.getReserve2());
	            if (msg.getTopicType() == 2) {
	                layoutParams.height = Math.max(layoutParams.height, minTopicHeight);
	            } else {
	                layoutParams.height = Math.max(layoutParams.height, minImageHeight);
	            }
	            // Below 0.3 the width is pinned to half the height and the image is cropped.
	            // Example: 100 by 1000 (ratio 0.1) gets a box half as wide as it is tall instead
	            // of a thin strip.
	            if (ratioValue < 0.3) {
	                layoutParams.width = (int) (layoutParams.height * 0.5);
	                holder.imageContent.setScaleType(ImageView.ScaleType.CENTER_CROP);
	            } else {
	                // From 0.3 to 0.5 the width follows the ratio, so 300 by 900 gets width =
	                // height × 0.33.
	                layoutParams.width = (int) (layoutParams.height * ratio);
	                if (msg.getIsSend() == 0) {
	                    holder.imageContent.setScaleType(ImageView.ScaleType.FIT_START);
	                } else {
	                    holder.imageContent.setScaleType(ImageView.ScaleType.CENTER_CROP);
	                }
	            }
	        }
	        holder.imageContent.setLayoutParams(layoutParams);
	    } else {
	        // With no stored dimensions a fixed 120 dp square is used. The scale type still
	        // follows direction: incoming images are drawn from the start edge and outgoing ones
	        // are center-cropped.
	        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) ((WebImageView) holder.imageContent)
	            .getLayoutParams();
	        layoutParams.width = UiUtils.dp2px(120);
	        layoutParams.height = UiUtils.dp2px(120);
	        if (msg.getIsSend() == 0) {
	            holder.imageContent.setScaleType(ImageView.ScaleType.FIT_START);
	        } else {
	            holder.imageContent.setScaleType(ImageView.ScaleType.CENTER_CROP);
	        }
	        holder.imageContent.setLayoutParams(layoutParams);
	    }
	    // The long-image flag is written on every bind, so a recycled view does not keep the
	    // previous row's value.
	    if (msg.getReserve3() == 1) {
	        ((WebImageView) holder.imageContent).longImage = true;
	    } else {
	        ((WebImageView) holder.imageContent).longImage = false;
	    }
	    // For incoming images the viewer opens with every image message in the adapter's list, in
	    // list order, starting at the tapped one.
	    if (msg.getIsSend() == 0) {
	        holder.imageContent.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                if (msg.getImgPath() != null && !msg.getImgPath().isEmpty()) {
	                    ArrayList urls = new ArrayList();
	                    // Limit type 3 images open alone in the viewer with mode argument 1,
	                    // instead of as part of the gallery.
	                    if (msg.getLimitType() == 3) {
	                        urls.add(DomainReplacer.getInstance().rewriteToSecureFileUrl(msg.getImgPath()));
	                        IntentLauncher.openImageViewer(activity, urls, 0, 1);
	                        return;
	                    }
	                    // The index is the count of image entries before the match. Example: rows
	                    // [text, image A, text, image B, image C] and a tap on B give urls [A, B,
	                    // C] and index 1. When two messages share a path the later one wins,
	                    // because the loop keeps overwriting the index.
	                    int selectedIndex = 0;
	                    int imageCount = 0;
	                    for (int k = 0; k < messages.size(); k++) {
	                        SlothMsg other = (SlothMsg) messages.get(k);
	                        if (other.getMsgChatType() == 7003 && other.getImgPath() != null) {
	                            urls.add(DomainReplacer.getInstance().rewriteToSecureFileUrl(other.getImgPath()));
	                            if (other.getImgPath().equals(msg.getImgPath())) {
	                                selectedIndex = imageCount;
	                            }
	                            imageCount++;
	                        }
	                    }
	                    IntentLauncher.openImageViewer(activity, urls, selectedIndex, 0);
	                }
	            }
	        });
	        // Paths go through rewriteToSecureFileUrl before loading, the same rewrite the viewer
	        // list uses.
	        if (msg.getImgPath() != null) {
	            ((WebImageView) holder.imageContent).setImageUrl(
	                DomainReplacer.getInstance().rewriteToSecureFileUrl(msg.getImgPath()));
	        }
	        // Coin badge from getCoinState: each nonzero state shows the overlay with its own icon
	        // and text, and state 0 hides it. The explicit hide matters because holders are
	        // recycled between rows.
	        if (holder.burnOverlay != null) {
	            int coinState = getCoinState(msg);
	            if (coinState == 1) {
	                holder.burnOverlay.setVisibility(View.VISIBLE);
	                holder.burnOverlayIcon.setImageResource(R.mipmap.z);
	                holder.burnOverlayText.setText(R.string.Gb);
	            } else if (coinState == 2) {
	                holder.burnOverlay.setVisibility(View.VISIBLE);
	                holder.burnOverlayIcon.setImageResource(R.mipmap.B);
	                holder.burnOverlayText.setText(R.string.Ib);
	            } else if (coinState == 3) {
	                holder.burnOverlay.setVisibility(View.VISIBLE);
	                holder.burnOverlayIcon.setImageResource(R.mipmap.A);
	                holder.burnOverlayText.setText(R.string.Hb);
	            } else {
	                holder.burnOverlay.setVisibility(View.GONE);
	            }
	        }
	    } else if (msg.getImgPath() != null || msg.getContent() != null) {
	        // Outgoing rows prefer the image path and load it like incoming ones. With only
	        // content set, the content is parsed as a URI and shown directly on the image view.
	        if (msg.getImgPath() != null) {
	            holder.imageContent.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                    if (msg.getImgPath() != null && !msg.getImgPath().isEmpty()) {
	                        ArrayList urls = new ArrayList();
	                        int selectedIndex = 0;
	                        int imageCount = 0;
	                        for (int k = 0; k < messages.size(); k++) {
	                            SlothMsg other = (SlothMsg) messages.get(k);
	                            if (other.getMsgChatType() == 7003 && other.getImgPath() != null) {
	                                urls.add(DomainReplacer.getInstance().rewriteToSecureFileUrl(other.getImgPath()));
	                                if (other.getImgPath().equals(msg.getImgPath())) {
	                                    selectedIndex = imageCount;
	                                }
	                                imageCount++;
	                            }
	                        }
	                        IntentLauncher.openImageViewer(activity, urls, selectedIndex, 0);
	                    }
	                }
	            });
	            ((WebImageView) holder.imageContent).setImageUrl(
	                DomainReplacer.getInstance().rewriteToSecureFileUrl(msg.getImgPath()));
	        } else if (msg.getContent() != null) {
	            holder.imageContent.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                    if (msg.getContent() != null && !msg.getContent().isEmpty()) {
	                        ArrayList urls = new ArrayList();
	                        int selectedIndex = 0;
	                        int imageCount = 0;
	                        for (int k = 0; k < messages.size(); k++) {
	                            SlothMsg other = (SlothMsg) messages.get(k);
	                            if (other.getMsgChatType() == 7003 && other.getImgPath() != null) {
	                                urls.add(DomainReplacer.getInstance().rewriteToSecureFileUrl(other.getImgPath()));
	                                if (other.getImgPath().equals(msg.getImgPath())) {
	                                    selectedIndex = imageCount;
	                                }
	                                imageCount++;
	                            }
	                        }
	                        IntentLauncher.openImageViewer(activity, urls, selectedIndex, 0);
	                    }
	                }
	            });
	            // A content string that fails to parse or load is logged and the row keeps its
	            // current image.
	            if (msg.getContent() != null && msg.getContent().length() > 0) {
	                try {
	                    holder.imageContent.setImageURI(Uri.parse(msg.getContent()));
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }
	        }
	        // Same status mapping as the other binders, with the content text kept hidden in every
	        // case.
	        int status = msg.getMsgStatus();
	        if (status == -1) {
	            holder.sendProgress.setVisibility(View.GONE);
	            holder.contentText.setVisibility(View.GONE);
	            holder.sendFailIcon.setVisibility(View.VISIBLE);
	        } else if (status == 0) {
	            holder.sendProgress.setVisibility(View.VISIBLE);
	            holder.contentText.setVisibility(View.GONE);
	            holder.sendFailIcon.setVisibility(View.GONE);
	        } else if (status == 1) {
	            holder.sendProgress.setVisibility(View.GONE);
	            holder.contentText.setVisibility(View.GONE);
	            holder.sendFailIcon.setVisibility(View.GONE);
	        }
	    }
	}

	/**
	 * Wires a link card whose tap behavior depends on the body's link type: web pages, articles,
	 * calls, rooms and screen-sharing sessions, several of them gated on microphone permission,
	 * VIP status or contact checks. After the listeners, the icon, subtitle and title are set per
	 * type, and the short URL image is loaded last. Any exception while binding is caught and
	 * logged.
	 */
	private void bindLinkMessage(final SlothMsg msg, final MessageViewHolder holder,
	        final int position, View convertView, final boolean isBurnRead) {
	    try {
	        final MsgLink linkBody = (MsgLink) msg.gainBody();
	        if (linkBody != null) {
	            // Captured in a final local so the click listener sees the value read at bind
	            // time.
	            final int linkType = linkBody.getLink_type();

	            holder.attachmentContainer.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                    // Type 0 opens link_url in the in-app web page screen.
	                    if (linkType == 0) {
	                        IntentLauncher.openWebPage(activity, linkBody.getLink_url(), true);
	                    } else if (linkType == 1) {
	                    } else if (linkType == 2 || linkType == 3) {
	                        IntentLauncher.openArticle(
	                            activity, linkBody.getLink_id(), null);
	                    } else if (linkType == 4) {
	                        // Type 4: link_url is split on commas, and when there are more than
	                        // two parts the first two are passed along. Example: "a,b,c" passes
	                        // "a" and "b", while "a,b" passes two empty strings.
	                        if (ensureRecordPermission()) {
	                            String urls = linkBody.getLink_url();
	                            String[] strs = urls.split(",");
	                            if (strs.length > 2) {
	                                IntentLauncher.openShopChat(
	                                    activity, linkBody.getLink_id(), 20, strs[0], strs[1]);
	                            } else {
	                                IntentLauncher.openShopChat(
	                                    activity, linkBody.getLink_id(), 20, "", "");
	                            }
	                        }
	                    } else if (linkType == 10) {
	                        // Types 10, 11 and 15 pass mode 2 for group conversations (isTroop
	                        // nonzero) and 1 otherwise, together with this conversation's id.
	                        if (ensureRecordPermission()) {
	                            IntentLauncher.startAudioCall(
	                                activity, conversation.getIsTroop() != 0 ? 2 : 1, conversation.getConversationId());
	                        }
	                    } else if (linkType == 11) {
	                        if (ensureRecordPermission()) {
	                            IntentLauncher.startMusicChatPrivate(
	                                activity, conversation.getIsTroop() != 0 ? 2 : 1, conversation.getConversationId());
	                        }
	                    } else if (linkType == 13) {
	                        // Type 13 checks VIP before asking for the microphone, so a non-VIP
	                        // user sees only the toast.
	                        if (!SessionManager.getInstance().isVip()) {
	                            UiUtils.showToast(R.string.V0);
	                        } else {
	                            if (ensureRecordPermission()) {
	                                IntentLauncher.openPaidContent(
	                                    activity, linkBody.getLink_id(), conversation.getConversationId());
	                            }
	                        }
	                    } else if (linkType == 14) {
	                        IntentLauncher.openNews(activity, linkBody.getLink_url());
	                    } else if (linkType == 15) {
	                        if (ensureRecordPermission()) {
	                            IntentLauncher.startWorkbench(
	                                activity, conversation.getIsTroop() != 0 ? 2 : 1, conversation.getConversationId());
	                        }
	                    } else if (linkType == 9) {
	                        if (ensureRecordPermission()) {
	                            // When AppConfig.pendingCount is 1, the user must have a verified
	                            // ID, and a non-adult must pass the schedule check for whichever
	                            // schedule CallStateChecker reports. A failed check shows a dialog
	                            // and stops. With any other pendingCount these checks are skipped.
	                            if (AppConfig.pendingCount == 1) {
	                                if(!SessionManager.getInstance().isIdCardVerified()){
	                                    showRealNameDialog();
	                                    return;
	                                }
	                                if(!SessionManager.getInstance().isAdult())
	                                {
	                                    if (!CallStateChecker.isAlternateSchedule()) {
	                                        if (!CallStateChecker.isAllowedOnRegularSchedule()) {
	                                            showConfirmDialog();
	                                            return;
	                                        }
	                                    } else if (!CallStateChecker.isAllowedOnAlternateSchedule()) {
	                                        showConfirmDialog();
	                                        return;
	                                    }
	                                }
	                            }

	                            // With two or more comma-separated parts in link_url, the first
	                            // part is passed as wall_id; otherwise only room_id is sent.
	                            String urls = linkBody.getLink_url();
	                            String[] strs = urls.split(",");
	                            if (strs.length > 1) {
	                                activity.startActivity(new Intent(activity, PlayRoomActivity.class)
	                                    .putExtra("room_id", linkBody.getLink_id())
	                                    .putExtra("wall_id", strs[0]));
	                            } else {
	                                activity.startActivity(new Intent(activity, PlayRoomActivity.class)
	                                    .putExtra("room_id", linkBody.getLink_id()));
	                            }

	                        }

	                    } else if (linkType == 5) {
	                        if (ensureRecordPermission()) {
	                            // Type 5 joins the room first and starts the screen-share call
	                            // only from the join callback. Nothing happens for the user's own
	                            // messages, for a non-positive id, or while the controller reports
	                            // busy.
	                            final long roomId = linkBody.getLink_id();
	                            if (roomId > 0) {
	                                if (msg.getIsSend() != 1) {
	                                    if(ScreenShareController.getInstance().checkNotBusy()){
	                                        // The restricted-account dialog appears when
	                                        // isRegistrationExpired returns false; only a true
	                                        // result lets the flow continue.
	                                        if (!SessionManager.getInstance().isRegistrationExpired()) {
	                                            DialogHelper.showAccountRestrictedDialog(context, null);
	                                            return;
	                                        }
	                                        // Group messages also need the talker to be a friend.
	                                        // Both kinds then need sync permission with the talker
	                                        // and VIP status, and each failed check shows its own
	                                        // dialog and stops.
	                                        if (msg.getIsTroop() == 1) {
	                                            if (!ManagerContact.getInstance().hasFriend(msg.getTalkerId())) {
	                                                DialogHelper.showNotFriendDialog(context, null);
	                                                return;
	                                            }
	                                            if (!ManagerContact.canSynchWithFriend(msg.getTalkerId())) {
	                                                DialogHelper.showSyncNotAllowedDialog(context, null);
	                                                return;
	                                            }
	                                            if (!SessionManager.getInstance().isVip()) {
	                                                DialogHelper.showVipRequiredDialog(activity);
	                                                return;
	                                            }
	                                        } else {
	                                            if (!ManagerContact.canSynchWithFriend(msg.getTalkerId())) {
	                                                DialogHelper.showSyncNotAllowedDialog(context, null);
	                                                return;
	                                            }
	                                            if (!SessionManager.getInstance().isVip()) {
	                                                DialogHelper.showVipRequiredDialog(activity);
	                                                return;
	                                            }
	                                        }

	                                        // The listener is registered before joinRoom is
	                                        // called, so the join result arriving in onJoinInOut
	                                        // has a receiver.
	                                        ChatRoomManager.getInstance().setRoomListener(roomId, new ChatRoomListener() {

	                                            @Override
	                                            public void onRoomInfoGot(int i, int i1, ChatRoomModel chatRoomModel) {

	                                            }

	                                            @Override
	                                            public void onRoomCreated(int i, int i1, ChatRoomModel chatRoomModel) {

	                                            }

	                                            @Override
	                                            public void onJoinInOut(int result, int type, ChatRoomModel chatRoomModel) {

	                                                // Removed first thing, so this listener handles
	                                                // exactly one join result.
	                                                ChatRoomManager.getInstance().removeRoomListener(String.valueOf(roomId));

	                                                if (result == 0) {
	                                                    UiUtils.runOnUiThread(new Runnable() {
	                                                        @Override
	                                                        public void run() {

	                                                            // In a group the peer is the talker; in a one-to-one
	                                                            // chat it is the conversation id itself.
	                                                            long id = conversation.getIsTroop() == 1 ? msg.getTalkerId() : conversationId;

	                                                            // The friend list is tried first and then the
	                                                            // stranger cache; when both miss, a toast is shown
	                                                            // and no call is started.
	                                                            Contact contact = ManagerContact.getInstance().
	                                                                loadOneFriend(id);
	                                                            if (contact == null) {
	                                                                contact = ManagerContact.getInstance().getStranger(id);
	                                                            }
	                                                            if (contact == null) {
	                                                                ToastUtils.show(R.string.Al);
	                                                                return;
	                                                            }

	                                                            SimpleUser friendUser = new SimpleUser();

	                                                            friendUser.setUserId(id);
	                                                            friendUser.setAvatarUrl(contact.getHeadicon());
	                                                            friendUser.setUserName(contact.gainDisplayName());

	                                                            // Runs on the UI thread because the join callback
	                                                            // may arrive elsewhere and startCall is followed by
	                                                            // UI work.
	                                                            ScreenShareController.getInstance().startCall(
	                                                                friendUser, true, false, roomId);

	                                                        }
	                                                    });

	                                                } else {
	                                                    UiUtils.showToast(R.string.ad);
	                                                }
	                                            }
	                                        });

	                                        ChatRoomManager.getInstance().joinRoom(11, SessionManager.getInstance().getUserId(), roomId,true);
	                                    }


	                                }
	                            }
	                        }
	                    } else if (linkType == 6) {
	                        // Type 6 is a two-step flow: request room info, join when the info
	                        // arrives with code 0, and on a successful join create a local room
	                        // conversation and replace this screen with the room chat.
	                        final long mConversationID = linkBody.getLink_id();
	                        if (mConversationID > 0) {
	                            ChatRoomManager.getInstance().setRoomListener(mConversationID,
	                                new ChatRoomListener() {

	                                    @Override
	                                    public void onRoomInfoGot(int code, int i1, ChatRoomModel chatRoomModel) {
	                                        if(code == 0){
	                                            ChatRoomManager.getInstance().joinRoom(10, SessionManager.getInstance().getUserId(), mConversationID, true);
	                                        }
	                                    }

	                                    @Override
	                                    public void onRoomCreated(int i, int i1, ChatRoomModel chatRoomModel) {

	                                    }

	                                    @Override
	                                    public void onJoinInOut(int result, int sub, ChatRoomModel roomModel) {
	                                        if (result == 0) {
	                                            if (roomModel != null) {
	                                                long currentUid = SessionManager.getInstance().getUserId();
	                                                int memberCount = roomModel.getMemberNumber();
	                                                // One slot more than the member count. The extra
	                                                // slot gets the current user's head icon only when
	                                                // the user is not already among the members;
	                                                // otherwise it stays null. Example: 3 members
	                                                // without the user gives 4 icons, the last being the
	                                                // user's.
	                                                String[] icons = new String[memberCount + 1];
	                                                boolean isMember = false;
	                                                int k = 0;
	                                                while (k < memberCount) {
	                                                    RoomMemberModel member = roomModel.getMembers()[k];
	                                                    icons[k] = member.getHeadIcon();
	                                                    if (member.getUserId() == currentUid) {
	                                                        isMember = true;
	                                                    }
	                                                    k++;
	                                                }
	                                                if (!isMember) {
	                                                    icons[memberCount] = SessionManager.getInstance().getCurrentUser().getHeadIcon();
	                                                }
	                                                ManagerConversation.getInstance().createNewRoomConversation(
	                                                    mConversationID, roomModel.getRoomName(), icons);
	                                            } else {
	                                                // Without a room model the conversation is created
	                                                // from the id alone.
	                                                ManagerConversation.getInstance().createNewRoomConversation(mConversationID);
	                                            }
	                                            Intent chat = new Intent(activity, RoomConvChatActivity.class);
	                                            chat.putExtra("con_id", mConversationID);
	                                            activity.startActivity(chat);
	                                            // This chat screen is finished after the room chat
	                                            // starts, so back does not return here.
	                                            activity.finish();
	                                        } else {
	                                            UiUtils.showToast(R.string.va);
	                                        }

	                                        // Removed after the join result whatever its outcome,
	                                        // so a later tap registers a fresh listener.
	                                        ChatRoomManager.getInstance().removeRoomListener(String.valueOf(mConversationID));

	                                    }
	                                });
	                            ChatRoomManager.getInstance().requestRoomInfo(10, mConversationID);
	                            
	                        }
	                    } else if (linkType == 7) {
	                        // Type 7 takes the id query parameter from link_url and opens the
	                        // content entry of the Flutter screen; a link without an id does
	                        // nothing.
	                        String relateId = UrlParamParser.parseParams(linkBody.getLink_url()).get("id");
	                        if (StringUtils.isNotEmpty(relateId)) {
	                            activity.startActivity(new Intent(activity, BasicFlutterActivity.class)
	                                .putExtra("entry", "entryForContent").putExtra("id", relateId));
	                        }
	                    } else if (linkType == 8) {
	                        if (ensureRecordPermission()) {
	                            // Type 8 opens a multi-user screen-share room. It needs a positive
	                            // id and the same account, friend, sync and VIP checks as type 5.
	                            // In one-to-one chats the sync check uses the conversation id; in
	                            // groups it uses the talker id.
	                            long linkId = linkBody.getLink_id();
	                            if (linkId > 0) {
	                                if (!SessionManager.getInstance().isRegistrationExpired()) {
	                                    DialogHelper.showAccountRestrictedDialog(context, null);
	                                } else {
	                                    if (msg.getIsTroop() == 1) {
	                                        if (!ManagerContact.getInstance().hasFriend(msg.getTalkerId())) {
	                                            DialogHelper.showNotFriendDialog(context, null);
	                                            return;
	                                        }
	                                        if (!ManagerContact.canSynchWithFriend(msg.getTalkerId())) {
	                                            DialogHelper.showSyncNotAllowedDialog(context, null);
	                                            return;
	                                        }
	                                        if (!SessionManager.getInstance().isVip()) {
	                                            DialogHelper.showVipRequiredDialog(activity);
	                                            return;
	                                        }
	                                    } else {
	                                        if (!ManagerContact.canSynchWithFriend(msg.getConversationId())) {
	                                            DialogHelper.showSyncNotAllowedDialog(context, null);
	                                            return;
	                                        }
	                                        if (!SessionManager.getInstance().isVip()) {
	                                            DialogHelper.showVipRequiredDialog(activity);
	                                            return;
	                                        }
	                                    }

	                                    // When the controller already holds this room, the room
	                                    // screen is simply reopened without joining again.
	                                    if (ScreenShareController.getInstance().getMultiRoomId() == linkId) {
	                                        UiUtils.runOnUiThread(new Runnable() {
	                                            @Override
	                                            public void run() {
	                                                activity.startActivity(new Intent(activity, SSMRoomActivity.class));
	                                            }
	                                        });
	                                    } else {
	                                        if (ScreenShareController.getInstance().checkNotBusy()) {
	                                            final long selfId = SessionManager.getInstance().getUserId();
	                                            final long roomId = linkId;
	                                            // Order of events: requestRoomInfo triggers
	                                            // onRoomInfoGot, which may call joinRoom, which
	                                            // triggers onJoinInOut. The listener is removed on
	                                            // every path that ends the flow.
	                                            ChatRoomManager.getInstance().setRoomListener(roomId, new ChatRoomListener() {
	                                                @Override
	                                                public void onRoomInfoGot(int result, int arg1, ChatRoomModel roomModel) {
	                                                    if (result != 0 || roomModel == null) {
	                                                        ChatRoomManager.getInstance().removeRoomListener(String.valueOf(roomId));
	                                                        return;
	                                                    }
	                                                    VideoLog.log("SSM onRoomInfoGot " + roomModel.getId());
	                                                    // A room with 4 or more members is refused unless
	                                                    // the user owns it. Example: 4 members owned by
	                                                    // someone else gives a toast; 4 members owned by the
	                                                    // user joins.
	                                                    if (roomModel.getMemberNumber() >= 4 &&
	                                                        roomModel.getOwner().getUserId() != SessionManager.getInstance().getUserId()) {
	                                                        UiUtils.showToast(R.string.Rb);
	                                                        ChatRoomManager.getInstance().removeRoomListener(String.valueOf(roomId));
	                                                    } else {
	                                                        ChatRoomManager.getInstance().joinRoom(15, selfId, roomId, true);
	                                                    }
	                                                }

	                                                @Override
	                                                public void onRoomCreated(int result, int arg1, ChatRoomModel roomModel) {

	                                                }

	                                                @Override
	                                                public void onJoinInOut(final int result, int sub, final ChatRoomModel roomModel) {
	                                                    ChatRoomManager.getInstance().removeRoomListener(String.valueOf(roomId));
	                                                    if (roomModel == null) {
	                                                        return;
	                                                    }
	                                                    VideoLog.log("SSM onJoinInOut " + roomModel.getId());
	                                                    // Whether the current user owns the room decides
	                                                    // both the role flags passed to startMultiRoom and how the
	                                                    // room is entered.
	                                                    final boolean isOwner = roomModel.getOwner().getUserId() == selfId;
	                                                    // The role flags are complementary: a guest passes
	                                                    // true first and false second, and an owner the
	                                                    // reverse. The member array from the room model is
	                                                    // passed through unchanged.
	                                                    ScreenShareController.getInstance().startMultiRoom(!isOwner, isOwner, false,
	                                                        roomModel.getId(), roomModel.getOwner().getUserId(), roomModel.getMembers(), null);

	                                                    UiUtils.runOnUiThread(new Runnable() {
	                                                        @Override
	                                                        public void run() {
	                                                            RoomMemberModel ownerInfo = roomModel.getOwner();
	                                                            SimpleUser ownerUser = new SimpleUser();
	                                                            ownerUser.setUserId(ownerInfo.getUserId());
	                                                            ownerUser.setUserName(ownerInfo.getUserName());
	                                                            ownerUser.setAvatarUrl(ownerInfo.getHeadIcon());

	                                                            ScreenShareController.getInstance().prepareWaiting(true, isOwner, ownerUser);
	                                                        }
	                                                    });

	                                                }
	                                            });
	                                            ChatRoomManager.getInstance().requestRoomInfo(15, roomId);
	                                        }
	                                    }
	                                }
	                            }
	                        }
	                    } else {
	                        if (linkType == 13) {
	                            holder.iconImage.setDefaultDrawable(R.drawable.v0);
	                            if (StringUtils.isNotEmpty(linkBody.getContent()) && !"null".equals(linkBody.getContent())) {
	                                holder.subtitleText.setText(linkBody.getContent());
	                            } else {
	                                holder.subtitleText.setText(R.string.pa);
	                            }
	                            return;
	                        }
	                        if (linkType == 14) {
	                            holder.iconImage.setDefaultDrawable(R.mipmap.f);
	                            holder.titleText.setText(R.string.ub);
	                            if (StringUtils.isNotEmpty(linkBody.getContent()) && !"null".equals(linkBody.getContent())) {
	                                holder.subtitleText.setText(linkBody.getContent());
	                            } else {
	                                holder.subtitleText.setText(R.string.tb);
	                            }
	                            return;
	                        }
	                        // A tap on a gift link (type 20) plays its animation when the host is
	                        // an ImChatActivity. If the title is one of the two literal
	                        // placeholder titles and GiftManager knows the gift, the body is
	                        // rewritten with the gift's preview, a localized title and the quoted
	                        // gift name, saved on the database pool, and the list is redrawn so
	                        // the card shows the real gift.
	                        if (linkType == 20) {
	                            if (activity != null && activity instanceof ImChatActivity) {
	                                ((ImChatActivity) activity).playGiftAnimation(linkBody.getLink_url());
	                            }

	                            if (linkBody.getTitle().equals("一份神秘礼物") || linkBody.getTitle().equals("A mystery gift")) {
	                                GiftDataModel giftDataModel = GiftManager.getInstance().findGift(linkBody.getLink_url());
	                                if (giftDataModel != null) {
	                                    linkBody.setShort_url(giftDataModel.getGiftPreview());
	                                    linkBody.setTitle(context.getString(R.string.T0));
	                                    linkBody.setContent("'" + giftDataModel.getName() + "'");
	                                    VideoLog.log("giftDataModel.getGiftPreview() " + giftDataModel.getGiftPreview());
	                                    // The rewritten body is stored back on the message and the
	                                    // conversation id is set before saving, so the database
	                                    // update targets this conversation.
	                                    msg.allotBody(linkBody);
	                                    msg.setConversationId(conversationId);
	                                    SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
	                                        @Override
	                                        public void run() {
	                                            ImDbOpera.getInstance().updateSlothMsg(msg);
	                                        }
	                                    });
	                                    notifyDataSetChanged();
	                                }
	                            }
	                        }
	                    }
	                }
	            });

	            // Long-press is suppressed for burn-on-read rows, as in the other binders.
	            holder.attachmentContainer.setOnLongClickListener(new View.OnLongClickListener() {
	                public boolean onLongClick(View v) {
	                    if (!isBurnRead) {
	                        showMsgMenu(position);
	                    }
	                    return true;
	                }
	            });

	            // Default icon and description per link type
	            if (linkType == 2 || linkType == 3) {
	                // Per-type defaults: link types 2 and 3 share one subtitle and one icon, while
	                // the other types pick their icon by direction and use the body's content as
	                // the subtitle when it has one.
	                holder.subtitleText.setText(activity.getString(R.string.Va));
	                holder.iconImage.setDefaultDrawable(R.drawable.T0);
	            } else if (linkType == 5) {
	                if (msg.getIsSend() == 1) {
	                    holder.iconImage.setDefaultDrawable(R.drawable.k1);
	                } else {
	                    holder.iconImage.setDefaultDrawable(R.drawable.j1);
	                }
	                holder.subtitleText.setText(activity.getString(R.string.Lh));
	            } else if (linkType == 8) {
	                if (msg.getIsSend() == 1) {
	                    holder.iconImage.setDefaultDrawable(R.drawable.k1);
	                } else {
	                    holder.iconImage.setDefaultDrawable(R.drawable.j1);
	                }
	                holder.subtitleText.setText(activity.getString(R.string.Mh));
	            } else if (linkType == 4 || linkType == 10) {
	                if (msg.getIsSend() == 1) {
	                    holder.iconImage.setDefaultDrawable(R.drawable.f1);
	                } else {
	                    holder.iconImage.setDefaultDrawable(R.drawable.e1);
	                }
	                // The literal text "null" counts as empty content here and in the branches
	                // below, so the fallback string is shown instead.
	                if (StringUtils.isNotEmpty(linkBody.getContent()) && !"null".equals(linkBody.getContent())) {
	                    holder.subtitleText.setText(linkBody.getContent());
	                } else {
	                    holder.subtitleText.setText(R.string.M7);
	                }
	            } else if (linkType == 11) {
	                if (msg.getIsSend() == 1) {
	                    holder.iconImage.setDefaultDrawable(R.drawable.X0);
	                } else {
	                    holder.iconImage.setDefaultDrawable(R.drawable.V0);
	                }
	                if (StringUtils.isNotEmpty(linkBody.getContent()) && !"null".equals(linkBody.getContent())) {
	                    holder.subtitleText.setText(linkBody.getContent());
	                } else {
	                    holder.subtitleText.setText(R.string.S0);
	                }
	            } else if (linkType == 13) {
	                if (msg.getIsSend() == 1) {
	                    holder.iconImage.setDefaultDrawable(R.drawable.v0);
	                } else {
	                    holder.iconImage.setDefaultDrawable(R.drawable.u0);
	                }
	                if (StringUtils.isNotEmpty(linkBody.getContent()) && !"null".equals(linkBody.getContent())) {
	                    holder.subtitleText.setText(linkBody.getContent());
	                } else {
	                    holder.subtitleText.setText(R.string.pa);
	                }
	            } else if (linkType == 14) {
	                if (msg.getIsSend() == 1) {
	                    holder.iconImage.setDefaultDrawable(R.mipmap.f);
	                } else {
	                    holder.iconImage.setDefaultDrawable(R.mipmap.f);
	                }
	                if (StringUtils.isNotEmpty(linkBody.getContent()) && !"null".equals(linkBody.getContent())) {
	                    holder.subtitleText.setText(linkBody.getContent());
	                } else {
	                    holder.subtitleText.setText(R.string.tb);
	                }
	            } else if (linkType == 15) {
	                if (msg.getIsSend() == 1) {
	                    holder.iconImage.setDefaultDrawable(R.drawable.O0);
	                } else {
	                    holder.iconImage.setDefaultDrawable(R.drawable.N0);
	                }
	                // Type 15 sets a fixed title here, but the common title step below overwrites
	                // it whenever the body has a non-empty title.
	                holder.titleText.setText(R.string.qa);
	                holder.subtitleText.setText(R.string.ra);
	            } else if (linkType == 20) {
	                if (msg.getIsSend() == 1) {
	                    holder.iconImage.setDefaultDrawable(R.drawable.r0);
	                } else {
	                    holder.iconImage.setDefaultDrawable(R.drawable.q0);
	                }
	                // Placeholder gift titles skip this load here, so the card keeps its default
	                // icon until a tap rewrites the body.
	                if (!linkBody.getTitle().equals("一份神秘礼物") && !linkBody.getTitle().equals("A mystery gift")) {
	                    holder.iconImage.setImageUrl(linkBody.getShort_url());
	                }
	                if (StringUtils.isNotEmpty(linkBody.getContent()) && !"null".equals(linkBody.getContent())) {
	                    holder.subtitleText.setText(linkBody.getContent());
	                }
	            } else {
	                if (StringUtils.isNotEmpty(linkBody.getContent()) && !"null".equals(linkBody.getContent())) {
	                    holder.subtitleText.setText(linkBody.getContent());
	                } else {
	                    holder.subtitleText.setText(R.string.M7);
	                }
	                if (msg.getIsSend() == 1) {
	                    holder.iconImage.setDefaultDrawable(R.drawable.S0);
	                } else {
	                    holder.iconImage.setDefaultDrawable(R.drawable.R0);
	                }
	            }
	            // An empty title falls back to a fixed localized string.
	            String title = linkBody.getTitle();
	            if (!StringUtils.isEmpty(title)) {
                    holder.titleText.setText(title);
                } else {
                    holder.titleText.setText(activity.getString(R.string.kl));
                }

	            // Called for every link type after the defaults above, so a short URL, when
	            // present, is what the icon view is asked to show.
	            holder.iconImage.setImageUrl(linkBody.getShort_url());
	        }

	        // Message send status icons
	        if (msg.getIsSend() == 1) {
	            // Outgoing rows: -1 shows the fail icon, 0 the spinner, 1 neither.
	            int status = msg.getMsgStatus();
	            if (status == -1) {
	                holder.sendProgress.setVisibility(View.GONE);
	                holder.sendFailIcon.setVisibility(View.VISIBLE);
	            } else if (status == 0) {
	                holder.sendProgress.setVisibility(View.VISIBLE);
	                holder.sendFailIcon.setVisibility(View.GONE);
	            } else if (status == 1) {
	                holder.sendProgress.setVisibility(View.GONE);
	                holder.sendFailIcon.setVisibility(View.GONE);
	            }
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	/**
	 * The address view is found directly on the row by id rather than through the holder.
	 * Long-press opens the menu with no burn check, and status 0 only shows the spinner, leaving
	 * the fail icon as it was.
	 */
	private void bindLocationMessage(final SlothMsg msg, final MessageViewHolder holder, final int position, View convertView) {
	    TextView locationText = (TextView) convertView.findViewById(R.id.bs);
	    MsgLocation locBody = (MsgLocation) msg.gainBody();
	    locationText.setText(locBody.getAddress());
	    locationText.setOnClickListener(new LocationClickListener(locBody.getLatitude(), locBody.getLongitude(), locBody.getAddress()));
	    locationText.setOnLongClickListener(new View.OnLongClickListener() {
	        public boolean onLongClick(View v) {
	            showMsgMenu(position);
	            return true;
	        }
	    });
	    if (msg.getIsSend() != 0) {
	        int status = msg.getMsgStatus();
	        if (status == -1) {
	            holder.sendProgress.setVisibility(View.GONE);
	            holder.sendFailIcon.setVisibility(View.VISIBLE);
	        } else if (status == 0) {
	            holder.sendProgress.setVisibility(View.VISIBLE);
	        } else if (status == 1) {
	            holder.sendProgress.setVisibility(View.GONE);
	            holder.sendFailIcon.setVisibility(View.GONE);
	        }
	    }
	}
	/**
	 * Carries a location row's coordinates and address into its click handler, one instance per
	 * bind.
	 */
	class LocationClickListener implements View.OnClickListener {
	    double latitude;
	    double longitude;
	    String address;

	    public LocationClickListener(double latitude, double longitude, String address) {
	        this.latitude = latitude;
	        this.longitude = longitude;
	        this.address = address;
	    }

	    @Override
	    public void onClick(View v) {
	    }
	}

	/**
	 * Maps the tapped sheet index to the command code stored by buildMsgMenu and forwards it to
	 * ImChatActivity.handleMenuCommand with request 3 and the row position in the intent. Example:
	 * a sent text with codes [1, 2, 3, 5, 13] and a tap on index 3 sends code 5. A negative
	 * position, a missing message or an index past the code list does nothing.
	 */
	private void onMenuItemSelected(int itemId) {
	    if (contextMenu.getPosition() >= 0 && getItem(contextMenu.getPosition()) != null) {
	        Intent intent = new Intent();
	        intent.putExtra("position", contextMenu.getPosition());
	        ArrayList types = contextMenu.getCommands();
	        // Every code that buildMsgMenu can add (1 to 5 and 12 to 16) has a branch below, and
	        // each branch passes its code through unchanged.
	        if (types != null && itemId < types.size()) {
	            int selectedType = (Integer) types.get(itemId);
	            if (selectedType == 1) {
	                ((ImChatActivity) context).handleMenuCommand(3, 1, intent);
	            } else if (selectedType == 2) {
	                ((ImChatActivity) context).handleMenuCommand(3, 2, intent);
	            } else if (selectedType == 3) {
	                ((ImChatActivity) context).handleMenuCommand(3, 3, intent);
	            } else if (selectedType == 4) {
	                ((ImChatActivity) context).handleMenuCommand(3, 4, intent);
	            } else if (selectedType == 5) {
	                ((ImChatActivity) context).handleMenuCommand(3, 5, intent);
	            } else if (selectedType == 12) {
	                ((ImChatActivity) context).handleMenuCommand(3, 12, intent);
	            } else if (selectedType == 13) {
	                ((ImChatActivity) context).handleMenuCommand(3, 13, intent);
	            } else if (selectedType == 14) {
	                ((ImChatActivity) context).handleMenuCommand(3, 14, intent);
	            } else if (selectedType == 15) {
	                ((ImChatActivity) context).handleMenuCommand(3, 15, intent);
	            } else if (selectedType == 16) {
	                ((ImChatActivity) context).handleMenuCommand(3, 16, intent);
	            }
	        }
	    }
	}
	/**
	 * Remind rows reuse the time label view as their text and hide the whole root layout, so only
	 * that centered line shows, capped at 250 dp and ending in an ellipsis. getView skips the
	 * time-label step for type 7000, so this text is not overwritten afterwards.
	 */
	private void bindRemindMessage(SlothMsg msg, MessageViewHolder holder, int position, View convertView) {
	    try {
	        TextView remindText = (TextView) convertView.findViewById(R.id.ar);
	        MsgRemind remindBody = (MsgRemind) msg.gainBody();
	        if (holder.rootLayout != null) {
	            holder.rootLayout.setVisibility(View.GONE);
	        }
	        remindText.setVisibility(View.VISIBLE);
	        remindText.setGravity(Gravity.CENTER);
	        remindText.setMaxWidth(UiUtils.dp2px(250));
	        remindText.setEllipsize(TextUtils.TruncateAt.END);
	        remindText.setText(remindBody.getContent());
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	/**
	 * Renders emoji spans, then rewraps every URLSpan on the text as a LinkSpan over the same
	 * range, so links open through that span class. Outgoing messages still at status 0 more than
	 * 2 s after their timestamp are resent once.
	 */
	private void bindTextMessage(final SlothMsg msg, final MessageViewHolder holder, final int position, final boolean isBurnRead) {
	    Logger.log("sloth, MsgTextBody消息体: " + msg
	        + "---消息内容： " + msg.getContent()
	        + "coin_type: " + msg.getCoin_type()
	        + "coin: " + msg.getCoin());
	    String content = msg.getContent();
	    Spannable span = TextEmojiParser.parseEmoji(context, content);
	    holder.contentText.setText(span, TextView.BufferType.SPANNABLE);
	    holder.contentText.setOnLongClickListener(new View.OnLongClickListener() {
	        public boolean onLongClick(View v) {
	            if (!isBurnRead) {
	                showMsgMenu(position);
	            }
	            return true;
	        }
	    });
	    // Every touch on the text is reported to the message action listener, when one is set.
	    holder.contentText.setOnTouchListener(new OnTouchCallback() {
	        public void onTouched(View v, MotionEvent event) {
	            if (itemActionListener != null) {
	                itemActionListener.onMsgTouched(msg);
	            }
	        }
	    });
	    // Needed for taps on the spans to reach their click handlers; without it the links render
	    // but do nothing.
	    holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
	    CharSequence text = holder.contentText.getText();
	    // The spans are read from the text as the TextView stores it. A builder copy takes the new
	    // LinkSpans so the spans being iterated are not changed during the loop.
	    if (text != null && text instanceof Spannable) {
	        int end = text.length();
	        Spannable sp = (Spannable) text;
	        URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
	        SpannableStringBuilder style = new SpannableStringBuilder(text);
	        for (URLSpan url : urls) {
	            // EXCLUSIVE_INCLUSIVE: text inserted right after the link would join the span,
	            // while text inserted before it would not.
	            style.setSpan(new LinkSpan(activity, url.getURL()), sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	        }
	        holder.contentText.setText(style);
	    }
	    if (msg.getIsSend() == 1) {
	        int status = msg.getMsgStatus();
	        if (status == -1) {
	            holder.sendProgress.setVisibility(View.GONE);
	            holder.sendFailIcon.setVisibility(View.VISIBLE);
	        } else if (status == 0) {
	            holder.sendProgress.setVisibility(View.VISIBLE);
	            holder.sendFailIcon.setVisibility(View.GONE);
	            // Resend a text message that has been stuck in sending for more than two seconds
	            if (System.currentTimeMillis() - msg.getMsgTime() > 2000
	                    && resentMsgIds.add(msg.getMsgUniqueId())) {
	                // Set.add returns false when the id is already present, so each unique id is
	                // resent at most once for the adapter's lifetime however often the row is
	                // rebound at status 0. Example: bound 2.5 s after sending with an empty set,
	                // the message is resent; bound again at 3 s, it is skipped.
	                msg.setIsReSend(1);
	                SlothChatManager.getInstance().sendSlothMsg(msg);
	            }
	        } else if (status == 1) {
	            holder.sendProgress.setVisibility(View.GONE);
	            holder.sendFailIcon.setVisibility(View.GONE);
	        }
	    } else {
	        // Incoming text rows show the coin badge, with the same state mapping as image rows.
	        if (holder.burnOverlay != null) {
	            int coinState = getCoinState(msg);
	            if (coinState == 1) {
	                holder.burnOverlay.setVisibility(View.VISIBLE);
	                holder.burnOverlayIcon.setImageResource(R.mipmap.z);
	                holder.burnOverlayText.setText(R.string.Gb);
	            } else if (coinState == 2) {
	                holder.burnOverlay.setVisibility(View.VISIBLE);
	                holder.burnOverlayIcon.setImageResource(R.mipmap.B);
	                holder.burnOverlayText.setText(R.string.Ib);
	            } else if (coinState == 3) {
	                holder.burnOverlay.setVisibility(View.VISIBLE);
	                holder.burnOverlayIcon.setImageResource(R.mipmap.A);
	                holder.burnOverlayText.setText(R.string.Hb);
	            } else {
	                holder.burnOverlay.setVisibility(View.GONE);
	            }
	        }
	    }
	}

	/**
	 * Video type 2 always opens the full-screen player. Other types toggle inline playback in the
	 * row, first restoring the row that was playing before. The box size follows ratio rules like
	 * the image rules but without the long-image or topic variants, and the thumbnail, video view,
	 * container and bubble share it.
	 */
	private void bindVideoMessage(final SlothMsg msg, final MessageViewHolder holder,
	        final int position, View convertView, final boolean isBurnRead) {
	    final MsgVideo msgVideo = (MsgVideo) msg.gainBody();
	    // Both the video and the thumbnail URL pass through rewriteToSecureFileUrl, and the
	    // thumbnail URL comes from the body's content field.
	    final String videoUrl = DomainReplacer.getInstance().rewriteToSecureFileUrl(msgVideo.getRemote_url());
	    final String thumbnailUrl = DomainReplacer.getInstance().rewriteToSecureFileUrl(msgVideo.getContent());

	    View.OnClickListener playToggle = new View.OnClickListener() {
	        public void onClick(View v) {
	            if (msgVideo.getVideo_type() == 2) {
	                resetPlayingVideo();
	                IntentLauncher.playVideo(activity, videoUrl);
	            } else {
	                // isPlaying is read before togglePlay at the end, so the visibility swap here
	                // matches the state after the toggle: a playing video goes back to its
	                // thumbnail, and a stopped one shows the video view.
	                if (holder.smartVideo.isPlaying()) {
	                    holder.smartVideo.setVisibility(View.INVISIBLE);
	                    holder.videoThumb.setVisibility(View.VISIBLE);
	                    holder.videoPlayIcon.setVisibility(View.VISIBLE);
	                    // The download icon comes back only for incoming videos or outgoing ones
	                    // with isDownload 5, the two cases that bind a remote URL.
	                    if (msg.getIsSend() == 0
	                            || msg.getIsDownload() == 5) {
	                        holder.videoDownloadIcon.setVisibility(View.VISIBLE);
	                    }
	                } else {
	                    resetPlayingVideo();
	                    playingHolder = holder;
	                    holder.smartVideo.setVisibility(View.VISIBLE);
	                    holder.videoThumb.setVisibility(View.GONE);
	                    holder.videoPlayIcon.setVisibility(View.GONE);
	                    holder.videoDownloadIcon.setVisibility(View.GONE);
	                    // Loaded once and then shared by every row that starts playing.
	                    if (playAnimation == null) {
	                        playAnimation = AnimationUtils.loadAnimation(context, R.anim.a);
	                    }
	                    holder.videoPlayIcon.setAnimation(playAnimation);
	                    playAnimation.start();
	                }
	                holder.smartVideo.togglePlay();
	            }
	        }
	    };
	    holder.bubbleLayout.setOnClickListener(playToggle);
	    holder.videoPlayIcon.setOnClickListener(playToggle);
	    holder.bubbleLayout.setOnLongClickListener(new View.OnLongClickListener() {
	        public boolean onLongClick(View v) {
	            if (!isBurnRead) {
	                showMsgMenu(position);
	            }
	            return true;
	        }
	    });
	    // The download icon opens the same full-screen player as video type 2.
	    holder.videoDownloadIcon.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            resetPlayingVideo();
	            IntentLauncher.playVideo(activity, videoUrl);
	        }
	    });
	    if (msgVideo.getLength() > 0 && holder.durationText != null) {
	        String formatted = TimeUtils.formatVideoDuration(msgVideo.getLength());
	        holder.durationText.setText(formatted);
	    }
	    holder.videoTitleText.setVisibility(View.VISIBLE);
	    // Video types below 2 show a replay label while current_times is under 10, after which the
	    // label becomes fixed and not clickable. Example: current_times 9 is still replayable, 10
	    // is not. Type 2 and above hides the label.
	    if (msgVideo.getVideo_type() < 2) {
	        if (msgVideo.getCurrent_times() < 10) {
	            holder.videoTitleText.setText(R.string.Zh);
	            holder.videoTitleText.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                    // The listener must be set through setMessageActionListener before a
	                    // replay tap.
	                    itemActionListener.onVideoReplay(msgVideo);
	                }
	            });
	        } else {
	            holder.videoTitleText.setText(R.string.fn);
	            holder.videoTitleText.setClickable(false);
	        }
	    } else {
	        holder.videoTitleText.setVisibility(View.GONE);
	    }
	    if (holder.videoUrlText != null) {
	        holder.videoUrlText.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                if (StringUtils.isNotEmpty(msgVideo.getRemote_url())) {
	                    // The raw remote URL is passed, not the rewritten one used for playback.
	                    itemActionListener.onVideoUrlRequested(msgVideo.getRemote_url());
	                }
	            }
	        });
	    }
	    ViewGroup.MarginLayoutParams layoutParams = null;
	    // Example, 1280 by 720: the ratio is 1.78, the width is max(min(1280, maxImageWidth),
	    // minImageWidth) = maxImageWidth, and the height is that width divided by 1.78. Unlike
	    // images, wide videos keep their real proportions with no 0.8 cap.
	    if (msgVideo.getWidth() > 0 && msgVideo.getHeight() > 0) {
	        layoutParams = (ViewGroup.MarginLayoutParams) holder.videoThumb.getLayoutParams();
	        float ratio = (float) msgVideo.getWidth() / msgVideo.getHeight();
	        if (ratio > 0.5) {
	            layoutParams.width = Math.min(msgVideo.getWidth(), maxImageWidth);
	            layoutParams.width = Math.max(layoutParams.width, minImageWidth);
	            layoutParams.height = (int) ((float) layoutParams.width / ratio);
	        } else {
	            // Tall videos clamp the height between the image bounds and derive the width from
	            // it. Example: 360 by 1280 with ratio 0.28 gives a width of 0.28 times the clamped
	            // height.
	            layoutParams.height = Math.min(msgVideo.getHeight(), maxImageHeight);
	            layoutParams.height = Math.max(layoutParams.height, minImageHeight);
	            layoutParams.width = (int) ((float) layoutParams.height * ratio);
	        }
	        holder.videoThumb.setLayoutParams(layoutParams);
	    } else {
	        // With no stored size the box is a fixed 160 dp square.
	        layoutParams = (ViewGroup.MarginLayoutParams) holder.videoThumb.getLayoutParams();
	        layoutParams.width = UiUtils.dp2px(160);
	        layoutParams.height = UiUtils.dp2px(160);
	        holder.videoThumb.setLayoutParams(layoutParams);
	    }
	    // The same params instance is set on the thumbnail, the video view and the container, so
	    // all three report one shared size object. The bubble keeps its own params and only copies
	    // the numbers.
	    holder.smartVideo.setLayoutParams(layoutParams);
	    holder.videoContainer.setLayoutParams(layoutParams);
	    ViewGroup.LayoutParams bubbleParams = holder.bubbleLayout.getLayoutParams();
	    bubbleParams.height = layoutParams.height;
	    bubbleParams.width = layoutParams.width;
	    holder.bubbleLayout.setLayoutParams(bubbleParams);
	    // Incoming rows always use the remote URL and show the download icon and the coin badge.
	    if (msg.getIsSend() == 0) {
	        holder.videoDownloadIcon.setVisibility(View.VISIBLE);
	        if (thumbnailUrl != null) {
	            holder.videoThumb.setImageUrl(thumbnailUrl);
	        }
	        holder.smartVideo.setVideoPath(videoUrl, false);
	        if (holder.burnOverlay != null) {
	            int coinState = getCoinState(msg);
	            if (coinState == 1) {
	                holder.burnOverlay.setVisibility(View.VISIBLE);
	                holder.burnOverlayIcon.setImageResource(R.mipmap.z);
	                holder.burnOverlayText.setText(R.string.Gb);
	            } else if (coinState == 2) {
	                holder.burnOverlay.setVisibility(View.VISIBLE);
	                holder.burnOverlayIcon.setImageResource(R.mipmap.B);
	                holder.burnOverlayText.setText(R.string.Ib);
	            } else if (coinState == 3) {
	                holder.burnOverlay.setVisibility(View.VISIBLE);
	                holder.burnOverlayIcon.setImageResource(R.mipmap.A);
	                holder.burnOverlayText.setText(R.string.Hb);
	            } else {
	                holder.burnOverlay.setVisibility(View.GONE);
	            }
	        }
	    } else {
	        // Outgoing rows with isDownload 5 use the remote URL like incoming ones. Other
	        // outgoing rows use the local file, and load nothing when there is no local path.
	        if (msg.getIsDownload() == 5 && videoUrl != null) {
	            holder.videoDownloadIcon.setVisibility(View.VISIBLE);
	            if (thumbnailUrl != null) {
	                holder.videoThumb.setImageUrl(thumbnailUrl);
	            }
	            holder.smartVideo.setVideoPath(videoUrl, false);
	        } else {
	            holder.videoDownloadIcon.setVisibility(View.INVISIBLE);
	            String localThumb = msgVideo.getLocal_thumbnail_url();
	            String localPath = msgVideo.getLocal_url();
	            if (localPath != null) {
	                if (msg.getIsDownload() == 5 && videoUrl != null) {
	                    holder.smartVideo.setVideoPath(videoUrl, false);
	                } else {
	                    // The local thumbnail is loaded only when one was stored. The video path
	                    // is passed with true here and with false for remote URLs.
	                    if (localThumb != null) {
	                        holder.videoThumb.loadThumbnail(localThumb, localPath);
	                    }
	                    holder.smartVideo.setVideoPath(localPath, true);
	                }
	            }
	        }
	        // Send status for outgoing rows, keeping the content text hidden in every state.
	        int status = msg.getMsgStatus();
	        if (status == -1) {
	            holder.sendProgress.setVisibility(View.GONE);
	            holder.contentText.setVisibility(View.GONE);
	            holder.sendFailIcon.setVisibility(View.VISIBLE);
	        } else if (status == 0) {
	            holder.sendProgress.setVisibility(View.VISIBLE);
	            holder.contentText.setVisibility(View.GONE);
	            holder.sendFailIcon.setVisibility(View.GONE);
	        } else if (status == 1) {
	            holder.sendProgress.setVisibility(View.GONE);
	            holder.sendFailIcon.setVisibility(View.GONE);
	            holder.contentText.setVisibility(View.GONE);
	        }
	    }
	}

	/**
	 * Shows the duration, hands taps to VoicePlayClickListener and chooses colors by whether this
	 * message is the one ImChatActivity reports as playing. Incoming voice that has not been
	 * downloaded yet starts its download during binding.
	 */
	private void bindVoiceMessage(final SlothMsg msg, final MessageViewHolder holder,
	        final int position, View convertView, final boolean isBurnRead) {
	    MsgVoice msgVoice = (MsgVoice) msg.gainBody();
	    holder.voiceDurationText.setText(AudioDurationFormat.formatDuration(msgVoice.getLength()));
	    holder.voiceBubble.setOnClickListener(new VoicePlayClickListener(
	        msg, holder.voiceBubble, holder.voiceDurationText,
	        holder.voicePlayIcon, holder.unreadIcon, this, activity));
	    holder.voiceBubble.setOnLongClickListener(new View.OnLongClickListener() {
	        public boolean onLongClick(View v) {
	            if (!isBurnRead) {
	                showMsgMenu(position);
	            }
	            return true;
	        }
	    });
	    // Requires the activity to be an ImChatActivity. A row counts as playing only when its
	    // unique id equals playingVoiceId and the static isPlaying flag is set.
	    if (((ImChatActivity) activity).playingVoiceId != null
	            && ((ImChatActivity) activity).playingVoiceId.equals(msg.getMsgUniqueId())
	            && VoicePlayClickListener.isPlaying) {
	        // While playing, the colors swap: an incoming row takes the text color and icon that
	        // idle outgoing rows use, and its bubble fill changes, and outgoing rows do the
	        // reverse.
	        if (msg.getIsSend() == 0) {
	            holder.voiceDurationText.setTextColor(convertView.getResources().getColor(R.color.y));
	            holder.voicePlayIcon.setImageResource(R.drawable.L0);
	            if (holder.voiceBubble instanceof BubbleLayout) {
	                ((BubbleLayout) holder.voiceBubble).setFillColor(
	                    context.getResources().getColor(R.color.M));
	            }
	        } else {
	            holder.voiceDurationText.setTextColor(convertView.getResources().getColor(R.color.M));
	            holder.voicePlayIcon.setImageResource(R.drawable.s1);
	            if (holder.voiceBubble instanceof BubbleLayout) {
	                ((BubbleLayout) holder.voiceBubble).setFillColor(
	                    context.getResources().getColor(R.color.L));
	            }
	        }
	    } else if (msg.getIsSend() == 0) {
	        // Idle rows: incoming uses one color and icon pair, outgoing the other.
	        holder.voiceDurationText.setTextColor(convertView.getResources().getColor(R.color.M));
	        holder.voicePlayIcon.setImageResource(R.drawable.s1);
	    } else {
	        holder.voiceDurationText.setTextColor(convertView.getResources().getColor(R.color.y));
	        holder.voicePlayIcon.setImageResource(R.drawable.L0);
	    }
	    if (msg.getIsSend() == 0) {
	        MsgVoice voice = (MsgVoice) msg.gainBody();
	        // Listened flag 0 shows the unread dot on incoming voice.
	        if (voice.getIsListened() == 0) {
	            holder.unreadIcon.setVisibility(View.VISIBLE);
	        } else {
	            holder.unreadIcon.setVisibility(View.INVISIBLE);
	        }
	        // isDownload goes to 2 before the download call, so a rebind while it runs sees 2 and
	        // does not start a second download.
	        if (msg.getIsDownload() == 0) {
	            holder.sendProgress.setVisibility(View.VISIBLE);
	            msg.setIsDownload(2);
	            // The second argument is true here and false in bindFileMessage; which download
	            // mode it selects is decided inside SlothMsgUploadManager.
	            SlothMsgUploadManager.downloadFile(msg, true, new SlothMsgUploadManager.ISMDownloadCallBack() {
	                public void onFailure(int errorCode, String errorMsg) {
	                    super.onFailure(errorCode, errorMsg);
	                    UiUtils.runOnUiThread(new Runnable() {
	                        public void run() {
	                            holder.sendProgress.setVisibility(View.INVISIBLE);
	                            msg.setIsDownload(3);
	                            refreshUi();
	                        }
	                    });
	                }
	                public void onLoading(long current, long total, final String filePath) {
	                    // Only the final progress callback stores the local path and persists the
	                    // message; the UI work is posted to the UI thread.
	                    if (current == total) {
	                        UiUtils.runOnUiThread(new Runnable() {
	                            public void run() {
	                                msg.setIsDownload(1);
	                                ((MessageFileBody) msg.gainBody()).setLocal_url(filePath);
	                                ManagerConversation.getInstance().updateSlothMsg(msg);
	                                refreshUi();
	                                holder.sendProgress.setVisibility(View.INVISIBLE);
	                                notifyDataSetChanged();
	                            }
	                        });
	                    }
	                }
	            });
	        } else {
	            holder.sendProgress.setVisibility(View.INVISIBLE);
	        }
	        // Coin badge mapping as for text and image rows.
	        if (holder.burnOverlay != null) {
	            int coinState = getCoinState(msg);
	            if (coinState == 1) {
	                holder.burnOverlay.setVisibility(View.VISIBLE);
	                holder.burnOverlayIcon.setImageResource(R.mipmap.z);
	                holder.burnOverlayText.setText(R.string.Gb);
	            } else if (coinState == 2) {
	                holder.burnOverlay.setVisibility(View.VISIBLE);
	                holder.burnOverlayIcon.setImageResource(R.mipmap.B);
	                holder.burnOverlayText.setText(R.string.Ib);
	            } else if (coinState == 3) {
	                holder.burnOverlay.setVisibility(View.VISIBLE);
	                holder.burnOverlayIcon.setImageResource(R.mipmap.A);
	                holder.burnOverlayText.setText(R.string.Hb);
	            } else {
	                holder.burnOverlay.setVisibility(View.GONE);
	            }
	        }
	    } else {
	        // Outgoing voice rows show send status only.
	        int status = msg.getMsgStatus();
	        if (status == -1) {
	            holder.sendProgress.setVisibility(View.GONE);
	            holder.sendFailIcon.setVisibility(View.VISIBLE);
	        } else if (status == 0) {
	            holder.sendProgress.setVisibility(View.VISIBLE);
	            holder.sendFailIcon.setVisibility(View.GONE);
	        } else if (status == 1) {
	            holder.sendProgress.setVisibility(View.GONE);
	            holder.sendFailIcon.setVisibility(View.GONE);
	        }
	    }
	}

	/**
	 * Check if file is spreadsheet type
	 */
	private boolean isSpreadsheet(String extension) {
	    // Exact match on lowercase extensions; buildMsgMenu lowercases the suffix before calling.
	    return "xls".equals(extension) || "xlsx".equals(extension) || "csv".equals(extension);
	}

	/**
	 * Check if file is PDF type
	 */
	private boolean isPdf(String extension) {
	    // Exact lowercase match, like isSpreadsheet.
	    return "pdf".equals(extension);
	}

	/**
	 * Incoming, not a topic header (topic type other than 1), limit type 3, and burn type 1.
	 * getView uses this for rows that show a countdown and are deleted when it ends.
	 */
	private boolean isBurnOnReadMsg(SlothMsg msg) {
	    return msg.getIsSend() == 0
	        && msg.getTopicType() != 1
	        && msg.getLimitType() == 3
	        && msg.gainBurnType() == 1;
	}

	/**
	 * Same conditions as isBurnOnReadMsg but with burn type 0. Such rows get the placeholder
	 * layout from inflateBurnLayout until bindBurnLabel's tap sets burn type 1.
	 */
	private boolean isBurnOnSendMsg(SlothMsg msg) {
	    return msg.getIsSend() == 0
	        && msg.getTopicType() != 1
	        && msg.getLimitType() == 3
	        && msg.gainBurnType() == 0;
	}

	/**
	 * Own messages show the user's avatar in circle mode. Incoming group messages use the member's
	 * avatar only when troopMembers holds the talker; otherwise the view keeps what it showed.
	 * One-to-one chats try chatPartner first and then the conversation head icon.
	 */
	private void loadAvatar(SlothMsg msg, WebImageView avatarView) {
	    if (msg.getIsSend() == 1) {
	        avatarView.setCircleMode(true, context.getResources().getColor(R.color.M));
	        avatarView.setImageUrl(SlothChat.getInstance().getUserAvatar());
	        return;
	    }
	    if (msg.getIsTroop() == 1) {
	        if (troopMembers != null && troopMembers.containsKey(msg.getTalkerId())) {
	            BaseUser member = (BaseUser) troopMembers.get(msg.getTalkerId());
	            avatarView.setCircleAvatarImageUrls(member.gainAvatar());
	        }
	    } else if (chatPartner != null && chatPartner.gainAvatar() != null) {
	        avatarView.setCircleAvatarImageUrls(chatPartner.gainAvatar());
	    } else if (conversation != null && StringUtils.isNotEmpty(conversation.getConvHeadicon())) {
	        avatarView.setCircleAvatarImageUrls(conversation.getConvHeadicon());
	    }
	}

	/**
	 * Only incoming messages that are not topic headers, and only the listed chat types, can burn.
	 * For a burn-on-read row it shows the countdown, sets the limit time counted from now and
	 * registers the holder in burnMessages so burnCheckTask ticks it.
	 */
	private void registerBurnMessage(SlothMsg msg, MessageViewHolder holder, final int position, final boolean isBurnRead) {
	    if (msg.getIsSend() != 0
	        || msg.getTopicType() == 1) {
	        return;
	    }
	    int msgType = msg.getMsgChatType();
	    if (msgType == 7001 || msgType == 7003
	            || msgType == 7005 || msgType == 7007
	            || msgType == 7011 || msgType == 7013
	            || msgType == 7015) {
	        if (isBurnRead) {
	            holder.burnCountdown.setVisibility(View.VISIBLE);
	            // A saved remaining burn time wins. burnCheckTask stores limitTime minus now into
	            // the burn time for limit type 3 on each tick, so a rebind resumes from what was
	            // left instead of restarting.
	            if (msg.gainBurnTime() > 0L) {
	                msg.setLimitTime(System.currentTimeMillis() + msg.gainBurnTime());
	            } else if (msg.getMsgChatType() == 7007) {
	                // Voice messages stay visible at least as long as their playback
	                int voiceLength = ((MsgVoice) msg.gainBody()).getLength();
	                // With no saved time, voice messages get whichever is longer of the limit and
	                // their length plus 2 seconds. Example: if the limit were 10, a 30 s voice
	                // gets 32 s and a 5 s voice gets 10 s.
	                long burnSeconds = (long) ChatConfig.IM_CHAT_BURN_LIMIT_TIME;
	                if (voiceLength > ChatConfig.IM_CHAT_BURN_LIMIT_TIME) {
	                    burnSeconds = (long) (((MsgVoice) msg.gainBody()).getLength() + 2);
	                }
	                msg.setLimitTime(System.currentTimeMillis() + burnSeconds * 1000L);
	            } else {
	                // All other types get the limit, which is a number of seconds converted to
	                // milliseconds.
	                msg.setLimitTime(System.currentTimeMillis() + ChatConfig.IM_CHAT_BURN_LIMIT_TIME * 1000);
	            }
	            // Locked on the same map that burnCheckTask iterates under, so registration does
	            // not interleave with a tick.
	            synchronized (burnMessages) {
	                burnMessages.put(msg.getMsgUniqueId(), holder);
	            }
	        } else {
	            holder.burnCountdown.setVisibility(View.GONE);
	        }
	    }
	}

	/**
	 * Shows a notice whose buttons both only dismiss it; the caller has already returned without
	 * starting the action.
	 */
	private void showConfirmDialog() {
	    ConfirmDialog3 dialog = new ConfirmDialog3(activity, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dlg, int which) {
	            if (which == 0) {
	                dlg.dismiss();
	            } else {
	                dlg.dismiss();
	            }
	        }
	    });
	    dialog.show();
	}

	/**
	 * Button 0 opens real-name certification and any other button only dismisses the dialog.
	 */
	private void showRealNameDialog() {
	    ConfirmDialog dialog = new ConfirmDialog(activity, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dlg, int which) {
	            if (which == 0) {
	                activity.startActivity(new Intent(activity, RealNameCertificationActivity.class));
	                dlg.dismiss();
	            } else {
	                dlg.dismiss();
	            }
	        }
	    });
	    dialog.show();
	}

	/**
	 * Builds parallel lists of titles and command codes for the message at index and shows them as
	 * an action sheet. The delegate keeps the codes, so onMenuItemSelected can turn a tapped index
	 * back into a command. Type-specific entries come first, then the block for the chat type,
	 * then code 12 for plain non-topic messages.
	 */
	private void buildMsgMenu(int index, ClickDelegate delegate) {
	    if(actionMenu==null)actionMenu=new ActionSheet();
	    // A negative index returns before anything is shown; a null message at a valid index still
	    // shows a sheet with no entries.
	    if(index<0)return;
	    SlothMsg msg=getItem(index);
	    
	    ArrayList menuTitles=new ArrayList();
	    ArrayList menuCodes=new ArrayList();
	    if(msg!=null)
	    {	    	
	    	// Type 7005 starts with a code-14 entry.
	    	if(msg.getMsgChatType()==7005)
	    	{
	    		menuTitles.add(context.getString(R.string.Eo));
	    		menuCodes.add(14);
	    	}
	    	
	    	if(msg.getMsgChatType()==7013)
	    	{
	    		try{
	    			MsgFile msgFile=(MsgFile)msg.gainBody();
	    			String url=msgFile.getRemote_url();
	    			if(StringUtils.isNotEmpty(url))
	    			{
	    				// The suffix is whatever follows the last dot, lowercased. Example: a
	    				// remote URL ending in report.PDF gives "pdf" and adds code 16. A URL with
	    				// no dot gives the whole URL, which matches no extension.
	    				String suffix=url.substring(url.lastIndexOf(".")+1).toLowerCase();
	    				if(StringUtils.isNotEmpty(suffix) && (isSpreadsheet(suffix) || isPdf(suffix)))
	    				{
	    					menuTitles.add(context.getString(R.string.Eo));
	    					menuCodes.add(16);
	    				}	    				
	    			}
	    		}catch(Exception e){e.printStackTrace();}	
	    		
	    		// Every type 7013 row gets code 15 whatever its extension.
	    		menuTitles.add(context.getString(R.string.Ne));
	    		menuCodes.add(15);	    		
	    	}
	    	
	    	int msgType=msg.getMsgChatType();
	    	if(msgType==7001)
	    	{
	    		// Text menus: failed outgoing rows get codes 1, 2, 3, 4, 13 with menu type 0; sent
	    		// ones get 1, 2, 3, then 5 unless limit type 3, then 13 with menu type 4; all
	    		// other rows get 1, 2, 3, 13.
	    		if(msg.getIsSend()==1 && msg.getMsgStatus()==-1)
	    		{
	    			menuTitles.add(context.getString(R.string.le));
	    			menuTitles.add(context.getString(R.string.gg));
	    			menuTitles.add(context.getString(R.string.Bl));
	    			menuTitles.add(context.getString(R.string.Be));
	    			menuTitles.add(context.getString(R.string.Vf));
	    			menuCodes.add(1);
	    			menuCodes.add(2);
	    			menuCodes.add(3);
	    			menuCodes.add(4);
	    			menuCodes.add(13);
	    			delegate.setMenuType(0);
	    		}
	    		else if(msg.getIsSend()==1 && msg.getMsgStatus()==1)
	    		{
	    			menuTitles.add(context.getString(R.string.le));
	    			menuTitles.add(context.getString(R.string.gg));
	    			menuTitles.add(context.getString(R.string.Bl));
	    			menuCodes.add(1);
	    			menuCodes.add(2);
	    			menuCodes.add(3);
	    			if(msg.getLimitType()!=3)
	    			{
	    				menuTitles.add(context.getString(R.string.Sd));
	    				menuCodes.add(5);
	    			}
	    			menuTitles.add(context.getString(R.string.Vf));
	    			menuCodes.add(13);
	    			delegate.setMenuType(4);
	    		}
	    		else
	    		{
	    			menuTitles.add(context.getString(R.string.le));
	    			menuTitles.add(context.getString(R.string.gg));
	    			menuTitles.add(context.getString(R.string.Bl));
	    			menuTitles.add(context.getString(R.string.Vf));
	    			menuCodes.add(1);
	    			menuCodes.add(2);
	    			menuCodes.add(3);
	    			menuCodes.add(13);
	    		}
	    	}
	    	else if(msgType==7011)
	    	{
	    		// Link menus depend on both status and link type; the body is cast to MsgLink, so
	    		// type 7011 bodies must be one.
	    		int linkType=((MsgLink)msg.gainBody()).getLink_type();
	    		if(msg.getIsSend()==1 && msg.getMsgStatus()==-1)
	    		{
	    			menuTitles.add(context.getString(R.string.gg));
	    			menuTitles.add(context.getString(R.string.Be));
	    			menuCodes.add(2);
	    			menuCodes.add(4);
	    			delegate.setMenuType(0);
	    		}
	    		else if(msg.getIsSend()==1 && msg.getMsgStatus()==1)
	    		{
	    			menuTitles.add(context.getString(R.string.gg));
	    			menuCodes.add(2);
	    			// Code 5 needs a limit type other than 3 and a link type other than 20.
	    			if(msg.getLimitType()!=3 && linkType!=20)
	    			{
	    				menuTitles.add(context.getString(R.string.Sd));
	    				menuCodes.add(5);
	    			}
	    			delegate.setMenuType(3);
	    		}
	    		else
	    		{
	    			menuTitles.add(context.getString(R.string.gg));
	    			menuCodes.add(2);
	    		}
	    		// These link types cannot be forwarded or reported
	    		if(linkType!=3 && linkType!=5 && linkType!=6 && linkType!=7 && linkType!=8
	    				&& linkType!=10 && linkType!=20)
	    		{
	    			menuTitles.add(context.getString(R.string.Bl));
	    			menuCodes.add(3);
	    			menuTitles.add(context.getString(R.string.Vf));
	    			menuCodes.add(13);
	    		}
	    	}
	    	else if(msgType==7017 || msgType==7019)
	    	{
	    		// Types 7017 and 7019 get only code 2.
	    		menuTitles.add(context.getString(R.string.gg));
	    		menuCodes.add(2);
	    	}
	    	else
	    	{
	    		// Remaining types follow the text pattern without code 1 and use menu type 3 for
	    		// sent rows.
	    		if(msg.getIsSend()==1 && msg.getMsgStatus()==-1)
	    		{
	    			menuTitles.add(context.getString(R.string.gg));
	    			menuTitles.add(context.getString(R.string.Bl));
	    			menuTitles.add(context.getString(R.string.Be));
	    			menuCodes.add(2);
	    			menuCodes.add(3);
	    			menuCodes.add(4);
	    			menuTitles.add(context.getString(R.string.Vf));
	    			menuCodes.add(13);
	    			delegate.setMenuType(0);
	    		}
	    		else if(msg.getIsSend()==1 && msg.getMsgStatus()==1)
	    		{
	    			menuTitles.add(context.getString(R.string.gg));
	    			menuTitles.add(context.getString(R.string.Bl));
	    			menuCodes.add(2);
	    			menuCodes.add(3);
	    			if(msg.getLimitType()!=3)
	    			{
	    				menuTitles.add(context.getString(R.string.Sd));
	    				menuCodes.add(5);
	    			}
	    			menuTitles.add(context.getString(R.string.Vf));
	    			menuCodes.add(13);
	    			delegate.setMenuType(3);
	    		}
	    		else
	    		{
	    			menuTitles.add(context.getString(R.string.gg));
	    			menuTitles.add(context.getString(R.string.Bl));
	    			menuTitles.add(context.getString(R.string.Vf));
	    			menuCodes.add(2);
	    			menuCodes.add(3);
	    			menuCodes.add(13);
	    		}
	    	}
	    	
	    	// Code 12 is added last, only for topic type 0 messages whose limit type is not 3, and
	    	// only for the listed chat types.
	    	if(msg.getTopicType() == 0 && msg.getLimitType() != 3){
	    		int chatType=msg.getMsgChatType();
	    		if(chatType==7001 || chatType==7003 || chatType==7005 || chatType==7007
	    				|| chatType==7011 || chatType==7013 || chatType==7015)
	    		{
	    			menuTitles.add(context.getString(R.string.j8));	    		
	    			menuCodes.add(12);
	    		}
	    	}    	
	    }    	
	    
		// Codes are stored before the sheet shows, so a tap always maps against this menu and not
		// a previous one.
		delegate.setCommands(menuCodes);
	    // Titles and codes are added in pairs, so index i of the titles lines up with index i of
	    // the codes that onMenuItemSelected reads.
	    String[] titles=(String[])menuTitles.toArray(new String[menuTitles.size()]);
		actionMenu.show(titles, activity, listView, delegate);
	}
	
	
	/**
	 * The delegate's listener reads the tapped index from the view tag, so the sheet has to tag
	 * each item with its index. The position is set before the menu is built, so
	 * onMenuItemSelected sees this row.
	 */
	private void showMsgMenu(int position) {
	    if (contextMenu == null) {
	        contextMenu = new ClickDelegate();
	        contextMenu.setOnItemClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                int selIndex = (Integer) v.getTag();
	                onMenuItemSelected(selIndex);
	                if (actionMenu != null) actionMenu.dismiss();
	            }
	        });
	    }
	    contextMenu.setPosition(position);
	    buildMsgMenu(position, contextMenu);
	}
	
	@Override
	public int getViewTypeCount() {  
		// Types 0 through 25 come from getItemViewType, and ListView needs the count to exceed the
		// largest type it is given.
		return 26;
	} 
	
	/**
	 * Topic type 1 uses the header layouts Y2 and k3 by direction; any other nonzero topic type
	 * uses Z2 and l3.
	 */
	private View inflateTopicLayout(SlothMsg msg, int pos) {
	    View layout = null;
	    if (msg.getTopicType() == 1) {
	        layout = msg.getIsSend() == 0
	            ? inflater.inflate(R.layout.Y2, null)
	            : inflater.inflate(R.layout.k3, null);
	    } else {
	        layout = msg.getIsSend() == 0
	            ? inflater.inflate(R.layout.Z2, null)
	            : inflater.inflate(R.layout.l3, null);
	    }
	    return layout;
	}
	/**
	 * Burn placeholders use one layout per topic kind, Q2 for topic type 0 and R2 otherwise, with
	 * no split by direction.
	 */
	private View inflateBurnLayout(SlothMsg msg, int pos) {
	    View layout = null;
	    if (msg.getTopicType() == 0) {
	        layout = inflater.inflate(R.layout.Q2, null);
	    } else {
	        layout = inflater.inflate(R.layout.R2, null);
	    }
	    return layout;
	}
	
	/**
	 * Gives each layout family getView can inflate its own type, so ListView only hands back a
	 * convertView built for the same layout. The checks run in getView's order: burn placeholder
	 * (24/25), topic header (20/21), topic body (22/23), then one pair per chat type. Example: an
	 * incoming type 7003 message returns 5 and an outgoing one 2.
	 */
	@Override
	public int getItemViewType(int pos) {
	    SlothMsg msg = this.getItem(pos);
	    if (msg.getIsTroop() == 1
	            && msg.getIsSend() == 0
	            && msg.getTalkerId().longValue() == SlothChat.getInstance().getUserId()) {
	        // The message object itself is changed, so getView and every binder after this see the
	        // user's own group messages as outgoing.
	        msg.setIsSend(1);
	    }

	    boolean burnSend = isBurnOnSendMsg(msg);
	    isBurnOnReadMsg(msg);
	    if (burnSend) {
	        return msg.getTopicType() == 0 ? 24 : 25;
	    }
	    if (msg.getTopicType() == 1) {
	        return msg.getIsSend() == 0 ? 20 : 21;
	    }
	    if (msg.getTopicType() == 2) {
	        return msg.getIsSend() == 0 ? 22 : 23;
	    }
	    if (msg.getMsgChatType() == 7001) {
	        return msg.getIsSend() == 0 ? 0 : 1;
	    }
	    if (msg.getMsgChatType() == 7003) {
	        return msg.getIsSend() == 0 ? 5 : 2;
	    }
	    if (msg.getMsgChatType() == 7009) {
	        return msg.getIsSend() == 0 ? 4 : 3;
	    }
	    if (msg.getMsgChatType() == 7007) {
	        return msg.getIsSend() == 0 ? 7 : 6;
	    }
	    if (msg.getMsgChatType() == 7005) {
	        return msg.getIsSend() == 0 ? 9 : 8;
	    }
	    if (msg.getMsgChatType() == 7013) {
	        return msg.getIsSend() == 0 ? 11 : 10;
	    }
	    if (msg.getMsgChatType() == 7015) {
	        return msg.getIsSend() == 0 ? 17 : 16;
	    }
	    if (msg.getMsgChatType() == 7011) {
	        return msg.getIsSend() == 0 ? 19 : 18;
	    }
	    if (msg.getMsgChatType() == 7017) {
	        return msg.getIsSend() == 0 ? 15 : 14;
	    }
	    if (msg.getMsgChatType() == 7019) {
	        return msg.getIsSend() == 0 ? 13 : 12;
	    }
	    // Unlisted chat types return -1, a value outside the range given by getViewTypeCount.
	    return -1;
	}
	
	@Override
	public int getCount() {
		// A null list reports zero rows.
		if (messages != null) {
			return messages.size();
		}
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	    // Work order: fix the direction of own group messages, inflate and fill the holder when
	    // there is no convertView, apply shared row state (select mode, nickname, avatar, resend
	    // icon, countdown, topic chrome), dispatch to the binder for the chat type, and finally
	    // decide whether the time label shows.
	    final SlothMsg msg = getItem(position);
	    // isTroop is read before the direction fix and reused below, while isSend is read afresh
	    // after it.
	    int isTroop = msg.getIsTroop();
	    if (isTroop == 1 && msg.getIsSend() == 0
	            && msg.getTalkerId().longValue() == SlothChat.getInstance().getUserId()) {
	        msg.setIsSend(1);
	    }
	    // The burn checks run after the direction fix, because both require an incoming message.
	    boolean burnSend = isBurnOnSendMsg(msg);
	    boolean burnRead = isBurnOnReadMsg(msg);
	    MessageViewHolder holder;
	    View itemView;
	    // Holder fields are looked up once per inflated row. Which fields get filled depends on
	    // the layout branch, so each binder may only touch the fields its branch fills.
	    if (convertView == null) {
	        holder = new MessageViewHolder();
	        // Burn placeholders take precedence over topic layouts, which take precedence over
	        // plain message layouts, the same order getItemViewType uses.
	        itemView = burnSend ? inflateBurnLayout(msg, position)
	            : msg.getTopicType() != 0 ? inflateTopicLayout(msg, position) : inflateMsgLayout(msg, position);
	        holder.rootLayout = (RelativeLayout) itemView.findViewById(R.id.J8);
	        holder.selectCheckBox = (CheckBox) itemView.findViewById(R.id.Ea);
	        // Burn placeholder rows need only avatar and content text; topic-body placeholders
	        // also take the topic chrome views that applyTopicTheme and the temp-flag step use.
	        if (burnSend) {
	            if (msg.getTopicType() == 0) {
	                try {
	                    holder.avatarImage = (WebImageView) itemView.findViewById(R.id.Ac);
	                    holder.avatarImage.setDefaultDrawable(R.mipmap.h);
	                    holder.avatarImage.setMaxBitmapSize(holder.avatarImage.getLayoutParams().width);
	                    holder.contentText = (TextView) itemView.findViewById(R.id.Tr);
	                    if (msg.getIsTroop() == 1) {
	                        holder.nicknameText = (TextView) itemView.findViewById(R.id.hs);
	                    }
	                } catch (Exception e) {
	                    e.printStackTrace();
	                    Logger.log("sloth, MSG_TOPIC_TYPE_NORMAL BURN----初始化聊天界面的ViewHolder错误！");
	                }
	            } else {
	                try {
	                    holder.avatarImage = (WebImageView) itemView.findViewById(R.id.Ac);
	                    holder.avatarImage.setDefaultDrawable(R.mipmap.h);
	                    holder.avatarImage.setMaxBitmapSize(holder.avatarImage.getLayoutParams().width);
	                    if (msg.getIsSend() == 0 && msg.getIsTroop() == 1) {
	                        holder.nicknameText = (TextView) itemView.findViewById(R.id.hs);
	                    }
	                    holder.contentText = (TextView) itemView.findViewById(R.id.ab);
	                    holder.topicTitleLayout = (LinearLayout) itemView.findViewById(R.id.Va);
	                    holder.topicBodyLayout = (LinearLayout) itemView.findViewById(R.id.cb);
	                    holder.topicHeaderBg = itemView.findViewById(R.id.Xa);
	                    holder.topicTagIcon = (ImageView) itemView.findViewById(R.id.Ya);
	                    holder.topicFooterBg = itemView.findViewById(R.id.Wa);
	                    holder.topicJoinButton = (Button) itemView.findViewById(R.id.y9);
	                } catch (Exception e) {
	                    e.printStackTrace();
	                    Logger.log("sloth, MSG_TOPIC_TYPE_CONTENT BURN----初始化聊天界面的ViewHolder错误！");
	                }
	            }
	        } else if (msg.getTopicType() == 1) {
	            try {
	                holder.sendProgress = (ProgressBar) itemView.findViewById(R.id.Dg);
	                holder.sendFailIcon = (ImageView) itemView.findViewById(R.id.ne);
	                holder.avatarImage = (WebImageView) itemView.findViewById(R.id.Ac);
	                holder.avatarImage.setDefaultDrawable(R.mipmap.h);
	                holder.avatarImage.setMaxBitmapSize(holder.avatarImage.getLayoutParams().width);
	                if (msg.getIsSend() == 0 && msg.getIsTroop() == 1) {
	                    holder.nicknameText = (TextView) itemView.findViewById(R.id.hs);
	                }
	                holder.contentText = (TextView) itemView.findViewById(R.id.ab);
	                holder.imageContent = (ImageView) itemView.findViewById(R.id.Za);
	                ((WebImageView) holder.imageContent).setDefaultDrawable(R.mipmap.g);
	                ((WebImageView) holder.imageContent).setMaxBitmapSize(UiUtils.dp2px(160));
	                holder.voiceDurationText = (TextView) itemView.findViewById(R.id.as);
	                holder.voicePlayIcon = (ImageView) itemView.findViewById(R.id.Bc);
	                holder.unreadIcon = (ImageView) itemView.findViewById(R.id.zc);
	                holder.voiceBubble = itemView.findViewById(R.id.G9);
	                holder.videoPlayIcon = (ImageView) itemView.findViewById(R.id.w2);
	                holder.videoContainer = (LinearLayout) itemView.findViewById(R.id.L4);
	                holder.smartVideo = (ImSmartVideoView) itemView.findViewById(R.id.t2);
	                holder.videoDownloadIcon = (ImageView) itemView.findViewById(R.id.Ua);
	                holder.bubbleLayout = (LinearLayout) itemView.findViewById(R.id.bb);
	                holder.videoThumb = (WebImageView) itemView.findViewById(R.id.s2);
	                holder.videoThumb.setDefaultDrawable(R.mipmap.g);
	                holder.videoThumb.setMaxBitmapSize(UiUtils.dp2px(160));
	                holder.videoTitleText = (TextView) itemView.findViewById(R.id.C9);
	                holder.messageBubble = (LinearLayout) itemView.findViewById(R.id.Rc);
	                holder.topicNewMsgText = (TextView) itemView.findViewById(R.id.fb);
	                holder.topicBadgeText = (TextView) itemView.findViewById(R.id.ib);
	                holder.burnHintText = (TextView) itemView.findViewById(R.id.db);
	                holder.burnCountdown = (CountdownView) itemView.findViewById(R.id.eb);
	                holder.attachmentContainer = (LinearLayout) itemView.findViewById(R.id.Oc);
	                holder.titleText = (TextView) itemView.findViewById(R.id.fs);
	                holder.subtitleText = (TextView) itemView.findViewById(R.id.Zr);
	                holder.fileStatusText = (TextView) itemView.findViewById(R.id.gs);
	                holder.iconImage = (WebImageView) itemView.findViewById(R.id.x9);
	                // Icon defaults are set per chat type, because the shared icon view serves
	                // file, link and card bodies.
	                if (msg.getMsgChatType() == 7013) {
	                    holder.iconImage.setMaxBitmapSize(holder.iconImage.getLayoutParams().width);
	                    holder.iconImage.setImageResource(R.drawable.e0);
	                } else if (msg.getMsgChatType() == 7011) {
	                    holder.iconImage.setMaxBitmapSize(holder.iconImage.getLayoutParams().width);
	                    holder.iconImage.setDefaultDrawable(R.drawable.R0);
	                } else if (msg.getMsgChatType() == 7015) {
	                    holder.iconImage.setMaxBitmapSize(holder.iconImage.getLayoutParams().width);
	                    holder.iconImage.setDefaultDrawable(R.mipmap.h);
	                }
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        } else if (msg.getTopicType() == 2) {
	            // Topic body rows look up the same content views as headers plus the topic chrome
	            // and a countdown.
	            try {
	                holder.sendProgress = (ProgressBar) itemView.findViewById(R.id.Dg);
	                holder.sendFailIcon = (ImageView) itemView.findViewById(R.id.ne);
	                holder.avatarImage = (WebImageView) itemView.findViewById(R.id.Ac);
	                holder.avatarImage.setDefaultDrawable(R.mipmap.h);
	                holder.avatarImage.setMaxBitmapSize(holder.avatarImage.getLayoutParams().width);
	                if (msg.getIsSend() == 0 && msg.getIsTroop() == 1) {
	                    holder.nicknameText = (TextView) itemView.findViewById(R.id.hs);
	                }
	                holder.contentText = (TextView) itemView.findViewById(R.id.ab);
	                holder.imageContent = (ImageView) itemView.findViewById(R.id.Za);
	                ((WebImageView) holder.imageContent).setDefaultDrawable(R.mipmap.g);
	                ((WebImageView) holder.imageContent).setMaxBitmapSize(UiUtils.dp2px(160));
	                holder.voiceDurationText = (TextView) itemView.findViewById(R.id.as);
	                holder.voicePlayIcon = (ImageView) itemView.findViewById(R.id.Bc);
	                holder.unreadIcon = (ImageView) itemView.findViewById(R.id.zc);
	                holder.voiceBubble = itemView.findViewById(R.id.G9);
	                holder.videoPlayIcon = (ImageView) itemView.findViewById(R.id.w2);
	                holder.videoContainer = (LinearLayout) itemView.findViewById(R.id.L4);
	                holder.smartVideo = (ImSmartVideoView) itemView.findViewById(R.id.t2);
	                holder.videoDownloadIcon = (ImageView) itemView.findViewById(R.id.Ua);
	                holder.bubbleLayout = (LinearLayout) itemView.findViewById(R.id.bb);
	                holder.videoThumb = (WebImageView) itemView.findViewById(R.id.s2);
	                holder.videoThumb.setDefaultDrawable(R.mipmap.g);
	                holder.videoThumb.setMaxBitmapSize(UiUtils.dp2px(160));
	                holder.videoTitleText = (TextView) itemView.findViewById(R.id.C9);
	                // In topic body rows messageBubble and bubbleLayout point to the same view.
	                holder.messageBubble = holder.bubbleLayout;
	                holder.topicTitleLayout = (LinearLayout) itemView.findViewById(R.id.Va);
	                holder.topicBodyLayout = (LinearLayout) itemView.findViewById(R.id.cb);
	                holder.topicHeaderBg = itemView.findViewById(R.id.Xa);
	                holder.topicTagIcon = (ImageView) itemView.findViewById(R.id.Ya);
	                holder.topicFooterBg = itemView.findViewById(R.id.Wa);
	                holder.topicJoinButton = (Button) itemView.findViewById(R.id.y9);
	                holder.attachmentContainer = (LinearLayout) itemView.findViewById(R.id.Oc);
	                holder.titleText = (TextView) itemView.findViewById(R.id.fs);
	                holder.subtitleText = (TextView) itemView.findViewById(R.id.Zr);
	                holder.fileStatusText = (TextView) itemView.findViewById(R.id.gs);
	                holder.iconImage = (WebImageView) itemView.findViewById(R.id.x9);
	                if (msg.getMsgChatType() == 7013) {
	                    holder.iconImage.setImageResource(R.drawable.e0);
	                    holder.iconImage.setMaxBitmapSize(holder.iconImage.getLayoutParams().width);
	                } else if (msg.getMsgChatType() == 7011) {
	                    holder.iconImage.setDefaultDrawable(R.drawable.R0);
	                    holder.iconImage.setMaxBitmapSize(holder.iconImage.getLayoutParams().width);
	                } else if (msg.getMsgChatType() == 7015) {
	                    holder.iconImage.setDefaultDrawable(R.mipmap.h);
	                    holder.iconImage.setMaxBitmapSize(holder.iconImage.getLayoutParams().width);
	                }
	                holder.burnCountdown = (CountdownView) itemView.findViewById(R.id.K8);
	            } catch (Exception e) {
	                e.printStackTrace();
	                Logger.log("sloth, MSG_TEXT----初始化聊天界面的ViewHolder错误！");
	            }
	        } else if (msg.getMsgChatType() == 7003) {
	            try {
	                // Image rows look up the countdown and coin overlay only for incoming layouts,
	                // so outgoing holders keep those fields null and the binders check for null.
	                holder.imageContent = (ImageView) itemView.findViewById(R.id.yc);
	                ((WebImageView) holder.imageContent).setDefaultDrawable(R.mipmap.g);
	                ((WebImageView) holder.imageContent).setMaxBitmapSize(UiUtils.dp2px(160));
	                holder.avatarImage = (WebImageView) itemView.findViewById(R.id.Ac);
	                holder.avatarImage.setDefaultDrawable(R.mipmap.h);
	                holder.avatarImage.setMaxBitmapSize(holder.avatarImage.getLayoutParams().width);
	                holder.contentText = (TextView) itemView.findViewById(R.id.Fg);
	                holder.sendProgress = (ProgressBar) itemView.findViewById(R.id.jh);
	                holder.sendFailIcon = (ImageView) itemView.findViewById(R.id.ne);
	                if (msg.getIsSend() == 0 && msg.getIsTroop() == 1) {
	                    holder.nicknameText = (TextView) itemView.findViewById(R.id.hs);
	                }
	                if (msg.getIsSend() == 0) {
	                    holder.burnCountdown = (CountdownView) itemView.findViewById(R.id.K8);
	                    holder.burnOverlay = (RelativeLayout) itemView.findViewById(R.id.le);
	                    holder.burnOverlayIcon = (ImageView) itemView.findViewById(R.id.ke);
	                    holder.burnOverlayText = (TextView) itemView.findViewById(R.id.me);
	                }
	            } catch (Exception e) {
	                e.printStackTrace();
	                Logger.log("sloth, MSG_IMAGE---初始化聊天界面的ViewHolder错误！");
	            }
	        } else if (msg.getMsgChatType() == 7007) {
	            try {
	                holder.voicePlayIcon = (ImageView) itemView.findViewById(R.id.Bc);
	                holder.avatarImage = (WebImageView) itemView.findViewById(R.id.Ac);
	                holder.avatarImage.setDefaultDrawable(R.mipmap.h);
	                holder.avatarImage.setMaxBitmapSize(holder.avatarImage.getLayoutParams().width);
	                holder.voiceDurationText = (TextView) itemView.findViewById(R.id.as);
	                holder.sendProgress = (ProgressBar) itemView.findViewById(R.id.Dg);
	                holder.sendFailIcon = (ImageView) itemView.findViewById(R.id.ne);
	                if (msg.getIsSend() == 0 && msg.getIsTroop() == 1) {
	                    holder.nicknameText = (TextView) itemView.findViewById(R.id.hs);
	                }
	                holder.unreadIcon = (ImageView) itemView.findViewById(R.id.zc);
	                holder.voiceBubble = itemView.findViewById(R.id.G9);
	                if (msg.getIsSend() == 0) {
	                    holder.burnCountdown = (CountdownView) itemView.findViewById(R.id.K8);
	                    holder.burnOverlay = (RelativeLayout) itemView.findViewById(R.id.le);
	                    holder.burnOverlayIcon = (ImageView) itemView.findViewById(R.id.ke);
	                    holder.burnOverlayText = (TextView) itemView.findViewById(R.id.me);
	                }
	            } catch (Exception e) {
	                e.printStackTrace();
	                Logger.log("sloth, MSG_VOICE----初始化聊天界面的ViewHolder错误！");
	            }
	        } else if (msg.getMsgChatType() == 7009) {
	            try {
	                holder.avatarImage = (WebImageView) itemView.findViewById(R.id.Ac);
	                holder.avatarImage.setDefaultDrawable(R.mipmap.h);
	                holder.avatarImage.setMaxBitmapSize(holder.avatarImage.getLayoutParams().width);
	                holder.contentText = (TextView) itemView.findViewById(R.id.bs);
	                holder.sendProgress = (ProgressBar) itemView.findViewById(R.id.Dg);
	                holder.sendFailIcon = (ImageView) itemView.findViewById(R.id.ne);
	                if (msg.getIsSend() == 0 && msg.getIsTroop() == 1) {
	                    holder.nicknameText = (TextView) itemView.findViewById(R.id.hs);
	                }
	            } catch (Exception e) {
	                e.printStackTrace();
	                Logger.log("sloth, MSG_LOCATION----初始化聊天界面的ViewHolder错误！");
	            }
	        } else if (msg.getMsgChatType() == 7005) {
	            try {
	                holder.videoThumb = (WebImageView) itemView.findViewById(R.id.s2);
	                holder.videoThumb.setDefaultDrawable(R.mipmap.g);
	                holder.videoThumb.setMaxBitmapSize(UiUtils.dp2px(160));
	                holder.avatarImage = (WebImageView) itemView.findViewById(R.id.Ac);
	                holder.avatarImage.setDefaultDrawable(R.mipmap.h);
	                holder.avatarImage.setMaxBitmapSize(holder.avatarImage.getLayoutParams().width);
	                holder.contentText = (TextView) itemView.findViewById(R.id.Fg);
	                holder.sendProgress = (ProgressBar) itemView.findViewById(R.id.jh);
	                holder.sendFailIcon = (ImageView) itemView.findViewById(R.id.ne);
	                holder.videoInfoText = (TextView) itemView.findViewById(R.id.v2);
	                holder.durationText = (TextView) itemView.findViewById(R.id.u2);
	                holder.videoPlayIcon = (ImageView) itemView.findViewById(R.id.w2);
	                holder.videoContainer = (LinearLayout) itemView.findViewById(R.id.L4);
	                if (msg.getIsSend() == 0 && msg.getIsTroop() == 1) {
	                    holder.nicknameText = (TextView) itemView.findViewById(R.id.hs);
	                }
	                holder.smartVideo = (ImSmartVideoView) itemView.findViewById(R.id.t2);
	                holder.videoDownloadIcon = (ImageView) itemView.findViewById(R.id.Ua);
	                // Chained assignment: in video rows bubbleLayout and messageBubble point to
	                // the same view.
	                holder.bubbleLayout = holder.messageBubble = (LinearLayout) itemView.findViewById(R.id.Lc);
	                holder.videoTitleText = (TextView) itemView.findViewById(R.id.C9);
	                holder.videoUrlText = (TextView) itemView.findViewById(R.id.E9);
	                if (msg.getIsSend() == 0) {
	                    holder.burnCountdown = (CountdownView) itemView.findViewById(R.id.K8);
	                    holder.burnOverlay = (RelativeLayout) itemView.findViewById(R.id.le);
	                    holder.burnOverlayIcon = (ImageView) itemView.findViewById(R.id.ke);
	                    holder.burnOverlayText = (TextView) itemView.findViewById(R.id.me);
	                }
	            } catch (Exception e) {
	                e.printStackTrace();
	                Logger.log("sloth, MSG_VIDEO----初始化聊天界面的ViewHolder错误！");
	            }
	        } else if (msg.getMsgChatType() == 7013) {
	            try {
	                holder.avatarImage = (WebImageView) itemView.findViewById(R.id.Ac);
	                holder.avatarImage.setDefaultDrawable(R.mipmap.h);
	                holder.avatarImage.setMaxBitmapSize(holder.avatarImage.getLayoutParams().width);
	                holder.titleText = (TextView) itemView.findViewById(R.id.Wr);
	                holder.subtitleText = (TextView) itemView.findViewById(R.id.Xr);
	                holder.sendProgress = (ProgressBar) itemView.findViewById(R.id.Dg);
	                holder.sendFailIcon = (ImageView) itemView.findViewById(R.id.ne);
	                holder.fileStatusText = (TextView) itemView.findViewById(R.id.Yr);
	                holder.attachmentContainer = (LinearLayout) itemView.findViewById(R.id.Lc);
	                WebImageView fileIcon = (WebImageView) itemView.findViewById(R.id.z8);
	                holder.iconImage = fileIcon;
	                fileIcon.setMaxBitmapSize(fileIcon.getLayoutParams().width);
	                holder.contentText = (TextView) itemView.findViewById(R.id.Fg);
	                if (msg.getIsSend() == 0) {
	                    holder.burnCountdown = (CountdownView) itemView.findViewById(R.id.K8);
	                }
	            } catch (Exception e) {
	                e.printStackTrace();
	                Logger.log("sloth, 初始化聊天界面的ViewHolder错误！");
	            }
	            // The nickname lookup sits outside the try, so it runs even when an earlier lookup
	            // threw.
	            if (msg.getIsSend() == 0 && msg.getIsTroop() == 1) {
	                holder.nicknameText = (TextView) itemView.findViewById(R.id.hs);
	            }
	        } else if (msg.getMsgChatType() == 7017) {
	            // Call rows have no try block; type 7017 also takes the icon view that
	            // bindCallMessage sets, while type 7019 does not.
	            holder.sendFailIcon = (ImageView) itemView.findViewById(R.id.ne);
	            if (msg.getIsSend() == 0 && msg.getIsTroop() == 1) {
	                holder.nicknameText = (TextView) itemView.findViewById(R.id.hs);
	            }
	            holder.avatarImage = (WebImageView) itemView.findViewById(R.id.Ac);
	            holder.avatarImage.setDefaultDrawable(R.mipmap.h);
	            holder.avatarImage.setMaxBitmapSize(holder.avatarImage.getLayoutParams().width);
	            holder.contentText = (TextView) itemView.findViewById(R.id.Tr);
	            holder.voicePlayIcon = (ImageView) itemView.findViewById(R.id.sc);
	        } else if (msg.getMsgChatType() == 7019) {
	            holder.sendFailIcon = (ImageView) itemView.findViewById(R.id.ne);
	            if (msg.getIsSend() == 0 && msg.getIsTroop() == 1) {
	                holder.nicknameText = (TextView) itemView.findViewById(R.id.hs);
	            }
	            holder.avatarImage = (WebImageView) itemView.findViewById(R.id.Ac);
	            holder.avatarImage.setDefaultDrawable(R.mipmap.h);
	            holder.avatarImage.setMaxBitmapSize(holder.avatarImage.getLayoutParams().width);
	            holder.contentText = (TextView) itemView.findViewById(R.id.Tr);
	        } else if (msg.getMsgChatType() == 7015) {
	            try {
	                holder.attachmentContainer = (LinearLayout) itemView.findViewById(R.id.Lc);
	                holder.sendProgress = (ProgressBar) itemView.findViewById(R.id.Dg);
	                holder.sendFailIcon = (ImageView) itemView.findViewById(R.id.ne);
	                holder.avatarImage = (WebImageView) itemView.findViewById(R.id.Ac);
	                holder.avatarImage.setDefaultDrawable(R.mipmap.h);
	                holder.avatarImage.setMaxBitmapSize(holder.avatarImage.getLayoutParams().width);
	                if (msg.getIsSend() == 0 && msg.getIsTroop() == 1) {
	                    holder.nicknameText = (TextView) itemView.findViewById(R.id.hs);
	                }
	                holder.titleText = (TextView) itemView.findViewById(R.id.r8);
	                holder.subtitleText = (TextView) itemView.findViewById(R.id.q8);
	                holder.iconImage = (WebImageView) itemView.findViewById(R.id.p8);
	                holder.iconImage.setDefaultDrawable(R.mipmap.h);
	                holder.iconImage.setMaxBitmapSize(holder.iconImage.getLayoutParams().width);
	                if (msg.getIsSend() == 0) {
	                    holder.burnCountdown = (CountdownView) itemView.findViewById(R.id.K8);
	                }
	            } catch (Exception e) {
	                e.printStackTrace();
	                Logger.log("sloth, MSG_CARD----初始化聊天界面的ViewHolder错误！");
	            }
	        } else if (msg.getMsgChatType() == 7011) {
	            try {
	                holder.attachmentContainer = (LinearLayout) itemView.findViewById(R.id.Lc);
	                holder.sendProgress = (ProgressBar) itemView.findViewById(R.id.Dg);
	                holder.sendFailIcon = (ImageView) itemView.findViewById(R.id.ne);
	                holder.avatarImage = (WebImageView) itemView.findViewById(R.id.Ac);
	                holder.avatarImage.setDefaultDrawable(R.mipmap.h);
	                holder.avatarImage.setMaxBitmapSize(holder.avatarImage.getLayoutParams().width);
	                if (msg.getIsSend() == 0 && msg.getIsTroop() == 1) {
	                    holder.nicknameText = (TextView) itemView.findViewById(R.id.hs);
	                }
	                holder.titleText = (TextView) itemView.findViewById(R.id.G8);
	                holder.subtitleText = (TextView) itemView.findViewById(R.id.F8);
	                holder.iconImage = (WebImageView) itemView.findViewById(R.id.E8);
	                holder.iconImage.setDefaultDrawable(R.drawable.R0);
	                holder.iconImage.setMaxBitmapSize(holder.iconImage.getLayoutParams().width);
	                if (msg.getIsSend() == 0) {
	                    holder.burnCountdown = (CountdownView) itemView.findViewById(R.id.K8);
	                }
	            } catch (Exception e) {
	                e.printStackTrace();
	                Logger.log("sloth, MSG_LINK----初始化聊天界面的ViewHolder错误！");
	            }
	        } else {
	            try {
	                holder.sendProgress = (ProgressBar) itemView.findViewById(R.id.Dg);
	                holder.sendFailIcon = (ImageView) itemView.findViewById(R.id.ne);
	                holder.avatarImage = (WebImageView) itemView.findViewById(R.id.Ac);
	                holder.avatarImage.setDefaultDrawable(R.mipmap.h);
	                holder.avatarImage.setMaxBitmapSize(holder.avatarImage.getLayoutParams().width);
	                holder.contentText = (TextView) itemView.findViewById(R.id.Tr);
	                if (msg.getIsSend() == 0 && msg.getIsTroop() == 1) {
	                    holder.nicknameText = (TextView) itemView.findViewById(R.id.hs);
	                }
	                if (msg.getIsSend() == 0) {
	                    holder.burnCountdown = (CountdownView) itemView.findViewById(R.id.K8);
	                    holder.burnOverlay = (RelativeLayout) itemView.findViewById(R.id.le);
	                    holder.burnOverlayIcon = (ImageView) itemView.findViewById(R.id.ke);
	                    holder.burnOverlayText = (TextView) itemView.findViewById(R.id.me);
	                }
	            } catch (Exception e) {
	                e.printStackTrace();
	                Logger.log("sloth, MSG_TEXT----初始化聊天界面的ViewHolder错误！");
	            }
	        }
	        // The holder is stored on the row so recycled rows skip the lookups.
	        itemView.setTag(holder);
	    } else {
	        holder = (MessageViewHolder) convertView.getTag();
	        itemView = convertView;
	    }
	    // Select mode shows the checkbox. The listener is replaced before setChecked, so restoring
	    // a recycled box's state writes to this row's message and not to the previous one.
	    if (selectMode) {
	        holder.selectCheckBox.setVisibility(View.VISIBLE);
	        holder.selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
	                msg.allotCheckFlag(isChecked ? 1 : 0);
	            }
	        });
	        holder.selectCheckBox.setChecked(msg.gainCheckFlag() == 1);
	    } else {
	        holder.selectCheckBox.setVisibility(View.GONE);
	    }
	    if (holder.rootLayout != null) {
	        holder.rootLayout.setVisibility(View.VISIBLE);
	    }
	    // Incoming group rows show the member name when troopMembers holds the talker with a
	    // non-null name; all other rows hide the nickname view if the layout has one.
	    if (isTroop == 1 && msg.getIsSend() == 0) {
	        if (troopMembers != null && troopMembers.containsKey(msg.getTalkerId())
	                && ((BaseUser) troopMembers.get(msg.getTalkerId())).gainName() != null) {
	            holder.nicknameText.setVisibility(View.VISIBLE);
	            holder.nicknameText.setText(((BaseUser) troopMembers.get(msg.getTalkerId())).gainName());
	        }
	    } else {
	        if (holder.nicknameText != null) {
	            holder.nicknameText.setVisibility(View.GONE);
	        }
	    }
	    // The avatar is loaded before the null check below, so every layout branch that reaches
	    // here sets avatarImage.
	    loadAvatar(msg, holder.avatarImage);
	    if (holder.avatarImage != null) {
	        holder.avatarImage.setTag(Integer.valueOf(position));
	        // In conversations with a nonzero msgType, a tap on an incoming avatar opens the chat
	        // profile with the anonymous flag (one-to-one only) and then stops. Otherwise a tap
	        // opens a user profile: the user's own avatar shows the user against this
	        // conversation's id, and a peer's shows the talker in groups or the conversation id in
	        // one-to-one chats against the current user.
	        holder.avatarImage.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                if (conversation.getMsgType() != 0 && msg.getIsSend() == 0) {
	                    if (msg.getIsTroop() == 0 && chatPartner != null) {
	                        IntentLauncher.openChatProfile(activity, conversationId, chatPartner.gainName(),
	                            chatPartner.gainAvatar(), anonymous ? 1 : 0);
	                    }
	                    return;
	                }
	                long userId;
	                long targetId;
	                if (msg.getIsSend() == 1) {
	                    userId = SlothChat.getInstance().getUserId();
	                    targetId = conversation.getConversationId();
	                } else {
	                    userId = msg.getIsTroop() == 1 ? msg.getTalkerId().longValue() : conversationId;
	                    targetId = SlothChat.getInstance().getUserId();
	                }
	                IntentLauncher.openUserProfile(activity, userId, msg.getIsTroop() != 1 ? 0 : 1, targetId);
	            }
	        });
	        // Long-press on an incoming group avatar mentions that member, using the member name
	        // when troopMembers holds it and the talker name carried on the message otherwise.
	        holder.avatarImage.setOnLongClickListener(new View.OnLongClickListener() {
	            public boolean onLongClick(View v) {
	                if (msg.getIsSend() == 0 && msg.getIsTroop() == 1) {
	                    if (troopMembers != null && troopMembers.containsKey(msg.getTalkerId())) {
	                        ((ImChatActivity) activity).mentionUser(
	                            ((BaseUser) troopMembers.get(msg.getTalkerId())).gainName(), msg.getTalkerId());
	                    } else {
	                        ((ImChatActivity) activity).mentionUser(msg.getTalkerName(), msg.getTalkerId());
	                    }
	                }
	                return true;
	            }
	        });
	    }
	    // The fail icon offers a resend only on outgoing rows that are not burn placeholders,
	    // calls (7017, 7019), reminds (7000) or type 7021. Confirming sends command 4 for this
	    // position, the same code the menu's resend entry uses.
	    if (!burnSend && holder.sendFailIcon != null && msg.getIsSend() == 1 && msg.getMsgChatType() != 7017
	            && msg.getMsgChatType() != 7019 && msg.getMsgChatType() != 7000
	            && msg.getMsgChatType() != 7021) {
	        holder.sendFailIcon.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                DialogHelper.showConfirm(context, R.string.Y, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        Intent intent = new Intent();
	                        intent.putExtra("position", position);
	                        ((ImChatActivity) context).handleMenuCommand(3, 4, intent);
	                    }
	                });
	            }
	        });
	    }
	    // Burn-on-read rows bind the countdown here; registerBurnMessage later sets the limit time
	    // and registers the holder.
	    if (burnRead) {
	        holder.bindCountdown(msg, position);
	    }
	    if (msg.getTopicType() == 1 || msg.getTopicType() == 2) {
	        // Topic headers with limit type 1 show a countdown. While time remains the holder
	        // joins burnMessages; once expired the row hides the countdown and the message is
	        // deleted 500 ms later.
	        if (msg.getLimitType() == 1 && msg.getTopicType() == 1) {
	            holder.burnCountdown.setVisibility(View.VISIBLE);
	            holder.burnHintText.setVisibility(View.VISIBLE);
	            holder.bindCountdown(msg, position);
	            if (msg.getLimitTime() - System.currentTimeMillis() > 0L) {
	                synchronized (burnMessages) {
	                    burnMessages.put(msg.getMsgUniqueId(), holder);
	                }
	            } else {
	                holder.burnCountdown.setVisibility(View.GONE);
	                holder.burnHintText.setVisibility(View.GONE);
	                // The topic has already expired: delete it shortly after binding
	                UiUtils.postDelayed(new Runnable() {
	                    public void run() {
	                        if (msg != null) {
	                            SlothMsg previousMsg;
	                            boolean isLast;
	                            // Passes whether the row is last and, if it is, the message before
	                            // it, the same arguments burnCheckTask passes to deleSlothMsg.
	                            if (position == getCount() - 1) {
	                                if (position > 0) {
	                                    previousMsg = getItem(position - 1);
	                                    isLast = true;
	                                } else {
	                                    isLast = true;
	                                    previousMsg = null;
	                                }
	                            } else {
	                                previousMsg = null;
	                                isLast = false;
	                            }
	                            // Only a header closes topic mode when it expires.
	                            if (msg.getTopicType() == 1) {
	                                ((ImChatActivity) activity).showTopicMode(false, null, false);
	                            }
	                            ManagerConversation.getInstance().deleSlothMsg(msg, isLast, previousMsg);
	                            reloadMessages(true);
	                        }
	                    }
	                }, 500L);
	            }
	        } else if (msg.getTopicType() == 1) {
	            holder.burnCountdown.setVisibility(View.GONE);
	            if (holder.burnHintText != null) {
	                holder.burnHintText.setVisibility(View.GONE);
	            }
	        }
	        // Topic layouts hold every content view, so all are hidden and then only the one for
	        // the chat type is shown again. Burn placeholders skip this because their holders lack
	        // those views.
	        if (!burnSend) {
	            holder.contentText.setVisibility(View.GONE);
	            holder.imageContent.setVisibility(View.GONE);
	            if (msg.getIsSend() == 0 && holder.unreadIcon != null) {
	                holder.unreadIcon.setVisibility(View.GONE);
	            }
	            holder.voiceBubble.setVisibility(View.GONE);
	            holder.bubbleLayout.setVisibility(View.GONE);
	            holder.videoTitleText.setVisibility(View.GONE);
	            holder.attachmentContainer.setVisibility(View.GONE);
	            int chatType = msg.getMsgChatType();
	            if (chatType == 7001) {
	                if (holder.contentText != null) {
	                    holder.contentText.setVisibility(View.VISIBLE);
	                }
	            } else if (chatType == 7003) {
	                holder.imageContent.setVisibility(View.VISIBLE);
	            } else if (chatType == 7005) {
	                holder.bubbleLayout.setVisibility(View.VISIBLE);
	                holder.videoTitleText.setVisibility(View.VISIBLE);
	            } else if (chatType == 7007) {
	                if (msg.getIsSend() == 0 && holder.unreadIcon != null) {
	                    holder.unreadIcon.setVisibility(View.VISIBLE);
	                }
	                holder.voiceBubble.setVisibility(View.VISIBLE);
	            } else if (chatType == 7011 || chatType == 7013 || chatType == 7015) {
	                holder.attachmentContainer.setVisibility(View.VISIBLE);
	            }
	        }
	    }
	    // Topic body rows take their color and side from the open topic, not from their own
	    // message. With no open topic the theme and alignment are left as they were.
	    if (msg.getTopicType() == 2) {
	        if (currentTopicMsg != null) {
	            applyTopicTheme(itemView, holder, currentTopicMsg.gainThemeColor());
	            if (currentTopicMsg.getIsSend() == 0) {
	                holder.topicBodyLayout.setGravity(Gravity.LEFT);
	                holder.topicTitleLayout.setGravity(Gravity.LEFT);
	                holder.topicTitleLayout.setPadding(topicPadding, 0, 0, 0);
	            } else {
	                holder.topicBodyLayout.setGravity(Gravity.RIGHT);
	                holder.topicTitleLayout.setGravity(Gravity.RIGHT);
	                holder.topicTitleLayout.setPadding(0, 0, topicPadding, 0);
	            }
	        }
	        // The join button is hidden first and shown again only for temp flag 2 while
	        // topicAttached is true.
	        holder.topicJoinButton.setVisibility(View.GONE);
	        // Temp flag decides the chrome: 0 shows none, 1 shows header and tag, 2 shows the
	        // footer (plus the join button when attached), 3 shows header, tag and footer, and 4
	        // shows the footer only.
	        if (msg.gainTempFlag() == 0) {
	            holder.topicFooterBg.setVisibility(View.GONE);
	            holder.topicHeaderBg.setVisibility(View.GONE);
	            holder.topicTagIcon.setVisibility(View.GONE);
	        } else if (msg.gainTempFlag() == 1) {
	            holder.topicFooterBg.setVisibility(View.GONE);
	            holder.topicHeaderBg.setVisibility(View.VISIBLE);
	            holder.topicTagIcon.setVisibility(View.VISIBLE);
	        } else if (msg.gainTempFlag() == 2) {
	            holder.topicFooterBg.setVisibility(View.VISIBLE);
	            holder.topicHeaderBg.setVisibility(View.GONE);
	            holder.topicTagIcon.setVisibility(View.GONE);
	            if (topicAttached) {
	                holder.topicJoinButton.setVisibility(View.VISIBLE);
	                holder.topicJoinButton.setOnClickListener(new View.OnClickListener() {
	                    public void onClick(View v) {
	                        int attachResult = ManagerConversation.getInstance()
	                            .attachTopicMsg(msg.getConversationId(), msg.getId(), msg.getTopicUuid());
	                        // The attach result is kept, so the next bind of a flag-2 row knows
	                        // whether to offer the join button again.
	                        topicAttached = attachResult == 30;
	                        reloadMessages(true);
	                    }
	                });
	            }
	        } else if (msg.gainTempFlag() == 3) {
	            holder.topicFooterBg.setVisibility(View.VISIBLE);
	            holder.topicHeaderBg.setVisibility(View.VISIBLE);
	            holder.topicTagIcon.setVisibility(View.VISIBLE);
	        } else if (msg.gainTempFlag() == 4) {
	            holder.topicFooterBg.setVisibility(View.VISIBLE);
	            holder.topicHeaderBg.setVisibility(View.GONE);
	            holder.topicTagIcon.setVisibility(View.GONE);
	        }
	    }
	    // A header's color is picked at random the first time it is bound and stored on the
	    // message; the bubble is filled with it at alpha 160.
	    if (msg.getTopicType() == 1) {
	        if (msg.gainThemeColor() == 0) {
	            int colorIndex = lastThemeIndex = random.nextInt(themeColors.length);
	            msg.allotThemeColor(themeColors[colorIndex]);
	        }
	        ((BubbleLayout) itemView.findViewById(R.id.hb)).setFillColorWithAlpha(msg.gainThemeColor(), 160);
	        if (StringUtils.isNotEmpty(msg.getTopicNewMsg())) {
	            String format = activity.getBaseContext().getString(R.string.n8);
	            // A count above zero is formatted by NumberFormatter and wrapped in parentheses
	            // before it goes into the format string; zero passes an empty string. The format
	            // string itself depends on whether the topic has a newest-message preview.
	            String label = msg.getTopicMsgNums() > 0
	                ? String.format(format, "(" + NumberFormatter.formatCount(msg.getTopicMsgNums()) + ")")
	                : String.format(format, "");
	            ((TextView) itemView.findViewById(R.id.gb)).setText(label);
	            holder.topicNewMsgText.setVisibility(View.VISIBLE);
	            holder.topicNewMsgText.setText(TextEmojiParser.parseEmojiSized(context, msg.getTopicNewMsg(), 12));
	        } else {
	            String format = activity.getBaseContext().getString(R.string.o8);
	            String label = msg.getTopicMsgNums() > 0
	                ? String.format(format, "(" + NumberFormatter.formatCount(msg.getTopicMsgNums()) + ")")
	                : String.format(format, "");
	            ((TextView) itemView.findViewById(R.id.gb)).setText(label);
	            holder.topicNewMsgText.setVisibility(View.GONE);
	        }
	        // A null or zero unread count hides the badge but keeps its space; counts above 99
	        // show as 99.
	        if (msg.getTopicNewMsgNum() != null && msg.getTopicNewMsgNum().intValue() != 0) {
	            String badge = msg.getTopicNewMsgNum().intValue() > 99 ? "99" : msg.getTopicNewMsgNum().toString();
	            holder.topicBadgeText.setVisibility(View.VISIBLE);
	            holder.topicBadgeText.setText(badge);
	        } else {
	            holder.topicBadgeText.setVisibility(View.INVISIBLE);
	        }
	        ImageView topicToggle = (ImageView) itemView.findViewById(R.id.v9);
	        msg.gainTempFlag();
	        topicToggle.setImageResource(R.drawable.p1);
	        itemView.findViewById(R.id.v9).setOnClickListener(new View.OnClickListener() {
	            // Temp flag 1 means this topic is open, and a tap closes it: leave topic mode,
	            // collapse, remove its attached messages and clear the current topic id. Otherwise
	            // the tap opens it: enter topic mode, attach its messages, clear its unread count
	            // in memory and in the database, and call switchTopic, which returns how many rows
	            // vanished above it.
	            public void onClick(View v) {
	                int tempFlag = msg.gainTempFlag();
	                int removedCount = 0;
	                if (tempFlag == 1) {
	                    currentTopicMsg = null;
	                    ((ImChatActivity) activity).showTopicMode(false, null, false);
	                    msg.allotTempFlag(0);
	                    ManagerConversation.getInstance().removeTopicMsgs(msg.getConversationId(), msg.getMsgUniqueId());
	                    SlothChatManager.setNowTopicUuid("");
	                } else {
	                    ((ImChatActivity) activity).showTopicMode(true, msg.getMsgUniqueId(), msg.getLimitType() == 1);
	                    int attachResult = ManagerConversation.getInstance()
	                        .attachTopicMsg(msg.getConversationId(), 0L, msg.getMsgUniqueId());
	                    if (msg.getTopicNewMsgNum() != null && msg.getTopicNewMsgNum() > 0) {
	                        msg.setTopicNewMsgNum(0);
	                        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
	                            public void run() {
	                                ImDbOpera.getInstance().updateSlothMsg(msg);
	                            }
	                        });
	                    }
	                    SlothChatManager.setNowTopicUuid(msg.getMsgUniqueId());
	                    topicAttached = attachResult == 30;
	                    removedCount = switchTopic(msg);
	                }
	                // With nothing removed above and the row not last, a plain reload keeps the
	                // list where it is. Otherwise the list reloads and scrolls to the shifted
	                // position. Example: position 20 with 6 rows removed scrolls to 14.
	                if (removedCount <= 0 && position != listView.getCount() - 1) {
	                    reloadMessages(true);
	                    return;
	                }
	                reloadAndScroll(true, position - removedCount);
	            }
	        });
	    }
	    // Burn placeholders get only the label binder; every other row is first checked for burn
	    // registration and then dispatched by chat type.
	    if (burnSend) {
	        bindBurnLabel(msg, holder, position, itemView);
	    } else {
	        registerBurnMessage(msg, holder, position, burnRead);
	        int chatType = msg.getMsgChatType();
	        if (chatType == 7000) {
	            bindRemindMessage(msg, holder, position, itemView);
	        } else if (chatType == 7001) {
	            bindTextMessage(msg, holder, position, burnRead);
	        } else if (chatType == 7003) {
	            bindImageMessage(msg, holder, position, itemView, burnRead);
	        } else if (chatType == 7005) {
	            bindVideoMessage(msg, holder, position, itemView, burnRead);
	        } else if (chatType == 7007) {
	            bindVoiceMessage(msg, holder, position, itemView, burnRead);
	        } else if (chatType == 7009) {
	            bindLocationMessage(msg, holder, position, itemView);
	        } else if (chatType == 7011) {
	            bindLinkMessage(msg, holder, position, itemView, burnRead);
	        } else if (chatType == 7013) {
	            bindFileMessage(msg, holder, position, itemView, burnRead);
	        } else if (chatType == 7015) {
	            bindCardMessage(msg, holder, position, itemView, burnRead);
	        } else if (chatType == 7017 || chatType == 7019) {
	            bindCallMessage(msg, holder, position);
	        } else {
	            bindUnknownMessage(msg, holder, position, itemView);
	        }
	    }
	    // Remind rows skip this step because their text lives in the same view.
	    if (msg.getMsgChatType() != 7000) {
	        TextView timeText = (TextView) itemView.findViewById(R.id.ar);
	        if (timeText != null) {
	            // The label is hidden when this message falls within TimeUtils' interval of the
	            // previous one, so the first row always shows a time.
	            if (position > 0 && TimeUtils.isWithinInterval(msg.getMsgTime(), getItem(position - 1).getMsgTime())) {
	                timeText.setVisibility(View.GONE);
	            } else {
	                timeText.setText(TimeUtils.formatChatTime(new Date(msg.getMsgTime().longValue())));
	                timeText.setVisibility(View.VISIBLE);
	            }
	        }
	    }
	    return itemView;
	}
  
	@Override  
	public long getItemId(int position) {
		// Ids are positions, so an id changes when rows are inserted or removed above.
		return position;  
	}
 
	@Override  
	public SlothMsg getItem(int i) {  
		// An out-of-range index returns null instead of throwing; buildMsgMenu and
		// onMenuItemSelected check for that.
		try { 
			if (messages != null) {
				return (SlothMsg)messages.get(i);  
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	public SlothMsg getLastMsg (){
		try {
			// Returns null for an empty or missing list.
			if(messages != null && messages.size() > 0) return (SlothMsg) messages.get(messages.size() - 1);
		} catch (Exception e) {
		}
		return null;
	}
	
	public int getTroopMemberCount (){
		if( troopMembers != null)
			return troopMembers.size();
		return 0;
	}
	
	public void setTroopMembers(HashMap troopMembers) {
		// The map is kept as given, so later changes to it by the caller show up on the next
		// redraw.
		this.troopMembers = troopMembers;  
	}
	
	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;  
	}
	
	/**
	 * Does nothing while a timer is running; otherwise it cancels any old timer and fires every
	 * 600 ms starting now. The timer thread only posts burnCheckTask, so the check runs on
	 * uiHandler's thread. stopBurnTimer ends it.
	 */
	public void startBurnTimer() {
	    if (!timerStopped) return;
	    if (burnTimer != null) {
	        burnTimer.cancel();
	    }
	    timerStopped = false;
	    burnTimer = new Timer();
	    burnTimer.schedule(new TimerTask() {
	        @Override
	        public void run() {
	            uiHandler.post(burnCheckTask);
	        }
	    }, 0, 600);
	}
	
	/**
	 * Paints the time label and the root layout with the topic color. It gives the join button a
	 * square background, the header a background with rounded top corners, and the footer one with
	 * rounded bottom corners; corner radii come in pairs for top-left, top-right, bottom-right and
	 * bottom-left, with 10 pixels for the rounded ones.
	 */
	public void applyTopicTheme (View view, MessageViewHolder holder, int color){
		view.findViewById(R.id.ar).setBackgroundColor(color);
		view.findViewById(R.id.J8).setBackgroundColor(color);
		topicButtonBg = new GradientDrawable();
		topicButtonBg.setColor(color);
		topicButtonBg.setStroke(0,color);
		topicButtonBg.setCornerRadii(new float[] { 0, 0, 0,0,0,0,0,0 });
		holder.topicJoinButton.setBackground(topicButtonBg);
		
		bubbleHeadBg = new GradientDrawable();
		bubbleHeadBg.setColor(color);
		bubbleHeadBg.setStroke(0,color);
		bubbleHeadBg.setCornerRadii(new float[] { 10, 10, 10,10,0,0,0,0 });
		
		bubbleTailBg = new GradientDrawable();
		bubbleTailBg.setStroke(0,color);
		bubbleTailBg.setColor(color);
		bubbleTailBg.setCornerRadii(new float[] { 0, 0, 0,0,10,10,10,10 });
		
		holder.topicHeaderBg.setBackground(bubbleHeadBg);
		holder.topicFooterBg.setBackground(bubbleTailBg);
	}
	
	/**
	 * The flag is set first, so a later startBurnTimer creates a new timer. removeCallbacks drops
	 * a check that was posted but has not run yet.
	 */
	public void stopBurnTimer() {
	    try {
	        timerStopped = true;
	        if (burnTimer != null) {
	            burnTimer.cancel();
	        }
	        uiHandler.removeCallbacks(burnCheckTask);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	/**
	 * Collapses the open topic and removes its attached messages without clearing currentTopicMsg,
	 * leaving topic mode or redrawing.
	 */
	public void detachTopic (){
		if(currentTopicMsg!=null){
    		currentTopicMsg.allotTempFlag(0);
    		ManagerConversation.getInstance().removeTopicMsgs(
    				currentTopicMsg.getConversationId(),
    				currentTopicMsg.getMsgUniqueId());
    	}
	}
	
	/**
	 * Full close: leaves topic mode, collapses the topic, removes its messages, clears the current
	 * topic id, forgets the topic and reloads so the removed rows disappear.
	 */
	public void closeTopic (){
		if(currentTopicMsg!=null){
    		((ImChatActivity) activity).showTopicMode(false, null,false);
    		currentTopicMsg.allotTempFlag(0);
    		ManagerConversation.getInstance().removeTopicMsgs(
    				currentTopicMsg.getConversationId(),
    				currentTopicMsg.getMsgUniqueId());
    		SlothChatManager.setNowTopicUuid("");
    		currentTopicMsg=null;
    		
    		reloadMessages(true);
    	}
	}
	
	/**
	 * Only swaps visibility back to the thumbnail and play icon on the last playing row; pausing
	 * the video is left to the caller's own toggle.
	 */
	public void resetPlayingVideo (){
		if( playingHolder != null ){
        	playingHolder.smartVideo.setVisibility(View.INVISIBLE);
        	playingHolder.videoThumb.setVisibility(View.VISIBLE);
        	playingHolder.videoPlayIcon.setVisibility(View.VISIBLE);
        }
	}
	
	/**
	 * Clears every message's check flag as well as the mode, so entering select mode again starts
	 * with nothing checked.
	 */
	public void exitSelectMode() {
	    UiUtils.runOnUiThread(new Runnable() {
	        public void run() {
	            selectMode = false;
	            if (messages != null && messages.size() > 0) {
	                for (SlothMsg msg : (List<SlothMsg>) messages) {
	                    msg.allotCheckFlag(0);
	                }
	            }
	            notifyDataSetChanged();
	        }
	    });
	}
	   
	/**
	 * Returns the checked messages in list order; it is empty when the list is null or empty.
	 */
	public ArrayList getCheckedMessages(){
   	 ArrayList msgs=new ArrayList();   	 
   	 if(messages!=null && messages.size()>0){
   		  for (Iterator itr = messages.iterator(); itr.hasNext();) {
		    AbsSlothMsg sloth = (SlothMsg) itr.next();
		    if(sloth.gainCheckFlag()==1 ) msgs.add(sloth);
		   }
   	 }
   	 
   	 return msgs;
   }
	
	
	/**
	 * Read by getView to show the row checkboxes; written only inside runnables posted to the UI
	 * thread.
	 */
	private boolean selectMode=false;
	 
	// Periodically updates burn countdowns and deletes messages whose time is up
	private Runnable burnCheckTask = new Runnable() {
	    public void run() {
	        // Returns without taking the lock when nothing is registered.
	        if (ImMessageAdapter.this.burnMessages.size() == 0) {
	            return;
	        }
	        synchronized (ImMessageAdapter.this.burnMessages) {
	            long now = System.currentTimeMillis();
	            Set keys = ImMessageAdapter.this.burnMessages.keySet();
	            // Iterates a copy of the keys, so removing an expired entry inside the loop does
	            // not break the iteration.
	            Iterator iter = new CopyOnWriteArrayList(keys).iterator();
	            while (iter.hasNext()) {
	                String key = (String) iter.next();
	                MessageViewHolder holder = (MessageViewHolder) ImMessageAdapter.this.burnMessages.get(key);
	                SlothMsg msg = holder.getMessage();
	                int pos = holder.getPosition();
	                // Past the limit, only limit types 1 and 3 are deleted; other messages are
	                // just unregistered. Every expiry triggers a full reload with refresh set.
	                if (now >= holder.getMessage().getLimitTime()) {
	                    if (msg != null
	                            && (msg.getLimitType() == 1 || msg.getLimitType() == 3)) {
	                        SlothMsg nextMsg = null;
	                        boolean isLast = false;
	                        // For the last row the message before it is passed along with isLast
	                        // true; for any other row the call gets false and null.
	                        if (pos == ImMessageAdapter.this.getCount() - 1) {
	                            isLast = true;
	                            if (pos > 0) {
	                                nextMsg = ImMessageAdapter.this.getItem(pos - 1);
	                            }
	                        }
	                        // If the expiring message is the open topic, topic mode is turned off
	                        // before the delete.
	                        if (((ImChatActivity) ImMessageAdapter.this.activity).currentTopicId == msg.getMsgUniqueId()) {
	                            ((ImChatActivity) ImMessageAdapter.this.activity).showTopicMode(false, null, false);
	                        }
	                        ManagerConversation.getInstance().deleSlothMsg(msg, isLast, nextMsg);
	                    }
	                    ImMessageAdapter.this.burnMessages.remove(key);
	                    reloadMessages(true);
	                } else {
	                    // Still running: the countdown view restarts from the remaining time. For
	                    // limit type 3 the remaining time is saved into the burn time, which
	                    // registerBurnMessage reads when the row is bound again.
	                    holder.updateCountdown(now);
	                    if (msg.getLimitType() == 3) {
	                        msg.allotBurnTime(msg.getLimitTime() - now);
	                    }
	                }
	            }
	        }
	    }
	};
	
	
	/**
	 * Caches one row's views; which fields are non-null depends on the layout branch in getView.
	 * boundMsg and boundPosition hold what bindCountdown attached last, and burnCheckTask reads
	 * them to find the message and its position.
	 */
	public static class MessageViewHolder{
		RelativeLayout rootLayout;
		CheckBox selectCheckBox;
		ImageView imageContent;
		TextView contentText;
		ProgressBar sendProgress;
		ImageView sendFailIcon;
		WebImageView avatarImage;//头像
		TextView nicknameText;
		ImageView videoPlayIcon;
		TextView durationText;
		TextView videoInfoText;
		LinearLayout videoContainer;
		LinearLayout messageBubble;
		ImageView unreadIcon;
		TextView voiceDurationText;
		ImageView voicePlayIcon;
		WebImageView videoThumb;
		TextView titleText;
		TextView subtitleText;
		TextView fileStatusText;
		ImSmartVideoView smartVideo;
		View voiceBubble;
		ImageView videoDownloadIcon;
		TextView videoTitleText;
		TextView videoUrlText;
		LinearLayout topicBodyLayout;
		LinearLayout topicTitleLayout;
		LinearLayout bubbleLayout;
		ImageView topicTagIcon;
		View topicHeaderBg;
		View topicFooterBg;
		Button topicJoinButton;
		TextView topicNewMsgText;
		TextView topicBadgeText;
		TextView burnHintText;
		CountdownView burnCountdown;
		SlothMsg boundMsg;
		int boundPosition;
		LinearLayout attachmentContainer;
		WebImageView iconImage;
		RelativeLayout burnOverlay;
		ImageView burnOverlayIcon;
		TextView burnOverlayText;
		// used by RoomChatAdapter's rows
		TextView actionText;
		LinearLayout contentBubble;
		TextView senderNameText;
		TextView subText;
		
		/**
		 * Records the message and position for burnCheckTask. A countdown with time left starts
		 * from the remaining milliseconds; an expired one is stopped so a recycled view does not
		 * keep counting.
		 */
		public void bindCountdown(SlothMsg msg, int position) {
		    boundMsg = msg;
		    boundPosition = position;

		    if (msg.getLimitTime() - System.currentTimeMillis() > 0) {
		        updateCountdown(System.currentTimeMillis());
		    } else {
		        burnCountdown.stop();
		    }
		}

		public SlothMsg getMessage() {
		    return boundMsg;
		}

		public int getPosition() {
		    return boundPosition;
		}

		/**
		 * Restarts the countdown view with the time left. It does nothing when no message is bound
		 * or the time is up, leaving removal to burnCheckTask.
		 */
		public void updateCountdown(long currentTime) {
		    if (boundMsg != null && boundMsg.getLimitTime() - currentTime > 0) {
		        burnCountdown.start(boundMsg.getLimitTime() - currentTime);
		    }
		}
	}
	
	/**
	 * Must be set before a video replay or video URL tap; text touches check for null.
	 */
	public void setMessageActionListener(MessageActionListener listener) {
		this.itemActionListener = listener;
	}

	public void setChatPartner(BaseUser chatPartner) {
		this.chatPartner = chatPartner;
	}
	
	/**
	 * Callbacks to the host screen: onMsgTouched on every touch of a text row, onVideoUrlRequested
	 * with a video's raw remote URL, and onVideoReplay from the replay label of video types below
	 * 2.
	 */
	public interface MessageActionListener {
		public void onMsgTouched(SlothMsg msg);
        public void onVideoUrlRequested(String videoUrl);
        public void onVideoReplay(MsgVideo msg);
	}
}
