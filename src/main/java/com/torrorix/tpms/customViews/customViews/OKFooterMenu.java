/*
 * Footer bar holding a single OK text button, inflated from a layout and added as this frame's
 * child. Each constructor connects the inner button to this view, which passes the button's clicks
 * to the optional OKFooterMenuListener along with the clicked view.
 */
package com.torrorix.tpms.customViews.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torrorix.tpms.R;
import com.torrorix.tpms.enums.ButtonState;
import com.torrorix.tpms.interfaces.TextButtonListener;

/**
 * 确定按钮
 */

public class OKFooterMenu extends FrameLayout implements TextButtonListener {

    public OKFooterMenuListener listener;

    private TouchTextButton okBtn;
    public interface OKFooterMenuListener {
        void okFooterMenuClick(View btn);
    }

    public OKFooterMenu(@NonNull Context context) {
        super(context);

        initViews(context);
    }

    public OKFooterMenu(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public OKFooterMenu(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    private void initViews(Context context) {
        View view = inflate(context, R.layout.view_ok_button_footer, null);
        addView(view);
        okBtn = view.findViewById(R.id.ok_btn);
        // The button is put in the normal state right after inflation, so it works without the
        // caller doing this.
        okBtn.setButtonState(ButtonState.STATE_NORMAL);
        okBtn.listener = this;
    }

    @Override
    public void didClickedWithResId(View btn) {
        // Clicks are dropped while no listener is set.
        if (listener != null) listener.okFooterMenuClick(btn);
    }
}
