/*
 * Horizontal slider drawn by resizing a front bar over a back bar and moving a ball, with progress
 * from 0 to 1 measured against the back bar's width. Touches anywhere on the view set the progress
 * from the finger's x position and report it to an optional listener. needResult is false while
 * pressing or moving and true on release or cancel. Values set from code are ignored during a
 * drag. When hosted in TaiyaSettingActivity, the slider turns off that activity's list scrolling
 * during a mostly horizontal drag and turns it back on at release.
 */
package com.torrorix.tpms.customViews.customViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.torrorix.tpms.R;
import com.torrorix.tpms.TaiyaSettingActivity;
import com.torrorix.tpms.customViews.layouts.CustomLinearLayoutManager;
import com.torrorix.tpms.interfaces.SliderValueChangeListener;
import com.torrorix.tpms.tools.Dimen;

public class SliderView extends FrameLayout implements View.OnTouchListener {
    private SliderValueChangeListener valueChangeListener;

    public SliderView(Context context) {
        super(context);
        initViews(context);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = inflate(context, R.layout.view_slider, null);
        addView(view);

        // These lookups run on this frame after addView, so they find the inflated children.
        mSliderBkBack = findViewById(R.id.slider_bk_back);
        mSliderBkFront = findViewById(R.id.slider_bk_front);
        mSliderBall = findViewById(R.id.slider_ball);
        setOnTouchListener(this);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Widths are zero until layout, so the current progress, set from code or dragged, is
        // drawn again whenever the size changes.
        if(changed) {
            didUpdateProgress(mCurrentProgress);
        }
    }

    public void setProgress(float progress){
        // While a finger is down, values set from code are dropped, so they cannot pull the ball
        // away from the finger.
        if (!mIsMoving){
            mProgress = progress;
            updateProgress(mProgress);
        }
    }

    private boolean     mIsMoving;
    private float       mDownX;
    private float       mDownY;

    private float       mProgress;
    /**
     * Progress currently drawn, whether it was set from code or by touch; getProgress returns it.
     */
    private float       mCurrentProgress;

    private View        mSliderBkBack;
    private View        mSliderBkFront;
    private View        mSliderBall;

    /**
     * Lays out the front bar and ball from a progress between 0 and 1, with the track starting 15
     * dp from the left. Example, if 1 dp is 3 px: with a back width of 300, a ball width of 60 and
     * progress 0.5, startPower is 150. The front bar gets left margin 48 and width max(54, 150) -
     * 6 = 144, and the ball's left margin is min(max(45, 150), 345 - 60) = 150.
     */
    private void didUpdateProgress(float progress){
        Log.d("progress", "progress:" + progress);
        int ballWidth = mSliderBall.getWidth();
        int bkWidth = mSliderBkBack.getWidth();
        int startX = Dimen.dpToPixel(15);
        int startPower = (int)(bkWidth * progress);
        // The front bar is never narrower than the ball width minus 2 dp, so at progress 0 it
        // keeps that width instead of shrinking to nothing.
        int frontWidth = Math.max(ballWidth - Dimen.dpToPixel(2), startPower);

        RelativeLayout.LayoutParams frontParams = (RelativeLayout.LayoutParams) mSliderBkFront.getLayoutParams();
        frontParams.leftMargin = startX + Dimen.dpToPixel(1);
        frontParams.width = frontWidth - Dimen.dpToPixel(2);
        mSliderBkFront.setLayoutParams(frontParams);

        int maxPower 	= startX + mSliderBkBack.getWidth();
        int minPower 	= startX;
        int ballX 		= Math.max(minPower, startPower);
        // Keeps the ball's right edge within startX plus the back width; at progress 1, with the
        // numbers above, the ball stops at 285.
        ballX           = Math.min(ballX, maxPower - ballWidth);

        RelativeLayout.LayoutParams ballParams = (RelativeLayout.LayoutParams) mSliderBall.getLayoutParams();
        ballParams.leftMargin = ballX;
        mSliderBall.setLayoutParams(ballParams);
    }

    public float getProgress() {
        return mCurrentProgress;
    }

    public void setValueChangeListener(SliderValueChangeListener valueChangeListener) {
        this.valueChangeListener = valueChangeListener;
    }

    public SliderValueChangeListener getValueChangeListener() {
        return valueChangeListener;
    }

    private void updateProgress(float progress){
        mCurrentProgress = progress;
        didUpdateProgress(progress);
    }

    private void handleTouch(float touchX, float touchY, boolean needResult){
        int bkWidth = mSliderBkBack.getWidth();
        // Maps the touch x to progress after the 15 dp offset. With that offset at 45 px and a 300
        // px back bar, touchX 195 gives 0.5, and touches left of 45 or right of 345 clamp to 0 and
        // 1.
        float progress = (touchX - Dimen.dpToPixel(15)) / bkWidth;
        progress = Math.min(progress, 1f);
        progress = Math.max(progress, 0f);
        // The drawn value is updated before the listener is told, so getProgress inside the
        // callback already returns the new value.
        updateProgress(progress);

        if (valueChangeListener != null){
            valueChangeListener.updateProgress(progress, needResult);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        CustomLinearLayoutManager layoutManager = getCustomLinearLayoutManager();
        int action 		= event.getAction();
        float touchX 	= event.getX();
        float touchY 	= event.getY();
        Log.d("touch", "touchX:" + touchX);
        Log.d("touch", "touchY:" + touchY);
        if (action == MotionEvent.ACTION_DOWN){
            mDownX = touchX;
            mDownY = touchY;
            // Marking the drag as started blocks setProgress until release.
            mIsMoving = true;
            handleTouch(touchX, touchY, false);
        }else if (action == MotionEvent.ACTION_MOVE){
            if (layoutManager != null){
                // Vertical scrolling is turned off once the finger has moved more across than
                // down or up since the press.
                if (Math.abs(touchX - mDownX) > Math.abs(touchY - mDownY)) {
                    layoutManager.setScrollEnabled(false);
                }
            }
            mIsMoving = true;
            handleTouch(touchX, touchY, false);
        }else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP){
            // Scrolling is turned back on for both up and cancel, so an interrupted drag also
            // restores it.
            if (layoutManager != null){
                layoutManager.setScrollEnabled(true);
            }
            mIsMoving = false;
            // The final position is handled with needResult true, which tells the listener this is
            // the finished value.
            handleTouch(touchX, touchY, true);
        }
        return true;
    }

    /**
     * Returns null for any other host context, and onTouch then skips the scroll switching.
     */
    private CustomLinearLayoutManager getCustomLinearLayoutManager(){
        Context context = getContext();
        if(context instanceof TaiyaSettingActivity){
            return ((TaiyaSettingActivity)context).getLayoutManager();
        }
        return null;
    }
}
