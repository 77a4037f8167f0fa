/*
 * Lets the user record a voice clip of 5 to 15 seconds, play it back, upload it and register it
 * with the server, or reopen a clip already on the server. The status field drives a three-state
 * machine through setStatus, and each state sets the labels, icon and confirm button. While
 * recording, a Timer thread adds 50 ms every tick through updateDuration, which also stops the
 * recording once the maximum is passed. Confirming uploads the file, hands the returned key to
 * submitVoice and closes the screen on success. durationMs and the timer are shared between the
 * Timer thread and the UI thread, so both are guarded by the activity's monitor.
 */
package com.elnovio.setting.verify;

import storage.StorageUtils;

import permission.PermissionRationaleInterceptor;

import download.DownloadProgressListener;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.upload.FileUploader;
import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;
import app.util.VideoLog;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.basic.BasicActivity;
import com.elnovio.customview.RecordVoiceTimeView;
import com.elnovio.lover.R;
import com.elnovio.utils.BigFileUploadUtils;
import com.elnovio.webview.ApiRequest;
import com.elnovio.webview.SessionHelper;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.ivideo.jniapp.MP3RecorderManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.util.DialogHelper;

public class RecordVoiceActivity extends BasicActivity implements View.OnClickListener{

    private RecordVoiceTimeView timeView;

    private TextView hintText;
    private TextView confirmButton;

    private TextView durationText;
    private TextView statusText;
    private ImageView recordIcon;

    private MP3RecorderManager recorder;

    /**
     * Written by the Timer thread and read by UI-thread click handling, so it is volatile. It
     * holds milliseconds.
     */
    private volatile int durationMs = 0;
    /**
     * The last whole second written to durationText, so the text changes once a second and not on
     * every 50 ms tick.
     */
    private int displayedSecond = 0;
    /**
     * Used for the hint, the progress bar scale and the auto-stop, together with minSeconds for
     * the length checks.
     */
    private int maxSeconds = 15;
    private int minSeconds = 5;

    /**
     * 0: 预准备
     * 1: 录音中
     * 2： 录音结束
     */
    private int status = 0;

    /**
     * Playable file: either the recorder's output or the downloaded cache copy. It is emptied on
     * reset.
     */
    private String localPath;
    /**
     * Server key of the clip. It is read from the intent, cleared on reset and replaced by the key
     * returned from an upload.
     */
    private String uploadUrl;
    private Timer timer;

    private MediaPlayer player;

    private boolean playing ;

    /**
     * Does nothing when no server copy is known. A failed request is ignored, and only success
     * shows a toast.
     */
    private void deleteVoice(){

        if (StringUtils.isEmpty(uploadUrl)){
            return;
        }

        ApiRequest request = new ApiRequest("api/synch/del_voice");

        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest request, int status, String descr) {

            }

