/*
 * A bottom spacer whose placeholder view is resized to the window's bottom system inset, so
 * content above it clears the system navigation bar. The context must be an Activity, since the
 * inset listener is installed on that activity's decor view; any other context throws
 * ClassCastException during construction. A view keeps only one such listener, so a later bar in
 * the same activity replaces this one's listener.
 */
package com.torrorix.tpms.customViews.customViews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.torrorix.tpms.R;
import com.torrorix.tpms.tools.Dimen;

public class BottomNavigationBar extends FrameLayout {

    private View navigationView;

    public BottomNavigationBar(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public BottomNavigationBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BottomNavigationBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(final Context context) {
        View view = View.inflate(context, R.layout.view_bottom_navigation_bar, null);
        this.addView(view);
        navigationView = view.findViewById(R.id.navigation_bar);

        // size the placeholder to the bottom system inset of the activity window
        ViewCompat.setOnApplyWindowInsetsListener(((Activity) context).getWindow().getDecorView(), new androidx.core.view.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {

                Log.d("compat", "onApplyWindowInsets");

                    // navigation bar
                    int naviHeight1 = insets.getSystemWindowInsetBottom();
                    // Computed and logged only; the height actually applied comes from the insets.
                    int naviHeight2 = Dimen.getNavigationBarHeight(context);

                    Log.d("naviHeight", "naviHeight1:" + naviHeight1);
                    Log.d("naviHeight", "naviHeight2:" + naviHeight2);
                    navigationBarStatusChange(naviHeight1);
                // Passes the insets on to the default handling, so the decor view still applies
                // them itself.
                return ViewCompat.onApplyWindowInsets(v, insets);
            }
        });
    }

    private void navigationBarStatusChange(int height) {
        // At least one pixel: an inset of 0 gives height 1, while 126 stays 126.
        height = Math.max(1, height);
        // The cast requires navigation_bar to sit directly inside a ConstraintLayout.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)navigationView.getLayoutParams();
        layoutParams.height = height;
        navigationView.setLayoutParams(layoutParams);
    }
}
