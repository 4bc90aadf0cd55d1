/*
 * Hosts the two tab screens and creates a default car when the car database is empty. It also
 * leads the app through Bluetooth setup: location permission, then the Bluetooth permissions, then
 * initBT, which starts BluetoothControl and BlueService. A system receiver follows Bluetooth
 * on/off changes to show or hide HomeFragment's Bluetooth-off view. A local
 * "kAppInOutNotification" receiver holds a partial wake lock while the app is in the background
 * and reruns initBT when it returns. onDestroy unregisters both receivers and releases the wake
 * lock.
 */
package com.torrorix.tpms;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.PermissionUtils;
import com.torrorix.tpms.blueUtils.BlueService;
import com.torrorix.tpms.blueUtils.BluetoothControl;
import com.torrorix.tpms.customViews.customViews.CustomTabBar;
import com.torrorix.tpms.customViews.dialogs.AlertDialog;
import com.torrorix.tpms.dataModels.CarInfo;
import com.torrorix.tpms.dbHelper.MyCarsDBHelper;
import com.torrorix.tpms.enums.CarType;
import com.torrorix.tpms.fragments.HomeFragment;
import com.torrorix.tpms.fragments.MeFragment;
import com.torrorix.tpms.interfaces.CustomTabbarListener;
import com.torrorix.tpms.managers.SettingManager;
import com.torrorix.tpms.tools.AndroidVersion;
import com.torrorix.tpms.tools.CommonUtil;
import com.torrorix.tpms.tools.ContextVal;
import com.torrorix.tpms.tools.NotificationHelper;
import com.torrorix.tpms.tools.PermissionRecord;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

public class MainActivity extends JABaseActivity implements CustomTabbarListener {

    /**
     * Request code passed to requestPermissions in checkBluetoothPermission and matched again in
     * onRequestPermissionsResult.
     */
    private static final int ENABLE_BLUETOOTH_REQ = 1000;
    /**
     * Tags used to look fragments up, so each tab's fragment is added only once and HomeFragment
     * can be found for Bluetooth UI updates.
     */
    static final String HOME_FRAGMENT_TAG="home_fragment_tag";
    static final String ME_FRAGMENT_TAG="me_fragment_tag";

    /**
     * Container 1 holds HomeFragment and container 2 holds MeFragment; tab switching shows one and
     * hides the other.
     */
    ViewGroup mFragmentContain1;
    ViewGroup mFragmentContain2;

    private BroadcastReceiver broadcastReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private PowerManager.WakeLock wakeLock;

    private CustomTabBar customTabBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Runs before initViews, so the default car is already stored when HomeFragment is
        // attached by the initial tab selection.
        insertDefaultCar();

        initViews();

        // System receiver for Bluetooth state changes; it is paired with unregisterReceiver in
        // onDestroy.
        registerReceiver(mReceiver, makeFilter());

        // Every path that ends in initBT starts here, either directly or through a permission
        // callback.
        checkPermisson();

        setupBugly();

        checkNotification();

