/*
 * Drives a tire display held in a scroll view whose first child is a TireContainerLayout; that
 * container's children line up index by index with the car's tire list. setCarInfo registers for
 * tire-selection broadcasts and queues spoken alerts. Selecting two BLE tire views and confirming
 * the dialog swaps their sensor data, saves it and broadcasts an update. updateTireInfo refreshes
 * the matching view and passes the reading to handleErrForTire, which records new error
 * combinations, posts a notification and queues speech. When speech finishes, a timer re-queues
 * all current alerts through repeartSpeech, until removeTireViews stops it.
 */
package com.torrorix.tpms.tireLayouts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torrorix.tpms.R;
import com.torrorix.tpms.customViews.customViews.BleTireView;
import com.torrorix.tpms.customViews.customViews.TireView;
import com.torrorix.tpms.customViews.dialogs.AlertDialog;
import com.torrorix.tpms.dataModels.CarInfo;
import com.torrorix.tpms.dataModels.StatisticInfo;
import com.torrorix.tpms.dataModels.TireExceptionInfo;
import com.torrorix.tpms.dataModels.TireInfo;
import com.torrorix.tpms.dbHelper.ErrRecordDBHelper;
import com.torrorix.tpms.dbHelper.ErrStatisticDBHelper;
import com.torrorix.tpms.enums.BleEventFlag;
import com.torrorix.tpms.enums.TireBatteryState;
import com.torrorix.tpms.enums.TireErrType;
import com.torrorix.tpms.enums.TirePresureState;
import com.torrorix.tpms.enums.TireTempState;
import com.torrorix.tpms.enums.TireViewType;
import com.torrorix.tpms.interfaces.LayoutChangeListener;
import com.torrorix.tpms.managers.SpeechManager;
import com.torrorix.tpms.managers.TireSettingManager;
import com.torrorix.tpms.tools.ContextVal;
import com.torrorix.tpms.tools.CustomTimer;
import com.torrorix.tpms.tools.MainHandler;
import com.torrorix.tpms.tools.NotificationHelper;
import com.torrorix.tpms.tools.TireExceptionHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as the container's layout listener and as the SpeechManager listener, so layout changes
 * lead to layoutTires and finished speech restarts the repeat timer.
 */
public class TireLayoutBase implements LayoutChangeListener, SpeechManager.SpeechManagerListener {

    public CarInfo carInfo;
    public ScrollView scrollView;
    public TireViewType tireViewType;

    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver broadcastReceiver;

    /**
     * Drives the repeat cycle of announcements; stopTimer sets it to null, so it is non-null only
     * between startTimer and stopTimer.
     */
    private CustomTimer customTimer;

    TireLayoutBase(){
    }

    /**
     * Precondition: scrollView must already hold a TireContainerLayout at index 0, because
     * addNotifications reads its context through getContainer. The fields are set first because
     * setupLayout and repeartSpeech both read them.
     */
    public void setCarInfo(CarInfo carInfo, ScrollView scrollView, TireViewType tireViewType) {
        this.carInfo = carInfo;
        this.scrollView = scrollView;
        this.tireViewType = tireViewType;
        setupLayout();
        repeartSpeech();
    }

    /**
     * Clears the listener before removing children so no layout pass calls back into this object,
     * then unregisters the broadcast receiver and stops the repeated announcements.
     */
    public void removeTireViews() {
        // With an empty scroll view no receiver is unregistered, but the timer is still stopped
        // below.
        if (scrollView.getChildCount() > 0) {
            TireContainerLayout tireContainerLayout = (TireContainerLayout)scrollView.getChildAt(0);
            tireContainerLayout.listener = null;
            tireContainerLayout.removeAllViews();
            removeNotifications();
        }
        stopTimer();
    }

    /**
     * Each call also makes this object the container's layout listener, so any method that reads
     * the container re-attaches the callback that removeTireViews clears. Returns null when the
     * scroll view has no child.
     */
    public TireContainerLayout getContainer() {
        if (scrollView.getChildCount() > 0) {
            TireContainerLayout tireContainerLayout = (TireContainerLayout)scrollView.getChildAt(0);
            tireContainerLayout.listener = this;
            return tireContainerLayout;
        }
        return null;
    }

