/*
 * Production-line screen that shows the latest sensor advertisement and uploads its printed
 * address. Bluetooth data is subscribed to in onCreate and unsubscribed from in onDestroy. Each
 * received advertisement is applied through MainHandler, storing it and filling in the MAC,
 * content and time labels. The OK button sends the stored displayAddress through a lazily created
 * ApiFactory behind a loading dialog.
 */
package com.torrorix.tpms;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.hutool.core.date.DateUtil;

import com.torrorix.tpms.apis.ApiFactory;
import com.torrorix.tpms.apis.ResponseData;
import com.torrorix.tpms.blueUtils.BluetoothControl;
import com.torrorix.tpms.blueUtils.BluetoothListener;
import com.torrorix.tpms.customViews.customViews.CustomNavigationBar;
import com.torrorix.tpms.customViews.customViews.TouchTextButton;
import com.torrorix.tpms.dataModels.BleAdvertiseInfo;
import com.torrorix.tpms.enums.ButtonState;
import com.torrorix.tpms.interfaces.HttpRequestListener;
import com.torrorix.tpms.interfaces.TextButtonListener;
import com.torrorix.tpms.tools.MainHandler;

import java.util.Date;

public class FactoryActivity extends JABaseActivity implements TextButtonListener, BluetoothListener {

    private TextView macTV;
    private TextView idTV;
    private TextView timeTV;
    private TouchTextButton okBtn;
    private BleAdvertiseInfo mAdvertiseInfo;
    private ApiFactory apiFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory);
        initViews();
        BluetoothControl.getInstance().addListener(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        BluetoothControl.getInstance().removeListener(this);
    }

    private void initViews() {
        CustomNavigationBar naviBar = findViewById(R.id.navi_bar);
        naviBar.setTitle("产线生产");
        naviBar.mListener = new CustomNavigationBar.CustomNavigationBarListener() {
            @Override
            public void leftButtonClick(View view) {
                FactoryActivity.this.finish();
            }

            @Override
            public void rightButtonClick(View view) {

            }
        };
        macTV = findViewById(R.id.mac_tv);
        idTV = findViewById(R.id.content_tv);
        timeTV = findViewById(R.id.time_tv);
        okBtn = findViewById(R.id.ok_btn);
        okBtn.setButtonState(ButtonState.STATE_NORMAL);
        okBtn.listener = this;
    }

    @Override
    public void didClickedWithResId(View v) {
        // Only the OK button is handled; clicks from any other view are ignored.
        if (v.getId() == okBtn.getId()) {
            // Until the first advertisement arrives there is nothing to upload, so only a toast is
            // shown.
            if (mAdvertiseInfo == null) {
                showToast("没有收到传感器的信息");
            } else {
                showLoading(getString(R.string.waitting));
                getApiFactory().uploadMac(mAdvertiseInfo.displayAddress, new HttpRequestListener() {
                    @Override
                    public void responseWithData(ResponseData response) {
                        FactoryActivity.this.hideLoading();
                        // A null response counts as failure, and any non-null response is reported
                        // as success without checking its contents.
                        if (response == null) {
                            FactoryActivity.this.showToast("提交失败!");
                        } else {
                            FactoryActivity.this.showToast("提交成功!");
                        }
                    }
                });

            }
        }
    }

    @Override
    public void onReceiveData(Object object) {
        // The cast expects every object delivered by BluetoothControl to this listener to be a
        // BleAdvertiseInfo.
        final BleAdvertiseInfo info = (BleAdvertiseInfo) object;
        // The view update is posted through MainHandler with a 10 ms delay instead of touching the
        // labels inside the callback.
        MainHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                FactoryActivity.this.receiveBleAdvertiseInfo(info);
            }
        }, 10);
    }

    private void receiveBleAdvertiseInfo(BleAdvertiseInfo info) {
        // Each new advertisement replaces the previous one, so OK always uploads the one received
        // last.
        mAdvertiseInfo = info;
        String address = info.displayAddress.toUpperCase();
        String macText = "传感器完整的MAC地址:";
        macText = macText + info.getMacString();
        String idText = "镭刻的内容:";
        idText = idText + info.displayAddress;
        String timeText = "更新时间:";
        // The time shown is when this device processed the advertisement.
        timeText = timeText + DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss");
        macTV.setText(macText);
        idTV.setText(idText);
        timeTV.setText(timeText);
    }

    private ApiFactory getApiFactory() {
        // Created on the first upload and reused for later ones.
        if (apiFactory == null) {
            apiFactory = new ApiFactory(this);
        }
        return apiFactory;
    }
}
