/*
 * Draws one tire card from a TireInfo: a background chosen by connection, leak and temperature
 * state, a pressure needle image, and pressure, temperature and battery readings in normal or
 * warning colors. The owner sets the size type first and then passes data through setTireInfo,
 * which refreshes the widgets; setTireViewSizeTyp alone changes only text sizes. updateLinkState
 * and updateLinkTimer run a link timer whose expiry marks the shared TireInfo as having a link
 * exception and broadcasts the tire's ble_code. Touches arrive from OnMultiTouchListener as
 * counts, and a leaking tire runs a looping flash animation that stops on detach and restarts on
 * attach.
 */
package com.torrorix.tpms.customViews.customViews;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torrorix.tpms.BindTypeChooseActivity;
import com.torrorix.tpms.R;
import com.torrorix.tpms.customViews.dialogs.GuideDialog;
import com.torrorix.tpms.dataModels.TireInfo;
import com.torrorix.tpms.enums.BleEventFlag;
import com.torrorix.tpms.enums.TireBatteryState;
import com.torrorix.tpms.enums.TireBlueState;
import com.torrorix.tpms.enums.TirePresureState;
import com.torrorix.tpms.enums.TireTempState;
import com.torrorix.tpms.enums.TireViewSizeType;
import com.torrorix.tpms.managers.TireSettingManager;
import com.torrorix.tpms.tools.CommonUtil;
import com.torrorix.tpms.tools.ContextVal;
import com.torrorix.tpms.tools.CustomTimer;
import com.torrorix.tpms.tools.Dimen;
import com.torrorix.tpms.tools.OnMultiTouchListener;

import java.util.Locale;

/**
 * Implements MultiTouchListener so the OnMultiTouchListener built in initViews can report its
 * counts back to onTouchCount.
 */
public class TireView extends FrameLayout implements OnMultiTouchListener.MultiTouchListener{

    private ConstraintLayout constraintLayout;
    private ImageView progressIV;
    private ImageView progressErrIV;
    private TextView batTV;
    private ImageView batIV;
    private TextView tempTV;
    private ImageView tempIV;
    private TextView presureUnitTV;
    private TextView presureValueTV;
    private TextView statusTV;
    private ImageView leftAnimIV;
    private ImageView rightAnimIV;

    /**
     * Timeout given to each new CustomTimer; the timer's callback runs timeReach.
     */
    private final int kLinkTimeOut = 1800000;
    private CustomTimer timer;

    /**
     * Held by reference, so timeReach writes isLinkException into the same object the caller
     * passed to setTireInfo.
     */
    private TireInfo tireInfo;
    private TireViewSizeType tireViewSizeTyp;
    private OnMultiTouchListener touchListener;

    /**
     * Text sizes for each TireViewSizeType, from Bigger down to Small; TextView.setTextSize reads
     * a bare number as scaled pixels.
     */
    private final int presureFontBigger = 32;
    private final int presureFontBig = 30;
    private final int presureFontMedium = 24;
    private final int presureFontSmall = 20;

    private final int presureUnitFontBigger = 16;
    private final int presureUnitFontBig = 14;
    private final int presureUnitFontMedium = 12;
    private final int presureUnitFontSmall = 9;

    private final int tempFontBigger = 18;
    private final int tempFontBig = 16;
    private final int tempFontMedium = 14;
    private final int tempFontSmall = 11;

    private final int batFontBigger = 15;
    private final int batFontBig = 14;
    private final int batFontMedium = 12;
    private final int batFontSmall = 10;

    private final int statusFontBigger = 18;
    private final int statusFontBig = 16;
    private final int statusFontMedium = 14;
    private final int statusFontSmall = 12;

    public TireView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public TireView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TireView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflated without a parent and then added, so the layout's root must be a
        // ConstraintLayout for the cast below and for the ConstraintSet edits elsewhere.
        View view = View.inflate(context, R.layout.view_tire_view,null);
        addView(view);
        constraintLayout = (ConstraintLayout)view;
        progressIV = view.findViewById(R.id.progress_iv);
        progressErrIV = view.findViewById(R.id.progress_err_iv);
        batTV = view.findViewById(R.id.bat_tv);
        batIV = view.findViewById(R.id.bat_iv);
        tempTV = view.findViewById(R.id.temp_tv);
        tempIV = view.findViewById(R.id.temp_iv);
        presureUnitTV = view.findViewById(R.id.presure_unit_tv);
        presureValueTV = view.findViewById(R.id.presure_value_tv);
        statusTV = view.findViewById(R.id.status_tv);

