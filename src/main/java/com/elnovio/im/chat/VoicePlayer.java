/*
 * Plays voice clips by URL with one shared player. Each clip is fetched to its cache path through
 * SlothMsgUploadManager and played once the download reports completion. A repeat request for the
 * URL that is playing stops it instead. The static voiceState callback hears when playback ends or
 * fails and is then cleared.
 */
package com.elnovio.im.chat;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;

import app.util.FileUtils;
import app.util.StringUtils;
import util.UiUtils;
import logging.Logger;

/**
 * 语音播放器
 */
public class VoicePlayer {
	public static boolean isPlaying = false;

    public static VoicePlayer currentPlayListener = null;

    MediaPlayer mediaPlayer = null;

    /**
     * Lazily creates the shared player. playLocalVoice also points currentPlayListener at the
     * instance that is playing.
     */
    public static VoicePlayer getInstance() {
        if (currentPlayListener == null) {
            currentPlayListener = new VoicePlayer();
        }
        return currentPlayListener;
    }

	public interface VoiceState {
		void onPlayEnd();
	}

	public static VoiceState voiceState;

	/**
	 * With hasListener false, playback stops without notifying voiceState. Either way the callback
	 * is dropped and voiceUrl is cleared, so the next request for the same URL plays again.
	 */
	public void stopPlayVoice(boolean hasListener) {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		isPlaying = false;
		voiceUrl = null;
		if (voiceState != null && hasListener) {
			try {
				voiceState.onPlayEnd();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		voiceState = null;
	}

	public void playUrlVoice(final String filePath, VoiceState voiceState) {
		if (StringUtils.isEmpty(filePath)) {
			return;
		}
		// A repeat request toggles playback off, including while the clip is still downloading,
		// because isPlaying is already true then.
		if (filePath.equals(voiceUrl) && isPlaying) {
			stopPlayVoice(true);
			return;
		}
		this.voiceUrl = filePath;
		VoicePlayer.voiceState = voiceState;
		// Set before the download so that a stop during the download cancels the pending playback;
		// the completion handler checks this flag.
		isPlaying = true;

        SlothMsgUploadManager.downloadFile(filePath, true, new SlothMsgUploadManager.ISMDownloadCallBack() {

			@Override
			public void onLoading(final long count, final long current, final String localUrl) {

				Logger.log("sloth, 下载成功后本地地址: " + localUrl + " count: " + count + "  current: " + current);

				// Plays only on the report where current equals count. The delay is 10 ms when the
				// file already checks as valid and 100 ms otherwise.
				if (count == current) {

					UiUtils.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
                                if (isPlaying) {
                                    playLocalVoice(localUrl);
                                }
						    } catch (Exception e) {
                                e.printStackTrace();
                            }
						}
					}, FileUtils.isFileValid(localUrl) ? 10 : 100);
				}
			}

			@Override
			public void onFailure(int errorCode, String s) {
				// Stops only if this URL is still the current request, so a failure from an older
				// request does not end a newer clip.
				if (filePath.equals(voiceUrl)) {
					stopPlayVoice(true);
				}
			}
		});
	}

	String voiceUrl;


    private void playLocalVoice(String filePath) {

        File file = new File(filePath);

        if (!file.exists()) {
            return;
        }

        try {
            // Any earlier player is released before a new one is created.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();

            // Use the file as our media source.
            FileInputStream fileInputStream = new FileInputStream(file);
            try {
                mediaPlayer.setDataSource(fileInputStream.getFD());
            } finally {
                fileInputStream.close();
            }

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
                        stopPlayVoice(true);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            isPlaying = true;
            currentPlayListener = this;
            mediaPlayer.start();

        } catch (Exception e) {
            e.printStackTrace();
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            stopPlayVoice(true);
        }

    }
}