        addNotifications();
    }

    private void startBlueService() {
        Context context = ContextVal.getAppContext();
        Intent intent = new Intent(context, BlueService.class);
        startService(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(mReceiver);

        removeNotifications();
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default back handling does not run; back presses go to
        // CommonUtil.backToHome instead.
        CommonUtil.backToHome(this);
    }

    private void initViews() {
        customTabBar = findViewById(R.id.tab_bar);
        customTabBar.listener = this;
        mFragmentContain1 = findViewById(R.id.fragment_container1);
        mFragmentContain2 = findViewById(R.id.fragment_container2);

        // Selects the home tab at startup, which creates HomeFragment synchronously.
        didSelectedAtIndex(0);
    }

    /**
     * Adds a tab's fragment on its first selection only and keeps it afterwards, so later switches
     * just toggle container visibility and the fragments keep their state. commitNow makes the
     * fragment findable by tag right away. An index other than 0 or 1 hides both containers.
     */
    @Override
    public void didSelectedAtIndex(int index) {
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        if (index == 0) {
            if (fm.findFragmentByTag(HOME_FRAGMENT_TAG) == null) {
                transaction.add(R.id.fragment_container1, new HomeFragment(), HOME_FRAGMENT_TAG);
                transaction.commitNow();
            }
        } else if (index == 1) {
            if (fm.findFragmentByTag(ME_FRAGMENT_TAG) == null) {
                transaction.add(R.id.fragment_container2, new MeFragment(), ME_FRAGMENT_TAG);
                transaction.commitNow();
            }
        }

        makeAllContainerGone();
        makeViewVisibleAtIndex(index);
    }

    /**
     * Hides with GONE rather than INVISIBLE, so the hidden container takes no layout space.
     */
    private void makeAllContainerGone() {
        if (mFragmentContain1.getVisibility() == View.VISIBLE) {
            mFragmentContain1.setVisibility(View.GONE);
        }

        if (mFragmentContain2.getVisibility() == View.VISIBLE) {
            mFragmentContain2.setVisibility(View.GONE);
        }
    }

    private void makeViewVisibleAtIndex(int index) {
        if (index == 0) {
            mFragmentContain1.setVisibility(View.VISIBLE);
        } else if (index == 1) {
            mFragmentContain2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only on an empty table, and also checks that the fixed id is absent. For example, on a
     * fresh install the count is 0, so a four-wheel car named from my_default_car is inserted and
     * becomes the current car.
     */
    private void insertDefaultCar() {
        MyCarsDBHelper helper = MyCarsDBHelper.defaultDBHelper();
        int count = helper.getCount();
        if (count == 0) {
            String carId = "123456abc";
            CarInfo info = helper.getCarByCarId(carId);
            if (info == null) {
                info = new CarInfo();
                info.name = getString(R.string.my_default_car);
                info.carId = carId;
                info.carType = CarType.CarType_4_car.getCode();
                helper.insert(info);

                // 如果第一次，设置选中的车辆
                SettingManager.getInstance().setCurrentCarId(carId);
            }
        }
    }

    /**
     * Only STATE_ON and STATE_OFF refresh the UI; the transitional states are just logged. A
     * missing EXTRA_STATE defaults to 0, which matches no case.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch(action){
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    switch ( intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0) ) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            Log.d("blue", "onReceive---------STATE_TURNING_ON");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            Log.d("blue", "onReceive---------STATE_ON");
                            updateBlueUI();
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Log.d("blue", "onReceive---------STATE_TURNING_OFF");
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            Log.d("blue", "onReceive---------STATE_OFF");
                            updateBlueUI();
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Reads the current state from BluetoothControl instead of from the broadcast, so the view
     * follows whatever state holds at call time.
     */
    private void updateBlueUI() {
        if (BluetoothControl.getInstance().isBTEnable()) {
            setBlueOffViewVisible(View.GONE);
        } else {
            setBlueOffViewVisible(View.VISIBLE);
        }
    }

    private void setBlueOffViewVisible(int visible) {
        HomeFragment fragment = (HomeFragment)getSupportFragmentManager().findFragmentByTag(HOME_FRAGMENT_TAG);
        fragment.setBlueOffViewVisible(visible);
    }

    /**
     * Three paths: location already granted goes straight to the Bluetooth permissions. A denial
     * recorded earlier in PermissionRecord opens a dialog that leads to app settings. Otherwise
     * the location group is requested at runtime.
     */
    private void checkPermisson() {
        if (PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            //已开通，直接请求蓝牙权限
            checkBluetoothPermission();
        } else {
            // True when onDenied below stored this permission on an earlier run, so the system
            // prompt is not shown again.
            boolean result = PermissionRecord.isContainAllPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (result) {
                //弹窗跳转到设置页面
                AlertDialog alertDialog = new AlertDialog(this);
                alertDialog.show();
                alertDialog.setTitle(getString(R.string.permissions));
                alertDialog.setCancelText(getString(R.string.cancel));
                alertDialog.setConfirmText(getString(R.string.go_setting));
                alertDialog.setMessage(getString(R.string.location_permission));
                MainActivity weakActivity = this;
                alertDialog.listener = new AlertDialog.AlertDialogListener() {
                    @Override
                    public void confirmBtnClicked() {
                        CommonUtil.toSelfSetting(weakActivity);
                    }

                    @Override
                    public void cancelBtnClicked() {
                        // Cancelling hides the Bluetooth-off view on HomeFragment.
                        setBlueOffViewVisible(View.GONE);
                    }
                };
            } else {
                // 不在询问状态
                // 访问地理位置
                MainActivity weakSelf = this;
                PermissionUtils.permission(Manifest.permission_group.LOCATION)
                        .callback(new PermissionUtils.FullCallback() {
                            @Override
                            public void onGranted(List<String> permissionsGranted) {
                                // Moves on to the Bluetooth permissions only when at least one
                                // location permission was granted.
                                if (permissionsGranted.size() > 0) {
                                    //请求蓝牙权限
                                    checkBluetoothPermission();
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                                // 安卓12，永久拒绝，不能弹窗，双重保险永久拒绝标记，不再询问
                                PermissionRecord.add(weakSelf, Manifest.permission.ACCESS_FINE_LOCATION);
                            }
                        })
                        .request();

            }
        }
    }

    /**
     * Only BLUETOOTH_CONNECT is checked, but three permissions are requested; the answer arrives
     * in onRequestPermissionsResult under ENABLE_BLUETOOTH_REQ.
     */
    private void checkBluetoothPermission() {
        int permission = ActivityCompat.checkSelfPermission(this,  Manifest.permission.BLUETOOTH_CONNECT);
        Log.d("vince", "permission" + permission);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            Log.d("vince", "permission11");
            ActivityCompat.requestPermissions(this,  new String[] {Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, ENABLE_BLUETOOTH_REQ);
        } else {
            initBT();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("vince", "permission22");

        for (String p : permissions) {
            Log.d("vince", "permissions" + p);
        }
        // initBT runs only for this request code and only when verifyPermissions accepts the
        // results.
        if (ENABLE_BLUETOOTH_REQ == requestCode && verifyPermissions(grantResults)) {
            initBT();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results with RESULT_OK are passed on to BluetoothControl; cancelled results are
        // dropped here.
        if (resultCode == Activity.RESULT_OK) {
            BluetoothControl.getInstance().receiveActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * When AndroidVersion.isAndroid12() is false, every result counts as granted. Otherwise all
     * entries must be granted, and an empty array, from an interrupted request, returns false.
     */
    private boolean verifyPermissions(int[] grantResults) {
        if (AndroidVersion.isAndroid12()) {
            if (grantResults.length == 0) {
                return false;
            }
            for (int result : grantResults) {
                Log.d("vince", "grantResults" + result);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    private IntentFilter makeFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return filter;
    }

    /**
     * Called after the permission checks and on every return to the foreground. Each call repeats
     * the Bluetooth init, the scan start, the UI refresh and startService.
     */
    private void initBT() {
        //弹窗请求打开蓝牙
        BluetoothControl.getInstance().initBT(this);
        // 直接开始蓝牙寻车
        BluetoothControl.getInstance().startScan(this);

        updateBlueUI();

        startBlueService();
    }

    /**
     * Sends a device model to the crash reporter built as brand + "_" + model; e.g. brand "A" and
     * model "B" give "A_B".
     */
    private void setupBugly() {
        String brand = CommonUtil.getDeviceBrand();
        String model = CommonUtil.getSystemModel();

        String deviceModel = brand + "_" + model;

        Log.d("device", "brand:" + brand);
        Log.d("device", "model:" + model);

        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
        CrashReport.setDeviceModel(this, deviceModel);
    }

    private void checkNotification() {
        boolean enabled = NotificationHelper.isNotificationEnabled();
        if (!enabled) {
            // 弹窗提示
            showNotificationAlert(getString(R.string.notification_setting));
        }
    }

    private void showNotificationAlert(String msg) {
        AlertDialog alertDialog = new AlertDialog(this);
        alertDialog.show();
        alertDialog.setTitle(getString(R.string.permissions));
        alertDialog.setCancelText(getString(R.string.cancel));
        alertDialog.setConfirmText(getString(R.string.go_setting));
        alertDialog.setMessage(msg);
        alertDialog.listener = new AlertDialog.AlertDialogListener() {
            @Override
            public void confirmBtnClicked() {
                NotificationHelper.openNotificationSetting();
            }

            @Override
            public void cancelBtnClicked() {

            }
        };
    }

    /**
     * Listens on the app-local broadcast bus. A missing "isEnterBackground" extra reads as false,
     * which takes the foreground branch: the wake lock is released and initBT runs.
     */
    private void addNotifications() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter("kAppInOutNotification");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("kAppInOutNotification")) {
                    boolean isEnterBackground = intent.getBooleanExtra("isEnterBackground", false);
                    onAppEnterbackgroundNotification(isEnterBackground);
                }
            }
        };

        localBroadcastManager.registerReceiver(broadcastReceiver, filter);
    }

    /**
     * The manager is only set by addNotifications, so the null check skips unregistering when it
     * was never assigned.
     */
    private void removeNotifications() {
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Background keeps the CPU running through a partial wake lock; returning to the foreground
     * releases it and restarts Bluetooth through initBT.
     */
    private void onAppEnterbackgroundNotification(boolean isEnterBackground) {
        if (isEnterBackground) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // One lock, not reference counted, so a single release in the foreground branch or in
            // onDestroy frees it however often the app went to the background.
            if (wakeLock == null) {
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyApp:WakeLock");
                wakeLock.setReferenceCounted(false);
            }
            // Acquired with no timeout, so the lock is held until the foreground branch or
            // onDestroy releases it.
            wakeLock.acquire();
        } else {
            if (wakeLock != null) {
                wakeLock.release();
            }
            initBT();
        }
    }

}