        leftAnimIV = view.findViewById(R.id.left_anim_iv);
        rightAnimIV = view.findViewById(R.id.right_anim_iv);

        // Clicks on the inner layout go to the OnMultiTouchListener, which passes a count back to
        // onTouchCount.
        touchListener = new OnMultiTouchListener();
        touchListener.multiTouchListener = this;
        constraintLayout.setOnClickListener(touchListener);
    }

    /**
     * Entry point for new data: stores the reference and redraws. The TireInfo must not be null,
     * since every later step reads its fields.
     */
    public void setTireInfo(TireInfo tireInfo) {
        this.tireInfo = tireInfo;
        setupViews();
    }

    /**
     * Sets the gap between the battery row, the temperature row and the pressure unit: Bigger uses
     * 35 and 15 dp, Big 25 and 10, Small 5 and 0 plus a 3 dp temperature icon offset. Medium and
     * an unset type leave the constraints as they are, so margins from an earlier size stay in
     * place. It runs only from the connected path, so the size type must be set before setTireInfo
     * for the margins to match.
     */
    private void setupLayout() {
        if (tireViewSizeTyp == TireViewSizeType.TireViewSizeTypeBigger){
            ConstraintSet set = new ConstraintSet();
            set.clone(constraintLayout);
            set.connect(R.id.temp_tv,ConstraintSet.BOTTOM,R.id.bat_ll,ConstraintSet.TOP,Dimen.dpToPixel(35));
            set.connect(R.id.presure_unit_tv,ConstraintSet.BOTTOM,R.id.temp_tv,ConstraintSet.TOP,Dimen.dpToPixel(15));
            set.applyTo(constraintLayout);

        }else if (tireViewSizeTyp == TireViewSizeType.TireViewSizeTypeBig) {
            ConstraintSet set = new ConstraintSet();
            set.clone(constraintLayout);
            set.connect(R.id.temp_tv,ConstraintSet.BOTTOM,R.id.bat_ll,ConstraintSet.TOP,Dimen.dpToPixel(25));
            set.connect(R.id.presure_unit_tv,ConstraintSet.BOTTOM,R.id.temp_tv,ConstraintSet.TOP,Dimen.dpToPixel(10));
            set.applyTo(constraintLayout);
        } else if (tireViewSizeTyp == TireViewSizeType.TireViewSizeTypeSmall) {
            ConstraintSet set = new ConstraintSet();
            set.clone(constraintLayout);
            // 调整温度图标位置
            set.connect(R.id.temp_tv,ConstraintSet.BOTTOM,R.id.bat_ll,ConstraintSet.TOP,Dimen.dpToPixel(5));
            set.connect(R.id.temp_iv,ConstraintSet.BOTTOM,R.id.temp_tv,ConstraintSet.BOTTOM,Dimen.dpToPixel(3));

            //调整压力位置
            set.connect(R.id.presure_unit_tv,ConstraintSet.BOTTOM,R.id.temp_tv,ConstraintSet.TOP,Dimen.dpToPixel(0));
            set.applyTo(constraintLayout);
        }
    }

    /**
     * Only text sizes change here; the matching margins are applied later by setupLayout when
     * connected data is drawn. A null or unlisted type changes nothing.
     */
    public void setTireViewSizeTyp(TireViewSizeType tireViewSizeTyp) {
        this.tireViewSizeTyp = tireViewSizeTyp;

        if (tireViewSizeTyp == TireViewSizeType.TireViewSizeTypeBigger) {

            presureUnitTV.setTextSize(presureUnitFontBigger);
            presureValueTV.setTextSize(presureFontBigger);
            tempTV.setTextSize(tempFontBigger);
            batTV.setTextSize(batFontBigger);
            statusTV.setTextSize(statusFontBigger);

        } else if (tireViewSizeTyp == TireViewSizeType.TireViewSizeTypeBig) {

            presureUnitTV.setTextSize(presureUnitFontBig);
            presureValueTV.setTextSize(presureFontBig);
            tempTV.setTextSize(tempFontBig);
            batTV.setTextSize(batFontBig);
            statusTV.setTextSize(statusFontBig);

        } else if (tireViewSizeTyp == TireViewSizeType.TireViewSizeTypeMedium) {

            presureUnitTV.setTextSize(presureUnitFontMedium);
            presureValueTV.setTextSize(presureFontMedium);
            tempTV.setTextSize(tempFontMedium);
            batTV.setTextSize(batFontMedium);
            statusTV.setTextSize(statusFontMedium);

        } else if (tireViewSizeTyp == TireViewSizeType.TireViewSizeTypeSmall) {

            presureUnitTV.setTextSize(presureUnitFontSmall);
            presureValueTV.setTextSize(presureFontSmall);
            tempTV.setTextSize(tempFontSmall);
            batTV.setTextSize(batFontSmall);
            statusTV.setTextSize(statusFontSmall);
        }

    }

    /**
     * Background and needle are set for every state first; readings are filled in only for a
     * connected sensor with no link exception, and cleared in every other case.
     */
    private void setupViews() {

        int bkImageId = getBkImageId();
        constraintLayout.setBackgroundResource(bkImageId);

        int progressImage = getProgressImage();
        progressIV.setBackgroundResource(progressImage);
        if (tireInfo.getBlueState() == TireBlueState.TireBlueState_Connected
                && tireInfo.isLinkException == 0) {
            setupValuesForConnected();
        } else {
            clearValues();
        }
    }

    /**
     * A tire whose pressure, temperature and battery are all zero counts as having no readings,
     * e.g. 0, 0 and 0 make a connected card show dashes instead of zeros.
     */
    private boolean hasData() {
        return tireInfo.presure != 0 || tireInfo.temperature != 0 || tireInfo.battery != 0;
    }

    private void setupValuesForConnected() {

        // Units are read from the global settings on each redraw, so a unit change appears only on
        // the next setTireInfo.
        String presureUnit = TireSettingManager.getInstance().getPresureUnit();
        String tempUnit = TireSettingManager.getInstance().getTempUnit();

        presureUnitTV.setText(presureUnit);

        if (hasData() == true) {
            int progressImage = getProgressImage();
            progressIV.setBackgroundResource(progressImage);
            progressIV.setVisibility(VISIBLE);

            // getPresureImage gives 0 while pressure is normal, which leaves the ring view with no
            // background.
            int presureImage = getPresureImage();
            progressErrIV.setBackgroundResource(presureImage);
            progressErrIV.setVisibility(VISIBLE);

            // 气压
            String presureStringByUnit = tireInfo.getPresureStringByUnit(presureUnit);
            presureValueTV.setText(presureStringByUnit);
            presureUnitTV.setVisibility(VISIBLE);
            int presureColor = getPresureColor();
            presureValueTV.setTextColor(presureColor);

            // 温度
            int tempImageId = R.mipmap.icon_sensor_temp_normal;
            int tempValueColor = getContext().getColor(R.color.main_color);
            // Only TireTempStateHigh switches to the high icon and red; every other state keeps
            // the normal icon and the main color.
            if (tireInfo.getTireTempState() == TireTempState.TireTempStateHigh) {
                tempImageId = R.mipmap.icon_sensor_temp_high;
                tempValueColor = getContext().getColor(R.color.red);
            }
            tempIV.setBackgroundResource(tempImageId);
            tempIV.setVisibility(VISIBLE);

            String tempStringByUnit = tireInfo.getTempStringByUnit(tempUnit);
            tempTV.setText(tempStringByUnit);
            tempTV.setTextColor(tempValueColor);

            // 电池
            int batImageId = R.mipmap.icon_sensor_battery_normal;
            int batValueColor = getContext().getColor(R.color.main_color);
            if (tireInfo.getTireBatteryState() == TireBatteryState.TireBatteryStateLow) {
                batImageId = R.mipmap.icon_sensor_battery_low;
                batValueColor = getContext().getColor(R.color.red);
            }
            batIV.setBackgroundResource(batImageId);
            // Formatted with the default locale and one decimal, e.g. 3.04 becomes 3.0V where the
            // locale uses a point; the text then passes through CommonUtil.convertDouhaoToPoint.
            String batStringByUnit = String.format("%.1fV",tireInfo.battery);
            batStringByUnit = CommonUtil.convertDouhaoToPoint(batStringByUnit);
            batIV.setVisibility(VISIBLE);
            batTV.setText(batStringByUnit);
            batTV.setTextColor(batValueColor);

            statusTV.setVisibility(INVISIBLE);

        } else {
            // No readings yet: the needle and ring are hidden and dashes stand in for the values,
            // with the temperature unit appended after its dashes.
            progressIV.setVisibility(INVISIBLE);
            progressErrIV.setVisibility(INVISIBLE);
            presureValueTV.setText("--");
            presureUnitTV.setVisibility(VISIBLE);
            int presureColor = getContext().getColor(R.color.main_color);
            presureValueTV.setTextColor(presureColor);

            tempIV.setBackgroundResource(R.mipmap.icon_sensor_temp_normal);
            tempIV.setVisibility(VISIBLE);
            String temp = "--";
            String tempStringByUnit = String.format("%s%s",temp, tempUnit);
            tempStringByUnit = CommonUtil.convertDouhaoToPoint(tempStringByUnit);
            tempTV.setText(tempStringByUnit);

            batIV.setBackgroundResource(R.mipmap.icon_sensor_battery_normal);
            String bat = "--V";
            bat = CommonUtil.convertDouhaoToPoint(bat);
            batIV.setVisibility(VISIBLE);
            batTV.setText(bat);

            statusTV.setVisibility(INVISIBLE);
        }

        setupLayout();

        // The leak flag controls both the flash images and the loop; startLeakAnimation returns
        // early while a loop is running, so redrawing a leaking tire does not stack a second loop.
        if (tireInfo.flag == BleEventFlag.BleEventLeak.getCode()) {

            leftAnimIV.setVisibility(VISIBLE);
            rightAnimIV.setVisibility(VISIBLE);
            startLeakAnimation();
        } else {

            leftAnimIV.setVisibility(INVISIBLE);
            rightAnimIV.setVisibility(INVISIBLE);
            stopLeakAnimation();
        }
    }

    /**
     * Runs for every state except connected without a link exception: readings are emptied and
     * icons hidden, and the status text shows unless isLinkException is 1. Any running leak loop
     * is stopped.
     */
    private void clearValues() {
        presureValueTV.setText("");
        tempTV.setText("");
        batTV.setText("");
        presureUnitTV.setVisibility(INVISIBLE);
        tempIV.setVisibility(INVISIBLE);
        progressErrIV.setVisibility(INVISIBLE);
        progressIV.setVisibility(INVISIBLE);
        batIV.setVisibility(INVISIBLE);

        if (tireInfo.isLinkException == 1) {
            statusTV.setVisibility(INVISIBLE);
        } else {
            statusTV.setVisibility(VISIBLE);
        }
        leftAnimIV.setVisibility(INVISIBLE);
        rightAnimIV.setVisibility(INVISIBLE);
        stopLeakAnimation();
    }

    /**
     * For a connected tire without a link exception, leak comes before high temperature, then
     * green. A connected tire with a link exception and a disconnected tire both get gray, and any
     * other blue state gets wheel_bg_gray0. getIdentifier returns 0 when no mipmap has that name.
     */
    private int getBkImageId() {
        String bgImageName = "wheel_bg_gray";
        if (tireInfo.getBlueState() == TireBlueState.TireBlueState_Connected) {
            if (tireInfo.isLinkException == 1){
                bgImageName = "wheel_bg_gray";
            } else {
                if (tireInfo.flag == BleEventFlag.BleEventLeak.getCode()) {
                    bgImageName = "wheel_bg_red_leaking";
                } else if(tireInfo.getTireTempState() == TireTempState.TireTempStateHigh) {
                    bgImageName = "wheel_bg_red";
                } else {
                    bgImageName = "wheel_bg_green";
                }
            }
        } else if (tireInfo.getBlueState() == TireBlueState.TireBlueState_Disconnect) {
            bgImageName = "wheel_bg_gray";
        } else {
            bgImageName = "wheel_bg_gray0";
        }
        Context context = getContext();
        return context.getResources().getIdentifier(bgImageName, "mipmap", context.getPackageName());
    }

    /**
     * Returns the red ring only for a connected tire with no link exception whose pressure state
     * is not normal; otherwise 0.
     */
    private int getPresureImage() {
        int id = 0;
        if (tireInfo.getBlueState() == TireBlueState.TireBlueState_Connected
                && tireInfo.isLinkException == 0) {
            if (tireInfo.getTirePresureState() != TirePresureState.TirePresureStateNormal) {
                String imageName = "wheel_red_circle";
                Context context = getContext();
                return context.getResources().getIdentifier(imageName, "mipmap", context.getPackageName());
            }
        }
        return id;
    }

    /**
     * Builds a two-digit needle name from the pressure level, e.g. level 7 gives wheel_needle_07
     * and level 12 gives wheel_needle_12. Locale.ROOT keeps the digits ASCII so the names match
     * resource names in any locale. Other link states return 0.
     */
    private int getProgressImage() {
        int id = 0;
        if (tireInfo.getBlueState() == TireBlueState.TireBlueState_Connected
                && tireInfo.isLinkException == 0) {
            int level = tireInfo.getPresureLeve();
            String imageName;
            if (level < 10) {
                imageName = String.format(Locale.ROOT, "wheel_needle_0%d", level);
            } else {
                imageName = String.format(Locale.ROOT, "wheel_needle_%d", level);
            }
            Context context = getContext();
            return context.getResources().getIdentifier(imageName,"mipmap", context.getPackageName());
        }
        return id;
    }

    private int getPresureColor() {
        // Normal pressure uses main_color read through the application context, and any other
        // state uses plain Color.RED.
        return tireInfo.getTirePresureState() == TirePresureState.TirePresureStateNormal ? ContextVal.getAppContext().getColor(R.color.main_color) : Color.RED;
    }

    private void showBleInfo() {
        Context context = getContext();

        // bleInfo must hold exactly five comma-separated parts, shown in order under the sensor
        // version, BLE version, date, name and MAC address labels; null or any other count opens
        // no dialog.
        if (tireInfo.bleInfo == null) return;

        String ble_info = "";
        String[] components = tireInfo.bleInfo.split(",");
        if (components.length == 5) {
            ble_info = context.getString(R.string.sensor_version) + components[0] + "\n" +
                context.getString(R.string.ble_verison) + components[1] + "\n" +
                context.getString(R.string.ble_date) + components[2] + "\n" +
                context.getString(R.string.ble_name) + components[3] + "\n" +
                context.getString(R.string.mac_address) + components[4];

            GuideDialog guideDialog = new GuideDialog(context, R.style.ActivityMenuTheme);
            guideDialog.show();
            guideDialog.setContent(ble_info);
        }
    }

    // ------------------------------ 连接超时逻辑 -------------------------
    public void updateLinkState() {

        // Restarts the timeout for a connected tire with no link exception and stops it in every
        // other state, so it can run after each state change.
        if (tireInfo.getBlueState() == TireBlueState.TireBlueState_Connected
                && tireInfo.isLinkException == 0) {
            startTimer();
        } else {
            stopTimer();
        }
    }

    public void updateLinkTimer(boolean reset) {
        // reset true only stops the timer; false starts the full timeout again.
        if (reset) {
            stopTimer();
        } else {
            startTimer();
        }
    }

    private void startTimer() {
        // stopTimer discards any existing timer and nulls the field, so a new CustomTimer is built
        // on every call and the countdown always starts again from kLinkTimeOut.
        stopTimer();
        if (timer == null) {
            timer = new CustomTimer(kLinkTimeOut, false);
            timer.callBack = new CustomTimer.CustomTimerCallBack() {
                @Override
                public void timerCallback(CustomTimer timer) {
                    timeReach();
                }
            };
        }
        timer.startTimer(true);
    }

    private void timeReach() {
        // Runs from the timer callback: flags the shared TireInfo, then sends
        // kLinkExceptionNotification with the tire's ble_code through LocalBroadcastManager. The
        // widgets are not redrawn here; they change only when setTireInfo runs again.
        tireInfo.isLinkException = 1;

        Context context = getContext();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent("kLinkExceptionNotification");
        intent.putExtra("ble_code",tireInfo.ble_code);
        manager.sendBroadcast(intent);
    }

    private void stopTimer() {
        // Does nothing when no timer exists; nulling the field lets startTimer build a fresh one.
        if (timer != null) {
            timer.stopTimer();
            timer = null;
        }
    }

    /**
     * Count 1 opens BindTypeChooseActivity only for a tire that is not connected, count 2 shows
     * the sensor info dialog only for a connected one, and other counts do nothing.
     */
    @Override
    public void onTouchCount(int count) {
        if (count == 1) {
            if (tireInfo.getBlueState() != TireBlueState.TireBlueState_Connected) {
                Context context = getContext();
                Intent intent = new Intent(context,BindTypeChooseActivity.class);
                context.startActivity(intent);
            }
        } else if (count == 2) {
            if (tireInfo.getBlueState() == TireBlueState.TireBlueState_Connected) {
                showBleInfo();
            }
        }
    }

    // ---------------------------------- 漏气动画 ----------------------------------
    private float getScaleRatio() {

        // Ratio of the view's layout width to the pixel width of the wheel_bg_blue bitmap, e.g.
        // 300 over 600 gives 0.5. It reads getLayoutParams().width, so layout params must already
        // be set, and it decodes the bitmap on every call.
        String name = "wheel_bg_blue";
        Context context = getContext();
        int drawebleid = context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawebleid);
        int xpic = bitmap.getWidth();
        int xView = getLayoutParams().width;

        return xView / (float)xpic;
    }

    /**
     * Call once the view has its layout params: both flash images take the left flash bitmap's
     * size times the scale ratio, e.g. 80 by 120 pixels at 0.5 become 40 by 60. The right image
     * reuses the left image's size.
     */
    public void layoutFinished() {

        float ratio = getScaleRatio();

        String name = "wheel_leaking_flash_left";
        Context context = getContext();
        int drawebleid = context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawebleid);
        int leftPicW = bitmap.getWidth();
        int leftPicH = bitmap.getHeight();

        int leftReqW = (int)(leftPicW * ratio);
        int leftReqH = (int)(leftPicH * ratio);

        ConstraintSet set = new ConstraintSet();
        set.clone(constraintLayout);
        set.constrainWidth(R.id.left_anim_iv,leftReqW);
        set.constrainHeight(R.id.left_anim_iv,leftReqH);

        set.constrainWidth(R.id.right_anim_iv,leftReqW);
        set.constrainHeight(R.id.right_anim_iv,leftReqH);

        set.applyTo(constraintLayout);
    }

    /**
     * True while the loop should go on; each cycle's end listener reads it to decide whether to
     * build the next cycle.
     */
    private boolean isLeakAnimating;
    /**
     * The cycle now running, kept so stopLeakAnimation can cancel it.
     */
    private AnimatorSet leakAnimator;
    private void startLeakAnimation() {
        if (isLeakAnimating) return;
        isLeakAnimating = true;

        didStartLeakAnimation();
    }

    private void didStartLeakAnimation() {
        // Each 600 ms cycle slides the left flash 7 dp left and the right flash 7 dp right while
        // both fade from opaque to clear; the next cycle starts again from offset 0.
        int xMoveLeft = Dimen.dpToPixel(-7);
        int xMoveRight = Dimen.dpToPixel(7);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(600);
        ObjectAnimator animatorLeftM = ObjectAnimator.ofFloat(leftAnimIV,"translationX",0,xMoveLeft);
        ObjectAnimator animatorLeftA = ObjectAnimator.ofFloat(leftAnimIV,"alpha",1,0);
        ObjectAnimator animatorRightM = ObjectAnimator.ofFloat(rightAnimIV,"translationX",0,xMoveRight);
        ObjectAnimator animatorRightA = ObjectAnimator.ofFloat(rightAnimIV,"alpha",1,0);

        set.playTogether(animatorLeftM,animatorLeftA,animatorRightM,animatorRightA);
        set.start();
        leakAnimator = set;
        // The listener is added after start(); this works because onAnimationEnd fires after this
        // frame. Each cycle builds a new AnimatorSet, and the loop ends when stopLeakAnimation
        // clears the flag and cancels the running cycle.
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isLeakAnimating) {
                    didStartLeakAnimation();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void stopLeakAnimation() {
        // Clears the flag and cancels the current cycle, so a later start runs the only chain.
        isLeakAnimating = false;
        if (leakAnimator != null) leakAnimator.cancel();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flashes show only for a leaking tire, so they start again when the card comes back.
        if (leftAnimIV.getVisibility() == VISIBLE) startLeakAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A card taken off the screen stops its flashes, so the animation no longer holds it.
        stopLeakAnimation();
    }
}
