/*
 * Shows a two-tab bottom bar whose icons swap between normal and selected images. Taps on either
 * tab call setSelectedIndex, which stores the index, updates both icons and then notifies
 * CustomTabbarListener. Until setSelectedIndex is first called, selectedIndex is 0 while the icons
 * stay as the layout defines them.
 */
package com.torrorix.tpms.customViews.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torrorix.tpms.R;
import com.torrorix.tpms.interfaces.CustomTabbarListener;

public class CustomTabBar extends FrameLayout implements View.OnClickListener {
    /**
     * Holds 0 or 1 when set through taps; setSelectedIndex stores any value passed to it.
     */
    private int selectedIndex;

    private FrameLayout tabItem1;
    private FrameLayout tabItem2;

    private ImageView tabIcon1;
    private ImageView tabIcon2;

    public CustomTabbarListener listener;

    public CustomTabBar(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public CustomTabBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CustomTabBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View rootView = View.inflate(context, R.layout.view_custom_tabbar, null);
        addView(rootView);

        tabItem1 = rootView.findViewById(R.id.tab_item1);
        tabItem2 = rootView.findViewById(R.id.tab_item2);

        tabIcon1 = rootView.findViewById(R.id.tab_item_iv1);
        tabIcon2 = rootView.findViewById(R.id.tab_item_iv2);


        tabItem1.setOnClickListener(this);
        tabItem2.setOnClickListener(this);
    }

    /**
     * Only calls the parent implementation and adds no layout logic.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * An index other than 0 or 1 is still stored and reported to the listener, but both icons are
     * left unchanged. The listener is also notified when the same tab is selected again.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;

        if (selectedIndex == 0) {
            int tabItem1ImgID = selImgIdAtIndex(0);
            int tabItem2ImgID = normalImgIdAtIndex(1);

            tabIcon1.setImageResource(tabItem1ImgID);
            tabIcon2.setImageResource(tabItem2ImgID);
        } else if (selectedIndex == 1) {
            int tabItem1ImgID = normalImgIdAtIndex(0);
            int tabItem2ImgID = selImgIdAtIndex(1);

            tabIcon1.setImageResource(tabItem1ImgID);
            tabIcon2.setImageResource(tabItem2ImgID);
        }

        if (listener != null) {
            listener.didSelectedAtIndex(selectedIndex);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void onClick(View v) {
        // Compares against the tab views' ids, so the two tabs need distinct ids in the layout.
        if (v.getId() == tabItem1.getId()) {
            setSelectedIndex(0);
        } else if (v.getId() == tabItem2.getId()) {
            setSelectedIndex(1);
        }
    }

    /**
     * Returns 0 for an index outside 0 and 1; callers here pass only 0 or 1.
     */
    private int normalImgIdAtIndex(int index) {
        int imgID = 0;
        if (index == 0) {
            imgID = R.mipmap.tab_tpms_normal;
        } else if (index == 1) {
            imgID = R.mipmap.tab_mine_normal;
        }
        return imgID;
    }

    private int selImgIdAtIndex(int index) {
        int imgID = 0;
        if (index == 0) {
            imgID = R.mipmap.tab_tpms_sel;
        } else if (index == 1) {
            imgID = R.mipmap.tab_mine_sel;
        }
        return imgID;
    }
}
