/*
 * Shows the caller's details and the call controls for a video call. The host sets the
 * conversation, direction, connection and duration state before the fragment starts, and receives
 * the user's choices through VideoCallControlListener. onCreateView binds the views and click
 * handlers, and the accept button requests runtime permissions before it calls onAccept. onStart
 * fills in the status, name, avatar and duration line from the stored state.
 */
package com.elnovio.im.videocall;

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
import com.elnovio.im.chat.ManagerContact;
import com.elnovio.im.table.Contact;
import com.elnovio.im.table.Conversation;
import com.elnovio.lover.R;
import com.elnovio.utils.OnNoMultiClickListener;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

import app.util.ToastUtils;
import util.UiUtils;

public class VideoCallControllerFragment extends Fragment {

    private TextView conversationName = null;
    private WebImageView avatarView = null;
    private TextView statusText = null;

    private ImageView videoButton = null;

    private ImageView muteButton = null;

    private ImageView cancelButton = null;

    private TextView minimizedHint;
    private TextView ringingHint;
    private TextView answerHint;
    private TextView durationView;
    private TextView extraView;


    /**
     * While null, the name and avatar stay as the layout defines them.
     */
    private Conversation conversation = null;
    private VideoCallControlListener callListener = null;

    /**
     * Selects the status text in onStart and which permissions the accept button requests.
     */
    private boolean isOutgoing = true;

    public interface VideoCallControlListener {
        void onAccept();

        void onToggleMute();

        void onCancel();
    }


    /**
     * Read only in onStart and by the accept click; setting it does not change the views until the
     * next onStart.
     */
    private boolean isConnected = false;

    public void setConnected(boolean conn) {
        isConnected = conn;
    }

