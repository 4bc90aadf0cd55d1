/*
 * Inflates a layout holding one text label and turns raw touch events into a click. A press sets a
 * highlight ButtonState, a cancel or a release sets normal, and a release inside the view's bounds
 * calls the public listener.
 */
package com.torrorix.tpms.customViews.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torrorix.tpms.R;
import com.torrorix.tpms.enums.ButtonState;

public class TouchButton extends FrameLayout implements View.OnTouchListener {

    private View rootView;
    private ButtonState buttonState;
    private TextView textView;
    public TouchButtonListener listener;

    public TouchButton(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public TouchButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TouchButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = View.inflate(context, R.layout.view_touch_button,null);
        addView(view);
        rootView = view;
        textView = view.findViewById(R.id.text_view);
    }

    public void setButtonState(ButtonState state) {
        buttonState = state;
    }

    public void setButtonTitle(String title) {
        textView.setText(title);
    }

    // ---------------------------------- TouchListener ----------------------------------
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The event's coordinates are relative to the view it was delivered to, while the bounds
        // come from this button's own size.
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        int w = getWidth();
        int h = getHeight();

        if (action == MotionEvent.ACTION_DOWN) {
            setButtonState(ButtonState.STATE_HIGHT_LIGHT);
        } else if (action == MotionEvent.ACTION_CANCEL) {
            setButtonState(ButtonState.STATE_NORMAL);
        }

        if (action == MotionEvent.ACTION_UP) {
            Log.d("touch", "action up");
            setButtonState(ButtonState.STATE_NORMAL);
            // A release counts as a click only strictly inside the bounds, e.g. with width 200 a
            // release at x 0 or x 200 does not fire. The listener may be null.
            if ((x > 0 && x < w) && (y > 0 && y < h)) {
                if (listener != null) {
                    listener.touchButtonClick(this);
                }
            }
        }

        // Every event is consumed, so the view that delivers them gets no further click or
        // long-click handling.
        return true;
    }

    // ---------------------------------- TouchButtonListener ----------------------------------
    public interface TouchButtonListener {
        void touchButtonClick(View view);
    }
}
