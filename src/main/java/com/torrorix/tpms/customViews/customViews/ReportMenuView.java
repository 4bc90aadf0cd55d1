/*
 * Bottom menu for the alarm-message list, with a check-all control and a delete control, inflated
 * by every constructor. Both controls report clicks as their view ids through the public
 * MenuButtonListener. The owner tells them apart by id and pushes display state back through
 * setCheckedAll and setDeleteBtnEnable. Delete starts disabled.
 */
package com.torrorix.tpms.customViews.customViews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torrorix.tpms.R;
import com.torrorix.tpms.interfaces.MenuButtonListener;

/**
 * 报警消息删除
 */

public class ReportMenuView extends FrameLayout implements View.OnClickListener {
    public MenuButtonListener listener;

    /**
     * Public flag that matches the icon set by setCheckedAll; writing it directly does not change
     * the icon.
     */
    public boolean isCheckedAll;

    private View checkAllBtn;
    private View deleteBtn;
    private ImageView checkIV;
    private TextView deleteTV;

    public ReportMenuView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public ReportMenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ReportMenuView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = inflate(context, R.layout.view_report_menu_view, null);
        addView(view);
        checkAllBtn = view.findViewById(R.id.check_all_btn);
        deleteBtn = view.findViewById(R.id.delete_btn);

        checkIV = view.findViewById(R.id.check_iv);
        deleteTV = view.findViewById(R.id.delete_tv);

        checkAllBtn.setOnClickListener(this);
        // Deleting stays off until the owner enables it.
        setDeleteBtnEnable(false);
    }

    /**
     * 删除按钮状态
     * @param enable enable
     */
    public void setDeleteBtnEnable(boolean enable){
        // Enabling makes this view the delete click listener and disabling removes it, so a
        // disabled delete control never reaches the listener; the text color changes to show which
        // state it is in.
        if (enable){
            deleteTV.setTextColor(Color.RED);
            deleteBtn.setOnClickListener(this);
        }else {
            deleteTV.setTextColor(Color.parseColor("#64ff0000"));
            deleteBtn.setOnClickListener(null);
        }
    }

    /**
     * 勾选状态
     * @param enable 选中或取消
     */
    public void setCheckedAll(boolean enable){
        // Only updates the flag and the icon; the listener is not notified.
        isCheckedAll = enable;
        if (isCheckedAll){
            checkIV.setImageResource(R.mipmap.icon_radio_check);
        }else {
            checkIV.setImageResource(R.mipmap.icon_radio_uncheck);
        }
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        // The raw view id, either R.id.check_all_btn or R.id.delete_btn, is passed on.
        if(listener != null) listener.menuClickedWithResId(resId);
    }
}