    public void setupLayout() {
        addNotifications();
    }

    /**
     * The body is empty here, so didLayoutChange has no visible effect unless an override supplies
     * the positioning.
     */
    public void layoutTires() {
    }

    /**
     * Child i is paired with tire info i, so the tire list needs at least as many entries as the
     * container has children. The Data type casts each child to TireView; any other type casts to
     * BleTireView.
     */
    public void updateDataByType(TireViewType type) {
        FrameLayout tireContainerLayout = getContainer();
        int count = tireContainerLayout.getChildCount();
        if (type == TireViewType.TireViewTypeData) {
            List<TireInfo> tireInfos = carInfo.getTireInfos();
            for (int i = 0; i < count; i++) {
                TireView tireView = (TireView)tireContainerLayout.getChildAt(i);
                TireInfo tireInfo = tireInfos.get(i);
                tireView.setTireInfo(tireInfo);
            }
        } else {
            List<TireInfo> tireInfos = carInfo.getTireInfos();
            for (int i = 0; i < count; i++) {
                BleTireView tireView = (BleTireView)tireContainerLayout.getChildAt(i);
                TireInfo tireInfo = tireInfos.get(i);
                tireView.setTireInfo(tireInfo);
            }
        }

    }

    //LayoutChangeListener代理
    @Override
    public void didLayoutChange() {
        // Reached from TireContainerLayout.onLayout only when the container's bounds changed.
        layoutTires();
    }

