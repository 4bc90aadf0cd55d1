/*
 * Shows a full-screen overlay that lists the user's cars plus a trailing car-management row,
 * anchored below and just right of a given view. showAtView hands the cars to the adapter and adds
 * this view to the activity's decor view. It then sizes the inflated list from the widest name,
 * measured with the layout's text paint, and sets the list's margins. A tap on the backdrop
 * removes the overlay. A row pick reports either the chosen car or the management action through
 * popupMenuListener before removing it. The context must be an Activity, because the decor view is
 * reached by casting it.
 */
package com.torrorix.tpms.customViews.popupmenus;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torrorix.tpms.R;
import com.torrorix.tpms.adapters.PopupMenuAdapter;
import com.torrorix.tpms.dataModels.CarInfo;
import com.torrorix.tpms.interfaces.CellSelectedListener;
import com.torrorix.tpms.tools.Dimen;

import java.util.List;

public class PopupMenuView extends FrameLayout implements View.OnTouchListener, CellSelectedListener {

    private View rootView;
    /**
     * Used only for its paint, so names are measured in the rows' text style.
     */
    private TextView testTV;
    private RecyclerView recyclerView;
    private PopupMenuAdapter adapter;
    /**
     * May be null; a selection then only dismisses the overlay.
     */
    public PopupMenuListener popupMenuListener;

    public interface PopupMenuListener {
        public void didCarManagerClicked();

        public void didSelectedWithCarInfo(CarInfo carInfo);
    }

    private void initViews(Context context) {
        View view = View.inflate(context, R.layout.view_popup_list, null);
        // Inflated without a parent and then added, so showAtView can replace the list's layout
        // params inside this FrameLayout.
        this.addView(view);

        testTV = view.findViewById(R.id.test_tv);
        recyclerView = view.findViewById(R.id.recycle_view);
        adapter = new PopupMenuAdapter(context);
        adapter.listener = this;
        recyclerView.setAdapter(adapter);

        this.setBackgroundColor(Color.parseColor("#32000000"));
        this.setOnTouchListener(this);

        this.rootView = view;
    }

    public PopupMenuView(Context context) {
        super(context);
        initViews(context);
    }

    public PopupMenuView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews(context);
    }

    public PopupMenuView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initViews(context);
    }

    private ViewGroup getMainView() {
        return (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
    }

    public void showAtView(View v, List<CarInfo> items) {
        // The adapter is filled before the overlay is attached.
        this.updateItems(items);

        ViewGroup mainView = this.getMainView();
        this.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainView.addView(this);

        // 处理坐标
        int[] location = new int[2];
        v.getLocationInWindow(location);

        // The list is offset 15dp right of the anchor's left edge in window coordinates.
        int leftMargin = location[0] + Dimen.dpToPixel(15);
        int topMargin = location[1] + Dimen.dpToPixel(15);
        int maxHeight = Dimen.screenHeight() - topMargin - Dimen.dpToPixel(60);
        int height = Dimen.dpToPixel(56) * items.size();
        height = Math.min(maxHeight, height);
        int width = (int) getMaxWidth(items);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = leftMargin;
        // The list opens just under the anchor: its window Y, plus 15dp, plus its height.
        params.topMargin = topMargin + v.getHeight();

        this.rootView.setLayoutParams(params);

    }

    private float getMaxWidth(List<CarInfo> items) {
        String title = getContext().getString(R.string.manager_cars);
        TextPaint textPaint = testTV.getPaint();
        Rect rect = Dimen.getStringRect(title, textPaint);
        // Each row needs its text width plus 72dp and 48dp of padding. Starting from the
        // manage-cars title keeps the list at least that wide, and the result is then capped at
        // the screen width minus 90dp.
        float maxWidth = rect.width() + Dimen.dpToPixel(72) + Dimen.dpToPixel(48);

        for (int i = 0; i < items.size(); i++) {
            CarInfo item = items.get(i);

            rect = Dimen.getStringRect(item.name, textPaint);
            float itemWidth = rect.width() + Dimen.dpToPixel(72) + Dimen.dpToPixel(48);
            maxWidth = Math.max(maxWidth, itemWidth);
        }

        // 90应该是padding 总宽度
        maxWidth = Math.min(maxWidth, Dimen.screenWidth() - Dimen.dpToPixel(90));
        return maxWidth;
    }

    public void updateItems(List<CarInfo> items) {
        adapter.updateItems(items);
    }

    private void dismiss() {
        ViewGroup parentView = this.getMainView();
        parentView.removeView(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.dismiss();
                break;
        }
        // Returning true consumes every touch, so views under the overlay receive none.
        return true;
    }

    @Override
    public void didSelectedAtIndex(int index) {

        List<CarInfo> carInfos = adapter.getItems();
        // An index one past the last car is the car-management row. For example, with 3 cars,
        // index 3 calls didCarManagerClicked and index 1 selects the second car.
        if (index == carInfos.size()) {
            //点选管理车辆
            if (this.popupMenuListener != null) {
                this.popupMenuListener.didCarManagerClicked();
            }
        } else {
            //点选车辆
            CarInfo carInfo = carInfos.get(index);
            if (this.popupMenuListener != null) {
                this.popupMenuListener.didSelectedWithCarInfo(carInfo);
            }
        }

        // The overlay is dismissed whether or not a listener is set.
        this.dismiss();
    }
}
