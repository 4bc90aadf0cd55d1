/*
 * Shows a car-specific top bar: it inflates its layout, sizes a status-bar spacer, and reports
 * taps on the car, message and alarm buttons to a listener as view ids. setCarInfo is the main
 * entry point. It stores the car, refreshes the unread-message icon, mute icon and parking marker,
 * then loads and scales the brand logo. updateMsgCount, updateAlramBtn and updateParkingState can
 * also be called later to refresh single parts. updateMsgCount reads the stored car, so it needs
 * setCarInfo to have run first.
 */
package com.torrorix.tpms.customViews.customViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torrorix.tpms.R;
import com.torrorix.tpms.dataModels.CarInfo;
import com.torrorix.tpms.dataModels.PickerCarInfo;
import com.torrorix.tpms.dbHelper.ErrRecordDBHelper;
import com.torrorix.tpms.enums.CarType;
import com.torrorix.tpms.interfaces.CarNaviBarListener;
import com.torrorix.tpms.managers.CarsManager;
import com.torrorix.tpms.managers.SettingManager;
import com.torrorix.tpms.managers.TireSettingManager;
import com.torrorix.tpms.tools.Dimen;
import com.torrorix.tpms.tools.MainHandler;

public class CarNaviBar extends FrameLayout implements View.OnClickListener {

    /**
     * Set only by setCarInfo; updateMsgCount reads its carId.
     */
    private CarInfo carInfo;

    private View carButton;
    private ImageView carIV;
    private TextView carNameTV;
    private View msgButton;
    private View alramButton;
    private ImageView msgIV;
    private ImageView alramIV;
    private View parkingView;

    public CarNaviBarListener listener;

    public CarNaviBar(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public CarNaviBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CarNaviBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // The inflated tree is added as the only child, so all lookups below search inside it.
        View rootView = View.inflate(context, R.layout.view_car_navi_bar, null);
        addView(rootView);

        View statusBarView = rootView.findViewById(R.id.status_bar);

        // Sizes the spacer to the system status bar height so the buttons sit below it. The cast
        // requires the spacer's parent in the layout to be a ConstraintLayout.
        int statusBarHeight = Dimen.getStatusBarHeight(context);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) statusBarView.getLayoutParams();
        layoutParams.height = statusBarHeight;
        statusBarView.setLayoutParams(layoutParams);


        carButton = rootView.findViewById(R.id.car_btn);
        carIV = rootView.findViewById(R.id.car_logo);
        carNameTV = rootView.findViewById(R.id.name_tv);
        msgButton = rootView.findViewById(R.id.msg_btn);
        alramButton = rootView.findViewById(R.id.alarm_btn);

        msgIV = rootView.findViewById(R.id.msg_iv);
        alramIV = rootView.findViewById(R.id.alram_iv);

        parkingView = rootView.findViewById(R.id.parking_btn);

        // Only these three views forward clicks; the parking view is not registered.
        carButton.setOnClickListener(this);
        msgButton.setOnClickListener(this);
        alramButton.setOnClickListener(this);
    }

    public void setCarInfo(CarInfo carInfo) {
        this.carInfo = carInfo;
        carNameTV.setText(carInfo.name);
        // The three refreshes run before the logo work, so they still apply when no picker entry
        // matches the car type.
        updateMsgCount();
        updateAlramBtn();
        updateParkingState();

        PickerCarInfo pickerCarInfo = CarsManager.getInstance().getPickerCarInfoByCarType(carInfo.carType);
        if (pickerCarInfo != null) {
            Context context = getContext();
            // The logo resource name is built from the picker entry's logo base plus a suffix, and
            // then looked up by name in the mipmap folder.
            String logoName = pickerCarInfo.logo + "_sel";
            // Two-motor cars use the "_sel2" suffix instead of "_sel".
            if (carInfo.carType == CarType.CarType_2_motor.getCode()) {
                logoName = pickerCarInfo.logo + "_sel2";
            }
            int resID = context.getResources().getIdentifier(logoName, "mipmap", context.getPackageName());
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
            carIV.setImageBitmap(bitmap);
            int imgH = bitmap.getHeight();
            int imgWidth = bitmap.getWidth();
            int carLogoHeight = Dimen.dpToPixel(40.0F);
            int carLogoWidth = imgWidth;
            // Caps the logo at 40dp high and keeps its aspect ratio. For example, with a 90x120 px
            // bitmap and a 40dp cap of 80 px, the ratio is 120/80 = 1.5, so the width becomes
            // 90/1.5 = 60 and the height min(120, 80) = 80. A bitmap shorter than the cap keeps
            // its own size.
            if (imgH > carLogoHeight) {
                float w = carLogoWidth / ((float)imgH / (float)carLogoHeight);
                carLogoWidth = (int)w;
            }
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)carIV.getLayoutParams();
            layoutParams.height = Math.min(imgH, carLogoHeight);
            layoutParams.width = carLogoWidth;
            carIV.setLayoutParams(layoutParams);
        }
    }

    /**
     * Posts the visibility change through MainHandler instead of applying it inline. As a result,
     * getIsParking called right after this may still report the previous state.
     */
    public void updateParkingState() {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                didUpdateParkingState();
            }
        });
    }

    public void didUpdateParkingState() {
        if (SettingManager.getInstance().getIsCarPark()) {
            parkingView.setVisibility(View.VISIBLE);
        } else {
            parkingView.setVisibility(View.GONE);
        }
    }

    /**
     * Reflects the last applied visibility, not the setting itself. Only VISIBLE and GONE are ever
     * set here.
     */
    public boolean getIsParking() {
        return parkingView.getVisibility() != View.GONE;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Forwards the raw view id, so the listener must compare it against the layout's
            // button ids.
            listener.naviBarMenuClickedWithResId(v.getId());
        }
    }

    private ErrRecordDBHelper errRecordDBHelper;
    /**
     * Fetched lazily on first use and cached. A null result is fetched again on the next call.
     */
    private ErrRecordDBHelper getErrRecordDBHelper() {
        if (errRecordDBHelper == null) {
            errRecordDBHelper = ErrRecordDBHelper.getDBHelper();
        }

        return errRecordDBHelper;
    }

    public void updateMsgCount() { //更新未读消息的标记
        // Needs carInfo already set; the new-message icon is chosen whenever any record for this
        // car is unread.
        boolean isAllRead = getErrRecordDBHelper().isAllRead(carInfo.carId);
        int resID = R.mipmap.btn_top_alarm_log;
        if (!isAllRead) {
            resID = R.mipmap.btn_top_alarm_log_new;
        }

        msgIV.setImageResource(resID);
    }

    public void updateAlramBtn() {
        int resID = R.mipmap.btn_top_mute;
        // When voice report is on, the unmute icon is shown; otherwise the mute icon.
        if (TireSettingManager.getInstance().getIsOpenVoiceReport()) {
            resID = R.mipmap.btn_top_unmute;
        }
        alramIV.setImageResource(resID);
    }
}
