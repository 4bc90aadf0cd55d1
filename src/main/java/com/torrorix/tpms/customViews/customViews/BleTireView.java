/*
 * A tire tile that binds a sensor code to one tire of the current car. Its look and tap action
 * follow the global input mode in SettingManager: hand mode opens a hex input dialog, auto mode
 * shows a scan HUD and listens to BluetoothControl advertisements, and exchange mode broadcasts
 * kTireSelectedNotification with the tire id. Codes also arrive from the QR scan screen as a local
 * kScanNotification broadcast matched on tire id. Accepted codes pass a duplicate check against
 * the car's other tires, then are stored on the TireInfo, saved through CarInfo and announced with
 * kUpdateTireNotification. setTireInfo must run before any tap or broadcast, since most paths read
 * tireInfo.
 */
package com.torrorix.tpms.customViews.customViews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torrorix.tpms.R;
import com.torrorix.tpms.ScanQRCodeActivity;
import com.torrorix.tpms.blueUtils.BluetoothControl;
import com.torrorix.tpms.blueUtils.BluetoothListener;
import com.torrorix.tpms.customViews.dialogs.AlertDialog;
import com.torrorix.tpms.customViews.dialogs.HexInputDialog;
import com.torrorix.tpms.customViews.dialogs.ScanBlueHUD;
import com.torrorix.tpms.dataModels.BleAdvertiseInfo;
import com.torrorix.tpms.dataModels.CarInfo;
import com.torrorix.tpms.dataModels.TireInfo;
import com.torrorix.tpms.dbHelper.MyCarsDBHelper;
import com.torrorix.tpms.enums.BleInputType;
import com.torrorix.tpms.enums.TireBlueState;
import com.torrorix.tpms.enums.TireViewSizeType;
import com.torrorix.tpms.managers.SettingManager;
import com.torrorix.tpms.managers.SoundPlayer;
import com.torrorix.tpms.tools.Dimen;
import com.torrorix.tpms.tools.MainHandler;

import java.util.List;

public class BleTireView extends FrameLayout implements View.OnClickListener, BluetoothListener {

    private TireInfo tireInfo;
    /**
     * Loaded lazily by getCarInfo from the current car id, then cached for this view's lifetime.
     */
    private CarInfo carInfo;

    /**
     * Selection flag; it changes the background only in exchange mode, where a checked tile turns
     * blue.
     */
    private boolean checked;
    /**
     * Kept so setupLayout can read the size chosen in setTireViewSizeType.
     */
    private TireViewSizeType tireViewSizeType;

    private ConstraintLayout constraintLayout;
    private LinearLayout inputContainer;
    private TextView inputTV;
    private TextView codeTV;
    private ImageView scanIV;

    // input alert
    private ScanBlueHUD scanBlueHUD;
    /**
     * Registered in the constructor and unregistered in onDetachedFromWindow, so the receiver is
     * live from construction until detach.
     */
    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver broadcastReceiver;

    /**
     * Gate for advertisement handling: true only from showScanAlert until a code is accepted or
     * the scan HUD is dismissed.
     */
    private boolean isListenBle;

    public BleTireView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public BleTireView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BleTireView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = View.inflate(context, R.layout.view_ble_tire_view, null);
        this.addView(view);

        // views
        constraintLayout = (ConstraintLayout)view;
        inputContainer = view.findViewById(R.id.handle_iput_ll);
        inputTV = view.findViewById(R.id.input_tv);
        codeTV = view.findViewById(R.id.code_tv);
        scanIV = view.findViewById(R.id.scan_iv);

        // event
        scanIV.setOnClickListener(this);
        constraintLayout.setOnClickListener(this);

