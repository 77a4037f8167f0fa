/*
 * Shows a track cover as a centred 200 dp circle that spins like a record while music plays. One
 * AnimatorSet holds an endlessly repeating rotation animator. play, pause and stop post their
 * changes to the UI thread and track a small state value so that repeated calls are skipped.
 * setCover with invisible true pairs with fadeIn to reveal a new cover, and fadeOut hides it.
 */
package com.elnovio.musiclist;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import app.util.ScreenUtil;
import util.UiUtils;

import com.elnovio.customview.WebImageView;

import java.util.ArrayList;
import java.util.List;

public class MusicDiscView extends RelativeLayout {
    private WebImageView discImage;
    private AnimatorSet animatorSet;
    private List animators;
    private ObjectAnimator rotationAnimator;
    private final int STATE_STOPPED = 0;
    private final int STATE_PLAYING = 1;
    private final int STATE_PAUSED = 2;
    /**
     * 0 stopped, 1 playing, 2 paused, matching the constants above. It changes only when a posted
     * runnable runs.
     */
    private int state;

    public MusicDiscView(Context context, AttributeSet set) {
        super(context, set);
        initView(context);
    }

    private void initPauseListener() {
        this.rotationAnimator.addPauseListener(new Animator.AnimatorPauseListener() {
            public void onAnimationResume(Animator animator) {
            }

            // Fires when the set pauses its child animator, which puts the view into the paused
            // state.
            public void onAnimationPause(Animator animator) {
                MusicDiscView.this.state = 2;
            }
        });
    }

    private void initView(Context context) {
        this.discImage = new WebImageView(context);
        this.discImage.setCircleMode(true, -1);

        LayoutParams layoutParams = new RelativeLayout.LayoutParams(UiUtils.dpToPx(200), UiUtils.dpToPx(200));
        // Rule 13 is RelativeLayout.CENTER_IN_PARENT, which centres the disc in this layout.
        layoutParams.addRule(13);
        addView(this.discImage, layoutParams);

        this.animatorSet = new AnimatorSet();
        this.animatorSet.setInterpolator(new LinearInterpolator());
        this.animators = new ArrayList();

        // Each turn restarts from 0° with the linear interpolator.
        this.rotationAnimator = ObjectAnimator.ofFloat(this.discImage, "Rotation", new float[]{0.0f, 360.0f});
        this.rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        this.rotationAnimator.setRepeatMode(ValueAnimator.RESTART);
        // One full turn takes 25000 ms.
        this.rotationAnimator.setDuration(25000);
        this.rotationAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animator) {
            }

            public void onAnimationRepeat(Animator animator) {
            }

            public void onAnimationEnd(Animator animator) {
            }

            public void onAnimationCancel(Animator animator) {
            }
        });

        // Animator pause listeners exist only from API 19, so older devices skip registering one.
        if (ScreenUtil.sdkInt >= 19) {
            initPauseListener();
        }
        this.animators.add(this.rotationAnimator);
        this.animatorSet.playTogether(this.animators);
    }

    private void pauseAnimation() {
        this.animatorSet.pause();
    }

    private void resumeAnimation() {
        this.animatorSet.resume();
    }

    public void fadeOut() {
        this.discImage.animate().setDuration(300).alpha(0.0f).start();
    }

    /**
     * end() stops the rotation at its end value, and state 0 makes the next play start afresh
     * rather than resume.
     */
    public void stop() {
        if (this.animatorSet != null && this.state != 0) {
            UiUtils.runOnUiThread(new Runnable() {
                public void run() {
                    MusicDiscView.this.animatorSet.end();
                    MusicDiscView.this.state = 0;
                }
            });
        }
    }

    public void pause() {
        if (this.animatorSet != null && this.state != 2) {
            UiUtils.runOnUiThread(new Runnable() {
                public void run() {
                    MusicDiscView.this.pauseAnimation();
                    MusicDiscView.this.state = 2;
                }
            });
        }
    }

    public void play() {
        // The body runs after 600 ms. A set that was paused and is still started resumes from its
        // current angle; otherwise it starts from 0°. The guard reads state before the delay, so
        // two calls within 600 ms both post a runnable.
        if (this.animatorSet != null && this.state != 1) {
            UiUtils.runOnUiThreadDelayed(new Runnable() {
                public void run() {
                    if (MusicDiscView.this.state == 2 && MusicDiscView.this.animatorSet.isStarted()) {
                        MusicDiscView.this.resumeAnimation();
                    } else {
                        MusicDiscView.this.animatorSet.start();
                    }
                    MusicDiscView.this.state = 1;
                }
            }, 600);
        }
    }

    /**
     * Loads the cover URL. With invisible true the image is set fully transparent, so a following
     * fadeIn brings it up over 1000 ms.
     */
    public void setCover(String cover, boolean invisible) {
        this.discImage.setImageUrl(cover);
        if (invisible) {
            this.discImage.setAlpha(0.0f);
        }
    }

    public void fadeIn() {
        this.discImage.animate().setDuration(1000).alpha(1.0f).start();
    }
}
