/*
 * Three-item segment bar for alarm messages. Every constructor inflates the layout, keeps its root
 * for later title lookups, and sets this view as the click listener of the three segment items. A
 * click is turned into a zero-based index and passed, together with this view, to the optional
 * SegmentBarListener. Titles are set per index from outside, and the view itself stores no
 * selected index.
 */
package com.torrorix.tpms.customViews.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torrorix.tpms.R;
import com.torrorix.tpms.interfaces.SegmentBarListener;

/**
 * 报警消息分段栏目
 */

public class ReportSegemntView extends FrameLayout implements View.OnClickListener {
    public SegmentBarListener segmentBarListener;

    /**
     * Root of the inflated layout; updateTitleAtIndex searches it for the title text views on each
     * call.
     */
    private View mRootView;

    public ReportSegemntView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public ReportSegemntView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ReportSegemntView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = inflate(context, R.layout.view_report_segment, null);
        addView(view);
        mRootView = view;
        View view1 = view.findViewById(R.id.segment_item1);
        View view2 = view.findViewById(R.id.segment_item2);
        View view3 = view.findViewById(R.id.segment_item3);
        view1.setOnClickListener(this);
        view2.setOnClickListener(this);
        view3.setOnClickListener(this);
    }

    /**
     * Indexes 0, 1 and 2 map to item_tv1 through item_tv3; any other index is ignored without
     * error.
     */
    public void updateTitleAtIndex(int index, String title){
        if(index == 0){
            TextView tv = mRootView.findViewById(R.id.item_tv1);
            tv.setText(title);
        }else if(index == 1){
            TextView tv = mRootView.findViewById(R.id.item_tv2);
            tv.setText(title);
        }else if(index == 2){
            TextView tv = mRootView.findViewById(R.id.item_tv3);
            tv.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        // Starts at 0, so a click from a view with none of the three ids reports index 0.
        int index = 0;
        if(v.getId() == R.id.segment_item1){
            index = 0;
        }else if(v.getId() == R.id.segment_item2){
            index = 1;
        }else if(v.getId() == R.id.segment_item3){
            index = 2;
        }
        // For example, a tap on segment_item3 sends index 2.
        if (segmentBarListener != null) segmentBarListener.didSelectedAtIndex(this, index);
    }
}
