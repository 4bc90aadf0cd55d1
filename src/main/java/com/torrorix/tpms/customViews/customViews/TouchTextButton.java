/*
 * A text button that draws itself in one of three looks and reports a tap to its listener.
 * setButtonState picks the look and also decides whether touches are handled: the normal state
 * attaches the view as its own touch listener, and the third state detaches it, so a new button
 * reacts to touch only after setButtonState(STATE_NORMAL). A press shows the highlight look, and a
 * lift inside the bounds restores the normal look and calls the listener.
 */
package com.torrorix.tpms.customViews.customViews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.torrorix.tpms.R;
import com.torrorix.tpms.enums.ButtonState;
import com.torrorix.tpms.interfaces.TextButtonListener;

public class TouchTextButton extends AppCompatTextView implements View.OnTouchListener{

    private ButtonState buttonState;
    /**
     * May be null; then a tap only changes the look.
     */
    public TextButtonListener listener;
    public TouchTextButton(Context context) {
        super(context);
    }

    public TouchTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setButtonState(ButtonState state) {
        this.buttonState = state;
        if (state == ButtonState.STATE_NORMAL) {
            this.setBackgroundResource(R.drawable.shape_common_btn);
            this.setTextColor(Color.WHITE);
            this.setOnTouchListener(this);
        } else if (state == ButtonState.STATE_HIGHT_LIGHT){
            this.setBackgroundResource(R.drawable.shape_common_hl_btn);
            this.setTextColor(Color.WHITE);
        } else {
            this.setBackgroundResource(R.drawable.shape_common_btn);
            this.setTextColor(Color.parseColor("#FE92A9"));
            this.setOnTouchListener(null);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int eventaction = event.getAction();
        float x = event.getX();
        float y = event.getY();
        int width = this.getWidth();
        int height = this.getHeight();

        switch (eventaction) {
            case MotionEvent.ACTION_DOWN:
                setButtonState(ButtonState.STATE_HIGHT_LIGHT);
                break;
            case MotionEvent.ACTION_UP:
                Log.d("touch","action up");
                setButtonState(ButtonState.STATE_NORMAL);
                // Bounds are strict and in view coordinates: with width 200, a lift at x = 100
                // clicks, while x = 0 or x = 210 does not.
                if (x > 0 && x < width && y > 0 && y < height) {
                    if (listener != null) {
                        listener.didClickedWithResId(this);
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                setButtonState(ButtonState.STATE_NORMAL);
                break;
        }
        // Returning true for every action, ACTION_DOWN included, keeps the gesture coming to this
        // listener so the up or cancel event arrives.
        return true;
    }
}