        // register scan notification
        addNotifications();
    }

    public void setTireInfo(TireInfo tireInfo) {
        this.tireInfo = tireInfo;
        this.setupViews();
    }

    private void setupViews() {

        int bkImageId = this.getBkImageId();
        constraintLayout.setBackgroundResource(bkImageId);

        Context context = this.getContext();
        // A connected tire shows its code; otherwise a prompt matching the input mode is shown
        // instead.
        if (tireInfo.getBlueState() == TireBlueState.TireBlueState_Connected) {
            inputContainer.setVisibility(GONE);
            codeTV.setVisibility(VISIBLE);
            codeTV.setText(tireInfo.ble_code);
        } else {
            inputContainer.setVisibility(VISIBLE);
            codeTV.setVisibility(GONE);
            // For a mode other than these three, the prompt text and scan icon keep whatever they
            // showed before.
            BleInputType bleInputType = SettingManager.getInstance().bleInputType;
            if (bleInputType == BleInputType.BleInputTypeHand) {
                inputTV.setText(context.getString(R.string.please_input_no));
                scanIV.setVisibility(VISIBLE);
            } else if (bleInputType == BleInputType.BleInputTypeAuto) {
                inputTV.setText(context.getString(R.string.click_input_no));
                scanIV.setVisibility(GONE);
            } else if (bleInputType == BleInputType.BleInputTypeExChange) {
                inputTV.setText(context.getString(R.string.ble_code_not_binded));
                scanIV.setVisibility(GONE);
            }
        }
    }

    /**
     * Green for a connected tire and gray otherwise, except in exchange mode, where a checked tile
     * is blue whatever its state. Example: exchange mode, unchecked, not connected gives
     * wheel_bg_gray0; hand mode and connected gives wheel_bg_green.
     */
    private int getBkImageId() {
        String imageName = "wheel_bg_green";
        BleInputType bleInputType = SettingManager.getInstance().bleInputType;
        if (bleInputType == BleInputType.BleInputTypeExChange) {
            if (this.checked) {
                imageName = "wheel_bg_blue";
            } else {
                if (tireInfo.getBlueState() != TireBlueState.TireBlueState_Connected) { imageName = "wheel_bg_gray0"; }
            }
        } else {
            if (tireInfo.getBlueState() != TireBlueState.TireBlueState_Connected) { imageName = "wheel_bg_gray0"; }
        }
        Context context = this.getContext();
        // Resolved by name at runtime from mipmap; getIdentifier returns 0 when no such resource
        // exists, and setBackgroundResource(0) then removes the background.
        return context.getResources().getIdentifier(imageName, "mipmap", context.getPackageName());
    }
    /**
     * Sets the scan icon scale and text sizes in sp per size type. Null or an unlisted type keeps
     * scale 1 and code size 18 but raises input text to 18. Example: Small gives scale 0.6, input
     * 11 from the default, code 11.
     */
    public void setTireViewSizeType (TireViewSizeType tireViewSizeType) {
        this.tireViewSizeType = tireViewSizeType;

        float scale = 1;
        int inputTextSize = 11;
        int codeTextSize = 18;

        if (tireViewSizeType == TireViewSizeType.TireViewSizeTypeBig) {
            scale = 1;
            inputTextSize = 16;
            codeTextSize = 16;
        } else if (tireViewSizeType == TireViewSizeType.TireViewSizeTypeBigger) {
            scale = 0.9f;
            inputTextSize = 18;
            codeTextSize = 18;
        } else if (tireViewSizeType == TireViewSizeType.TireViewSizeTypeMedium) {
            scale = 0.8f;
            inputTextSize = 13;
            codeTextSize = 13;
        } else if (tireViewSizeType == TireViewSizeType.TireViewSizeTypeSmall) {
            scale = 0.6f;
            codeTextSize = 11;
        } else {
            inputTextSize = 18;
        }

        scanIV.setScaleX(scale);
        scanIV.setScaleY(scale);
        inputTV.setTextSize(inputTextSize);
        codeTV.setTextSize(codeTextSize);

        this.setupLayout();
    }

    /**
     * Only the small type changes constraints, pinning the input container's top to the parent top
     * with a 5 dp margin; other types leave the constraints as they are.
     */
    private void setupLayout() {
        if (tireViewSizeType == TireViewSizeType.TireViewSizeTypeSmall) {
            ConstraintSet set = new ConstraintSet();
            // Cloning copies the current constraints, so applyTo changes only this one connection.
            set.clone(constraintLayout);
            set.connect(R.id.handle_iput_ll, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, Dimen.dpToPixel(5));
            set.applyTo(constraintLayout);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == constraintLayout.getId()) {
            BleInputType bleInputType = SettingManager.getInstance().bleInputType;
            if (bleInputType == BleInputType.BleInputTypeHand) {
                this.showInputAlert();
            } else if (bleInputType == BleInputType.BleInputTypeAuto) {
                this.showScanAlert();
            } else if (bleInputType == BleInputType.BleInputTypeExChange) {
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
                // Exchange mode binds nothing here; it only announces the tapped tire id so a
                // receiver elsewhere can handle the selection.
                Intent intent = new Intent("kTireSelectedNotification");
                intent.putExtra("tire_id", tireInfo.tire_id);
                localBroadcastManager.sendBroadcast(intent);
            }
        } else if (view.getId() == scanIV.getId()) { // scan
            this.showScanActivity();
        }
    }

    // handle input
    private void showInputAlert() {

        Context context = this.getContext();
        String ble_code = tireInfo.ble_code;

        final HexInputDialog hexInputDialog = new HexInputDialog(context, R.style.InputTheme);
        hexInputDialog.show();
        // Six characters, the same length onScanNotification requires of scanned codes.
        hexInputDialog.setMinLength(6);
        hexInputDialog.setTitle(context.getString(R.string.input_sensor_id));
        hexInputDialog.setEditText(ble_code);
        hexInputDialog.listener = (new HexInputDialog.HexInputDialogListener() { // input dialog
            @Override
            public void confirmBtnClicked(String inputString) {
                // Typed codes take the same duplicate check and uppercasing path as scanned ones.
                BleTireView.this.getDeviceID(inputString);
            }

            @Override
            public void cancelBtnClicked() { }

            @Override
            public void scanBtnClicked() { showScanActivity(); }

        });
    }

    // handle scan ble
    private void showScanAlert() {
        // start listen ble
        isListenBle = true;
        // scan with ble
        Context context = this.getContext();
        scanBlueHUD = new ScanBlueHUD(context, R.style.ActivityMenuTheme);
        scanBlueHUD.show();
        // Any dismissal, by the user or by receiveBleAdvertiseInfo, clears the flag and
        // unregisters this listener.
        scanBlueHUD.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                onScanAlertDismiss();
            }
        });
        BluetoothControl.getInstance().addListener(this);
    }

    private void onScanAlertDismiss() {
        isListenBle = false;
        BluetoothControl.getInstance().removeListener(this);
    }

    /**
     * Loaded once from the database by the current car id; later calls return the cached object
     * even if the current car id changes.
     */
    private CarInfo getCarInfo() {
        if (this.carInfo == null) {
            String carId = SettingManager.getInstance().getCurrentCarId();
            this.carInfo = MyCarsDBHelper.defaultDBHelper().getCarByCarId(carId);
        }
        return this.carInfo;
    }

    // whether another tire of the car already uses this code
    private boolean isContainDeviceID(String deviceID) {
        CarInfo carInfo = this.getCarInfo();
        // Other tires may have been bound since the car was cached, so their codes are read again.
        carInfo.updateTireInfosFromDB();
        List<TireInfo> tireInfos = carInfo.getTireInfos();
        boolean isContainId = false;
        for (int i=0; i<tireInfos.size(); i++) {
            TireInfo tempTireInfo = tireInfos.get(i);
            // Skips tires without a code and this tire itself, so re-entering this tire's own code
            // is not treated as a duplicate.
            if (tempTireInfo.ble_code != null && this.tireInfo.tire_id != tempTireInfo.tire_id) {
                // Case-insensitive: a stored "a1b2c3" matches the input "A1B2C3".
                if (tempTireInfo.ble_code.equalsIgnoreCase(deviceID)) {
                    isContainId = true;
                    break;
                }
            }
        }
        return isContainId;
    }

    private void getDeviceID(String inputDeviceId) {
        // Uppercased before both the check and storage, so "a1b2c3" is saved as "A1B2C3".
        inputDeviceId = inputDeviceId.toUpperCase();
        boolean isContainId = this.isContainDeviceID(inputDeviceId);
        if (isContainId) {
            this.showAlert(getContext().getString(R.string.duplicate));
        } else { this.didGetDeviceID(inputDeviceId); }
    }

    /**
     * Order matters: the model and view are updated first, then the car saves the tire, and only
     * then are listeners told to refresh.
     */
    private void didGetDeviceID(String ble_code) {
        // update views
        this.tireInfo.ble_code = ble_code;
        this.setupViews();

        // update local
        CarInfo carInfo = this.getCarInfo();
        carInfo.updateTireInfo(this.tireInfo);

        // notify tire update
        Context context = this.getContext();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent("kUpdateTireNotification");
        // The broadcast carries no extras, so receivers must reload tire data themselves.
        localBroadcastManager.sendBroadcast(intent);
    }

    // to scan activity
    private void showScanActivity() {
        Context context = this.getContext();
        Intent intent = new Intent(context, ScanQRCodeActivity.class);
        // onScanNotification accepts only results whose eventId equals this tire id, which is how
        // a scan result reaches the right tile when several exist.
        intent.putExtra("event_id", this.tireInfo.tire_id);
        context.startActivity(intent);
    }

    // set checked
    public void setChecked(boolean checked) {
        this.checked = checked;
        int bkImageId = this.getBkImageId();
        constraintLayout.setBackgroundResource(bkImageId);
    }

    public boolean isChecked() {
        return this.checked;
    }

    // override

    @Override
    protected void onDetachedFromWindow() {
        // Also removing the Bluetooth listener covers a detach while the scan HUD is still
        // showing.
        super.onDetachedFromWindow();

        // remove notification
        this.removeNotifications();
        // remove data receiver
        BluetoothControl.getInstance().removeListener(this);
    }

    // alert

    private void showAlert(String message) {
        Context context = this.getContext();
        AlertDialog alertDialog = new AlertDialog(context);
        alertDialog.show();
        alertDialog.setTitle(context.getString(R.string.tip));
        alertDialog.setConfirmText(context.getString(R.string.ok));
        alertDialog.setMessage(message);
    }

    // BluetoothListener
    @Override
    public void onReceiveData(Object data) {
        // The payload is cast straight to BleAdvertiseInfo, and handling is posted through
        // MainHandler with a 10 ms delay, so view and dialog work runs from that handler rather
        // than the delivering thread.
        final BleAdvertiseInfo tempAdvertiseInfo = (BleAdvertiseInfo) data;


        // hand out data
        MainHandler mainHander = MainHandler.getInstance();
        mainHander.postDelayed(new Runnable() {
            @Override
            public void run() {
                receiveBleAdvertiseInfo(tempAdvertiseInfo);
            }
        }, 10);

    }

    private void receiveBleAdvertiseInfo(BleAdvertiseInfo advertiseInfo) {
        // Checked inside the posted runnable, because runnables queued before a code was taken or
        // the HUD closed still run afterwards.
        if (!isListenBle) { return; }

        String tempDeviceID = advertiseInfo.displayAddress;
        // The advertised displayAddress is used as the code. If another tire already has it, the
        // advertisement is ignored and listening continues, so a later advertisement still gets a
        // chance.
        boolean isContainId = this.isContainDeviceID(tempDeviceID);
        if (!isContainId) {
            // Stops listening now: the dismiss listener runs later, after runnables already queued.
            isListenBle = false;
            // Non-null here, since isListenBle only becomes true in showScanAlert right before the
            // HUD is created.
            scanBlueHUD.dismiss();
            this.didGetDeviceID(tempDeviceID);
        }
    }

    // add notification
    private void addNotifications() {

        this.localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        IntentFilter intentFilter = new IntentFilter("kScanNotification");

        this.broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("kScanNotification")) {
                    // A missing eventId reads as 0, so such a broadcast could only match a tire
                    // whose id is 0.
                    int eventId = intent.getIntExtra("eventId", 0);
                    String scanString = intent.getStringExtra("scanString");
                    intent.putExtra("eventId", eventId);
                    intent.putExtra("scanString", scanString);
                    onScanNotification(eventId, scanString);
                }
            }
        };
        this.localBroadcastManager.registerReceiver(this.broadcastReceiver, intentFilter);
    }

    // remove notification
    private void removeNotifications() {
        if (this.localBroadcastManager != null) {
            this.localBroadcastManager.unregisterReceiver(this.broadcastReceiver);
        }
    }

    private void onScanNotification(int eventId, String scanString) {

        // Broadcasts aimed at other tiles are ignored.
        if (eventId == this.tireInfo.tire_id) {

            // play ding
            SoundPlayer.getInstance().playDing();

            // show alert with wrong code!!!
            if (scanString.length() != 6) {
                this.showAlert(getContext().getString(R.string.wrong_code));
                return;
            }
            this.getDeviceID(scanString);
        }
    }

}
