/*
 * An overlay that pulses a logo by chaining two one-second animations, shrinking scale and alpha
 * to 0.7 and then growing them back to 1.0, repeating until stopped. Each step starts the next
 * from its end callback, and the isStop flag together with the running field let stopAnim break
 * the chain. Its touch listener consumes every touch on the inflated content, so views underneath
 * get none.
 */
package com.torrorix.tpms.customViews.customViews;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torrorix.tpms.R;

public class BlueOffView extends FrameLayout implements View.OnTouchListener {

    private ImageView blueLogo;
    /**
     * Checked at the start of each step; true halts the chain.
     */
    private boolean isStop;
    /**
     * The set currently playing, kept only so stopAnim can cancel it.
     */
    private AnimatorSet running;

    public BlueOffView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public BlueOffView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BlueOffView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = View.inflate(context, R.layout.view_blue_off, null);
        this.addView(view);
        view.setOnTouchListener(this);
        blueLogo = view.findViewById(R.id.blue_logo);
    }

    /**
     * Stops any running chain, then resets the logo to 1.0 so each start begins a full 1s shrink
     * from the same state, whatever an earlier stop left behind.
     */
    public void startAnim() {
        stopAnim();
        blueLogo.setScaleX(1.0f);
        blueLogo.setScaleY(1.0f);
        blueLogo.setAlpha(1.0f);
        isStop = false;
        this.startZoomIn();
    }

    /**
     * Cancels the running animator, so the logo may stop partway scaled and no next step runs.
     */
    public void stopAnim() {
        // Set before cancel, because cancelling an animator also calls onAnimationEnd, which would
        // otherwise start the next step.
        isStop = true;
        if (running != null) running.cancel();
    }

    private void startZoomIn() {

        if (isStop) {
            return;
        }

        // Starts from the current values, so a step continues from wherever the logo is; after
        // startAnim's reset, that is 1.0 down to 0.7.
        float sx1 = blueLogo.getScaleX();
        float sy1 = blueLogo.getScaleY();
        float a1 = blueLogo.getAlpha();
        float sx2 = 0.7f;
        float sy2 = 0.7f;
        float a2 = 0.7f;
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(blueLogo, "scaleX", sx1, sx2);
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(blueLogo, "scaleY", sy1, sy2);
        ObjectAnimator objectAnimatorA = ObjectAnimator.ofFloat(blueLogo, "alpha", a1, a2);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(1000);
        animatorSet.playTogether(objectAnimatorX, objectAnimatorY, objectAnimatorA);
        animatorSet.start();
        running = animatorSet;

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Each end starts the opposite step, giving a two-second shrink-and-grow cycle
                // that repeats until isStop is set.
                startZoomOut();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    private void startZoomOut() {

        if (isStop) {
            return;
        }

        // After a full shrink, this animates 0.7 back up to 1.0 for scale and alpha.
        float sx1 = blueLogo.getScaleX();
        float sy1 = blueLogo.getScaleY();
        float a1 = blueLogo.getAlpha();
        float sx2 = 1.0f;
        float sy2 = 1.0f;
        float a2 = 1.0f;
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(blueLogo, "scaleX", sx1, sx2);
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(blueLogo, "scaleY", sy1, sy2);
        ObjectAnimator objectAnimatorA = ObjectAnimator.ofFloat(blueLogo, "alpha", a1, a2);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(1000);
        animatorSet.playTogether(objectAnimatorX, objectAnimatorY, objectAnimatorA);
        animatorSet.start();
        running = animatorSet;

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                startZoomIn();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true consumes every touch event, blocking interaction with views below while
        // the overlay is shown.
        return true;
    }
}
