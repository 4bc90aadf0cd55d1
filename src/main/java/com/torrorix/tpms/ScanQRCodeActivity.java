/*
 * Scans a barcode with the camera, sends its text to the rest of the app in a local broadcast,
 * then closes. Setup limits decoding to nine formats and wraps the scanner view in a
 * CaptureManager. The resume, pause, destroy, state-saving and permission callbacks are all
 * forwarded to that manager. Continuous decoding starts at once if camera permission is already
 * held, otherwise only after the permission request comes back granted. A torch button switches
 * the light, with isTorchOn and the icon kept in step.
 */
package com.torrorix.tpms;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.zxing.BarcodeFormat;
import com.torrorix.tpms.customViews.customViews.CustomNavigationBar;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.util.ArrayList;
import java.util.List;

public class ScanQRCodeActivity extends JABaseActivity implements View.OnClickListener{

    public static final int REQUEST_CAMERA_CODE = 10000;
    /**
     * Only the camera permission is requested, which is why the result check expects exactly one
     * entry.
     */
    public static String[] PERMISSIONS_CAMERRA = { Manifest.permission.CAMERA };

    private DecoratedBarcodeView barcodeView;
    private CaptureManager captureManager;

    private View torchBtn;
    private ImageView torchIV;
    private boolean isTorchOn;

    /**
     * Holds the last text sent; starting empty means the first non-empty scan always passes the
     * repeat check.
     */
    private String scanString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qrcode);
        initViews();
        if(checkPermissions()) {
            startCapture();
        }
    }

    private void initViews(){
        CustomNavigationBar navigationBar = findViewById(R.id.navi_bar);
        navigationBar.setTitle(getString(R.string.bind_device));
        navigationBar.setHiddenBarLine(true);

        final ScanQRCodeActivity weakSelf = this;
        navigationBar.mListener = new CustomNavigationBar.CustomNavigationBarListener() {
            @Override
            public void leftButtonClick(View v) {
                weakSelf.finish();
            }

            @Override
            public void rightButtonClick(View v) {

            }
        };

        torchBtn = findViewById(R.id.torch_btn);
        torchIV = findViewById(R.id.torch_iv);
        torchBtn.setOnClickListener(this);


        // The decoder factory is built from this list, so codes in any other format are not
        // reported.
        List<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.QR_CODE);
        formats.add(BarcodeFormat.CODABAR);
        formats.add(BarcodeFormat.EAN_13);
        formats.add(BarcodeFormat.MAXICODE);
        formats.add(BarcodeFormat.DATA_MATRIX);
        formats.add(BarcodeFormat.AZTEC);
        formats.add(BarcodeFormat.CODE_128);
        formats.add(BarcodeFormat.PDF_417);
        formats.add(BarcodeFormat.ITF);
        barcodeView = findViewById(R.id.bar_code_view);
        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
        // Created after the decoder is set so the manager drives the already configured view.
        captureManager = new CaptureManager(this, barcodeView);

    }

    private boolean checkPermissions() {
        int permission = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);

        // A false return defers startCapture to onRequestPermissionsResult.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    this,
                    PERMISSIONS_CAMERRA,
                    REQUEST_CAMERA_CODE
            );
            return false;
        }else {
            return true;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        captureManager.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        captureManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        captureManager.onPause();
        // The torch is switched off on pause, and the flag and icon follow.
        barcodeView.setTorchOff();
        isTorchOn = false;
        torchIV.setImageResource(R.mipmap.btn_flashlight_off);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Capture starts only for a single granted result; a denial leaves the screen open without
        // scanning.
        if (requestCode == REQUEST_CAMERA_CODE) {
            captureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                startCapture();
            }
        }
    }

    private void startCapture() {
        // Continuous decoding can report the same code on many frames, so scanResult filters out
        // repeats.
        barcodeView.decodeContinuous(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                Log.d("QRcode", result.getResult().getText());
                scanResult(result.getResult().getText());
            }
        });
    }

    @Override
    public void onClick(View v) {
        int resId = 0;
        if (v.getId() == torchBtn.getId()){
            if (isTorchOn){
                resId = R.mipmap.btn_flashlight_off;
                isTorchOn = false;
                barcodeView.setTorchOff();
            }else {
                resId = R.mipmap.btn_flashlight_on;
                isTorchOn = true;
                barcodeView.setTorchOn();
            }
            torchIV.setImageResource(resId);
        }
    }

    private void scanResult(String str){
        // Empty text and a repeat of the last sent text are dropped, so one code sends at most one
        // broadcast.
        if (TextUtils.isEmpty(str) || str.equals(scanString)){
            return;
        }
        scanString = str;
        Intent intent = getIntent();
        // The launcher's event_id, or 0 if absent, is echoed back in the broadcast next to the
        // scanned text.
        int eventId = intent.getIntExtra("event_id", 0);

        Intent newIntent = new Intent("kScanNotification");
        newIntent.putExtra("eventId", eventId);
        newIntent.putExtra("scanString", scanString);
        LocalBroadcastManager.getInstance(this).sendBroadcast(newIntent);
        // Closes after the first accepted result, so at most one broadcast leaves each open
        // screen.
        finish();
    }
}
