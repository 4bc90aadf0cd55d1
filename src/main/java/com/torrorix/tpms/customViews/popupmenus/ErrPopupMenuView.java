/*
 * Shows a full-screen overlay that lists seven error types, highlights the current one, and
 * anchors the list below a given view, aligned to the screen's right edge. showAtView fills the
 * adapter and adds this view to the activity's decor view. It then sizes the inflated list from
 * the widest label, measured with the layout's text paint, and sets the list's margins. Touching
 * the backdrop removes the overlay. Picking a row also removes it, after first reporting the
 * chosen type through errPopupMenuViewListener. The context must be an Activity, because the decor
 * view is reached by casting it.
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
import com.torrorix.tpms.adapters.ErrPopupMenuAdapter;
import com.torrorix.tpms.interfaces.CellSelectedListener;
import com.torrorix.tpms.tools.Dimen;

import java.util.ArrayList;
import java.util.List;

public class ErrPopupMenuView extends FrameLayout implements View.OnTouchListener, CellSelectedListener {

    private View rootView;
    /**
     * Used only for its paint, so labels are measured in the same text style the rows use.
     */
    private TextView testTV;
    private RecyclerView recyclerView;
    private ErrPopupMenuAdapter adapter;
    /**
     * May be null; a selection then only dismisses the overlay.
     */
    public ErrPopupMenuViewListener errPopupMenuViewListener;

    /**
     * The type passed to showAtView, used to find which row is highlighted.
     */
    private int currentErrType;

    public interface ErrPopupMenuViewListener {
        public void didSelectedErrType(int type);
    }

    private void initViews(Context context) {
        // Inflated without a parent and then added, so the list becomes a child of this
        // FrameLayout and showAtView can replace its layout params.
        View view = View.inflate(context, R.layout.view_popup_list, null);
        this.addView(view);

        testTV = view.findViewById(R.id.test_tv);
        recyclerView = view.findViewById(R.id.recycle_view);
        adapter = new ErrPopupMenuAdapter(context);
        adapter.listener = this;
        recyclerView.setAdapter(adapter);

        this.setBackgroundColor(Color.parseColor("#32000000"));
        // This view handles its own touches so that a tap on the backdrop dismisses it.
        this.setOnTouchListener(this);

        this.rootView = view;
    }

    public ErrPopupMenuView(Context context) {
        super(context);
        initViews(context);
    }

    public ErrPopupMenuView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews(context);
    }

    public ErrPopupMenuView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initViews(context);
    }

    private List<Integer> getItems() {
        List<Integer> errTypes = new ArrayList<>();
        // The types are simply 0 to 6, so each row's index equals its type.
        for (int i = 0; i < 7; i++) {
            errTypes.add(i);
        }
        return errTypes;
    }

    private ViewGroup getMainView() {
        return (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
    }

    public void showAtView(View v, int currentErrType) {
        this.currentErrType = currentErrType;
        List<Integer> items = this.getItems();
        // The adapter is filled before the overlay is attached.
        this.updateItems(items, this.getSelectedIndex(items));

        ViewGroup mainView = this.getMainView();
        this.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainView.addView(this);

        // 处理坐标
        int[] location = new int[2];
        v.getLocationInWindow(location);
        int width = (int) getMaxWidth(items);

        // The list's right edge sits 10dp from the screen's right edge. For example, on a 1080px
        // screen with a 600px list and 10dp = 30px, the left margin is 450.
        int leftMargin = Dimen.screenWidth() - width - Dimen.dpToPixel(10);
        int topMargin = location[1] + Dimen.dpToPixel(15);
        int maxHeight = Dimen.screenHeight() - topMargin - Dimen.dpToPixel(60);
        int height = Dimen.dpToPixel(56) * items.size();
        height = Math.min(maxHeight, height);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = leftMargin;
        // The list opens just under the anchor: its window Y, plus 15dp, plus its height.
        params.topMargin = topMargin + v.getHeight();

        this.rootView.setLayoutParams(params);

    }

    private float getMaxWidth(List<Integer> items) {
        String title = getContext().getString(R.string.all_err_type);
        TextPaint textPaint = testTV.getPaint();
        Rect rect = Dimen.getStringRect(title, textPaint);
        // Each row needs its text width plus 65dp and 48dp of padding. Starting from the all-types
        // title keeps the list at least as wide as that title, and the result is then capped at
        // the screen width minus 90dp.
        float maxWidth = rect.width() + Dimen.dpToPixel(65) + Dimen.dpToPixel(48);

        for (int i = 0; i < items.size(); i++) {
            int type = items.get(i);
            String item = ErrPopupMenuAdapter.getErrContent(getContext(), type);

            rect = Dimen.getStringRect(item, textPaint);
            float itemWidth = rect.width() + Dimen.dpToPixel(65) + Dimen.dpToPixel(48);
            maxWidth = Math.max(maxWidth, itemWidth);
        }

        // 90应该是padding 总宽度
        maxWidth = Math.min(maxWidth, Dimen.screenWidth() - Dimen.dpToPixel(90));
        return maxWidth;
    }

    private int getSelectedIndex(List<Integer> items) {
        // Stays at row 0 when the current type is not in the list.
        int currentIndex = 0;
        for (int i = 0; i < items.size(); i++) {
            int type = items.get(i);
            if (this.currentErrType == type) {
                currentIndex = i;
                break;
            }
        }

        return currentIndex;
    }

    public void updateItems(List<Integer> items, int currentIndex) {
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

    @Override
    public void didSelectedAtIndex(int index) {
        if (this.errPopupMenuViewListener != null) {
            // The row index is mapped back through the adapter's items to the error type.
            int type = adapter.getItems().get(index);
            this.errPopupMenuViewListener.didSelectedErrType(type);
        }
        this.dismiss();
    }
}
