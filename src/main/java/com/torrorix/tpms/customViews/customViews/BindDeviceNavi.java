/*
 * A top navigation bar that inflates its own layout and sizes a status-bar spacer to the device's
 * status bar height. It shows the car's name and a help line chosen by input mode, and forwards
 * taps on its left, car and right controls to a listener as view ids. Every constructor runs
 * initViews, so the child views exist before a caller sets listener or calls setCarInfo and
 * setBleInputType.
 */
package com.torrorix.tpms.customViews.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torrorix.tpms.R;
import com.torrorix.tpms.dataModels.CarInfo;
import com.torrorix.tpms.enums.BleInputType;
import com.torrorix.tpms.interfaces.CarNaviBarListener;
import com.torrorix.tpms.tools.Dimen;

public class BindDeviceNavi extends FrameLayout implements View.OnClickListener {

    private View naviBarItem;
    private View carButton;
    private TextView carNameTV;
    private TextView helpTV;
    private View rightBarItem;

    private CarInfo carInfo;
    private BleInputType bleInputType;

    /**
     * Receives the id of each tapped control; while it is null, taps are silently ignored.
     */
    public CarNaviBarListener listener;

    public BindDeviceNavi(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public BindDeviceNavi(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BindDeviceNavi(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {

        // Inflated without a parent, so the layout root's own size attributes are dropped and
        // addView gives it this FrameLayout's default match-parent params.
        View view = View.inflate(context, R.layout.view_bind_device_navi, null);
        this.addView(view);

        // status bar height
        View statusBarView = view.findViewById(R.id.status_bar);
        int statusBarHeight = Dimen.getStatusBarHeight(context);
        // The cast requires status_bar to sit directly inside a ConstraintLayout; any other parent
        // throws ClassCastException during construction.
        ConstraintLayout.LayoutParams layoutParamsStatusBar = (ConstraintLayout.LayoutParams) statusBarView.getLayoutParams();
        layoutParamsStatusBar.height = statusBarHeight;
        statusBarView.setLayoutParams(layoutParamsStatusBar);

        // other views
        naviBarItem = view.findViewById(R.id.navi_left_item);
        carButton = view.findViewById(R.id.car_btn);
        carNameTV = view.findViewById(R.id.name_tv);
        rightBarItem = view.findViewById(R.id.right_bar_btn);
        helpTV = view.findViewById(R.id.help_tv);

        // event
        naviBarItem.setOnClickListener(this);
        carButton.setOnClickListener(this);
        rightBarItem.setOnClickListener(this);
    }

    public void setCarInfo(CarInfo carInfo) {
        this.carInfo = carInfo;
        // carInfo must not be null here, since its name is read straight away.
        carNameTV.setText(carInfo.name);
    }

    public void setBleInputType(BleInputType bleInputType) {
        this.bleInputType = bleInputType;
        // Only the hand and auto modes get their own text; every other value, including null,
        // shows the tire change text.
        if (bleInputType == BleInputType.BleInputTypeHand) {
            helpTV.setText(getContext().getString(R.string.hand_input_id));
        } else if (bleInputType == BleInputType.BleInputTypeAuto) {
            helpTV.setText(getContext().getString(R.string.auto_input_id));
        } else {
            helpTV.setText(getContext().getString(R.string.tire_change));
        }
    }

    @Override
    public void onClick(View view) {
        if (this.listener != null) {
            // The id is one of navi_left_item, car_btn or right_bar_btn, the only views given this
            // click listener, so the listener tells them apart by comparing against those ids.
            listener.naviBarMenuClickedWithResId(view.getId());
        }
    }
}
