/*
 * A screen for choosing a movie and a description, then publishing a cinema room to the wall. The
 * movie comes from CinemaSelectActivity (request code 1, result code 1), or from the last pushed
 * movie saved as JSON per user in PrefsStore. Descriptions are loaded with ChatRoomHelper.loadList
 * and shown either at a time-based index or from a selection dialog. The push button asks for
 * RECORD_AUDIO. WallPushPermissionCallback then creates the room, WallRoomCallback calls
 * pushToWall, and on success the movie is saved and the activity finishes with result 1. movie,
 * descriptionView and maxMember are package-private so those callbacks can read them.
 */
package com.elnovio.room.cinema;

import permission.PermissionRationaleInterceptor;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.ChatRoomHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.baseflutter.FlutterBasicManager;
import com.elnovio.basic.BasicActivity;
import com.elnovio.customdialog.StringsSelectDialog;
import com.elnovio.customview.WebImageView;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.room.cinema.select.CinemaSelectActivity;
import com.elnovio.room.model.DecModel;
import com.elnovio.room.model.MovieModel;
import com.elnovio.utils.OnNoMultiClickListener;
import com.elnovio.webview.ApiRequest;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;

import app.util.DialogHelper;
import app.util.IntentLauncher;
import app.util.PrefsStore;
import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;

