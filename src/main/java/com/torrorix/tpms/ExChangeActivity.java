/*
 * Shows the current car's tires in the Bluetooth tire layout and lets the user switch cars, open
 * car management or read a guide tip. The shown car is chosen from the stored current-car id.
 * setupWithCarInfo is the single place that updates the stored id, the field, the navigation bar
 * and the tire layout together. Edit and delete broadcasts for cars are registered in onCreate and
 * removed in onDestroy, so changes made on other screens refresh this one.
 */
package com.torrorix.tpms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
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

public class ExChangeActivity extends JABaseActivity implements CarNaviBarListener, PopupMenuView.PopupMenuListener {
    private BindDeviceNavi bindDeviceNavi;
    private ScrollView scrollView;
    private TiresLayoutManager layoutManager;
    //当前显示的车辆
    private CarInfo carInfo;
    /**
     * Kept in fields so onDestroy unregisters the same receiver instance that was registered.
     */
    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange);
        initViews();
        initData();
        addNotifications();
    }

    private void initViews() {
        bindDeviceNavi = findViewById(R.id.car_navi_bar);
        scrollView = findViewById(R.id.scroll_view);
        layoutManager = new TiresLayoutManager();
        // The tire layout manager gets its scroll view here, before initData passes it any car,
        // which is why initViews runs first in onCreate.
        layoutManager.scrollView = scrollView;
        bindDeviceNavi.listener = this;
    }

    /**
     * When no car has the stored id, the first car, which MainActivity ensures, is shown.
     */
    private void initData() {
        String carId = SettingManager.getInstance().getCurrentCarId();
        CarInfo info = MyCarsDBHelper.defaultDBHelper().getCarByCarId(carId);
        if (info == null) {
            info = MyCarsDBHelper.defaultDBHelper().getAllItems().get(0);
        }
        setupWithCarInfo(info);
        BleInputType bleInputType = SettingManager.getInstance().bleInputType;
        bindDeviceNavi.setBleInputType(bleInputType);
    }

    private void setupWithCarInfo(CarInfo carInfo) {
        // Persisting the id makes the selection the one initData and other readers of the
        // current-car id pick up next time.
        SettingManager.getInstance().setCurrentCarId(carInfo.carId);
        this.carInfo = carInfo;
        bindDeviceNavi.setCarInfo(carInfo);
        layoutManager.setCarInfo(carInfo, TireViewType.TireViewTypeBle);
    }

    @Override
    public void naviBarMenuClickedWithResId(int resId) {
        if (resId == R.id.navi_left_item) {
            finish();
        } else if (resId == R.id.car_btn) {
            //车辆列表
            List<CarInfo> carInfos = MyCarsDBHelper.defaultDBHelper().getAllItems();
            // A car picked in the popup comes back through didSelectedWithCarInfo, and its manage
            // entry through didCarManagerClicked.
            PopupMenuView popupMenuView = new PopupMenuView(this);
            popupMenuView.popupMenuListener = this;
            popupMenuView.showAtView(bindDeviceNavi, carInfos);

        } else if (resId == R.id.right_bar_btn) {
            showGuide(getString(R.string.exchange_tip));
        }
    }

    private void showGuide(String content) {
        GuideDialog guideDialog = new GuideDialog(this, R.style.ActivityMenuTheme);
        guideDialog.show();
        guideDialog.setContent(content);
    }

    @Override
    public void didSelectedWithCarInfo(@NonNull CarInfo carInfo) {
        setupWithCarInfo(carInfo);
    }

    @Override
    public void didCarManagerClicked() {
        Intent intent = new Intent(this, MyCarsActivity.class);
        // Edits and deletions made in the car screen reach this activity through the broadcasts
        // registered in addNotifications.
        startActivity(intent);
    }

    private void addNotifications() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("kEditCarNotification");
        intentFilter.addAction("kDeleteCarNotification");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Both actions carry the affected car as the serialized "car_info" extra.
                if (intent.getAction().equals("kEditCarNotification")) {
                    CarInfo carInfo = (CarInfo) intent.getSerializableExtra("car_info");
                    onEditCarNotification(carInfo);
                } else if (intent.getAction().equals("kDeleteCarNotification")) {
                    CarInfo carInfo = (CarInfo) intent.getSerializableExtra("car_info");
                    onDeleteCarNotification(carInfo);
                }
            }
        };
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    private void removeNotifications() {
        // Skips unregistering when addNotifications never ran and no manager was obtained.
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeNotifications();
        // The tire layout manager is released after the receiver is removed.
        layoutManager.relaese();
    }

    private void onEditCarNotification(@NonNull CarInfo carInfo) {
        // Only an edit to the car on screen matters. The match is by carId, so the broadcast's
        // copy replaces the displayed one.
        if (this.carInfo.carId.equals(carInfo.carId)) {
            //更新
            setupWithCarInfo(carInfo);
        }
    }

    private void onDeleteCarNotification(@NonNull CarInfo carInfo) {
        // When the shown car is deleted, the first remaining car takes its place. If no cars
        // remain, the screen keeps showing the deleted car.
        if (this.carInfo.carId.equals(carInfo.carId)) {
            //删除车辆
            List<CarInfo> items = MyCarsDBHelper.defaultDBHelper().getAllItems();
            if (items.size() > 0) {
                carInfo = items.get(0);
                SettingManager.getInstance().setCurrentCarId(carInfo.carId);
                setupWithCarInfo(carInfo);
            }
        }
    }
}
