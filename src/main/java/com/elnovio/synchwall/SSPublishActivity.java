/*
 * Composes and publishes a post made of images, one video, or text alone, with an optional topic,
 * a pin switch, an agreement checkbox and device coordinates. Media arrives through permission
 * callbacks and activity results (camera 5, album 0, video picker 1), and all of it goes through
 * showSelectedMedia, which sets publishType and rebuilds the preview. submitContent validates the
 * form and uploads any media through ContentPublisher. It then publishes the model and returns it
 * to the caller with RESULT_FIRST_USER. Video posts wait for GIF text that is generated in the
 * background before they can be submitted.
 */
package com.elnovio.synchwall;

import permission.PermissionRationaleInterceptor;

import logging.Logger;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyranor.camera.PreviewEngine;
import com.cyranor.camera.model.AspectRatio;
import com.elnovio.baseflutter.FlutterBasicManager;
import com.elnovio.basic.BasicActivity;
import com.elnovio.basic.AppConfig;
import com.elnovio.customview.WebImageView;
import com.elnovio.data.DataSource;
import com.elnovio.lover.R;
import com.elnovio.resourcepick.photopicker.LocalImageHelper;
import com.elnovio.synchwall.model.HotTopicDataSource;
import com.elnovio.synchwall.model.HotTopicModel;
import com.elnovio.synchwall.model.SSWallContentModel;
import com.elnovio.webview.SessionHelper;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import app.chat.ContentPublisher;
import app.dialog.ItemPickerDialog;
import app.util.DialogHelper;
import app.util.FileProviderUtils;
import app.util.IntentLauncher;
import app.util.PrefsStore;
import app.util.ScreenUtil;
import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;
import app.util.VideoUtils;

import manager.AppManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//发布同步视频或图片
public class SSPublishActivity extends BasicActivity implements View.OnClickListener,View.OnLongClickListener {
	/**
	 * 0 means nothing is chosen, 1 means images and 2 means video. It is set by showSelectedMedia
	 * and reset to 0 when the last image is long-press deleted. Once media exists, submitContent
	 * takes the picture path for 1 and the video path for any other value.
	 */
	private int publishType;
	/**
	 * Read from the launching intent in onCreate; a value of 2 applies the short layout.
	 */
	private int publishMode=1;
	/**
	 * Increases on each camera launch, so every capture gets its own temp file name.
	 */
	private int photoCounter=0;
	/**
	 * These stay 0 until a fix arrives. The send handler treats a non-positive latitude or
	 * longitude as missing and requests location before submitting.
	 */
	double longitude;
	double latitude;
	/**
	 * Any non-empty stored value counts as checked. The value is written only after a submission
	 * passes validation.
	 */
	private boolean protocolChecked=StringUtils.isNotEmpty(PrefsStore.getString("isCheckProtocol_SSPublish"));
	private File cameraFile;
	/**
	 * True when the current video came from the in-app recorder. It lets showSelectedMedia accept
	 * the video without a thumbnail path, and it is passed to uploadMedia.
	 */
	boolean recordedVideo=false;
	/**
	 * When true, the next camera shot or album pick is added to selectedImages instead of
	 * replacing them. The grid's add tile sets it, and media source entries 0 and 1 clear it.
	 */
	boolean appendMode;
	private RelativeLayout headerLayout;
	private EditText titleInput;
	private ImageView protocolCheck;
	private TextView topicLabel;
	private Switch topSwitch;
	private View topicPanel;
	private View topicToggle;
	private EditText topicInput;
	private ListView topicList;
	private HotTopicDataSource topicDataSource;
	private TopicAdapter topicAdapter;
	private RelativeLayout imageGrid;
	private WebImageView blurCover;
	private WebImageView coverImage;
	private View videoPanel;
	private ImageView previewButton;
	private View addPhotoHint;
	private View.OnClickListener mediaClickListener;
	/**
	 * Thumbnail of the selected video, sent as the cover on upload. It is cleared at the start of
	 * every showSelectedMedia call.
	 */
	private String coverPath=null;
	/**
	 * Local paths or URLs of the chosen images, in grid order. The same list feeds the image
	 * viewer, the uploader and the delete handler.
	 */
	private List selectedImages=new ArrayList();
	/**
	 * Result of videoToGif for the current video. While it is empty or null, submitContent defers
	 * a video post.
	 */
	private String videoText;
	private String videoPath;
	/**
	 * Set when a video submit was deferred for videoText. The GIF callback clears it and calls
	 * submitContent again.
	 */
	private boolean pendingPublish;

