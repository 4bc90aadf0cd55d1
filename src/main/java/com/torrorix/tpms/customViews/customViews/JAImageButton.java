/*
 * Image view that acts as a three-state button, swapping its background among three drawable ids
 * and reporting presses and clicks through two optional listener fields. Touch handling depends on
 * the state: setButtonState makes the view its own touch listener when it enters the normal state,
 * and removes that listener in any state other than normal or highlighted. Callers therefore set
 * the image ids and then call setButtonState with STATE_NORMAL before the button reacts to
 * touches.
 */
package com.torrorix.tpms.customViews.customViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.torrorix.tpms.enums.ButtonState;

/**
 * 按钮(图片)事件
 */
public class JAImageButton extends AppCompatImageView implements View.OnTouchListener {
    /**
     * Called from onTouch when a finger lifts with its vertical position still inside the view; a
     * release above or below the view does not call it.
     */
    public interface JAImageButtonListener{
        /**
         * 点击事件
         * @param btn 点击的按钮
         */
        void touchButtonClick(View btn);
    }
    /**
     * Called on every finger down while touch handling is attached, before the release is known.
     */
    public interface JAImageButtonPressListener{
        /**
         * 按下事件
         * @param btn 按下的按钮
         */
        void touchButtonPress(View btn);
    }
    public JAImageButtonListener listener;
    public JAImageButtonPressListener pressListener;

    /**
     * Starts as STATE_NONE, so this class sets no background or touch listener until
     * setButtonState is called with a different state.
     */
    private ButtonState buttonState = ButtonState.STATE_NONE;

    /**
     * 正常状态图片
     */
    public int normalImgId = 0;
    /**
     * 高亮状态图片
     */
    public int highlightImgId = 0;
    /**
     * 禁用状态图片
     */
    public int disableImgId = 0;

    public JAImageButton(Context context) {
        super(context);
    }

    public JAImageButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public JAImageButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置按钮状态
     * @param tmpBtnState 按钮状态
     */
    public void setButtonState(ButtonState tmpBtnState){
        // A call with the current state does nothing, so backgrounds and listeners are only
        // reapplied on a real change.
        if (buttonState != tmpBtnState){
            buttonState = tmpBtnState;
            if (buttonState == ButtonState.STATE_NORMAL){
                this.setBackgroundResource(normalImgId);
                this.setOnTouchListener(this);
            }else if (buttonState == ButtonState.STATE_HIGHT_LIGHT){
                this.setBackgroundResource(highlightImgId);
            }else {
                this.setBackgroundResource(disableImgId);
                this.setOnTouchListener(null);
            }
        }
    }

    /**
     * 获取按钮状态
     * @return 按钮状态
     */
    public ButtonState getButtonState() {
        return buttonState;
    }

    /**
     * 触屏事件
     * @param v view
     * @param event event
     * @return 触屏已经得到处理
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action 		= event.getAction();
        float touchX 	= event.getX();
        float touchY 	= event.getY();
        Log.d("touch", touchX +"");
        Log.d("touch", touchY +"");
        int imageHeight = this.getHeight();

        if (action == MotionEvent.ACTION_DOWN){
            //设为高亮
            this.setButtonState(ButtonState.STATE_HIGHT_LIGHT);
            if (pressListener != null) pressListener.touchButtonPress(this);
        }else if (action == MotionEvent.ACTION_CANCEL){
            //取消
            this.setButtonState(ButtonState.STATE_NORMAL);
        }

        if(action == MotionEvent.ACTION_UP){
            //松开，恢复状态
            Log.d("touch", "action up");
            // Normal is restored before the bounds test, so the highlight ends whether or not the
            // release counts as a click.
            this.setButtonState(ButtonState.STATE_NORMAL);

            // Only the vertical coordinate is tested: for example, a release at y = -5, or at y
            // equal to the view height, returns without a click.
            if(touchY <= 0 || touchY >= imageHeight){
                //点击取消
                return true;
            }
            if(listener != null) listener.touchButtonClick(this);
        }
        // Returning true for every action keeps this view receiving the rest of the gesture,
        // including the up event.
        return true;
    }
}
