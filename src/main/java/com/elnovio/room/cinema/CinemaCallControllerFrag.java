/*
 * A Fragment that shows a call screen with the other user's name and avatar, a status line, three
 * buttons, and optional duration and extra rows. The host sets outgoing mode, the listener, the
 * display values and the user before the views exist, because onCreateView and onStart read those
 * fields and nothing refreshes them later. Tapping the audio button asks for RECORD_AUDIO through
 * XXPermissions. Once it is granted, the fragment calls the listener's onConfirm, shows the
 * connected status and switches to the accepted layout. The switch and cancel buttons pass
 * straight to the listener, and outgoing calls start in the accepted layout from onStart.
 */
package com.elnovio.room.cinema;

import permission.PermissionRationaleInterceptor;

import android.Manifest;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnovio.customview.WebImageView;
import com.elnovio.data.SimpleUser;
import com.elnovio.lover.R;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

import app.util.ToastUtils;

public class CinemaCallControllerFrag extends Fragment 
{
	/**
	 * The status text is chosen in onCreateView and the controls in onStart, so calling this after
	 * those points changes neither.
	 */
	public void setOutgoing(boolean b)
	{
		outgoing = b;
	}
	public void setListener(CallControllerListener l)
	{
		this.listener = l;
	}
	/**
	 * These values are only read in onStart. The extra row can only appear when the duration row
	 * does.
	 */
	public void setDisplayInfo(boolean showDuration,boolean showExtra,long duration)
	{
		this.showDuration = showDuration;
		this.showExtra = showExtra;
		this.duration = duration;
	}
	public void setUser(SimpleUser user)
	{
		this.user = user;
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.fragment_cinema_call_controller, container, false);
		titleView = (TextView)view.findViewById(R.id.cinema_call_title);
		avatarView = (WebImageView)view.findViewById(R.id.cinema_call_avatar);
		avatarView.setDefaultDrawable(R.mipmap.default_avatar);
		avatarView.setCircleMode(true, 0);
		// Uses the avatar's layout width as the bitmap size cap, so the decoded image is no larger
		// than the view.
		avatarView.setMaxBitmapSize(avatarView.getLayoutParams().width);
		statusView = (TextView)view.findViewById(R.id.cinema_call_status);
		audioButton = (ImageView)view.findViewById(R.id.cinema_call_audio_button);
		switchButton = (ImageView)view.findViewById(R.id.cinema_call_switch_button);
		cancelButton = (ImageView)view.findViewById(R.id.cinema_call_cancel_button);
		waitingHintView = (TextView)view.findViewById(R.id.cinema_call_waiting_hint);
		timerView = (TextView)view.findViewById(R.id.cinema_call_timer);
		actionView = (TextView)view.findViewById(R.id.cinema_call_action);
		durationView = (TextView)view.findViewById(R.id.cinema_call_duration);
		// The duration and extra rows start hidden, and onStart is the only place that reveals
		// them.
		durationView.setVisibility(View.INVISIBLE);
		extraView = (TextView)view.findViewById(R.id.cinema_call_extra);
		extraView.setVisibility(View.INVISIBLE);
		
		audioButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				// With no listener the tap does nothing, and no permission request is made.
				if(listener != null)
				{
				    // In the incoming branch, the call is confirmed only if every requested
				    // permission was granted (all is true). A partial grant only shows a toast.
				    if(!outgoing) {
                        XXPermissions.with(getActivity())
                                // 申请录音权限
                                .permission(Manifest.permission.RECORD_AUDIO)
                                // 设置权限请求拦截器（局部设置）
                                .interceptor(new PermissionRationaleInterceptor(R.string.record_audio_permission_rationale))
                                .request(new OnPermissionCallback() {

                                    @Override
                                    public void onGranted(List<String> permissions, boolean all) {
                                        // 授权成功的权限
                                        if (all) {
                                            // The listener is told first, then the status text and
                                            // controls change.
                                            listener.onConfirm();
                                            statusView.setText(R.string.call_connected);
                                            showAcceptedControls();
                                        } else {
                                            ToastUtils.show(R.string.record_audio_permission_denied);
                                        }
                                    }

                                    // When never is true the permission was denied permanently, so
                                    // the app's system settings page is opened instead of asking
                                    // again.
                                    @Override
                                    public void onDenied(List<String> permissions, boolean never) {
                                        // 拒绝授权的权限
                                        if (never) {
                                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                            XXPermissions.startPermissionActivity(getActivity(), permissions);
                                        } else {
                                            ToastUtils.show(R.string.record_audio_permission_denied);
                                        }
                                    }
                                });
                    }
                    else
                    {
                        // The outgoing branch differs: onGranted confirms without checking all,
                        // and a non-permanent denial shows the generic permission_denied text
                        // instead of the audio-specific one.
                        XXPermissions.with(getActivity())
                                // 申请录音权限
                                .permission(Manifest.permission.RECORD_AUDIO)
                                // 设置权限请求拦截器（局部设置）
                                .interceptor(new PermissionRationaleInterceptor(R.string.record_audio_permission_rationale))
                                .request(new OnPermissionCallback() {

                                    @Override
                                    public void onGranted(List<String> permissions, boolean all) {
                                        // 授权成功的权限
                                        listener.onConfirm();
                                        statusView.setText(R.string.call_connected);
                                        showAcceptedControls();
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions, boolean never) {
                                        // 拒绝授权的权限
                                        if (never) {
                                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                            XXPermissions.startPermissionActivity(getActivity(), permissions);
                                        } else {
                                            ToastUtils.show(R.string.permission_denied);
                                        }
                                    }
                                });
                    }
				}
			}
		});
		switchButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				if(listener != null)
					listener.onSwitch();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				if(listener != null)
					listener.onCancel();
			}
		});
		// This is the initial status. After a confirm it becomes call_connected.
		statusView.setText(outgoing ? R.string.call_outgoing_status : R.string.call_incoming_status);
		return view;
	}

	/**
	 * Collapses the waiting state: hides the audio button, hint, switch button and timer, and
	 * shows cancel and the action text. It runs after a confirm and, for outgoing calls, in
	 * onStart.
	 */
	private void showAcceptedControls()
	{
		audioButton.setVisibility(View.GONE);
		waitingHintView.setVisibility(View.GONE);
		switchButton.setVisibility(View.GONE);
		timerView.setVisibility(View.GONE);
		cancelButton.setVisibility(View.VISIBLE);
		actionView.setVisibility(View.VISIBLE);
	}
	@Override
	public void onStart() 
	{
		super.onStart();
		// A null user leaves the layout's title and the default avatar set in onCreateView.
		if(user != null)
		{
			titleView.setText(user.getUserName());
			avatarView.setImageUrl(user.getAvatarUrl());
		}
		if(outgoing)
		{
			showAcceptedControls();
		}
		// Example: showDuration true and duration 45 gives "<label>: 45<unit>". A duration of 0
		// keeps the row hidden even when showDuration is true.
		if(showDuration && duration > 0)
		{
			durationView.setVisibility(View.VISIBLE);
			durationView.setText(getString(R.string.call_duration_label) + 
					": " + duration + getString(R.string.duration_unit));
			if(showExtra)
			{
				extraView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * onConfirm only fires after RECORD_AUDIO is granted, while onSwitch and onCancel fire on a
	 * plain tap.
	 */
	public interface CallControllerListener
	{
		void onConfirm();
		void onSwitch();
		void onCancel();
	}
	
	private CallControllerListener listener;
	private TextView titleView;
	private TextView statusView;
	private WebImageView avatarView;
	private TextView waitingHintView;
	private TextView timerView;
	private TextView actionView;
	private TextView durationView;
	private TextView extraView;
	private ImageView audioButton;
	private ImageView switchButton;
	private ImageView cancelButton;
	private SimpleUser user;
	/**
	 * Defaults to false, so the fragment shows incoming status and waiting controls unless
	 * setOutgoing(true) is called.
	 */
	private boolean outgoing = false;
	private boolean showDuration = false;
	private boolean showExtra = false;
	private long duration = 0;
}