    //MARK:通知
    private void addNotifications() {
        // The receiver is registered on the local broadcast manager of the container's context, so
        // the container must exist at this point.
        localBroadcastManager = LocalBroadcastManager.getInstance(getContainer().getContext());

        IntentFilter kTireSelectedNotificationfilter = new IntentFilter("kTireSelectedNotification");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("kTireSelectedNotification")) {
                    // A missing extra yields 0, which selects a view only if some tire in the list
                    // has id 0.
                    int tire_id = intent.getIntExtra("tire_id", 0);
                    onTireSelectedNotification(tire_id);
                }
            }
        };
        localBroadcastManager.registerReceiver(broadcastReceiver, kTireSelectedNotificationfilter);
    }

    /**
     * Unregisters only after addNotifications has created the manager.
     */
    private void removeNotifications() {
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
        }
    }

    //MARK:Tire Exchange
    @SuppressWarnings("ConstantConditions")
    private BleTireView getBleTireView(int tireId) {
        BleTireView res = null;

        FrameLayout tireContainerLayout = getContainer();
        int count = tireContainerLayout.getChildCount();
        // Returns null when the layout is not the BLE type or no tire has this id. The id is
        // looked up in the tire list, so child i must show tire info i.
        if ((tireViewType == TireViewType.TireViewTypeBle)) {
            List<TireInfo> tireInfos = carInfo.getTireInfos();
            for (int i = 0; i < count; i++) {
                BleTireView tireView = (BleTireView) tireContainerLayout.getChildAt(i);
                int tire_id = tireInfos.get(i).tire_id;
                if (tireId == tire_id) {
                    res = tireView;
                    break;
                }
            }
        }
        return res;
    }

    private void onTireSelectedNotification(int tireId) {
        BleTireView tireView = getBleTireView(tireId);
        if (tireView == null) {
            return;
        }

        // Tapping a checked view unchecks it. Tapping an unchecked one checks it, and if another
        // view was already checked the exchange dialog opens. Example: check A, then B, and the
        // dialog appears; cancel then clears both.
        if (tireView.isChecked()) {
            tireView.setChecked(false);
        } else {
            // Read before the new view is checked, so it only sees views checked earlier.
            boolean other = isAnyOtherChecked();
            tireView.setChecked(true);
            if (other) {
                showExchangeDialog();
            }
        }
    }

    private boolean isAnyOtherChecked() {
        boolean res = false;
        FrameLayout tireContainerLayout = getContainer();
        int count = tireContainerLayout.getChildCount();

        if ((tireViewType == TireViewType.TireViewTypeBle)) {
            for (int i = 0; i < count; i++) {
                BleTireView bleTireView = (BleTireView) tireContainerLayout.getChildAt(i);
                if (bleTireView.isChecked()) {
                    res = true;
                    break;
                }
            }
        }
        return res;
    }

    private void resetAllChecked() {
        FrameLayout tireContainerLayout = getContainer();
        int count = tireContainerLayout.getChildCount();
        if (tireViewType == TireViewType.TireViewTypeBle) {
            for (int i = 0; i < count; i++) {
                BleTireView bleTireView = (BleTireView) tireContainerLayout.getChildAt(i);
                if (bleTireView.isChecked()) {
                    bleTireView.setChecked(false);
                }
            }
        }
    }

    /**
     * Indexes come in child order, so the first two entries are the lowest checked positions.
     * Returns null for non-BLE layouts.
     */
    private List<Integer> getCheckedIndexes(){
        List<Integer> res;

        FrameLayout tireContainerLayout = getContainer();
        int count = tireContainerLayout.getChildCount();
        if (tireViewType == TireViewType.TireViewTypeBle) {
            List<Integer> tmpIndexes = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                BleTireView bleTireView = (BleTireView) tireContainerLayout.getChildAt(i);
                if (bleTireView.isChecked()) {
                    tmpIndexes.add(i);
                }
            }
            res = tmpIndexes;
        }else {
            res = null;
        }
        return res;
    }

    private void showExchangeDialog() {
        Context context = getContainer().getContext();
        AlertDialog alertDialog = new AlertDialog(context);
        alertDialog.show();
        alertDialog.setTitle(context.getString(R.string.tire_change));
        alertDialog.setCancelText(context.getString(R.string.cancel));
        alertDialog.setConfirmText(context.getString(R.string.ok));
        alertDialog.setMessage(context.getString(R.string.sure_to_exchange));

        // Cancel clears every check. Confirm performs the swap.
        alertDialog.listener = new AlertDialog.AlertDialogListener() {
            @Override
            public void cancelBtnClicked() {
                resetAllChecked();
            }

            @Override
            public void confirmBtnClicked() {
                didConfirmExchange();
            }
        };
    }

    @SuppressWarnings("ConstantConditions")
    private void didConfirmExchange() {
        List<Integer> checkIndexes = getCheckedIndexes();

        List<TireInfo> tireInfos = carInfo.getTireInfos();
        // Takes the first two entries of the checked list, so at least two views must be checked
        // when this runs.
        int index1 = checkIndexes.get(0);
        int index2 = checkIndexes.get(1);
        TireInfo tireInfo1 = tireInfos.get(index1);
        TireInfo tireInfo2 = tireInfos.get(index2);

        // Only the sensor fields are swapped; tire_id and position_voice stay with each slot, so a
        // sensor and its last reading move to the other wheel position. Example: index 0 with code
        // X at pressure 2.3 and index 2 with code Y at 2.5 become index 0 with Y at 2.5 and index
        // 2 with X at 2.3.
        String bleCode1 = tireInfo1.ble_code;
        String bleCode2 = tireInfo2.ble_code;
        float tireInfo1Presure  = tireInfo1.presure ;
        float tireInfo2Presure  = tireInfo2.presure ;
        float tireInfo1Battery  = tireInfo1.battery ;
        float tireInfo2Battery  = tireInfo2.battery ;
        float tireInfo1Temp     = tireInfo1.temperature;
        float tireInfo2Temp     = tireInfo2.temperature;
        int tireInfo1Flag       = tireInfo1.flag       ;
        int tireInfo2Flag       = tireInfo2.flag       ;
        String tireInfo1MacAddr = tireInfo1.macAddress ;
        String tireInfo2MacAddr = tireInfo2.macAddress ;
        String tireInfo1BleInfo = tireInfo1.bleInfo;
        String tireInfo2BleInfo = tireInfo2.bleInfo;

        tireInfo1.ble_code    = bleCode2;
        tireInfo1.presure     = tireInfo2Presure ;
        tireInfo1.battery     = tireInfo2Battery ;
        tireInfo1.temperature = tireInfo2Temp    ;
        tireInfo1.flag        = tireInfo2Flag    ;
        tireInfo1.bleInfo     = tireInfo2BleInfo ;
        tireInfo1.macAddress  = tireInfo2MacAddr ;

        tireInfo2.ble_code    = bleCode1;
        tireInfo2.presure     = tireInfo1Presure ;
        tireInfo2.battery     = tireInfo1Battery ;
        tireInfo2.temperature = tireInfo1Temp    ;
        tireInfo2.flag        = tireInfo1Flag    ;
        tireInfo2.bleInfo     = tireInfo1BleInfo ;
        tireInfo2.macAddress  = tireInfo1MacAddr ;

        // Saves first, then clears the checks and redraws from the swapped infos.
        // kUpdateTireNotification lets other receivers reload.
        carInfo.updateDB();
        resetAllChecked();
        updateDataByType(TireViewType.TireViewTypeBle);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContainer().getContext());
        Intent intent = new Intent("kUpdateTireNotification");
        localBroadcastManager.sendBroadcast(intent);
    }

    public void updateTireInfo(TireInfo tireInfo) {
        // In the background the views are not touched, but handleErrForTire below still runs on
        // every call.
        if (!ContextVal.getIsRunInBackground()) {
            List<TireInfo> tireInfos = carInfo.getTireInfos();

            FrameLayout tireContainerLayout = getContainer();

            int count = tireContainerLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                TireView tireView = (TireView) tireContainerLayout.getChildAt(i);

                TireInfo tmpInfo = tireInfos.get(i);
                // Matching is by ble_code, not by index, and the view receives the list's own info
                // object. Tires with no code never match.
                if ((tmpInfo.ble_code != null) && tmpInfo.ble_code.equals(tireInfo.ble_code)) {
                    tireView.setTireInfo(tmpInfo);
                    tireView.updateLinkState();
                }
            }
        }
        //异常处理
        handleErrForTire(tireInfo);
    }

    /**
     * One object is reused across calls; each call overwrites its fields before the duplicate
     * check.
     */
    private StatisticInfo tempStatisticInfo;

    private ErrStatisticDBHelper errStatisticDBHelper;

    /**
     * Looked up on first use and then kept for the life of this object.
     */
    private ErrStatisticDBHelper getErrStatisticDBHelper() {
        if (errStatisticDBHelper == null) {
            errStatisticDBHelper = ErrStatisticDBHelper.getCurrentDBHelper();
        }
        return errStatisticDBHelper;
    }

    private ErrRecordDBHelper errRecordDBHelper;

    private ErrRecordDBHelper getErrRecordDBHelper() {
        if (errRecordDBHelper == null) {
            errRecordDBHelper = ErrRecordDBHelper.getDBHelper();
        }
        return errRecordDBHelper;
    }

    public void handleErrForTire(TireInfo tireInfo) {
        // Set on every call, so the repeat timer restarts whenever the queued speech ends.
        SpeechManager.getInstance().listener = this;

        //每个轮胎的异常只插入一次数据库;
        if ((tireInfo.ble_code == null) || (!tireInfo.hasData())) {
           return;
        } else if (tireInfo.isLinkException == 1) {
            if (!TireSettingManager.getInstance().getIsOpenLinkReport()) {
                return;
            }
            // The speech manager is reset and stopped before the connection alert is queued.
            SpeechManager.getInstance().resetAndStop();

            int errType = TireErrType.ErrTypeConnect.getCode();
            insertErr(errType, tireInfo.tire_id, 0);

            String res = "";
            String tmp = TireExceptionHelper.getErrSpeakContent(errType, tireInfo.position_voice);
            res += tmp;
            if (res.length() > 0) {
                if (TireSettingManager.getInstance().getIsOpenDialogReport()) {
                    String basicTitle = ContextVal.getAppContext().getString(R.string.app_name);
                    // tire_id is passed as the notification id, with the app name as title and the
                    // spoken text as body.
                    NotificationHelper.addNotification(tireInfo.tire_id,basicTitle,res);
                }
                SpeechManager.getInstance().addText(res, tireInfo.tire_id);
            }
        } else {
            TireErrType errType = TireErrType.ErrTypeNone;
            TirePresureState presureState = tireInfo.getTirePresureState();
            TireTempState tempState = tireInfo.getTireTempState();
            TireBatteryState batState = tireInfo.getTireBatteryState();
            // With battery reports switched off, a low battery counts as normal for both the
            // component string and the spoken text.
            if (!TireSettingManager.getInstance().getIsOpenBatReport()) {
                batState = TireBatteryState.TireBatteryStateNormal;
            }
            int flag = tireInfo.flag;

            // Built from the three state codes and the event flag, so it reflects which
            // combination of problems this reading has.
            String componentStr = TireExceptionHelper.getErrComponent(presureState.getCode(), tempState.getCode(), batState.getCode(), flag);

            //添加统计数据;
            if (tempStatisticInfo == null) {
                tempStatisticInfo = new StatisticInfo();
            }

            tempStatisticInfo.errComponent = componentStr;
            tempStatisticInfo.tire_id = tireInfo.tire_id + "";

            Date date = new Date();
            tempStatisticInfo.createdTime = date.getTime();

            // If the statistic helper already holds a matching entry, the method returns without
            // recording or speaking. Otherwise the entry is inserted before any state is checked,
            // so a reading with no abnormal state is stored too and then produces empty text.
            if (getErrStatisticDBHelper().isContainModel(tempStatisticInfo)) {
                return;
            } else {
               getErrStatisticDBHelper().insert(tempStatisticInfo);
            }

            boolean isSpec = false;
            StringBuilder errStrBuilder = new StringBuilder("");
            // Low and high pressure exclude each other. Temperature, battery and leak are checked
            // on their own, and each hit inserts its own record with its related value. Example:
            // low pressure plus leak gives two records, both carrying the pressure, and the text
            // "pressure text,leak text".
            if (presureState == TirePresureState.TirePresureStateLow) {
                errType = TireErrType.ErrTypePresureLow;
                //插入数据库
                insertErr(errType.getCode(), tireInfo.tire_id, tireInfo.presure);

                int errCode = errType.getCode();
                String positionVoice = tireInfo.position_voice;
                errStrBuilder.append(TireExceptionHelper.getErrSpeakContent(errCode, positionVoice));
                isSpec = true;
            } else if (presureState == TirePresureState.TirePresureStateHigh) {
                errType = TireErrType.ErrTypePresureHigh;

                //插入数据库
                insertErr(errType.getCode(), tireInfo.tire_id, tireInfo.presure);

                int errCode = errType.getCode();
                String positionVoice = tireInfo.position_voice;
                errStrBuilder.append(TireExceptionHelper.getErrSpeakContent(errCode, positionVoice));
                isSpec = true;
            }

            if (tempState == TireTempState.TireTempStateHigh) {
                errType = TireErrType.ErrTypeTempHigh;
                //插入数据库
                insertErr(errType.getCode(), tireInfo.tire_id, tireInfo.temperature);

                int errCode = errType.getCode();
                String positionVoice = tireInfo.position_voice;

                String res = TireExceptionHelper.getErrSpeakContent(errCode, positionVoice);
                // A comma goes in only when an earlier part was already appended.
                if (isSpec) {
                    errStrBuilder.append(",");
                }
                isSpec = true;
                errStrBuilder.append(res);
            }

            if (batState == TireBatteryState.TireBatteryStateLow) {
                errType = TireErrType.ErrTypeBatLow;

                //插入数据库
                insertErr(errType.getCode(), tireInfo.tire_id, tireInfo.battery);

                int errCode = errType.getCode();
                String positionVoice = tireInfo.position_voice;

                String res = TireExceptionHelper.getErrSpeakContent(errCode, positionVoice);
                if (isSpec) {
                    errStrBuilder.append(",");
                }
                isSpec = true;
                errStrBuilder.append(res);
            }

            // A leak is detected from the event flag, not from the pressure state, and its record
            // carries the pressure.
            if (flag == BleEventFlag.BleEventLeak.getCode()) {
                errType = TireErrType.ErrTypeLeak;

                //插入数据库
                insertErr(errType.getCode(), tireInfo.tire_id, tireInfo.presure);

                int errCode = errType.getCode();
                String positionVoice = tireInfo.position_voice;

                String res = TireExceptionHelper.getErrSpeakContent(errCode, positionVoice);
                if (isSpec) {
                    errStrBuilder.append(",");
                }
                isSpec = true;
                errStrBuilder.append(res);
            }

            String res = errStrBuilder.toString();
            // Empty text means no state matched, so nothing is notified or spoken.
            if (res.length() > 0) {
                if (TireSettingManager.getInstance().getIsOpenDialogReport()) {
                    String basicTitle = ContextVal.getAppContext().getString(R.string.app_name);
                    NotificationHelper.addNotification(tireInfo.tire_id,basicTitle,res);
                }
                SpeechManager.getInstance().addText(res, tireInfo.tire_id);
            }
        }
    }

    /**
     * The record id is the current time in milliseconds with the tire and the error type, so two
     * errors found in the same millisecond keep apart ids.
     */
    private void insertErr(int errType, int tireId, float errValue) {
        // The context comes from ContextVal, not from the container, so this step does not read
        // the view.
        Context context = ContextVal.getContext();
        ErrRecordDBHelper dbHelper = getErrRecordDBHelper();
        TireExceptionInfo errInfo = new TireExceptionInfo();
        Date date = new Date();

        errInfo.exceptionId = date.getTime() + "-" + tireId + "-" + errType;
        errInfo.carType = carInfo.carType;
        errInfo.tire_id = tireId;

        //添加车辆信息到ErrXX
        errInfo.carName = carInfo.name;
        errInfo.carNo = carInfo.carNo;
        errInfo.carId = carInfo.carId;

        // A second Date supplies createdTime, so it can be a millisecond later than the time
        // inside exceptionId.
        date = new Date();
        errInfo.createdTime = date.getTime();
        errInfo.errType = errType;
        errInfo.errValue = errValue;
        // New records start unread, and kMsgCountChangeNotification lets receivers recount them.
        errInfo.isRead = 0;
        dbHelper.insert(errInfo);

        //发送消息
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent("kMsgCountChangeNotification");
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onFinishedAllSpeech() {
        // startTimer is posted to the main handler, so the timer is always started on that
        // handler's thread, whatever thread reports the end of speech.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                startTimer();
            }
        });
    }

    private void repeartSpeech() {
        // Unlike startVoiceReport, this clears the speech queue first, so each cycle rebuilds the
        // alerts from the current readings. The tire list must not be null here.
        SpeechManager.getInstance().resetAndStop();

        List<TireInfo> tireInfoList = carInfo.getTireInfos();
        for (int i = 0; i < tireInfoList.size(); i++) {
            repeatErrForTire(tireInfoList.get(i));
        }
    }

    public void startVoiceReport() {
        // Queues alerts without resetting speech. The null list is tolerated here, unlike in
        // repeartSpeech.
        List<TireInfo> tireInfoList = carInfo.getTireInfos();
        if (tireInfoList != null) {
            for (int i = 0; i < tireInfoList.size(); i++) {
                repeatErrForTire(tireInfoList.get(i));
            }
        }
    }

    public void updateLinkTimerForAllTires(boolean isActive) {
        FrameLayout tireContainerLayout = getContainer();
        int count = tireContainerLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            // Every child is cast to TireView, so this needs the data layout's views.
            TireView tireView = (TireView) tireContainerLayout.getChildAt(i);
            tireView.updateLinkTimer(isActive);
        }
    }

    //和handleErrForTire类似,但不插入数据库,也不做统计重复检测
    private void repeatErrForTire(TireInfo tireInfo) {
        // Re-registered here as well, so the cycle continues even if another object took the
        // listener slot.
        SpeechManager.getInstance().listener = this;

        if (!tireInfo.getHasBleCode()) {
            return;
        }

        if (!tireInfo.hasData()) {
            return;
        }

        // Link alerts are queued even when the tire is already in the queue, because the
        // containment check covers only the other branch.
        if (tireInfo.isLinkException == 1) {
            if (!TireSettingManager.getInstance().getIsOpenLinkReport()) {
                return;
            }
            int code = TireErrType.ErrTypeConnect.getCode();
            String res = "";
            String tmp = TireExceptionHelper.getErrSpeakContent(code, tireInfo.position_voice);
            res += tmp;
            if (res.length() > 0) {
                SpeechManager.getInstance().addText(res, tireInfo.tire_id);
            }
        } else {
            // Skips a tire the speech manager already holds, so repeated calls do not queue the
            // same tire twice.
            boolean contain = SpeechManager.getInstance().isContainTire(tireInfo.tire_id);
            if (contain) {
                return;
            }
            TireErrType errType = TireErrType.ErrTypeNone;
            TirePresureState presureState = tireInfo.getTirePresureState();
            TireTempState tempState = tireInfo.getTireTempState();
            TireBatteryState batState = tireInfo.getTireBatteryState();
            if (!TireSettingManager.getInstance().getIsOpenBatReport()) {
                batState = TireBatteryState.TireBatteryStateNormal;
            }
            int flag = tireInfo.flag;

            boolean isSpec = false;
            int errCode;
            String positionVoice;

            StringBuilder errStrBuilder = new StringBuilder("");
            // Builds the same text and order as handleErrForTire: pressure, then temperature,
            // battery and leak, joined by commas. It writes no records and sends no notification.
            if (presureState == TirePresureState.TirePresureStateLow) {
                errType = TireErrType.ErrTypePresureLow;

                errCode = errType.getCode();
                positionVoice = tireInfo.position_voice;
                errStrBuilder.append(TireExceptionHelper.getErrSpeakContent(errCode, positionVoice));

                isSpec = true;
            } else if (presureState == TirePresureState.TirePresureStateHigh) {
                errType = TireErrType.ErrTypePresureHigh;

                errCode = errType.getCode();
                positionVoice = tireInfo.position_voice;
                errStrBuilder.append(TireExceptionHelper.getErrSpeakContent(errCode, positionVoice));

                isSpec = true;
            }

            if (tempState == TireTempState.TireTempStateHigh) {
                errType = TireErrType.ErrTypeTempHigh;

                errCode = errType.getCode();
                positionVoice = tireInfo.position_voice;

                String res = TireExceptionHelper.getErrSpeakContent(errCode, positionVoice);
                if (isSpec) {
                    errStrBuilder.append(",");
                }
                isSpec = true;
                errStrBuilder.append(res);
            }

            if (batState == TireBatteryState.TireBatteryStateLow) {
                errType = TireErrType.ErrTypeBatLow;

                errCode = errType.getCode();
                positionVoice = tireInfo.position_voice;

                String res = TireExceptionHelper.getErrSpeakContent(errCode, positionVoice);
                if (isSpec) {
                    errStrBuilder.append(",");

                }
                isSpec = true;
                errStrBuilder.append(res);
            }

            if (flag == BleEventFlag.BleEventLeak.getCode()) {
                errType = TireErrType.ErrTypeLeak;

                errCode = errType.getCode();
                positionVoice = tireInfo.position_voice;

                String res = TireExceptionHelper.getErrSpeakContent(errCode, positionVoice);
                if (isSpec) {
                    errStrBuilder.append(",");
                }
                isSpec = true;
                errStrBuilder.append(res);
            }

            String res = errStrBuilder.toString();
            if (res.length() > 0) {
                SpeechManager.getInstance().addText(res, tireInfo.tire_id);
            }
        }
    }

    private void startTimer() {
        // stopTimer always leaves customTimer null, so the null check below passes and every start
        // builds a new timer and callback. The callback calls repeartSpeech, whose speech ends in
        // onFinishedAllSpeech and comes back here.
        stopTimer();
        if (customTimer == null) {
            // Constructed with 3000 and false; what these arguments control is defined in
            // CustomTimer.
            customTimer = new CustomTimer(3000, false);
            customTimer.callBack = new CustomTimer.CustomTimerCallBack() {
                @Override
                public void timerCallback(CustomTimer sender) {
                    timeReach();
                }
            };
        }
        customTimer.startTimer(true);
    }

    private void timeReach() {
        repeartSpeech();
    }

    private void stopTimer() {
        // Does nothing when no timer exists. It runs on removal and before each start, so at most
        // one timer is live.
        if (customTimer != null) {
            customTimer.stopTimer();
            customTimer = null;
        }
    }
}
