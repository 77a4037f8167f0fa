package com.elnovio.setting;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.elnovio.basic.BasicActivity;
import com.elnovio.im.videocall.AppRTCAudioManager;
import com.elnovio.lover.R;
import com.elnovio.setting.model.AudioSettingModel;

import java.util.ArrayList;

/**
 * Which microphone calls use: the device's inputs, the first being the system's default.
 */
public class AudioOutputSettingActivity extends BasicActivity {

    private ListView listView;

    @Override
    protected View myLayoutView() {
        listView = new ListView(this);
        return listView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.account_audio_title);
        ArrayList<AudioSettingModel> items = new ArrayList<>();
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        AudioDeviceInfo[] inputs = am == null ? new AudioDeviceInfo[0] : am.getDevices(AudioManager.GET_DEVICES_INPUTS);
        items.add(new AudioSettingModel(getString(R.string.account_audio_default), getString(R.string.account_audio_default_comment)));
        for (int i = 1; i < inputs.length; i++) {
            CharSequence name = inputs[i].getProductName();
            items.add(new AudioSettingModel(name == null ? "" : name.toString(), typeName(inputs[i].getType())));
        }
        AudioOutputSettingAdapter adapter = new AudioOutputSettingAdapter(this, items);
        adapter.setListener(new AudioOutputSettingAdapter.OnAudioOutputSelectedListener() {
            @Override
            public void onSelected(AudioSettingModel model, int index) {
                AppRTCAudioManager.selectedOutputIndex = index;
            }
        });
        listView.setAdapter(adapter);
    }

    private String typeName(int type) {
        switch (type) {
            case AudioDeviceInfo.TYPE_BUILTIN_MIC:
                return getString(R.string.account_audio_builtin);
            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                return getString(R.string.account_audio_wired);
            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                return getString(R.string.account_audio_bluetooth);
            default:
                return getString(R.string.account_audio_other);
        }
    }
}
