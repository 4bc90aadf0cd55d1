/*
 * Shows the tire layout of the current car in the Bluetooth binding mode, and lets the user switch
 * cars or read a guide for the input mode. The current car comes from the id kept by
 * SettingManager. Every car switch goes through setupWithCarInfo, which stores the id and passes
 * the car to the navigation bar and TiresLayoutManager. A local broadcast receiver, registered in
 * onCreate and removed in onDestroy, refreshes the screen when the shown car is edited or deleted
 * elsewhere.
 */
package com.torrorix.tpms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ScrollView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torrorix.tpms.customViews.customViews.BindDeviceNavi;
import com.torrorix.tpms.customViews.dialogs.GuideDialog;
import com.torrorix.tpms.customViews.popupmenus.PopupMenuView;
import com.torrorix.tpms.dataModels.CarInfo;
import com.torrorix.tpms.dbHelper.MyCarsDBHelper;
import com.torrorix.tpms.enums.BleInputType;
import com.torrorix.tpms.enums.TireViewType;
import com.torrorix.tpms.interfaces.CarNaviBarListener;
import com.torrorix.tpms.managers.SettingManager;
import com.torrorix.tpms.tireLayouts.TiresLayoutManager;

import java.util.List;

public class BindDeviceActivity extends JABaseActivity implements CarNaviBarListener, PopupMenuView.PopupMenuListener {
    private BindDeviceNavi bindDeviceNavi;
    private ScrollView scrollView;
    /**
     * The car now on screen; the broadcast handlers compare incoming car ids against it.
     */
    private CarInfo carInfo;
    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver broadcastReceiver;
    private TiresLayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_device);

        initViews();
        // initViews must come first, because initData hands the car to the layout manager and
        // navigation bar listener that initViews sets up.
        initData();
        // 添加通知
        addNotifications();
    }

    private void initViews() {
        bindDeviceNavi = findViewById(R.id.car_navi_bar);
        scrollView = findViewById(R.id.scroll_view);
        layoutManager = new TiresLayoutManager();
        layoutManager.scrollView = scrollView;
        bindDeviceNavi.listener = this;
    }

    private void initData() {
        // When no car has the stored id, the first car, which MainActivity ensures, is shown.
        String currentCarId = SettingManager.getInstance().getCurrentCarId();
        CarInfo currentCarInfo = MyCarsDBHelper.defaultDBHelper().getCarByCarId(currentCarId);
        if (currentCarInfo == null) {
            currentCarInfo = MyCarsDBHelper.defaultDBHelper().getAllItems().get(0);
        }
        setupWithCarInfo(currentCarInfo);

        // bleInputType holds the value BindTypeChooseActivity stored just before opening this
        // screen.
        BleInputType inputType = SettingManager.getInstance().bleInputType;
        bindDeviceNavi.setBleInputType(inputType);
    }

    private void setupWithCarInfo(CarInfo carInfo) {
        // Storing the id here keeps the chosen car current for the next read of SettingManager,
        // including the next start of this screen.
        SettingManager.getInstance().setCurrentCarId(carInfo.carId);
        this.carInfo = carInfo;
        bindDeviceNavi.setCarInfo(carInfo);
        layoutManager.setCarInfo(carInfo, TireViewType.TireViewTypeBle);
    }

    @Override
    public void naviBarMenuClickedWithResId(int resId) {
        if (resId == R.id.navi_left_item) {
            finish();
        }else if (resId == R.id.car_btn) {
            // 列表
            List<CarInfo> carInfoList = MyCarsDBHelper.defaultDBHelper().getAllItems();
            PopupMenuView menuView = new PopupMenuView(this);
            menuView.popupMenuListener = this;
            menuView.showAtView(bindDeviceNavi, carInfoList);
        }else if (resId == R.id.right_bar_btn) {
            // 提示文字
            String message = "";
            BleInputType inputType = SettingManager.getInstance().bleInputType;
            if (inputType == BleInputType.BleInputTypeHand) {
                message = getString(R.string.hand_tip);
            }else {
                message = getString(R.string.auto_tip);
            }
            showGuide(message);
        }
    }

    private void showGuide(String message) {

        GuideDialog dialog = new GuideDialog(this, R.style.ActivityMenuTheme);
        dialog.show();
        dialog.setContent(message);
    }

    @Override
    public void didSelectedWithCarInfo(CarInfo carInfo) {
        setupWithCarInfo(carInfo);
    }

    @Override
    public void didCarManagerClicked() {
        Intent intent = new Intent(this, MyCarsActivity.class);
        startActivity(intent);
    }

    private void addNotifications() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // One receiver handles both actions: the action string picks the handler, and both
        // handlers read the car from the "car_info" extra.
        IntentFilter intentFilter = new IntentFilter("kEditCarNotification");
        intentFilter.addAction("kDeleteCarNotification");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("kEditCarNotification")){
                 CarInfo info = (CarInfo) intent.getSerializableExtra("car_info");
                 onEditCarNotification(info);
                }else if (intent.getAction().equals("kDeleteCarNotification")) {
                 CarInfo info = (CarInfo) intent.getSerializableExtra("car_info");
                 onDeleteCarNotification(info);
                }
            }
        };
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    private void removeNotifications() {
        // Skips unregistering when addNotifications has not run.
        if (localBroadcastManager != null)
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeNotifications();
        // Releases the layout manager built in initViews, after the receiver is removed.
        layoutManager.relaese();
    }

    private void onEditCarNotification(CarInfo info) {
        // Edits to any other car are ignored, since only the shown car's views need refreshing.
        if (carInfo.carId.equals(info.carId)) {
            setupWithCarInfo(info);
        }
    }

    private void onDeleteCarNotification(CarInfo info) {
        if (carInfo.carId.equals(info.carId)) {
            List<CarInfo> carInfoList = MyCarsDBHelper.defaultDBHelper().getAllItems();
            // When the deleted car was the shown one, the first remaining car takes its place;
            // with an empty list the screen keeps its current car.
            if (carInfoList.size() > 0) {
                CarInfo currentCarInfo = carInfoList.get(0);
                SettingManager.getInstance().setCurrentCarId(currentCarInfo.carId);
                setupWithCarInfo(currentCarInfo);
            }
        }
    }
}
