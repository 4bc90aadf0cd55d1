/*
 * Shows a scanning message with a seconds countdown that starts at duration (60), and dismisses
 * itself when the countdown reaches zero. onCreate starts a CustomTimer whose callback advances
 * currentPosition and rewrites the label. Detaching from the window stops the timer and drops it.
 */
package com.torrorix.tpms.customViews.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torrorix.tpms.R;
import com.torrorix.tpms.tools.CustomTimer;

public class ScanBlueHUD extends Dialog{
    private int duration = 60;
    private int currentPosition = 0;
    private View mainView;
    private TextView scanTV;
    private CustomTimer timer;
    public ScanBlueHUD(Context context) {
        super(context);
    }

    public ScanBlueHUD(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ScanBlueHUD(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_scan_hud);
        // Touching outside dismisses the dialog early, which also detaches it and stops the timer.
        setCanceledOnTouchOutside(true);
        initViews();
        startTimer();
    }
    private void initViews(){
        mainView = findViewById(R.id.main_view);
        scanTV = findViewById(R.id.scaning_tv);
        String text = getContext().getString(R.string.scanning_device) + duration + "s";
        scanTV.setText(text);
    }

    private void startTimer(){
        if (timer == null){
            timer = new CustomTimer(1000, true);
            timer.callBack = new CustomTimer.CustomTimerCallBack() {
                @Override
                public void timerCallback(CustomTimer t) {
                    timeReach();
                }
            };
        }
        timer.startTimer(true);
    }
    /**
     * Example: the first tick makes currentPosition 1 and shows 59s; the 60th tick gives 0 and
     * dismisses instead of showing 0s.
     */
    private void timeReach(){
        currentPosition ++;
        int coutDown = this.duration - currentPosition;
        if (coutDown == 0){
            this.dismiss();
        }else {
            String text = getContext().getString(R.string.scanning_device) + coutDown + "s";
            scanTV.setText(text);
        }
    }
    /**
     * Nulling the timer makes a later startTimer build a new one.
     */
    private void stopTimer(){
        if (timer != null){
            timer.stopTimer();
            timer = null;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTimer();
    }
}