            @Override
            public void requestFinished(ApiRequest request) {

                UiUtils.showToast(R.string.voice_delete_success);

            }
        }).send(1);


    }



    /**
     * Fetches the existing clip into a cache path derived from its URL. When currentBytes equals
     * totalBytes, the download counts as complete.
     */
    private void downloadVoice(){


        if (!StringUtils.isNotEmpty(uploadUrl)){
            return;
        }

        String cachePath = SessionHelper.getCachePath(uploadUrl);

        SessionHelper.getNetworkManager().download(cachePath, uploadUrl, new DownloadProgressListener() {
            @Override
            public void onLoading(long currentBytes, long totalBytes) {

                if (currentBytes == totalBytes){

                    // Only the labels and icon change here. The status was already chosen in
                    // onCreate from the intent duration.
                    localPath = cachePath;

                    UiUtils.runOnUi(new Runnable() {
                        @Override
                        public void run() {

                            VideoLog.info("duration " +durationMs +"   " +StringUtils.formatDurationWithTenths(durationMs,false));


                            // The fixed "00:" prefix treats the clip as under a minute, which the
                            // 15-second limit allows.
                            durationText.setText("00:" + StringUtils.formatDurationWithTenths(durationMs,false));

                            statusText.setText(R.string.record_status_play);

                            recordIcon.setImageResource(R.mipmap.record_play);

                        }
                    });

                }
            }
        });
    }


    /**
     * Releases any previous player first, so at most one MediaPlayer is held at a time. If the
     * file is missing, the tap is ignored.
     */
    private void playVoice(){


        File file = new File(localPath);
        if (file.exists()){

            try {

                stopPlayback();

                player = new MediaPlayer();

                try (FileInputStream fileInputStream = new FileInputStream(file)) {
                    // The stream is closed right after this call. The player must already have its
                    // data source by then.
                    player.setDataSource(fileInputStream.getFD());
                }
                player.prepare();
                // On completion the player is released and playing is reset, so the next tap
                // starts playback again.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stopPlayback();
                    }
                });

                player.start();

                playing = true;

            } catch (Exception exception){
                exception.printStackTrace();
                // Releases a player that failed part way, so a later stopPlayback does not call
                // stop on it. playing stays false.
                if (player != null){
                    player.release();
                    player = null;
                }
            }
        }

    }

    /**
     * Sends the duration in milliseconds and the upload key. On failure the server's description
     * is shown. On success the screen closes.
     */
    private void submitVoice(){

        ApiRequest request = new ApiRequest("api/synch/set_voice");
        request.addParam("v_duration",durationMs);
        request.addParam("v_url",uploadUrl);


        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest request, int status, String descr) {

                UiUtils.showMessage(descr);

            }

            @Override
            public void requestFinished(ApiRequest request) {

                UiUtils.runOnUi(new Runnable() {
                    @Override
                    public void run() {

                        UiUtils.showToast(R.string.voice_save_success);
                        finish();

                    }
                });

            }
        }).send(1);


    }

    private boolean hasMicPermission;
    /**
     * Called from the Timer thread and from UI-thread code (setStatus, onCreate). Being
     * synchronized keeps the field and displayedSecond consistent. The progress bar is redrawn on
     * every call.
     */
    private synchronized void updateDuration(int duration){

        durationMs = duration;

        UiUtils.runOnUi(new Runnable() {
            @Override
            public void run() {

                timeView.setProgress(durationMs,maxSeconds * 1000);
            }
        });


        // Example: a tick moving from 950 ms to 1000 ms changes currentSecond from 0 to 1, so the
        // text is rewritten once.
        int currentSecond = durationMs / 1000;

        if (currentSecond != displayedSecond){


            //更新录音时间
            displayedSecond = currentSecond;

            UiUtils.runOnUi(new Runnable() {
                @Override
                public void run() {

                    durationText.setText("00:" + StringUtils.formatDurationWithTenths(duration,false));
                }
            });

        }


        // With 50 ms ticks, the first value above 15000 is 15050. The state change is posted to
        // the UI thread because setStatus touches views.
        if (this.durationMs > this.maxSeconds * 1000){
            //结束录音
            UiUtils.runOnUi(new Runnable() {
                @Override
                public void run() {
                    setStatus(2);
                }
            });
        }

    }


    /**
     * Every branch stores the new status first. The confirm button's opacity is set at the end.
     */
    private void setStatus(int value){

        VideoLog.info("audioPath setStatus value "+value);

        this.status = value;

        if (this.status == 0){
            //清除录制状态

            cancelTimer();
            updateDuration(0);
            this.uploadUrl = "";
            this.localPath = "";

            statusText.setText(R.string.record_status_ready);
            recordIcon.setImageResource(R.mipmap.record_start);

            // The timer is cancelled before the duration is zeroed, so no late tick can add 50 ms
            // after the reset.
            recorder.discardRecording();


        }
        else if (this.status  == 1){

            // Without microphone permission, the status goes back to 0 and the method returns
            // before the recorder starts. The confirm button's opacity is then left as it was.
            if (hasMicPermission == false){
                UiUtils.showToast(R.string.record_permission_denied);
                this.status = 0;
                return;
            }
            //录制中

            statusText.setText(R.string.record_status_recording);
            recordIcon.setImageResource(R.mipmap.record_stop);

            recorder.startRecorderWithMp3();

            //开始录制
            startTimer();



        }
        else if (this.status == 2){
            //录制结束
            cancelTimer();

            // The file path is read before stopRecorder is called.
            localPath = recorder.getVoiceFilePath();

            VideoLog.info("audioPath "+localPath);

            int value2 = recorder.stopRecorder();

            // A positive return from the recorder replaces the timer's count. Zero or less keeps
            // the timer-counted duration.
            if (value2 > 0){
                updateDuration(value2);
            }

            statusText.setText(R.string.record_status_play);
            recordIcon.setImageResource(R.mipmap.record_play);

        }

        // The button is fully opaque only in status 2, and half-transparent in states 0 and 1.
        confirmButton.setAlpha(value >= 2? 1: 0.5f);

    }

    /**
     * Reuses an existing Timer or creates one. Ticks start at once and repeat every 50 ms, so the
     * first tick already adds 50.
     */
    private synchronized void startTimer(){

        if (this.timer == null){

            timer = new Timer();

        }

        // A task already running when cancelTimer swaps or nulls the field sees that its timer is
        // no longer current, and skips the increment. It locks the same monitor as the
        // synchronized methods.
        final Timer current = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                synchronized (RecordVoiceActivity.this) {
                    if (timer == current) {
                        updateDuration(durationMs + 50);
                    }
                }

            }
        },0,50);

    }


    private void stopPlayback(){

        if (player != null){
            player.stop();
            player.release();
            player = null;
            playing = false;
        }

    }

    /**
     * Clearing the field is what lets in-flight tasks detect the cancel in startTimer's check.
     */
    private synchronized void cancelTimer(){

        if (timer != null){
            timer.cancel();
            timer = null;

        }
    }

    /**
     * Does nothing without a local file. On success the "key" from the JSON result becomes
     * uploadUrl and is submitted at once. A parse error is only logged and nothing is submitted.
     */
    private void uploadVoice(){

        if (StringUtils.isNotEmpty(localPath)){

            VideoLog.info("audioPath uploadFile");

            BigFileUploadUtils.upload(localPath, BigFileUploadUtils.MediaType.MEDIA_TYPE_MUSIC, 0, new FileUploader.UploadListener() {

                @Override
                public void onProgress(long current, long total) {

                }

                @Override
                public void onFinished(boolean success, Object info) {

                    if (success){

                        try {
                            uploadUrl = ((JSONObject)info).getString("key");

                            submitVoice();

                        } catch (Exception exception){
                            exception.printStackTrace();
                        }
                    }
                    else {
                        UiUtils.showToast(R.string.voice_upload_failed);
                    }
                }
            });

        }

    }

    @Override
    protected int myLayoutId() {
        return R.layout.activity_record_voice;
    }

    @Override
    public void onClick(View view) {

        int viewId = view.getId();

        if (viewId == R.id.record_delete){

            // After confirmation, the server copy is deleted (only if one is known) and the screen
            // is reset to the ready state.
            DialogHelper.showSimpleDialog(this, this.getString(R.string.voice_delete_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    deleteVoice();

                    setStatus(0);

                    recorder.discardRecording();
                }
            });

        }
        else if (viewId == R.id.record_reset){
            //复位
            setStatus(0);

            recorder.discardRecording();
        }
        else if (viewId == R.id.record_confirm){

            //确认录音
            VideoLog.info("audioPath confirm");

            // This uses integer division. With minSeconds 5 the clip must reach 5000 ms, the same
            // length the record button accepts.
            if (this.durationMs  / 1000 >= this.minSeconds) {

                if (StringUtils.isNotEmpty(localPath)){

                    uploadVoice();
                }
                else{
                    ToastUtils.showToast(R.string.voice_file_missing);
                }



            }
            else {

                ToastUtils.showToast(R.string.voice_too_short);

            }

        }
        else if (viewId == R.id.record_button){

            //录音按钮
            if (this.status  == 0) {

                setStatus(1);

            }
            else if (this.status == 1){

                // Example: stopping at 4950 ms gives 4, so the take is discarded with a toast.
                // Stopping at 5000 ms gives 5, so it is kept.
                if (durationMs / 1000 < minSeconds){
                    //小于最小录制长度
                    setStatus(0);
                    ToastUtils.showText(getString(R.string.voice_min_length) + this.minSeconds + "s");
                }
                else{
                    setStatus(2);
                }
            }
            else if (this.status == 2){

                // While a preloaded clip has not finished downloading, localPath is empty and the
                // tap does nothing. Otherwise the tap toggles playback.
                if (StringUtils.isNotEmpty(localPath)){
                    if (playing){
                        stopPlayback();
                    }
                    else {

                        playVoice();
                    }

                }
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.record_voice_title);

        // The "url" and "duration" extras describe a clip already saved on the server.
        uploadUrl = getIntent().getStringExtra("url");

        int duration = getIntent().getIntExtra("duration", 0);

        timeView = (RecordVoiceTimeView) findViewById(R.id.record_time_view);
        hintText = (TextView) findViewById(R.id.record_hint);


        hintText.setText(getString(R.string.record_voice_hint) +"("+minSeconds +"~"+maxSeconds +"s)");

        confirmButton = findViewById(R.id.record_confirm);

        durationText = findViewById(R.id.record_duration);
        statusText = findViewById(R.id.record_status);
        recordIcon = findViewById(R.id.record_button);

        // Must exist before setStatus(2) below, which calls stopRecorder.
        recorder = new MP3RecorderManager(this, StorageUtils.getVoiceDir());



        updateDuration(duration);

        // Example: an intent duration of 3000 shows 3 seconds but stays in state 0. A duration of
        // 6000 goes straight to the playback state.
        if (duration >= this.minSeconds * 1000){

            setStatus(2);
        }

        downloadVoice();

        // hasMicPermission stays false until this grant arrives, so pressing record earlier shows
        // the denial toast.
        XXPermissions.with(this)
                .permission(Permission.RECORD_AUDIO)
                .interceptor(new PermissionRationaleInterceptor(R.string.permission_record_audio_tip))
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {

                        // A partial grant leaves the flag false.
                        if (all){
                            hasMicPermission = true;
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {

                        // When the permission is denied permanently, the settings screen opens and
                        // the flag is left unchanged.
                        if (never) {
                            XXPermissions.startPermissionActivity(RecordVoiceActivity.this, new String[]{Permission.RECORD_AUDIO});
                            return;
                        }

                        hasMicPermission = false;

                    }
                });

    }

    /**
     * Only an in-progress recording is discarded. A finished take is left to the recorder.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        stopPlayback();

        cancelTimer();

        if (status == 1){
            recorder.discardRecording();
        }

    }
}
