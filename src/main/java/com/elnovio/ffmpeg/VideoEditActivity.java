/*
 * Lets the user arrange, trim and decorate a list of video clips, then exports them into one file
 * and offers ways to share it. The clip list videos is shared by the preview player, the draggable
 * thumbnail grid and the editing callbacks, and each change to it ends in refreshVideos or
 * setVideos so the player and grid show the same order. Export runs as a chain: the confirm button
 * stitches several clips, StitchTask mixes in the chosen audio, SubtitleTask adds subtitles, and
 * onVideoReady stores the result path and shows the menu panel. Trimming, music and subtitle
 * choices come back from other screens through onActivityResult, keyed by request code.
 */
package com.elnovio.ffmpeg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.elnovio.basic.BasicActivity;
import com.elnovio.basic.LabelItem;
import com.elnovio.customview.ContinuesVideoView;
import com.elnovio.customview.videoEditView.CheeseDynamicAdapter;
import com.elnovio.customview.videoEditView.DynamicGridView;
import com.elnovio.ffmpeg.model.AudioMix;
import com.elnovio.ffmpeg.model.EditorVideo;
import com.elnovio.ffmpeg.view.SubOverlayView;
import com.elnovio.im.table.Troop;
import com.elnovio.interact.model.SpaceVideoItem;
import com.elnovio.interact.space.SocialVideoActivity;
import com.elnovio.lover.R;
import com.elnovio.webview.ApiRequest;
import com.elnovio.webview.SessionHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import draggrid.DragListener;

import app.util.IntentLauncher;
import app.util.ScreenUtil;
import app.util.StringUtils;
import app.util.ToastUtils;
import app.util.TimeUtils;
import util.UiUtils;
import app.util.VideoLog;
import app.util.VideoUtils;

import groupfile.FileUploader;


public class VideoEditActivity extends BasicActivity implements View.OnClickListener {
	private ContinuesVideoView videoView;
	private DynamicGridView gridView;
	private CheeseDynamicAdapter gridAdapter;
	private LinearLayout toolbarIcons;
	/**
	 * Ordered clip list; moveVideo replaces it with a new list, while the edit, remove and result
	 * handlers change it in place.
	 */
	private List<EditorVideo> videos;
	/**
	 * Null until a music choice returns with request code 10; its start and end values are used as
	 * milliseconds and divided by 1000 before the VideoUtils calls.
	 */
	private AudioMix audioMix;
	private SubOverlayView subOverlay;
	/**
	 * Created once, when the first music choice arrives, and released in onDestroy.
	 */
	private MediaPlayer audioPlayer;
	private Troop troop;
	private LinearLayout menuPanel;
	private Button confirmButton, publishButton, socialButton, sendButton, closeButton;

	private TranslateAnimation slideInAnimation;
	private TranslateAnimation slideOutAnimation;
	/**
	 * Index of the clip picked in the grid, or -1 when none is picked; the trim tool and
	 * editSegment need it to be 0 or more.
	 */
	private int selectIndex = -1;
	/**
	 * Stays empty until an export finishes; the publish, social and send buttons refuse to act
	 * while it is empty.
	 */
	private String videoPath = "";

