/*
 * Handles taps on a voice message bubble: it starts, stops or first downloads the clip, and keeps
 * the row's text, icon and bubble color in step with playback. The static isPlaying and
 * currentPlayListener let a tap on any bubble stop what another listener is playing. The host
 * activity keeps the unique id of the playing message, in ImChatActivity.sessionKey or in the
 * SSCompeteActivity chat helper's playingUniqueId. That lets a tap tell whether it hit the bubble
 * already playing. The download state is 2 while downloading, 1 after success, 3 after failure,
 * and 0 once the local file was found missing; a tap on state 0 or 3 starts a download.
 */
package com.elnovio.im.chat;

import format.AudioDurationFormat;
import tools.AudioRouter;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnovio.customview.bubbleview.BubbleLayout;
import com.elnovio.im.activity.ImChatActivity;
import com.elnovio.im.chat.chatbodys.MsgVoice;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.lover.R;
import com.elnovio.synchwall.SSCompeteActivity;

import java.io.File;
import java.io.FileInputStream;

import app.util.StringUtils;
import util.UiUtils;
import logging.Logger;

/**
 * 播放语音的点击事件
 */
public class VoicePlayClickListener implements View.OnClickListener {
	/**
	 * Shared by every bubble. It is true from start() until stopPlayVoice.
	 */
	public static boolean isPlaying = false;
    public static VoicePlayClickListener currentPlayListener = null;
    public static boolean isEarphoneMode = SlothChat.getInstance().getIsEarphone();

    SlothMsg message;
	MsgVoice voiceBody;
	ImageView voiceIconView;
	TextView textView;

	Activity activity;
	View layoutView;
	MediaPlayer mediaPlayer = null;
	ImageView iv_read_status;
	private BaseAdapter adapter;

	public VoicePlayClickListener(SlothMsg message, View v, TextView textView, ImageView voiceIconView,
			ImageView iv_read_status, BaseAdapter adapter, Activity activity) {
		this.message = message;
		voiceBody = (MsgVoice) message.gainBody();
		this.iv_read_status = iv_read_status;
		layoutView = v;
		this.textView = textView;
		this.adapter = adapter;
		this.voiceIconView = voiceIconView;
		this.activity = activity;
	}