	//添加图片item
	private void addImageItem(int index, String imagePath) {
		// Three tiles per row fill the screen width minus 10dp on each side and two 5dp gaps. For
		// example, 1080px wide at density 3 gives (1080-60-30)/3 = 330px per tile.
		int imageSize=(ScreenUtil.screenWidth-UiUtils.dp(10)*2-UiUtils.dp(5)*2)/3;
		WebImageView imgView=new WebImageView(this);
		imgView.setMaxBitmapSize(imageSize);
		imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// A null path builds the trailing add tile. It has no long-click delete, and its null tag
		// sends taps to the source picker.
		if(imagePath!=null) {
			if(imagePath.startsWith("http")) {
				imgView.setImageUrl(imagePath);
			} else {
				imgView.setImagePath(imagePath);
			}
			imgView.setOnLongClickListener(this);
		} else {
			imgView.setImageResource(R.mipmap.N);
		}
		imgView.setOnClickListener(mediaClickListener);
		// The tag carries the path, so the click and long-click handlers can find this image in
		// selectedImages.
		imgView.setTag(imagePath);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(imageSize,imageSize);
		// Position follows index in row-major order. For example, index 4 is column 1, row 1, so
		// both margins equal one tile plus one gap.
		params.leftMargin=(UiUtils.dp(5)+imageSize)*(index%3);
		params.topMargin=(UiUtils.dp(5)+imageSize)*(index/3);
		imageGrid.addView(imgView,params);
	}
	private void initViews()//初始化视图
	{
		headerLayout=(RelativeLayout)findViewById(R.id.Fn);
		titleInput=(EditText)findViewById(R.id.Hn);
		protocolCheck=(ImageView)findViewById(R.id.In);
		protocolCheck.setImageResource(protocolChecked?R.drawable.P:R.drawable.R);
		topicLabel=(TextView)findViewById(R.id.Un);
		topSwitch=(Switch)findViewById(R.id.Nn);
		topicPanel=findViewById(R.id.Ln);
		topicInput=(EditText)findViewById(R.id.Pn);
		topicList=(ListView)findViewById(R.id.Tn);
		topicToggle=findViewById(R.id.En);
		topicAdapter=new TopicAdapter();
		topicList.setAdapter(topicAdapter);
		// Hot topics load 20 per page. Both reload and load-more replace the adapter rows with the
		// data source's used list.
		topicDataSource=new HotTopicDataSource(20);
		topicDataSource.setListener(new DataSource.OnDataSourceFinishListener() {@Override
																				public void onReloadDataFinish(DataSource dataSource, boolean success, int total, String errorMsg) {
																					topicAdapter.setItems(dataSource.getUsedDataList());
																				}

																				@Override
																				public void onLoadMoreDataFinish(DataSource dataSource, boolean success, int total, String errorMsg) {
																					topicAdapter.setItems(dataSource.getUsedDataList());
																				}});
		topicList.setOnScrollListener(new AbsListView.OnScrollListener(){@Override
																		 public void onScrollStateChanged(AbsListView absListView, int state) {
																		 }

																		 @Override
																		 public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
																			 // Loads the next page once the last row is visible
																			 // and no load is running. For example, first 10 plus
																			 // 8 visible minus 1 is 17, which equals count 18
																			 // minus 1.
																			 if(topicDataSource.isHasMore()&&firstVisibleItem+visibleItemCount-1==absListView.getAdapter().getCount()-1) {
																				 if(!topicDataSource.isLoading()) {
																					 topicDataSource.loadData(false);
																				 }
																			 }
																		 }});
		topicList.setOnItemClickListener(new AdapterView.OnItemClickListener(){@Override
																			   public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
																				   // A picked topic fills both the input that
																				   // submitContent reads and the label shown while the
																				   // panel is closed.
																				   String topicName=topicAdapter.getItem(position).getTopic_name();
																				   topicInput.setText(topicName);
																				   topicLabel.setText(topicName);
																				   topicLabel.setVisibility(View.VISIBLE);
																			   }});
		videoPanel=findViewById(R.id.Xn);
		blurCover=(WebImageView)findViewById(R.id.Wn);
		coverImage=(WebImageView)findViewById(R.id.Vn);
		previewButton=(ImageView)findViewById(R.id.Yn);
		previewButton.setOnClickListener(new android.view.View.OnClickListener(){@Override
									 public void onClick(View view) {
										 IntentLauncher.playVideo(SSPublishActivity.this, videoPath);
									 }});
		imageGrid=(RelativeLayout)findViewById(R.id.Gn);
		addPhotoHint=findViewById(R.id.Dn);
		// Shared by every grid tile. A tile with a path opens the image viewer at that image's
		// index; the add tile opens a camera or album choice that appends to the selection.
		mediaClickListener=new View.OnClickListener(){@Override
												 public void onClick(View view) {
													 UiUtils.hideKeyboard(SSPublishActivity.this);
													 String imagePath=(String)view.getTag();
													 if(StringUtils.isNotEmpty(imagePath)) {
														 IntentLauncher.showImages(SSPublishActivity.this,selectedImages,selectedImages.indexOf(imagePath));
													 } else {
														 final ItemPickerDialog dialog=new ItemPickerDialog(SSPublishActivity.this,new int[]{R.string.ig,R.string.fg});
														 dialog.setItemSelectListener(new ItemPickerDialog.OnItemSelectListener(){@Override
																															   public void onItemSelect(Dialog dlg, int selectedIndex) {
																																   appendMode=true;
																																   if(selectedIndex==0) {
																																	   XXPermissions.with(SSPublishActivity.this).permission(Manifest.permission.CAMERA).interceptor(new PermissionRationaleInterceptor(R.string.Z3)).request(new OnPermissionCallback(){@Override
																																																																																				   public void onGranted(List<String> permits, boolean all) {
																																																																																					   launchCamera();
																																																																																				   }

																																																																																				   @Override
																																																																																				   public void onDenied(List<String> permits, boolean some) {
																																																																																				   }});
																																																   } else {
																																																	   // The album limit is what remains of 9 images; for
																																																	   // example, 6 chosen leaves 3.
																																																	   openAlbum(9-selectedImages.size());
																																																   }
																															   }});
														 dialog.show();
													 }
												 }};
	}
	//启动相机预览
	final void startCameraPreview() {
		// Opens the in-app preview with the back camera at 16:9. Each capture is posted to the UI
		// thread as a CaptureResultTask.
		PreviewEngine.from(this).setCameraRatio(AspectRatio.RATIO_16_9).showFacePoints(false).showFps(false).backCamera(true).setPreviewCaptureListener((path,duration,captureType)->{
				UiUtils.post(new CaptureResultTask(SSPublishActivity.this,captureType,path,duration));
			})
			.startPreview();
	}
	//打开相册
	final void openAlbum(int maxCount) {
		// The album itself is opened by AlbumPermissionCallback once this image-read request
		// returns granted.
		XXPermissions.with(this).permission(Manifest.permission.READ_MEDIA_IMAGES).interceptor(new PermissionRationaleInterceptor(R.string.f4)).request(new AlbumPermissionCallback(this,maxCount));
	}
	//提交内容
	final void submitContent() {
		// Checks run in a fixed order: agreement, then GIF readiness for video, then title. Each
		// failure shows a toast and returns before anything is stored or sent.
		if(!protocolChecked) {
			ToastUtils.showToast(getString(R.string.Ch));
			return;
		}
		// A video without GIF text yet sets pendingPublish, so the videoToGif callback repeats
		// this call once the text arrives.
		if(publishType==2&&StringUtils.isEmpty(videoText)) {
			pendingPublish=true;
			ToastUtils.showToast(getString(R.string.Dh));
			return;
		}
		final String title=titleInput.getEditableText().toString();
		if(StringUtils.isEmpty(title)) {
			ToastUtils.showToast(getString(R.string.Eh));
			return;
		}
		// Written only here, after validation, so later visits start with the agreement checked.
		PrefsStore.putString("isCheckProtocol_SSPublish","true");
		final SSWallContentModel content=new SSWallContentModel();
		String topic=topicInput.getEditableText().toString();
		if(StringUtils.isNotEmpty(topic)) {
			content.setTopicName(topic);
		}
		content.setTitle(title);
		content.setLat(latitude);
		content.setLng(longitude);
		content.setTop(topSwitch.isChecked()?1:0);
		// Media exists when there are images or a video path; otherwise the post is text-only and
		// falls to the title-length branch.
		if(selectedImages!=null&&!selectedImages.isEmpty()||!StringUtils.isEmpty(videoPath)) {
			showProgress(getString(R.string.ta));
			if(publishType==1) {
				content.setType(2);
				//上传图片 并获取图片连接
				ContentPublisher.uploadPictures(new ArrayList(selectedImages),new SessionHelper.ResultCallback() {
					@Override
					public void onResult(boolean success, Object result) {
						if(success) {
							ArrayList<String> images=new ArrayList<>();
							// On success the result is a JSON array of image URL strings. The cover URL
							// carries that array, which publishContent sends as the picture list.
							images.addAll(JSON.parseArray(result.toString(),String.class));
							content.setPictures(images);
							content.setCoverUrl(result.toString());
							content.setPictureNum(images.size());
							ContentPublisher.publishContent(content, new SessionHelper.ResultCallback() {
								@Override
								public void onResult(boolean success, Object result) {
									//开启主线程发送Message,通知UI更新
									UiUtils.post(new Runnable() {
										@Override
										public void run() {
											dismissProgress();
											if(success) {
												ToastUtils.showToast(R.string.cb);
												// The publish result is the new content id, which
												// completes the model handed back to the caller.
												content.setId((String)result);
												Intent intent=new Intent();
												intent.putExtra("content",content);
												// The caller receives the finished model under the
												// content extra, with RESULT_FIRST_USER.
												setResult(Activity.RESULT_FIRST_USER,intent);
												//发送刷新事件
												FlutterBasicManager.getManager().sendMsg("onPublishContent",null);
												finish();
											} else {
												ToastUtils.showToast(R.string.Za);
											}
										}

									});
								}
							});
						}
						else {
							//开启主线程发送Message,通知UI更新
							UiUtils.post(new Runnable() {
								@Override
								public void run() {
									// A failed upload only dismisses progress and shows a toast,
									// so the form stays filled and can be sent again.
									dismissProgress();
									ToastUtils.showToast(R.string.Ml);
								}

							});
						}
					}
				});
			} else
			{
				content.setType(1);
				//上传视频 并获取视频连接
				MediaMetadataRetriever r=new MediaMetadataRetriever();
				try {
					r.setDataSource(videoPath);
					int videoWidth=StringUtils.parseIntOrDefault(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH),480);
					int videoHeight=StringUtils.parseIntOrDefault(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT),480);
					int videoRotation=StringUtils.parseIntOrDefault(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION),0);
					if(videoRotation==90||videoRotation==270) {
						int temp=videoWidth;
						videoWidth=videoHeight;
						videoHeight=temp;
					}
					content.setWidth(videoWidth);
					content.setHeight(videoHeight);
				} catch(Exception ex) {
				} finally {
					try {
						r.release();
					} catch(Exception ex) {
					}
				}
				// Sends the cover, video, GIF text and recorded flag. On success the result is an
				// array holding the cover, video and frame URLs in that order.
				ContentPublisher.uploadMedia(coverPath, videoPath, videoText, recordedVideo, new SessionHelper.ResultCallback() {
					@Override
					public void onResult(boolean success, Object result) {
						if(success) {
							String[] urls=(String[])result;
							content.setCoverUrl(urls[0]);
							content.setVideoUrl(urls[1]);
							content.setFrameUrl(urls[2]);
							ContentPublisher.publishContent(content, new SessionHelper.ResultCallback() {
								@Override
								public void onResult(boolean success, Object result) {
									//开启主线程发送Message,通知UI更新
									UiUtils.post(new Runnable() {
										@Override
										public void run() {
											dismissProgress();
											if(success) {
												//成功发布视频
												AppManager.getInstance().setStatus(5);
												content.setId((String)result);
												ToastUtils.showToast(R.string.cb);
												Intent intent=new Intent();
												intent.putExtra("content",content);
												setResult(Activity.RESULT_FIRST_USER,intent);
												if(AppManager.getInstance().hasItem(1)) {
													AppManager.getInstance().fetchItem(1, new SessionHelper.ResultCallback() {@Override
																															 public void onResult(boolean success, Object result) {
																															 }});
												}
												//发送刷新事件
												FlutterBasicManager.getManager().sendMsg("onPublishContent",null);
												finish();
											} else {
												ToastUtils.showToast(R.string.Za);
											}
										}

									});
								}
							});
						}
						else {
							//开启主线程发送Message,通知UI更新
							UiUtils.post(new Runnable() {
								@Override
								public void run() {
									dismissProgress();
									ToastUtils.showToast(R.string.Ml);
								}

							});
						}
					}
				});

			}
		} else if(title.length()<12) {
			ToastUtils.showToast(getString(R.string.Fh));
		} else
		{
			// Type 3 marks text-only; images use type 2 and video type 1.
			content.setType(3);
			// No progress dialog is shown on this path, so its callback dismisses none.
			ContentPublisher.publishContent(content, new SessionHelper.ResultCallback() {
				@Override
				public void onResult(boolean success, Object result) {
					//开启主线程发送Message,通知UI更新
					UiUtils.post(new Runnable() {
						@Override
						public void run() {
							if(success) {
								ToastUtils.showToast(R.string.cb);
								content.setId((String)result);
								Intent intent=new Intent();
								intent.putExtra("content",content);
								setResult(Activity.RESULT_FIRST_USER,intent);
								//发送刷新事件
								FlutterBasicManager.getManager().sendMsg("onPublishContent",null);
								finish();
							} else {
								ToastUtils.showToast(R.string.Za);
							}
						}

					});
				}
			});
		}
	}
	//显示选择的媒体
	final void showSelectedMedia(int type, Serializable data) {
		// Clears the cover and switches between the image grid (type 1) and the video panel (any
		// other type), hiding the empty-state hint either way.
		coverPath=null;
		publishType=type;
		imageGrid.setVisibility(type==1?View.VISIBLE:View.GONE);
		videoPanel.setVisibility(type==1?View.GONE:View.VISIBLE);
		addPhotoHint.setVisibility(View.GONE);
		switch(type) {
			case 1:
				// The grid is rebuilt from the array, with an add tile while fewer than 9 images
				// exist; 9 images leave no add tile. Non-array data leaves the grid empty.
				imageGrid.removeAllViews();
				if(data instanceof String[]) {
					String[] images=(String[])data;
					for(int i=0;i<images.length;i++) {
						addImageItem(i,images[i]);
					}
					if(images.length<9) {
						addImageItem(images.length,null);
					}
				}
				break;
			case 2:
				// Precondition: type 2 data must be a LocalVideoFile.
				final LocalImageHelper.LocalVideoFile videoFile=(LocalImageHelper.LocalVideoFile)data;
				// The video is accepted when it has a path and either a thumbnail or recordedVideo
				// set. Otherwise only the visibility and publishType change.
				if(!StringUtils.isEmpty(videoFile.getPath())&&(recordedVideo||!StringUtils.isEmpty(videoFile.getThumbnailFilePath()))) {
					Logger.d("sloth, cover path: %s",videoFile.getThumbnailFilePath());
					coverImage.loadThumbnail(videoFile.getThumbnailFilePath(),videoFile.getPath());
					blurCover.loadThumbnail(videoFile.getThumbnailFilePath(),videoFile.getPath());
					coverPath=videoFile.getThumbnailFilePath();
					videoPath=videoFile.getPath();
					// Emptied so that submitContent defers until the GIF text below is stored.
					videoText="";
					// Generates the GIF in the background. The result string is stored on the UI
					// thread, and a deferred submit then runs once.
					VideoUtils.videoToGif(videoFile.getPath(),80,18,10,new SessionHelper.ResultCallback() {
						@Override
						public void onResult(boolean success, Object result) {
							UiUtils.post(new Runnable() {
								@Override
								public void run() {
									videoText=(String)result;
									if(pendingPublish) {
										pendingPublish=false;
										submitContent();
									}
								}
							});
						}
					});
				}
				break;
		}
	}
	//隐藏动态拍摄的按钮
	private void applyShortLayout() {
		// Short mode hides the header, which otherwise also opens the media picker, and sizes the
		// title box between 200dp and 300dp.
		headerLayout.setVisibility(View.GONE);
		titleInput.setMinHeight(UiUtils.dp(200));
		titleInput.setMaxHeight(UiUtils.dp(300));
	}
	//启动相机
	final void launchCamera() {
		// Each launch uses a new index; for example, the third capture gets index 2 and its own
		// temp path.
		String photoIndex=String.valueOf(photoCounter++);
		String imagePath=SessionHelper.getCaptureTempPath(photoIndex);
		cameraFile=new File(imagePath);
		// An old file at this path is deleted, so the exists() check in onActivityResult only sees
		// this capture.
		if(cameraFile.exists()) {
			cameraFile.delete();
		}
		cameraFile.getParentFile().mkdirs();
		// The file reaches the camera app as a content URI in EXTRA_OUTPUT, and the result returns
		// under request code 5.
		Uri imageUri=FileProviderUtils.getUriForFile(this,cameraFile);
		Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
		startActivityForResult(intent,5);
	}
	//请求地理位置
	private void requestLocation(boolean submitAfter) {
		// submitAfter decides whether the fix, a failure or a denial goes on to call
		// submitContent.
		XXPermissions.with(this).permission(Manifest.permission.ACCESS_COARSE_LOCATION).permission(Manifest.permission.ACCESS_FINE_LOCATION).interceptor(new PermissionRationaleInterceptor(R.string.h4)).request(new LocationPermissionCallback(this,submitAfter));
	}
	//展开隐藏话题分类
	private void toggleTopicPanel() {
		// Closing slides the panel down by its own height over 200ms, copies any typed topic to
		// the label and hides the keyboard. Opening slides it up from below and shows the toggle.
		if(topicPanel.getVisibility()==View.VISIBLE) {
			topicToggle.setVisibility(View.GONE);
			TranslateAnimation animation=new TranslateAnimation(Animation.RELATIVE_TO_SELF,0f,
															   Animation.RELATIVE_TO_SELF,0f,
															   Animation.RELATIVE_TO_SELF,0f,
															   Animation.RELATIVE_TO_SELF,1f);
			animation.setDuration(200);
			topicPanel.startAnimation(animation);
			topicPanel.setVisibility(View.GONE);
			String topicText=topicInput.getEditableText().toString();
			if(StringUtils.isNotEmpty(topicText)) {
				topicLabel.setText(topicText);
				topicLabel.setVisibility(View.VISIBLE);
			}
			UiUtils.hideKeyboard(SSPublishActivity.this);
		} else
		{
			TranslateAnimation animation=new TranslateAnimation(Animation.RELATIVE_TO_SELF,0f,
															   Animation.RELATIVE_TO_SELF,0f,
															   Animation.RELATIVE_TO_SELF,1f,
															   Animation.RELATIVE_TO_SELF,0f);
			animation.setDuration(200);
			topicPanel.startAnimation(animation);
			topicPanel.setVisibility(View.VISIBLE);
			topicToggle.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected int myLayoutId() {
		return R.layout.n0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		// Request 5 is the camera. The file check skips a result where no image was written.
		if(requestCode==5&&resultCode==Activity.RESULT_OK) {
			if(cameraFile!=null&&cameraFile.exists()) {
				// Without appendMode, the new shot replaces the current selection.
				if(!appendMode) {
					selectedImages.clear();
				}
				selectedImages.add(cameraFile.getAbsolutePath());
				showSelectedMedia(1,selectedImages.toArray(new String[selectedImages.size()]));
			}
		} else if(requestCode==0&&resultCode==10) {
			// Album picks arrive as request 0 with result code 10 and an images list; a missing or
			// empty list changes nothing.
			if(data!=null) {
				List<LocalImageHelper.LocalFile> imageList=(List<LocalImageHelper.LocalFile>)data.getSerializableExtra("images");
				if(imageList!=null&&imageList.size()>0) {
					if(!appendMode) {
						selectedImages.clear();
					}
					for(LocalImageHelper.LocalFile image:imageList) {
						selectedImages.add(image.getPath());
					}
					showSelectedMedia(1,selectedImages.toArray(new String[selectedImages.size()]));
				}
			}
		} else if(requestCode==1&&resultCode==11&&data!=null) {
			// Video picks arrive as request 1 with result code 11. recordedVideo is cleared
			// because a picked file is not a recording and is uploaded as such.
			Serializable videoData=data.getSerializableExtra("video");
			showSelectedMedia(2,videoData);
			recordedVideo=false;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			// The header opens the media picker only while publishType is 0, by falling through to
			// the hint's case; otherwise it returns.
			case R.id.Fn:
				if (publishType!=0) {
					return;
				}
			case R.id.Dn://选择图片,视频
				final ItemPickerDialog dialog=new ItemPickerDialog(this,new String[]{getString(R.string.yh),
																						getString(R.string.zh),
																						getString(R.string.Ah),
																						getString(R.string.Bh)});
				dialog.setItemSelectListener(new MediaSourceDialogListener(SSPublishActivity.this));
				dialog.show();
				break;
			case R.id.In://阅读协议
				// Toggles the agreement and its checkbox image. The stored flag is written only by
				// a validated submit.
				protocolChecked=!protocolChecked;
				protocolCheck.setImageResource(protocolChecked?R.drawable.P:R.drawable.R);
				break;
			case R.id.Kn:
				// With coordinates missing, location is requested and submitContent is called from
				// the location callbacks instead of here.
				if(latitude>0&&longitude>0) {
					submitContent();
				} else
				{
					requestLocation(true);
				}
				break;
			case R.id.Sn:
			case R.id.En:
			case R.id.On:
				toggleTopicPanel();
				break;
			case R.id.Mn:
				topSwitch.toggle();
				break;
			case R.id.Jn:
				IntentLauncher.openWebPage(this,AppConfig.licenceContentUrl);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.xh);
		// Preserve the publish mode from the calling activity
		publishMode=getIntent().getIntExtra("publishMode",1);

		// initViews creates topicDataSource and the views, so it must run before loadData.
		initViews();
		// Adjust UI based on publish type
		if(publishMode==2) {
			// Shorts view
			applyShortLayout();
		}
		//提前获取位置消息
		requestLocation(false);
		// Initial topic load; the scroll listener asks for later pages with false.
		topicDataSource.loadData(true);
	}

	@Override
	public boolean onLongClick(View v) {
		// Long-press on an image tile offers deletion. The add tile has a null tag, so it returns
		// false.
		if(v instanceof ImageView) {
			final String imageUrl=(String)v.getTag();
			if(StringUtils.isEmpty(imageUrl)) {
				return false;
			}
			DialogHelper.showOptionalCancelDialog(this,R.string.Q4,new DialogInterface.OnClickListener(){@Override
																						  public void onClick(DialogInterface dlg, int which) {
																							  // Deleting the only image empties the grid, shows
																							  // the hint again and resets publishType to 0 so the
																							  // header reopens the picker. Otherwise the image is
																							  // removed and the grid rebuilt; with duplicate
																							  // paths, only the first match goes.
																							  if(selectedImages.size()==1) {
																								  selectedImages.clear();
																								  if(imageGrid!=null) {
																									  imageGrid.removeAllViews();
																									  imageGrid.setVisibility(View.GONE);
																									  addPhotoHint.setVisibility(View.VISIBLE);
																									  publishType=0;
																								  }
																							  } else {
																								  selectedImages.remove(imageUrl);
																								  if(imageGrid!=null) {
																									  imageGrid.removeAllViews();
																								  }
																								  showSelectedMedia(1,selectedImages.toArray(new String[selectedImages.size()]));
																							  }
																						  }},true);
			return true;
		}
		return false;}
	class TopicViewHolder {
		TextView topicText;
		TextView playCountText;
	}
	class TopicAdapter extends BaseAdapter {
		/**
		 * The adapter's own copy of the topics, replaced only inside setItems.
		 */
		private List items=new ArrayList();

		@Override
		public HotTopicModel getItem(int position) {
			return(HotTopicModel)items.get(position);
		}

		public void setItems(final List items) {
			// The copy and notifyDataSetChanged run together on the UI thread, keeping the
			// ListView and its count in step. A null list leaves the rows unchanged.
			UiUtils.post(new Runnable() {public void run() {
					if(items!=null) {
						TopicAdapter.this.items.clear();
						TopicAdapter.this.items.addAll(items);
						notifyDataSetChanged();
					}
				}});
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=convertView;
			// Rows are inflated once and reuse their holder through the view tag.
			if(view==null) {
				view=View.inflate(SSPublishActivity.this,R.layout.w4,null);
				TopicViewHolder holder=new TopicViewHolder();
				holder.topicText=(TextView)view.findViewById(R.id.Rn);
				holder.playCountText=(TextView)view.findViewById(R.id.Qn);
				view.setTag(holder);
			}
			TopicViewHolder holder=(TopicViewHolder)view.getTag();
			HotTopicModel topic=getItem(position);
			holder.topicText.setText("#"+topic.getTopic_name());
			holder.playCountText.setText(StringUtils.formatCountShort(topic.getPlay_times()));
			return view;
		}
	}
}