	private void initAnimations() {
		// Starts one full own height below its place and moves up to it over 200 ms; the slide-out
		// below runs the reverse.
		slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		slideInAnimation.setDuration(200);

		slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				1.0f);
		slideOutAnimation.setDuration(200);
	}

	/**
	 * Reads videos.size() several times, so onCreate must set videos before calling this.
	 */
	private void initViews() {
		videoView = (ContinuesVideoView) findViewById(R.id.Et);
		videoView.setVideosAndPlay(this, videos);
		// Gives the preview a square frame as wide as the screen.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenUtil.screenWidth,
				ScreenUtil.screenWidth);
		videoView.setLayoutParams(layoutParams);
		videoView.setMoveListener(new ContinuesVideoView.MoveListener() {

			@Override
			public void onStartTrackingTouch() {
				// Pauses the music while the user scrubs so it can be restarted in step with the
				// new video position.
				if (audioMix != null && audioPlayer.isPlaying()) {
					audioPlayer.pause();
				}
			}

			@Override
			public void onProgressChanged(int progress1, int progress2,
					int secondProgress, boolean fromUser) {
				if (subOverlay != null) {
					subOverlay.setCurrentTime(progress1);
				}

				// Keeps the music in step with video playback (not with user drags) inside the
				// window videoStart to videoEnd. Example: start 2000, end 10000, audioStart 1000,
				// audio 20000 ms long, progress 2100: offset is 100, the window of 8000 is shorter
				// than the audio, so playback begins at 2100 - 2000 + 1000 = 1100.
				if (!fromUser && audioMix != null) {
					int endPoint = (int) audioMix.getVideoEnd();
					int startPoint = (int) audioMix.getVideoStart();
					// 开始播放音频
					if (!audioPlayer.isPlaying()) {
						int offset = progress1 - startPoint;
						// Skips the start unless the position is within 150 ms of the window
						// start, or lies inside the window and more than 150 ms before its end.
						if (Math.abs(offset) > 150	&& (progress1 <= startPoint || progress1 >= endPoint	- 150)) {
							return;
						}

						int beginPosition;
						// When the window is longer than the audio, the offset wraps around the
						// track length so the music loops instead of running past its end.
						if ((endPoint - startPoint) > audioMix.getAudioDuration()) {
							beginPosition = offset
									% audioPlayer.getDuration();
						} else {
							beginPosition = offset
									+ (int) audioMix.getAudioStart();
						}

						// A negative position is skipped; a position of exactly 0 makes
						// controlAudio seek to audioStart instead.
						if (beginPosition >= 0) {
							controlAudio(true, beginPosition);
						}
					} else if (Math.abs(progress1 - endPoint) <= 150
							|| progress1 < startPoint || progress1 > endPoint) {
						// Stops the music within 150 ms of the window end or whenever playback is
						// outside the window.
						audioPlayer.pause();
					}
				}
			}

			@Override
			public void onDragStopped(int min, int max, int progress) {
				// Pauses the music if a drag ends while the video itself is stopped.
				if (audioMix != null && !videoView.isPlaying()
						&& audioPlayer.isPlaying()) {
					audioPlayer.pause();
				}
			}
		});

		videoView.setPlayingStateListener(new ContinuesVideoView.PlayingStateListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onPause() {
				if (audioPlayer != null && audioPlayer.isPlaying()) {
					audioPlayer.pause();
				}
			}

			@Override
			public void onEnd() {
				// When the video sequence ends, the music restarts from audioStart only if its
				// window starts at the very beginning; otherwise it waits for onProgressChanged to
				// start it again.
				if (audioMix != null) {
					// 从头开始播放音频
					if (audioMix.getVideoStart() == 0) {
						startPlayback();
					} else if (audioPlayer.isPlaying()) {
						audioPlayer.pause();
					}
				}
			}
		});

		gridView = (DynamicGridView) findViewById(R.id.Gt);
		// The column count equals the clip count, so all thumbnails sit in a single row.
		gridAdapter = new CheeseDynamicAdapter(getApplicationContext(), videos, videos.size());
		gridAdapter.setRemoveListener(new CheeseDynamicAdapter.RemoveListener() {
			@Override
			public void onRemove(int position) {
				// Drops the clip, then refreshVideos rebuilds the player and grid for the shorter
				// list.
				videos.remove(position);
				refreshVideos();
			}
		});

		gridView.setAdapter(gridAdapter);
		gridView.setNumColumns(videos.size());
		gridView.setListener(new DragListener() {
			@Override
			public void onDragStarted(int position) {
				VideoLog.warn("onDragStarted  pos %s", position);
				// A drag changes positions, so the earlier pick is cleared rather than left
				// pointing at a moved clip.
				selectIndex = -1;
			}

			@Override
			public void onDragPositionsChanged(int from, int to) {
				VideoLog.warn("onDragPositionsChanged  oldpos %s newpos %s", from, to);
				// Each step of a drag reorders the clip list right away, not only on drop.
				moveVideo(from, to);
			}

			@Override
			public void onActionDrop() {
				VideoLog.warn("onActionDrop  ");
			}

			@Override
			public void onItemClick(int position) {
				VideoLog.warn("onItemClick %s ", position);
				// The position picked here is what the trim icon and editSegment act on.
				selectIndex = position;
			}
		});

		toolbarIcons = (LinearLayout) findViewById(R.id.xt);
		initToolbarIcons(getApplicationContext());
		confirmButton = (Button) findViewById(R.id.yt);
		confirmButton.setOnClickListener(this);
		menuPanel = (LinearLayout) findViewById(R.id.Ft);
		publishButton = (Button) findViewById(R.id.Ht);
		socialButton = (Button) findViewById(R.id.Ot);
		sendButton = (Button) findViewById(R.id.Nt);
		closeButton = (Button) findViewById(R.id.wt);
		publishButton.setOnClickListener(this);
		socialButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}

	/**
	 * Each icon is tagged with its index here; onClick treats tag 0 as trim, 1 as music and 2 as
	 * subtitles.
	 */
	private int[] iconResIds = { R.mipmap.a0, R.mipmap.Z,
			R.mipmap.b0};

	/**
	 * Adds the icons with equal weight and a 1 dp divider between neighbours, none after the last;
	 * three icons give five children.
	 */
	private void initToolbarIcons(Context context) {
		for (int i = 0; i < iconResIds.length; i++) {
			ImageView imageView = new ImageView(context);
			imageView.setImageResource(iconResIds[i]);
			imageView.setTag(i);
			imageView.setOnClickListener(this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setBackground(getResources().getDrawable(R.drawable.d2));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT);
			params.weight = 1;
			toolbarIcons.addView(imageView, params);

			// 添加分割线
			if (i != iconResIds.length - 1) {
				View segment = new View(this);
				segment.setBackgroundColor(getResources().getColor(R.color.D));
				LinearLayout.LayoutParams segmentParams = new LinearLayout.LayoutParams(UiUtils.dp(1),
						LinearLayout.LayoutParams.MATCH_PARENT);
				toolbarIcons.addView(segment,segmentParams);
			}
		}
	}

	/**
	 * Restarts the music from audioStart, used when the music track or a sequence starting at 0
	 * ends.
	 */
	private void startPlayback() {
		playAudio(true);
	}

	/**
	 * 播放或停止音频播放
	 */
	private void playAudio(boolean play) {
		controlAudio(play, 0);
	}

	/**
	 * 播放或停止音频播放
	 */
	private void controlAudio(boolean play, int beginPosition) {
		// Reloads the track on each call: reset, set the source and prepare synchronously, then
		// seek. It does nothing until a music choice exists.
		if (audioMix != null) {
			audioPlayer.reset();
			try {
				audioPlayer.setDataSource(audioMix.getAudioPath());
				audioPlayer.prepare();
				// A begin position of 0 means the configured audioStart, so a real start at 0 ms
				// cannot be asked for.
				if (beginPosition != 0) {
					audioPlayer.seekTo(beginPosition);
				} else {
					audioPlayer.seekTo((int) audioMix.getAudioStart());
				}

				if (play) {
					if (!audioPlayer.isPlaying()) {
						audioPlayer.start();
					}
				} else if (audioPlayer.isPlaying()) {
					audioPlayer.pause();
				}
			} catch (IOException e) {
				// A failed load is only printed, leaving the player reset and silent.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the animations on first use and animates only when the visibility really changes, so
	 * repeated calls do not replay the slide.
	 */
	private void showMenu(boolean show) {
		if (show) {
			if(slideInAnimation == null){
				initAnimations();
			}
			if (menuPanel.getVisibility() != View.VISIBLE) {
				menuPanel.startAnimation(slideInAnimation);
				menuPanel.setVisibility(View.VISIBLE);
			}
		} else {
			if(slideOutAnimation == null){
				initAnimations();
			}
			if (menuPanel.getVisibility() == View.VISIBLE) {
				menuPanel.startAnimation(slideOutAnimation);
				menuPanel.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Last step of the export chain: stores the output path that the share buttons read, ends the
	 * progress display and shows the menu on the UI thread.
	 */
	private void onVideoReady(final String path) {
		videoPath = path;
		stopProgress();
		UiUtils.showToast(R.string.gn, 0);
		UiUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showMenu(true);
			}
		});
	}

	/**
	 * Adds the overlay subtitles to path if there are any, otherwise passes path straight on; on
	 * failure it only ends the progress display.
	 */
	class SubtitleTask implements Runnable {
		public String path;

		@Override
		public void run() {
			if (subOverlay != null && StringUtils.isNotEmptyCollection(subOverlay.getSubtitles())) {
				stopProgress();
				// Progress type 2 with an estimate of four times the video duration.
				startProgress(2, (VideoUtils.getVideoDuration(path)) * 4);
				VideoUtils.addSubtitles(path, subOverlay.getSubtitles(),
						new SessionHelper.ResultCallback() {

							@Override
							public void onResult(boolean succeed, final Object result) {
								VideoLog.warn("addSubtitle data %s", result);
								if (succeed) {
									onVideoReady((String) result);
								} else {
									stopProgress();
								}
							}
						});
			} else {
				onVideoReady(path);
			}
		}
	}

	/**
	 * Mixes the chosen music into videoPath when a mix exists, then hands the result to
	 * subtitleTask; without a mix the path goes to subtitleTask unchanged.
	 */
	class StitchTask implements Runnable {
		public String videoPath;
		public SubtitleTask subtitleTask = new SubtitleTask();

		@Override
		public void run() {
			if (audioMix != null) {
				stopProgress();
				// Progress type 1 with an estimate of two thirds of the video duration.
				startProgress(1, (VideoUtils.getVideoDuration(videoPath) * 2 / 3));
				// Every time value is divided by 1000; the third argument is true when the
				// original sound is not kept.
				VideoUtils.mixVideoAndAudio(videoPath, audioMix.getAudioPath(), !audioMix.isKeepOriginalSound(), audioMix.getVideoStart() / 1000.0f, audioMix.getVideoEnd() / 1000.0f, audioMix.getAudioStart() / 1000.0f,
						audioMix.getAudioEnd() / 1000.0f, 0, new SessionHelper.ResultCallback() {

							@Override
							public void onResult(boolean succeed, Object result) {
								// A failed mix ends the chain here, so subtitles are not added and
								// the menu is not shown.
								if (succeed && subtitleTask != null) {
									subtitleTask.path = (String) result;
									subtitleTask.run();
								} else {
									stopProgress();
								}
							}
						});
			} else {
				subtitleTask.path = videoPath;
				subtitleTask.run();
			}
		}
	}

	/**
	 * Moves one clip through a copy. Example: [A, B, C] from 0 to 2: removing A gives [B, C],
	 * inserting at 2 gives [B, C, A]. The player is paused and given the new order.
	 */
	private void moveVideo(int oldPos, int newPos) {
		List<EditorVideo> dest = new LinkedList<EditorVideo>(videos);
		dest.add(newPos, dest.remove(oldPos));
		videos = new ArrayList<EditorVideo>(dest);
		videoView.pauseAndSave();
		videoView.setVideos(this, videos, false);
	}

	/**
	 * Applies a result from the trim screen to the picked clip: 21 keeps a copy of begin..end as
	 * an extra clip, 22 splits the clip at begin, 23 removes begin..end. begin and end are in ms.
	 */
	private void editSegment(final int code, final int begin, final int end) {
		if (selectIndex >= 0) {
			showProgress();
			// The source clip is captured before the list changes, so the nested callbacks still
			// cut from the original file.
			final EditorVideo video = videos.get(selectIndex);
			switch (code) {
			case 21: // intercept
				// The new clip is inserted just after the source, which stays in the list.
				VideoUtils.cutVideo(video.getPath(), begin / 1000.0f, (end - begin) / 1000.0f,
						new SessionHelper.ResultCallback() {

							@Override
							public void onResult(boolean succeed, Object result) {
								VideoLog.warn("RESULT_CODE_INTERCEPT %s data %s",
										succeed, result);
								EditorVideo newVideo = new EditorVideo();
								newVideo.setPath((String) result);
								newVideo.setDuration(end - begin);
				videos.add(selectIndex + 1, newVideo);
								dismissProgress();
								refreshVideos();
							}
						});
				break;
			case 22: // cut
				// Example: [A, B] picked 0: the first part A1 goes in at 1 giving [A, A1, B],
				// removing index 0 gives [A1, B], and the second part A2 then goes in at 1 giving
				// [A1, A2, B]. selectIndex must not change between the two callbacks.
				VideoUtils.cutVideo(video.getPath(), 0, begin / 1000.0f,
						new SessionHelper.ResultCallback() {

							@Override
							public void onResult(boolean succeed, Object result) {
								VideoLog.warn("RESULT_CODE_CUT %s data %s", succeed,
										result);
								EditorVideo newVideo = new EditorVideo();
								newVideo.setPath((String) result);
								newVideo.setDuration(begin);
				videos.add(selectIndex + 1, newVideo);
								videos.remove(selectIndex);

								VideoUtils.cutVideo(video.getPath(), begin / 1000.0f, (video.getDuration() - begin) /1000.0f,
										new SessionHelper.ResultCallback() {

											@Override
											public void onResult(boolean succeed, Object result) {
												VideoLog.warn("RESULT_CODE_CUT second %s data %s", succeed, result);
												EditorVideo newVideo = new EditorVideo();
												newVideo.setPath((String) result);
												newVideo.setDuration(video.getDuration() - begin);
								videos.add(selectIndex + 1, newVideo);
												dismissProgress();
												refreshVideos();
											}
										});
							}
						});
				break;
			case 23: // weed
				// Same replacement steps as the split, but the second part starts at end, so
				// begin..end is left out.
				VideoUtils.cutVideo(video.getPath(), 0,  begin / 1000.0f,
						new SessionHelper.ResultCallback() {

							@Override
							public void onResult(boolean succeed, Object result) {
								VideoLog.warn("RESULT_CODE_WEED %s data %s", succeed, result);
								EditorVideo newVideo = new EditorVideo();
								newVideo.setPath((String) result);
								newVideo.setDuration(begin);
				videos.add(selectIndex + 1, newVideo);
								videos.remove(selectIndex);

								VideoUtils.cutVideo(video.getPath(), end / 1000.0f, (video.getDuration() - end) / 1000.0f,
										new SessionHelper.ResultCallback() {

											@Override
											public void onResult(boolean succeed, Object result) {
												VideoLog.warn("RESULT_CODE_WEED second %s data %s", succeed, result);
												EditorVideo newVideo = new EditorVideo();
												newVideo.setPath((String) result);
												newVideo.setDuration(video.getDuration() - end);
								videos.add(selectIndex + 1, newVideo);
												dismissProgress();
												refreshVideos();
											}
										});
							}
						});

				break;

			default:
				break;
			}
		}
	}

	/**
	 * Rebuilds the player, the drag state, the column count and the adapter items from videos on
	 * the UI thread, so the processing callbacks can call it.
	 */
	private void refreshVideos() {
		UiUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int size = videos.size();
				videoView.setVideosAndPlay(VideoEditActivity.this, videos);
				gridView.resetDragState();
				gridView.setNumColumns(size);
				gridAdapter.setColumnCount(size);
				gridAdapter.setItems(videos);
			}
		});
	}

	private int progressType = -1;
	private long progressDuration = 0;

	/**
	 * While a progress type is set, shows a message for that type with the remaining estimate and
	 * repeats every 5000 ms. Example: 12000 shows 12000, 7000, 2000, then stays at 2000 until
	 * stopProgress.
	 */
	private Runnable progressRunnable = new Runnable() {

		@Override
		public void run() {
			if (progressType >= 0 && progressDuration > 0) {
				showProgress(getString(progressType == 0 ? R.string.ci : progressType == 1
						? R.string.v
						: R.string.di,
						TimeUtils.formatDuration(progressDuration)));
				if (progressDuration >= 5000) {
					progressDuration -= 5000;
				}
				UiUtils.postDelayed(progressRunnable, 5000);
			}
		}
	};

	/**
	 * Shows the first message at once; each later message comes from the runnable posting itself.
	 */
	private void startProgress(int type, long duration) {
		progressType = type;
		progressDuration = duration;
		progressRunnable.run();
	}

	/**
	 * Clearing the type and duration and removing the posted runnable together stop the repeating
	 * messages.
	 */
	private void stopProgress() {
		progressType = -1;
		progressDuration = 0;
		dismissProgress();
		UiUtils.removeCallbacks(progressRunnable);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 91: extra clips are appended to the end of the list; a bad or missing extra is
		// only printed.
		if (requestCode == 91 && resultCode == 1) {
			try {
				videos.addAll((List<EditorVideo>) data.getSerializableExtra("videos"));
				refreshVideos();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 103 && resultCode == FileUploader.RESULT_OK) {
			// Result 103: uploads the exported file to the chosen folder of the group; it needs a
			// non-empty folder id, a non-zero group id and an existing file.
			final String folderId = data.getStringExtra("folder_id");
			final long troopId = data.getLongExtra("troop_id", 0);
			String name = data.getStringExtra("file_name");

			if (!StringUtils.isEmpty(folderId) && troopId != 0) {
				File file = new File(videoPath);
				if (file.exists() && file.isFile()) {
					Uri uri = Uri.fromFile(file);
					if (uri != null) {
						// Tells the user the upload has begun before it is started.
						UiUtils.runOnUiThread(new Runnable() {
		public void run() {
		ToastUtils.show(getResources().getString(R.string.Sl));
	}														}
);
						// Only failure is reported from the upload listener; success and failure
						// of the request callback each show their own message.
						FileUploader.uploadFile(uri, name, troopId, folderId,

										new app.upload.FileUploader.UploadListener() {

											@Override
											public void onProgress(long total, long uploaded) {
											}

											@Override
											public void onFinished(boolean succeed, Object result) {
			if (!succeed) {
				UiUtils.runOnUiThread(new Runnable() {

													@Override
													public void run() {
														ToastUtils.show(getResources()
																.getString(R.string.Ml));
													}
												});
			}
			}
		},

										new ApiRequest.RequestCallback() {

											@Override
											public void requestFinished(final ApiRequest req) {
												UiUtils.runOnUiThread(new Runnable() {

													@Override
													public void run() {
														ToastUtils.show(getResources()
																.getString(R.string.Pl));
													}
												});
											}

											@Override
											public void requestFailed(ApiRequest req, int errcode,
													String errmsg) {
												UiUtils.runOnUiThread(new Runnable() {

													@Override
													public void run() {
														ToastUtils.show(getResources()
																.getString(R.string.Ml));
													}
												});
											}
										});
					}
				}
			}
		} else if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
			final List subtitles = (List) data
					.getSerializableExtra("subtitles");
			// Creates the subtitle overlay once, in the same square frame as the preview, inside
			// the preview's parent layout.
			if (subOverlay == null) {
				subOverlay = new SubOverlayView(getApplicationContext());
				subOverlay.setEditMode(false);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtil.screenWidth,
						ScreenUtil.screenWidth);
				((RelativeLayout) videoView.getParent()).addView(subOverlay, params);
			}

			// The subtitles are set one second later instead of at once.
			UiUtils.postDelayed(new Runnable() {

				@Override
				public void run() {
					subOverlay.setSubtitles(subtitles);
				}
			}, 1000);
		} else if (requestCode == 11
				&& (resultCode != 0 && data != null)) {
			// Result 11: the result code carries the edit type 21, 22 or 23 used by editSegment.
			editSegment(resultCode, data.getIntExtra("start", 0),
					data.getIntExtra("end", 0));
		} else {
			if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
				if (data == null) {
					return;
				}

				// Result 10: a missing extra is not checked here, so the music data must be
				// present; the preview is muted unless the original sound is kept.
				audioMix = (AudioMix) data.getSerializableExtra("audio");
				if (videoView != null) {
					videoView.setMuteMode(!audioMix.isKeepOriginalSound());
				}

				if (audioPlayer == null) {
					audioPlayer = new MediaPlayer();
					audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer player) {
							// When the track ends it starts again from audioStart, so the music
							// loops.
							startPlayback();
						}

					});
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open menu panel and only then leaves the screen.
		if (menuPanel.getVisibility() == View.VISIBLE) {
			showMenu(false);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view) {
		// Pauses video and music, then starts the export chain.
		if (view == confirmButton) {// 完成
			videoView.pause();
			if (audioPlayer != null && audioPlayer.isPlaying()) {
				audioPlayer.pause();
			}

			final StitchTask task = new StitchTask();
			List<String> paths = new ArrayList<String>(videos.size());
			for (EditorVideo v : videos) {
				paths.add(v.getPath());
			}

			// A single clip needs no stitching and goes straight to StitchTask.
			if (paths.size() == 1) {
				task.videoPath = paths.get(0);
				task.run();
				return;
			}

			long duration = VideoUtils.estimateEncodedSize(paths);
			// Progress type 0 with the estimate raised to at least 1000.
			startProgress(0, duration < 1000 ? 1000 : duration);
			VideoUtils.stitchMp4Videos(paths, new SessionHelper.ResultCallback() {
				@Override
				public void onResult(boolean succeed, Object result) {
					VideoLog.warn("stitchMP4VideoByTranscodeToMpeg data %s", result);
					task.videoPath = (String) result;
					task.run();
				}
			});
		} else if (view instanceof ImageView) {// 音乐,字幕等
			// Toolbar icons are the only ImageView children wired to this listener, so the tag is
			// always an index.
			int icon = (Integer) view.getTag();
			if (icon == 0) {// 裁剪
				if (selectIndex >= 0) {
					IntentLauncher.startVideoEdit(this, videos.get(selectIndex));
				}else {
					ToastUtils.show(getResources().getString(R.string.w1));
				}
			} else if (icon == 2) {// 字幕
				IntentLauncher.startSubtitleEdit(this, videos, subOverlay == null ? null
						: subOverlay.getSubtitles(), 9);
			} else if (icon == 1) {// 音乐
				IntentLauncher.startAudioMix(this, videos, audioMix, 10);
			}
		} else if (view == publishButton) {// 发布本地
			// Publishing needs a finished export; the file must still exist before it is passed
			// on.
			if (StringUtils.isEmpty(videoPath)) {
				ToastUtils.show(getResources().getString(R.string.O4));
				return;
			}
			File file = new File(videoPath);
			if (file.exists() && file.isFile()) {
				SpaceVideoItem item = new SpaceVideoItem();
				item.setPlayURL(videoPath);
				item.setName(file.getName());
				IntentLauncher.startInteractPublish(this, 2, item);
			}

		} else if (view == socialButton) {// 社交视频
			if (StringUtils.isEmpty(videoPath)) {
				ToastUtils.show(getResources().getString(R.string.O4));
				return;
			}
			Intent intent = new Intent(this, SocialVideoActivity.class);
			intent.putExtra("local_video_path", videoPath);
			startActivity(intent);
		} else if (view == sendButton) {// 发送到群
			if (StringUtils.isEmpty(videoPath)) {
				ToastUtils.show(getResources().getString(R.string.O4));
				return;
			}
			File file = new File(videoPath);
			if (file.exists() && file.isFile()) {
				// Opens the group file screen for the troop given to this screen, which may be
				// null if its data could not be read.
				IntentLauncher.startGroupFileForTroop(this, troop, file.getName());
			}
		} else if (view == closeButton) {
			showMenu(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// Bad or missing group data is only printed, leaving troop null.
			troop = JSON.parseObject(getIntent().getStringExtra("troop"), Troop.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Must come before initViews, which needs the clip list.
		videos = (List<EditorVideo>) getIntent().getSerializableExtra("videos");
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops and releases the player and clears the field so later checks see no player.
		if (audioPlayer != null) {
			if (audioPlayer.isPlaying()) {
				audioPlayer.stop();
			}

			audioPlayer.release();
			audioPlayer = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing and saving the preview position and pausing the music keep both stopped while
		// the screen is not visible.
		videoView.pauseAndSave();
		if (audioPlayer != null && audioPlayer.isPlaying()) {
			audioPlayer.pause();
		}
	}

	@Override
	protected void onTitleBarMenuClicked(int menuIndex) {
		if (menuIndex == 0) {
			// The only title bar item, index 0, opens clip selection for the group.
			IntentLauncher.startSelectVideo(this, troop, 1);
		}
	}

	@Override
	protected int myLayoutId() {
		return R.layout.J0;
	}

	@Override
	protected boolean needBackGround() {
		return false;
	}

	@Override
	protected List<LabelItem> myTitleBarMenus() {
		List<LabelItem> cells = new ArrayList<LabelItem>();

		LabelItem cell = new LabelItem(R.drawable.J);
		cells.add(cell);

		return cells;
	}
}