	/**
	 * Restores the idle look, using the primary bubble color for received rows (isSend 0) and the
	 * secondary color otherwise. It then stops and releases the player, clears the host's playing
	 * id and redraws the list.
	 */
	public void stopPlayVoice() {
		textView.setTextColor(textView.getResources().getColor(R.color.voice_text_idle));
		textView.setText(AudioDurationFormat.formatDuration(voiceBody.getLength()));
		voiceIconView.setImageResource(R.drawable.ic_voice);
        if (layoutView instanceof BubbleLayout) {
            if (message.getIsSend() == 0) {
                ((BubbleLayout) layoutView).setBubbleColor(textView.getResources().getColor(R.color.voice_bubble_primary));
            } else {
                ((BubbleLayout) layoutView).setBubbleColor(textView.getResources().getColor(R.color.voice_bubble_secondary));
            }

        }
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		isPlaying = false;

        if (activity instanceof ImChatActivity) {
            ((ImChatActivity)activity).sessionKey = null;
        } else if (activity instanceof SSCompeteActivity) {
            ((SSCompeteActivity) activity).getChatHelper().playingUniqueId = null;
        }

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
        // The current listener is stopped either way. If the host's playing id equals this
        // message's id, the tap only stops playback; otherwise this message starts playing next.
        if (isPlaying) {

            String chatingSessionKey = "";
            if (activity instanceof ImChatActivity) {
                chatingSessionKey = ((ImChatActivity)activity).sessionKey;
            } else if (activity instanceof SSCompeteActivity) {
                chatingSessionKey = ((SSCompeteActivity) activity).getChatHelper().playingUniqueId;
            }

            if (chatingSessionKey != null && chatingSessionKey != "" && chatingSessionKey.equals(message.getMsgUniqueId())) {

                currentPlayListener.stopPlayVoice();
                return;
            } else {
                currentPlayListener.stopPlayVoice();
            }

        }

		// Sent messages (isSend 1) play their local file directly. Received ones depend on their
		// download state.
		if (message.getIsSend() == 1) {
			playVoice(voiceBody.getLocal_url());
		} else {
			if (message.getIsDownload() == 1) {

                try {
                    // A downloaded message with an empty local path does nothing.
                    if (StringUtils.isNotEmpty(voiceBody.getLocal_url())) {

                        playVoice(voiceBody.getLocal_url());

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log("sloth, 播放录音，本地文件不存在！");
                }

			} else if (message.getIsDownload() == 2) {
				Toast.makeText(activity, R.string.voice_downloading, Toast.LENGTH_SHORT).show();
				return;
			} else if (message.getIsDownload() == 0 || message.getIsDownload() == 3) {
				downloadVoice(true);
			}
		}
	}

	/**
	 * Marks the message as downloading (2) before requesting, so further taps only show the toast.
	 * Files go to the cache path. needFresh decides whether the chat list is refreshed at the
	 * start and at the end.
	 */
	private void downloadVoice(final boolean needFresh) {
		Toast.makeText(activity, R.string.voice_downloading, Toast.LENGTH_SHORT).show();
		message.setIsDownload(2);
        if (needFresh && activity instanceof ImChatActivity) {
            ((ImChatActivity)activity).refreshAndScrollToBottom();
        }

		SlothMsgUploadManager.downloadFile(message, true, new SlothMsgUploadManager.ISMDownloadCallBack() {

			@Override
			public void onLoading(final long count, final long current, final String localUrl) {
				// Intermediate progress reports return here. Only the report where current reaches
				// count completes the download.
				if (current < count) {
					return;
				}

				// State changes are posted to the UI thread. The final progress report marks the
				// message downloaded (1), stores the local path and saves the message.
				UiUtils.post(new Runnable() {
					@Override
					public void run() {
						message.setIsDownload(1);
                        ((MessageFileBody) message.gainBody()).setLocal_url(localUrl);
                        ManagerConversation.getInstance().updateSlothMsg(message);
                        if (needFresh && activity instanceof ImChatActivity) {
                            ((ImChatActivity)activity).refreshAndScrollToBottom();
                        }
					}
				});

			}

			@Override
			public void onFailure(int errorCode, String s) {
				UiUtils.post(new Runnable() {
					@Override
					public void run() {
						message.setIsDownload(3);
                        if (needFresh && activity instanceof ImChatActivity) {
                            ((ImChatActivity)activity).refreshAndScrollToBottom();
                        }
					}
				});
				// State 3 makes the next tap start a new download. This path does not save the
				// state through updateSlothMsg.
				super.onFailure(errorCode, s);
			}
		});
	}

	/**
	 * An empty path only shows a wait toast. A missing file resets the state to 0, saves it and
	 * downloads again without a list refresh.
	 */
	public void playVoice(String filePath) {

		if (StringUtils.isEmpty(filePath)) {
			UiUtils.showToast("请稍等...");
			return;
		}
		final File file = new File(filePath);

		if (!file.exists()) {
			UiUtils.post(new Runnable() {
				@Override
				public void run() {
					message.setIsDownload(0);
					ManagerConversation.getInstance().updateSlothMsg(message);
					downloadVoice(false);
				}
			});
			return;
		}

        // The playing id is stored before playback so that a later tap on this bubble is treated
        // as a stop.
        if (activity instanceof ImChatActivity) {
            ((ImChatActivity) activity).sessionKey = message.getMsgUniqueId();
        } else if (activity instanceof SSCompeteActivity) {
            ((SSCompeteActivity) activity).getChatHelper().playingUniqueId = message.getMsgUniqueId();
        }
		// Sound goes to the speaker unless earphone mode is on.
		boolean useSpeaker = !SlothChat.getInstance().getIsEarphone();
		AudioRouter.route(activity, useSpeaker);
		try {

			mediaPlayer = new MediaPlayer();

			// Use the file as our media source.
			FileInputStream fileInputStream = new FileInputStream(file);
			mediaPlayer.setDataSource(fileInputStream.getFD());
			fileInputStream.close();

			Logger.logFormat("sloth------->audio file path: %s, file size: %d", filePath, file.length());
			mediaPlayer.prepare();

			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {

					try {
						// Nulling the player before stopPlayVoice keeps stopPlayVoice from calling
						// stop on a released player.
						mediaPlayer.release();
						mediaPlayer = null;
						stopPlayVoice();
					}catch (Exception e) {
                    	e.printStackTrace();
                    }

				}
			});
			
			// Points the static state at this listener so that another bubble's tap can stop it.
			isPlaying = true;
			currentPlayListener = this;
			mediaPlayer.start();

			boolean isSender = message.getIsSend() == 1;

			textView.setTextColor(textView.getResources().getColor(isSender ? R.color.voice_text_playing_sent : R.color.voice_text_playing_received));
			textView.setText(AudioDurationFormat.formatDuration(voiceBody.getLength()));
			voiceIconView.setImageResource(isSender ? R.drawable.ic_voice : R.drawable.ic_voice_playing_received);
			if (layoutView instanceof BubbleLayout) {
				((BubbleLayout) layoutView).setBubbleColor(
						textView.getResources().getColor(isSender ? R.color.voice_bubble_primary : R.color.voice_bubble_secondary));
			}

			// The first play of an unheard received message hides the unread dot and records the
			// message as listened. The visibility check limits this to rows that show the dot.
			if (message.getIsSend() == 0 && voiceBody.getIsListened() == 0 && iv_read_status != null && iv_read_status.getVisibility() == View.VISIBLE) {
				voiceBody.setIsListened(1);
				iv_read_status.setVisibility(View.INVISIBLE);
                ManagerConversation.getInstance().setMessageListened(message);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while preparing or starting releases the player, restores the idle row
			// and shows a failure toast.
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			stopPlayVoice();
			UiUtils.showToast("播放失败");
		}
		
	}

}