    /**
     * Posts to the UI thread, so any thread may call it, but onCreateView must have run or
     * statusText is still null.
     */
    public void setStatusConnecting() {
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusText.setText(R.string.call_connecting);
            }
        });

    }

    public void setOutgoing(boolean outgoing) {
        isOutgoing = outgoing;
    }

    public void setCallListener(VideoCallControlListener listener) {
        callListener = listener;
    }

    private boolean hasDuration = false;
    private boolean showDuration = false;
    private long duration = 0;

    /**
     * Read only in onStart; see there for how the three values combine.
     */
    public void setDurationInfo(boolean hasDuration, boolean showDuration, long time) {
        this.hasDuration = hasDuration;
        this.showDuration = showDuration;
        this.duration = time;
    }

    public void setConversation(Conversation conv) {
        this.conversation = conv;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_call_controller, container, false);
        conversationName = view.findViewById(R.id.conversation_name);
        avatarView = (WebImageView) view.findViewById(R.id.avatar);
        avatarView.setDefaultDrawable(R.mipmap.default_avatar);
        avatarView.setCircleMode(true, 0);

        // Caps the decoded avatar bitmap at the avatar's width as set in its layout params.
        int size = avatarView.getLayoutParams().width;
        avatarView.setMaxBitmapSize(size);
        statusText = view.findViewById(R.id.status_text);


        videoButton = view.findViewById(R.id.video_button);

        muteButton = view.findViewById(R.id.mute_button);

        cancelButton = view.findViewById(R.id.cancel_button);

        minimizedHint = view.findViewById(R.id.minimized_hint);
        ringingHint = view.findViewById(R.id.ringing_hint);
        answerHint = view.findViewById(R.id.answer_hint);
        durationView = view.findViewById(R.id.duration_text);
        // The duration and extra lines start hidden; onStart reveals them when duration data
        // applies.
        durationView.setVisibility(View.INVISIBLE);
        extraView = view.findViewById(R.id.extra_text);
        extraView.setVisibility(View.INVISIBLE);

        videoButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View view) {
                // With no listener the click does nothing, not even a permission prompt.
                if(callListener == null) {
                    return ;
                }
                // An outgoing call that is not yet connected needs camera and microphone; every
                // other case asks only for the microphone.
                if(isOutgoing && !isConnected) {
                    XXPermissions.with(getActivity())
                            .permission(Manifest.permission.CAMERA)
                            .permission(Manifest.permission.RECORD_AUDIO)
                            .interceptor(new PermissionRationaleInterceptor(R.string.permission_camera_audio_rationale))
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permission, boolean allGranted) {
                                    // A partial grant shows the denial toast instead of accepting
                                    // the call.
                                    if(allGranted) {
                                        callListener.onAccept();
                                        statusText.setText(R.string.call_connecting);
                                        showConnectedLayout();
                                    } else {
                                        ToastUtils.showTextRes(R.string.permission_camera_audio_denied);
                                    }
                                }
                                @Override
                                public void onDenied(List<String> permission, boolean neverAsk) {
                                    // When the user chose never to be asked again, the app's
                                    // permission settings screen opens instead of a toast.
                                    if(neverAsk) {
                                        XXPermissions.startPermissionActivity(getActivity(), permission);
                                    } else {
                                        ToastUtils.showTextRes(R.string.permission_camera_audio_denied);
                                    }
                                }
                            });
                } else {
                    XXPermissions.with(getActivity())
                            .permission(Manifest.permission.RECORD_AUDIO)
                            .interceptor(new PermissionRationaleInterceptor(R.string.permission_audio_rationale))
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permission, boolean allGranted) {
                                    // On a grant the call is accepted, the status shows connecting
                                    // and the controls switch to the connected layout.
                                    callListener.onAccept();
                                    statusText.setText(R.string.call_connecting);
                                    showConnectedLayout();
                                }
                                @Override
                                public void onDenied(List<String> permission, boolean neverAsk) {
                                    if(neverAsk) {
                                        XXPermissions.startPermissionActivity(getActivity(), permission);
                                    } else {
                                        ToastUtils.showTextRes(R.string.permission_audio_denied);
                                    }
                                }
                            });
                }
            }
        });

        muteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mute and cancel forward to the listener only when one is set.
                if(callListener != null) {
                    callListener.onToggleMute();
                }
            }
        });


        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(callListener != null) {
                    callListener.onCancel();
                }
            }
        });

        return view;
    }


    /**
     * Of the call controls, only the cancel button stays visible.
     */
    private void showConnectedLayout() {
        videoButton.setVisibility(View.GONE);
        minimizedHint.setVisibility(View.GONE);
        muteButton.setVisibility(View.GONE);
        ringingHint.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
        answerHint.setVisibility(View.GONE);
    }

    public void onStart() {
        super.onStart();
        if(isOutgoing) {
            statusText.setText(R.string.call_status_outgoing);
        } else {
            statusText.setText(R.string.call_status_incoming);
        }
        if (conversation != null) {
            conversationName.setText(conversation.getConvName());
            // Looks the conversation id up among contacts first and then among strangers; if
            // neither matches, the avatar keeps its default drawable.
            Contact contact = ManagerContact.getInstance().getOneContact(conversation.getConversationId());
            if (contact != null) {
                avatarView.setImageUrl(contact.getHeadicon());
            } else {
                Contact s = ManagerContact.getInstance().getStranger(conversation.getConversationId());
                if (s != null) {
                    avatarView.setImageUrl(s.getHeadicon());
                }
            }
        }

        // Applied again on each start, because a newly inflated view begins with the layout's
        // unconnected controls.
        if(isConnected) {
            showConnectedLayout();
        }


        // Shown only when hasDuration is set and duration is positive. For example, a duration of
        // 30 gives the tips text followed by ": 30" and the unit string. The extra line appears
        // only when showDuration is also set.
        if(hasDuration && duration > 0) {
            durationView.setVisibility(View.VISIBLE);
            String durationTips = getString(R.string.call_duration_tips);
            durationTips = durationTips + ": " + duration + getString(R.string.duration_unit);
            durationView.setText(durationTips);
            if(showDuration) {
                extraView.setVisibility(View.VISIBLE);
            }
        }
    }



}
