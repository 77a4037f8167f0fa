package com.elnovio.im.videocall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * The capture-quality control of a video call: a slider from muted to the best capture format; the
 * chosen width, height and frame rate go to the host activity (a ResolutionListener).
 */
public class CallFragment extends Fragment {
    public interface ResolutionListener {
        void onResolutionSelected(int width, int height, int framerate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView status = new TextView(getContext());
        SeekBar slider = new SeekBar(getContext());
        slider.setMax(100);
        if (getActivity() instanceof ResolutionListener) {
            slider.setOnSeekBarChangeListener(new ResolutionSeekListener(status, (ResolutionListener) getActivity()));
        }
        root.addView(status);
        root.addView(slider);
        return root;
    }
}
