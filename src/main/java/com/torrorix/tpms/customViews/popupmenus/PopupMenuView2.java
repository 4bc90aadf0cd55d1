/*
 * Shows a full-screen overlay with an all-cars row at index 0 followed by the cars, anchored below
 * a given view, with the current car highlighted. showAtView stores the current car id before
 * filling the adapter, because updateItems derives the highlighted row from that id. It then adds
 * this view to the activity's decor view and sizes the list from the widest name. Row indexes are
 * one ahead of car indexes, both when the highlight is chosen and when a pick is reported. A tap
 * on the backdrop or a pick removes the overlay. The context must be an Activity, because the
 * decor view is reached by casting it.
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
import com.torrorix.tpms.adapters.PopupMenu2Adapter;
import com.torrorix.tpms.dataModels.CarInfo;
import com.torrorix.tpms.interfaces.CellSelectedListener;
import com.torrorix.tpms.tools.Dimen;

import java.util.List;

public class PopupMenuView2 extends FrameLayout implements View.OnTouchListener, CellSelectedListener {

    private View rootView;
    /**
     * Used only for its paint, so names are measured in the rows' text style.
     */
    private TextView testTV;
    private RecyclerView recyclerView;
    private PopupMenu2Adapter adapter;
    /**
     * May be null; a selection then only dismisses the overlay.
     */
    public PopupMenu2Listener popupMenuListener;

    /**
     * Null means the all-cars row is the current one.
     */
    private String currentCarId;

    public interface PopupMenu2Listener {
        public void didSelectedWithCarInfo(CarInfo carInfo);
    }

    private void initViews(Context context) {
        // Inflated without a parent and then added, so showAtView can replace the list's layout
        // params inside this FrameLayout.
        View view = View.inflate(context, R.layout.view_popup_list, null);
        this.addView(view);

        testTV = view.findViewById(R.id.test_tv);
        recyclerView = view.findViewById(R.id.recycle_view);
        adapter = new PopupMenu2Adapter(context);
        adapter.listener = this;
        recyclerView.setAdapter(adapter);

        this.setBackgroundColor(Color.parseColor("#32000000"));
        this.setOnTouchListener(this);

        this.rootView = view;
    }

    public PopupMenuView2(Context context) {
        super(context);
        initViews(context);
    }

    public PopupMenuView2(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews(context);
    }

    public PopupMenuView2(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initViews(context);
    }

    private ViewGroup getMainView() {
        return (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
    }

    public void showAtView(View v, List<CarInfo> items, String currentCarId) {
        // Must be set before updateItems, which reads it to pick the highlighted row.
        this.currentCarId = currentCarId;
        this.updateItems(items);

        ViewGroup mainView = this.getMainView();
        this.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainView.addView(this);

        // 处理坐标
        int[] location = new int[2];
        v.getLocationInWindow(location);

        // The list is offset 10dp right of the anchor's left edge in window coordinates.
        int leftMargin = location[0] + Dimen.dpToPixel(10);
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
        String title = getContext().getString(R.string.all_car);
        TextPaint textPaint = testTV.getPaint();
        Rect rect = Dimen.getStringRect(title, textPaint);
        // Each row needs its text width plus 72dp and 48dp of padding. Starting from the all-cars
        // title keeps the list at least that wide, and the result is then capped at the screen
        // width minus 90dp.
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
        // The returned index already counts the all-cars row at position 0.
        int currentIndex = this.getSelectedIndex(items);
        adapter.updateItems(items, currentIndex);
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

    public int getSelectedIndex(List<CarInfo> items) {
        // With no current car, row 0, the all-cars row, is highlighted.
        if (currentCarId == null) return 0;

        int currentIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            CarInfo item = items.get(i);
            // If no car matches, currentIndex stays -1 and becomes 0 below, so the all-cars row is
            // selected. A car with a null carId throws here.
            if (item.carId.equals(this.currentCarId)) {
                currentIndex = i;
                break;
            }
        }

        //+1 是将添加的全部车辆算进去
        currentIndex = currentIndex + 1;

        // For example, with cars [A, B, C] and B current, the loop finds 1 and the result is 2,
        // which is B's row after the all-cars row.
        return currentIndex;
    }

    @Override
    public void didSelectedAtIndex(int index) {

        List<CarInfo> carInfos = adapter.getItems();
        // Row 0 reports null to mean all cars. Every other row is shifted back by one, so row 2
        // selects carInfos.get(1).
        if (index == 0) {
            //如果是第一个人为点选全部车辆
            if (this.popupMenuListener != null) {
                this.popupMenuListener.didSelectedWithCarInfo(null);
            }
        } else {
            //点选车辆
            CarInfo carInfo = carInfos.get(index - 1);
            if (this.popupMenuListener != null) {
                this.popupMenuListener.didSelectedWithCarInfo(carInfo);
            }
        }

        // The overlay is dismissed whether or not a listener is set.
        this.dismiss();
    }
}