public class CinemaChatWallActivity extends BasicActivity implements View.OnClickListener
{
	@Override
	protected int myLayoutId() 
	{
		return R.layout.activity_cinema_chat_wall;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setTitle(R.string.cinema_chat_wall_title);
		bindViews();
	}
	/**
	 * Only request code 1 with result code 1 is handled. The chosen MovieModel arrives in the
	 * "data" extra, and showMovie ignores null.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1)
		{
			if(resultCode == 1)
			{
				final MovieModel movie = (MovieModel)data.getSerializableExtra("data");
				showMovie(movie);
			}
		}
	}
	private void bindViews()
	{
		cinemaPickerButton = findViewById(R.id.cinema_wall_pick_button);
		cinemaSelectButton = findViewById(R.id.cinema_wall_select_button);
		publishButton = findViewById(R.id.cinema_wall_publish_button);
		cinemaPlaceholder = findViewById(R.id.cinema_wall_placeholder);
		cinemaChangeButton = findViewById(R.id.cinema_wall_change_button);
		restoreButton = (TextView)findViewById(R.id.cinema_wall_restore_button);
		descriptionView = (TextView)findViewById(R.id.cinema_wall_description);
		permissionButton = (TextView)findViewById(R.id.cinema_wall_push_button);
		coverView = (WebImageView)findViewById(R.id.cinema_wall_cover);
		nameView = (TextView)findViewById(R.id.cinema_wall_name);
		durationView = (TextView)findViewById(R.id.cinema_wall_duration);
		introView = (TextView)findViewById(R.id.cinema_wall_intro);
		smallRoomBox = (CheckBox)findViewById(R.id.cinema_wall_small_room);
		largeRoomBox = (CheckBox)findViewById(R.id.cinema_wall_large_room);

		// With no movie chosen, the preview opens the selector. Once a movie is set, it plays that
		// movie's URL.
		findViewById(R.id.cinema_wall_preview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(movie == null)
				{
					Intent intent = new Intent(CinemaChatWallActivity.this,CinemaSelectActivity.class).putExtra("isPrivateCinema",false);
					startActivityForResult(intent,1);
				}
				else
				{
					IntentLauncher.playVideoWithOptions(CinemaChatWallActivity.this,movie.getUrl(),true);
				}
			}
		});

		cinemaSelectButton.setOnClickListener(this);
		cinemaPickerButton.setOnClickListener(this);
		publishButton.setOnClickListener(this);
		cinemaPlaceholder.setOnClickListener(this);
		cinemaChangeButton.setOnClickListener(this);
		restoreButton.setOnClickListener(this);
		permissionButton.setOnClickListener(this);
		// The two boxes behave as a radio pair: a click sets the other box to the opposite state.
		// maxMember is 2 when the small box is checked and 20 otherwise. Example: checking the
		// large box unchecks the small one, so maxMember becomes 20.
		smallRoomBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				largeRoomBox.setChecked(!smallRoomBox.isChecked());
				if(smallRoomBox.isChecked())
				{
					maxMember = 2;
				}
				else
				{
					maxMember = 20;
				}
			}
		});
		largeRoomBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Applies the same rule, reading smallRoomBox after it has just been flipped.
				smallRoomBox.setChecked(!largeRoomBox.isChecked());
				if(smallRoomBox.isChecked())
				{
					maxMember = 2;
				}
				else
				{
					maxMember = 20;
				}
			}
		});

		descriptionView.setOnClickListener(new OnNoMultiClickListener() {
			@Override
			public void onNoMultiClick(View v) {
				pickRandomDescription();
			}
		});

		// Loads the descriptions asynchronously. On success the list is replaced, and a non-empty
		// list fills the text at once. On failure the empty initial list remains.
		ChatRoomHelper.loadList(1, new ChatRoomHelper.ResultCallback() {
			@Override
			public void onResult(boolean bSuccess, DecModel model) {
				if(bSuccess)
				{
					if(model != null && model.getList() != null)
					{
						try
						{
							descriptions = model.getList();
							if(descriptions.size() > 0)
							{
								pickRandomDescription();
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		});

		descriptionRow = (RelativeLayout)findViewById(R.id.cinema_wall_description_row);
		descriptionRow.setOnClickListener(new OnNoMultiClickListener() {
			@Override
			public void onNoMultiClick(View v) {
				pickRandomDescription();
			}
		});

		descriptionPickRow = (RelativeLayout)findViewById(R.id.cinema_wall_description_pick_row);
		descriptionPickRow.setOnClickListener(new OnNoMultiClickListener() {
			@Override
			public void onNoMultiClick(View v) {
				// The dialog offers the current descriptions, and an empty selection leaves the
				// text unchanged.
				DialogHelper.showSelectionDialog(CinemaChatWallActivity.this,
						getString(R.string.select_description_title),
						descriptions,
						new StringsSelectDialog.OnSelectListener() {
							@Override
							public void onSelected(String string) {
								if(StringUtils.isNotEmpty(string))
								{
									if(descriptionView != null)
									{
										descriptionView.setText(string);
									}
								}
							}
						});
			}
		});
	}
	@Override
	public void onClick(View view)
	{
		// The placeholder, picker and change buttons all open the selector the same way. Only the
		// select button adds "index" 1.
		if(view == cinemaPlaceholder || view == cinemaPickerButton)
		{
			Intent intent = new Intent(this,CinemaSelectActivity.class).putExtra("isPrivateCinema",false);
			startActivityForResult(intent,1);
		}
		else if(view == cinemaSelectButton)
		{
			Intent intent = new Intent(this,CinemaSelectActivity.class).putExtra("isPrivateCinema",false).putExtra("index",1);
			startActivityForResult(intent,1);
		}
		else if(view == publishButton)
		{
			startActivity(new Intent(this,MoviePublishActivity.class));
		}
		else if (view == cinemaChangeButton)
		{
			Intent intent = new Intent(this,CinemaSelectActivity.class).putExtra("isPrivateCinema",false);
			startActivityForResult(intent,1);
		}
		else if (view == restoreButton)
		{
			// Reads the JSON that pushToWall saved for this user. For user id 42 the key is
			// "last_wall_cinema42".
			final String json = PrefsStore.getString(LAST_TIME_WALL + SessionManager.getInstance().getUserId());
			if(StringUtils.isNotEmpty(json))
			{
				final MovieModel movie = JSON.parseObject(json,MovieModel.class);
				if(movie != null)
				{
					showMovie(movie);
				}
			}
		}
		else if(view == permissionButton)
		{
			// The push starts with the permission request. Room creation and the wall post follow
			// from WallPushPermissionCallback.onGranted.
			XXPermissions.with(this)
					// 申请录音权限
					.permission(Manifest.permission.RECORD_AUDIO)
					// 设置权限请求拦截器（局部设置）
					.interceptor(new PermissionRationaleInterceptor(R.string.record_audio_permission_rationale))
					.request(new WallPushPermissionCallback(CinemaChatWallActivity.this));
		}
	}

	/**
	 * Posts type 2, the movie as content_id, and a "rule" JSON object holding description,
	 * max_member and synch_room_id. The progress indicator is dismissed in both outcomes. Error
	 * code 1115 gets its own rejection toast, and every other failure gets a generic one.
	 */
	final void pushToWall(String movieId,String description,int maxMember,long roomId)
	{
		showProgress();
		ApiRequest request = new ApiRequest("api/synch/push_to_wall");
		request.addParam("type",2);
		request.addParam("content_id",movieId);
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("description",description);
		jsonObject.put("max_member",maxMember);
		jsonObject.put("synch_room_id",roomId);
		request.addParam("rule",jsonObject.toJSONString());
		request.setCallback(new ApiRequest.RequestCallback() {
			@Override
			public void requestFailed(ApiRequest apiRequest, final int i, String s) {
				dismissProgress();
				UiUtils.runOnMain(new Runnable() {
					@Override
					public void run() {
						if(i == 1115)
							ToastUtils.show(getString(R.string.push_wall_rejected));
						else
							ToastUtils.show(R.string.push_wall_failed);
					}
				});
			}

			@Override
			public void requestFinished(ApiRequest apiRequest) {
				dismissProgress();
				// Stores the current description on the movie and saves its JSON per user, which
				// is what the restore button reads back later.
				movie.setPushWallDes(descriptionView.getText().toString());
				PrefsStore.putString(LAST_TIME_WALL + SessionManager.getInstance().getUserId(),JSON.toJSONString(movie));
				UiUtils.runOnMain(new Runnable() {
					@Override
					public void run() {
						ToastUtils.show(R.string.push_wall_success);
						try
						{
							// Tells the Flutter side about the push. Any exception here is printed
							// and ignored, so the result and finish still happen.
							FlutterBasicManager.getManager().sendMsg("onPushWall",null);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						// Result 1 tells the caller that the push succeeded.
						setResult(1);
						finish();
					}
				});
			}
		}).execute(1);
	}

	TextView descriptionView;
	private View cinemaPickerButton;
	private View cinemaSelectButton;
	private View publishButton;
	private View cinemaPlaceholder;
	private View cinemaChangeButton;
	private TextView restoreButton;
	private TextView permissionButton;
	private WebImageView coverView;
	private TextView nameView;
	private TextView introView;
	private TextView durationView;
	private CheckBox smallRoomBox;
	private CheckBox largeRoomBox;
	private RelativeLayout descriptionRow;
	private RelativeLayout descriptionPickRow;
	/**
	 * Set only through showMovie. It is read by the preview, pushToWall and
	 * WallPushPermissionCallback.
	 */
	MovieModel movie;
	/**
	 * Starts at 2 to match the small-room box. The check boxes switch it between 2 and 20.
	 */
	int maxMember = 2;

	/**
	 * Ignores null, replaces the placeholder with the change button, and fills in the movie's
	 * details. The duration is multiplied by 1000 before formatting, so 90 becomes 90000.
	 */
	private void showMovie(MovieModel movie)
	{
		if(movie == null)
			return;
		cinemaPlaceholder.setVisibility(View.GONE);
		cinemaChangeButton.setVisibility(View.VISIBLE);
		this.movie = movie;
		coverView.setImageUrl(this.movie.getCover());
		introView.setText(this.movie.getIntro());
		nameView.setText(this.movie.getName());
		durationView.setText(""+StringUtils.formatDurationWithTenths(
				this.movie.getDuration()*1000, false));
	}

	private ArrayList<String> descriptions = new ArrayList<>();
	/**
	 * The index is the current time in milliseconds modulo the list size, so with 5 entries a time
	 * of 1003 gives index 3. An empty list throws ArithmeticException at the modulo, which the
	 * catch swallows and the text stays as it was.
	 */
	private void pickRandomDescription() {
		UiUtils.runOnMain(new Runnable() {
			@Override
			public void run() {
				try
				{
					if(descriptions != null)
					{
						int count = descriptions.size();
						long time = System.currentTimeMillis();
						String lastGgEntity = descriptions.get((int)(time % count));
						if(StringUtils.isNotEmpty(lastGgEntity))
						{
							if(descriptionView != null)
							{
								descriptionView.setText(lastGgEntity);
							}
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The user id is appended to this prefix, giving each user a separate saved movie.
	 */
	private static final String LAST_TIME_WALL = "last_wall_cinema";
}
