/*
 * Checks the tyre settings screen and TireSettingManager: settings are opened from the home
 * screen's second tab, changed with real touch events, and read back from the front-left tyre
 * view, top-bar icons, notifications, speech and error records after sensors advertise. touch
 * turns view coordinates into window coordinates and dispatches at the root view, so parents such
 * as the settings list can intercept a drag as with a finger. Unit conversion, limit states and
 * slider coupling are also checked directly on TireInfo and a sliders row built outside the list.
 * The helpers share main, which each screen-driving test sets from Phone.start first.
 */
package com.torrorix.tpms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torrorix.tpms.adapters.viewHolders.PresureSlidersViewHolder;
import com.torrorix.tpms.dataModels.CarInfo;
import com.torrorix.tpms.dataModels.TireExceptionInfo;
import com.torrorix.tpms.dataModels.TireInfo;
import com.torrorix.tpms.dbHelper.ErrRecordDBHelper;
import com.torrorix.tpms.dbHelper.MyCarsDBHelper;
import com.torrorix.tpms.enums.CarType;
import com.torrorix.tpms.enums.TireErrType;
import com.torrorix.tpms.enums.TirePresureState;
import com.torrorix.tpms.enums.TireTempState;
import com.torrorix.tpms.managers.SettingManager;
import com.torrorix.tpms.managers.TireSettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TyreSettingsTest {

    /**
     * Read without a check by openSettings, close, chooseCar, frontLeft and imageRes, so it must
     * be set before any of them runs.
     */
    private MainActivity main;

    @Test
    public void settingsChangeUnitsLimitsAndVoiceOnTheHomeScreenPerCar() {
        // Two cars, each with its front-left tyre bound to a sensor code, as binding stores them.
        bindFrontLeft(addCar("123456abc", "My car"), "A1B2C3");
        bindFrontLeft(addCar("car2", "Van"), "D4E5F6");
        // Made current before start, so the home screen opens on this car.
        SettingManager.getInstance().setCurrentCarId("123456abc");
        main = Phone.start();
        advertise("A1B2C3", 80); // raw 80 is 2.5 Bar at 25 ℃
        // Defaults: pressure in Bar, temperature in ℃.
        assertTyre("2.5", "Bar", "25 ℃");

        ActivityController<TaiyaSettingActivity> settings = openSettings();
        RecyclerView list = settings.get().findViewById(R.id.recycle_view);
        // Row 2 holds the pressure unit bar, row 3 the front limit sliders; the tap lands on that
        // spot of the bar.
        tap(row(list, 2).findViewById(R.id.segment_bar), 75, 15); // Psi
        View low = row(list, 3).findViewById(R.id.low_slider);
        View track = low.findViewById(R.id.slider_bk_back);
        float x = track.getLeft() + track.getWidth() * 0.6f; // 2.8 Bar
        // The drag starts on the low slider and leaves it far upward; the slider must keep the
        // gesture so the list does not scroll, and the value follows x alone.
        touch(low, MotionEvent.ACTION_DOWN, 61, 20);
        touch(low, MotionEvent.ACTION_MOVE, 70, 18);
        touch(low, MotionEvent.ACTION_MOVE, 100, -20); // the finger drifts up as it drags
        touch(low, MotionEvent.ACTION_MOVE, x, -60);
        touch(low, MotionEvent.ACTION_UP, x, -60);
        Phone.idle();
        assertEquals(0, list.computeVerticalScrollOffset()); // the list stayed put
        // 40.6 is the dragged 2.8 Bar shown in Psi, the unit picked just before: 2.8 × 14.5 ≈
        // 40.6.
        assertEquals("40.6", text(row(list, 3), R.id.low_value_tv));
        // Row 5 has a view holder only once scrolled into view, and row() needs it.
        scroll(list, 200);
        tap(row(list, 5).findViewById(R.id.segment_bar), 75, 15); // ℉
        close(settings);
        // 2.5 Bar now shows as 36.5 Psi and 25 ℃ as 77 ℉.
        assertTyre("36.5", "Psi", "77 ℉");

        // 2.5 Bar is under the 2.8 Bar front low limit; the one alarm shows four ways: red
        // pressure text, new-log badge, one notification and speech.
        advertise("A1B2C3", 80); // the front low limit is now above the tyre's pressure
        View tyre = frontLeft();
        assertEquals(Color.RED, ((TextView) tyre.findViewById(R.id.presure_value_tv)).getCurrentTextColor());
        assertEquals(R.mipmap.btn_top_alarm_log_new, imageRes(R.id.msg_iv));
        assertEquals(1, shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("front left tyre pressure low", tts.getLastSpokenText());
        assertFalse(tts.isStopped());

        settings = openSettings();
        list = settings.get().findViewById(R.id.recycle_view);
        // Voice off stops speech at once; the scroll away and back then makes the list rebind its
        // first rows, which must still show both switches off.
        row(list, 1).findViewById(R.id.switch_btn).performClick(); // voice off
        row(list, 0).findViewById(R.id.switch_btn).performClick(); // pop-up off
        Phone.idle();
        assertTrue(tts.isStopped());
        scroll(list, 500);
        scroll(list, -500);
        assertFalse(((CompoundButton) row(list, 0).findViewById(R.id.switch_btn)).isChecked());
        assertFalse(((CompoundButton) row(list, 1).findViewById(R.id.switch_btn)).isChecked());
        close(settings);
        // Voice off puts the mute icon on the top bar.
        assertEquals(R.mipmap.btn_top_mute, imageRes(R.id.alram_iv));

        // Settings belong to each car: the van keeps Bar, ℃ and sound, and back on My car its Psi,
        // ℉ and mute return.
        chooseCar("Van");
        advertise("D4E5F6", 80);
        assertTyre("2.5", "Bar", "25 ℃");
        assertEquals(R.mipmap.btn_top_unmute, imageRes(R.id.alram_iv));
        chooseCar("My car");
        assertTyre("36.5", "Psi", "77 ℉");
        assertEquals(R.mipmap.btn_top_mute, imageRes(R.id.alram_iv));

        settings = openSettings();
        list = settings.get().findViewById(R.id.recycle_view);
        scroll(list, 500);
        // Row 9, reached after scrolling, restores defaults once its confirm dialog is agreed.
        row(list, 9).performClick(); // restore defaults
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agreed).performClick();
        Phone.idle();
        close(settings);
        // Defaults bring back Bar, ℃, the main colour instead of red, and sound on.
        assertTyre("2.5", "Bar", "25 ℃");
        assertEquals(main.getColor(R.color.main_color), ((TextView) frontLeft().findViewById(R.id.presure_value_tv)).getCurrentTextColor());
        assertEquals(R.mipmap.btn_top_unmute, imageRes(R.id.alram_iv));
    }

    @Test
    public void batteryAndSignalLostSwitchesGateOnlyTheirOwnAlarm() {
        CarInfo car = addCar("123456abc", "My car");
        bindFrontLeft(car, "A1B2C3");
        // Front right gets its own sensor, so the car keeps hearing one tyre while the front left
        // goes quiet.
        TireInfo frontRight = car.getTireInfos().get(1);
        frontRight.ble_code = "D4E5F6";
        car.updateTireInfo(frontRight);
        SettingManager.getInstance().setCurrentCarId("123456abc");
        main = Phone.start();
        ActivityController<TaiyaSettingActivity> settings = openSettings();
        RecyclerView list = settings.get().findViewById(R.id.recycle_view);
        scroll(list, 500);
        // Rows 7 and 8 are the low-battery and signal-lost switches, off for the first pass.
        row(list, 7).findViewById(R.id.switch_btn).performClick(); // low battery off
        row(list, 8).findViewById(R.id.switch_btn).performClick(); // signal lost off
        close(settings);

        ErrRecordDBHelper records = ErrRecordDBHelper.getDBHelper();
        ShadowTextToSpeech tts = null;
        // Pass 0 runs with both switches off, pass 1 with both on; records build up over both
        // passes.
        for (int on = 0; on < 2; on++) {
            // 2.0 V and 1.6 Bar: the pressure alarm is raised whatever the battery switch says.
            LiveDataTest.receive(Phone.advertisement("A1B2C3", 82, 50, 80, 0));
            tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
            // In pass 1 the battery alarm is spoken after the pressure alarm, joined by a comma.
            assertEquals(on == 0 ? "front left tyre pressure low"
                    : "front left tyre pressure low,front left tyre sensor battery low", tts.getLastSpokenText());
            // Front right is heard in each of 31 minutes while front left sends nothing.
            for (int minute = 0; minute < 31; minute++) { // the car drives on: only the front left falls silent
                LiveDataTest.pass(Duration.ofMinutes(1));
                advertise("D4E5F6", 80);
            }
            List<Integer> types = new ArrayList<>();
            for (TireExceptionInfo record : records.getAllItems()) {
                types.add(record.errType);
            }
            // Counted over both passes: pass 0 stores pressure low only; pass 1 adds pressure low,
            // battery low and signal lost, 4 in all.
            assertEquals(on == 0 ? 1 : 4, types.size());
            assertEquals(on == 1, types.contains(TireErrType.ErrTypeBatLow.getCode()));
            assertEquals(on == 1, types.contains(TireErrType.ErrTypeConnect.getCode()));
            // Turned back on through the manager rather than the screen, ready for pass 1.
            TireSettingManager.getInstance().setIsOpenBatReport(true);
            TireSettingManager.getInstance().setIsOpenLinkReport(true);
        }
    }

    @Test
    public void unitsConvertTheSensorValuesAndTheLimits() {
        Phone.start();
        TireSettingManager manager = TireSettingManager.getInstance();
        TireInfo tyre = new TireInfo();
        tyre.presure = 100; // 314.4 kPa
        tyre.temperature = 0; // -55 ℃
        // The same 314.4 kPa, rounded to one decimal for Bar, Psi and Kgf and to a whole number
        // for kPa.
        assertEquals("3.1", tyre.getPresureStringByUnit("Bar"));
        assertEquals("45.6", tyre.getPresureStringByUnit("Psi"));
        assertEquals("3.2", tyre.getPresureStringByUnit("Kgf"));
        assertEquals("314", tyre.getPresureStringByUnit("Kpa"));
        assertEquals("-55 ℃", tyre.getTempStringByUnit("℃"));
        // -55 × 9 / 5 + 32 = -67.
        assertEquals("-67 ℉", tyre.getTempStringByUnit("℉"));

        // A new sliders row after each unit change shows the high limit in that unit: 3.2 Bar,
        // 46.4 Psi, 3.3 Kgf, 320 kPa.
        String[] units = {"Bar", "Psi", "Kgf", "Kpa"};
        String[] shown = {"3.2", "46.4", "3.3", "320"};
        for (int i = 0; i < units.length; i++) {
            manager.setPresureUnit(units[i]);
            assertEquals(units[i], shown[i], text(slidersRow().itemView, R.id.high_value_tv));
        }
    }

    @Test
    public void limitsAreInclusivePerAxleAndKeptApartBySliders() {
        Phone.start();
        TireSettingManager manager = TireSettingManager.getInstance();
        manager.setFrontPresureLow(2.0f);
        TireInfo tyre = new TireInfo();
        tyre.presure = 64; // 2.0 Bar after rounding
        tyre.isFront = 1;
        // Pressure equal to the front low limit counts as low.
        assertEquals(TirePresureState.TirePresureStateLow, tyre.getTirePresureState());
        tyre.isFront = 0; // the rear keeps its own low limit of 1.8
        assertEquals(TirePresureState.TirePresureStateNormal, tyre.getTirePresureState());
        tyre.presure = 102; // 3.2 Bar, the rear high limit
        // Equal to the high limit counts as high.
        assertEquals(TirePresureState.TirePresureStateHigh, tyre.getTirePresureState());

        manager.setTempUnit("℉"); // the limit stays in ℃ whatever the unit shown
        tyre.temperature = 125; // 70 ℃, the top limit
        // Temperature at its limit stays normal; only a value above it is high.
        assertEquals(TireTempState.TireTempStateNormal, tyre.getTireTempState());
        tyre.temperature = 126;
        assertEquals(TireTempState.TireTempStateHigh, tyre.getTireTempState());

        PresureSlidersViewHolder row = slidersRow();
        // The progress values in these tests fit 1.0 + 3 × p Bar: 0.2 gives 1.6, 0.6 gives 2.8,
        // 0.9 gives 3.7.
        row.highUpdateProgress(0.2f); // high 1.6 pushes the front low down to 1.5
        assertEquals(1.6f, manager.getFrontPresureHigh(), 0.001f);
        assertEquals(1.5f, manager.getFrontPresureLow(), 0.001f);
        row.lowUpdateProgress(0.9f); // low 3.7 pushes the front high up to 3.8
        assertEquals(3.7f, manager.getFrontPresureLow(), 0.001f);
        assertEquals(3.8f, manager.getFrontPresureHigh(), 0.001f);
    }

    @Test
    public void aDraggedSliderKeepsItsPlaceOnResize() {
        main = Phone.start();
        TaiyaSettingActivity settings = openSettings().get();
        View low = row(settings.findViewById(R.id.recycle_view), 3).findViewById(R.id.low_slider);
        View track = low.findViewById(R.id.slider_bk_back);
        // A tap at 60% of the track moves the ball there.
        tap(low, track.getLeft() + track.getWidth() * 0.6f, 20); // 2.8 Bar
        settings.getWindow().setLayout(240, ViewGroup.LayoutParams.MATCH_PARENT); // narrower, as in split screen
        Phone.idle();
        // Compared with 60% of the new, narrower track width, within 1 px.
        assertEquals((int) (track.getWidth() * 0.6f), low.findViewById(R.id.slider_ball).getLeft(), 1);
    }

    /** The front pressure row of the settings list, bound as the list binds it. */
    private static PresureSlidersViewHolder slidersRow() {
        // Limits are read from the manager at build time, so a unit set before this call shows in
        // the values; the TaiyaSettingAdapter listener carries highUpdateProgress and
        // lowUpdateProgress into TireSettingManager, as the slider asserts show.
        Context context = RuntimeEnvironment.getApplication();
        View view = LayoutInflater.from(context).inflate(R.layout.cell_presure_slider, null);
        PresureSlidersViewHolder row = new PresureSlidersViewHolder(view);
        TireSettingManager manager = TireSettingManager.getInstance();
        row.sethValue(manager.getFrontPresureHigh());
        row.setlValue(manager.getFrontPresureLow());
        row.setTag("1");
        row.presureSlidersListener = new com.torrorix.tpms.adapters.TaiyaSettingAdapter(context);
        return row;
    }

    /**
     * Saves a car of type CarType_4_car under the given id and name.
     */
    private static CarInfo addCar(String id, String name) {
        CarInfo car = new CarInfo();
        car.carId = id;
        car.name = name;
        car.carType = CarType.CarType_4_car.getCode();
        MyCarsDBHelper.defaultDBHelper().insert(car);
        return car;
    }

    /**
     * Saved through updateTireInfo, so it can be done before Phone.start.
     */
    private static void bindFrontLeft(CarInfo car, String code) {
        TireInfo tyre = car.getTireInfos().get(0);
        tyre.ble_code = code;
        car.updateTireInfo(tyre);
    }

    /** The sensor with this code, heard from its own address by the one scan the app runs; 80 is 2.5 Bar. */
    private static void advertise(String code, int pressure) {
        // For A1B2C3 the address is C0:00:00:A1:B2:C3; battery 100 and temperature 80 are the same
        // in every reading here.
        String address = "C0:00:00:" + code.substring(0, 2) + ":" + code.substring(2, 4) + ":" + code.substring(4);
        assertEquals(1, Phone.advertise(Phone.advertisement(code, 100, pressure, 80, 0), address));
    }

    /**
     * Row 1 of the second tab starts the settings; Robolectric only records the start, so the
     * activity is built from that intent.
     */
    private ActivityController<TaiyaSettingActivity> openSettings() {
        main.findViewById(R.id.tab_item2).performClick();
        Phone.idle();
        RecyclerView rows = main.findViewById(R.id.fragment_container2).findViewById(R.id.recycle_view);
        tap(rows.getChildAt(1), 10, 10); // "Tyre settings"
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<TaiyaSettingActivity> settings = Robolectric.buildActivity(TaiyaSettingActivity.class, intent).setup();
        Phone.idle();
        return settings;
    }

    /**
     * The back item must finish the activity; the controller then runs pause, stop and destroy,
     * which Robolectric does not do by itself, and tab 1 brings the tyre views back for the
     * asserts.
     */
    private void close(ActivityController<TaiyaSettingActivity> settings) {
        settings.get().findViewById(R.id.navi_left_item).performClick();
        assertTrue(settings.get().isFinishing());
        settings.pause().stop().destroy();
        main.findViewById(R.id.tab_item1).performClick();
        Phone.idle();
    }

    /**
     * The car popup is the decor view's last child; its row whose title matches is tapped, and an
     * AssertionError names a car with no row.
     */
    private void chooseCar(String name) {
        main.findViewById(R.id.car_btn).performClick();
        Phone.idle();
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        RecyclerView cars = decor.getChildAt(decor.getChildCount() - 1).findViewById(R.id.recycle_view);
        for (int i = 0; i < cars.getChildCount(); i++) {
            if (name.equals(text(cars.getChildAt(i), R.id.title_tv))) {
                tap(cars.getChildAt(i), 10, 10);
                return;
            }
        }
        throw new AssertionError(name);
    }

    private View frontLeft() {
        // The first tyre view, index 0, the tyre bindFrontLeft binds.
        return ((ViewGroup) ((ViewGroup) main.findViewById(R.id.scroll_view)).getChildAt(0)).getChildAt(0);
    }

    private void assertTyre(String pressure, String unit, String temperature) {
        View tyre = frontLeft();
        assertEquals(pressure, text(tyre, R.id.presure_value_tv));
        assertEquals(unit, text(tyre, R.id.presure_unit_tv));
        assertEquals(temperature, text(tyre, R.id.temp_tv));
    }

    private int imageRes(int id) {
        // The resource id Robolectric saw the drawable created from.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static View row(RecyclerView list, int position) {
        // Null, and so a NullPointerException here, when the position is not laid out; lower rows
        // need a scroll first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A finger drag on the list, in steps as a finger moves. */
    private static void scroll(RecyclerView list, int dy) {
        // For dy 500 the finger starts 10 px above the list's bottom and rises 500 px in ten moves
        // of 50 px, idling after each; a negative dy starts 10 px below the top and moves down.
        float y = dy > 0 ? list.getHeight() - 10 : 10;
        touch(list, MotionEvent.ACTION_DOWN, 5, y);
        for (int step = 1; step <= 10; step++) {
            touch(list, MotionEvent.ACTION_MOVE, 5, y - dy * step / 10f);
            Phone.idle();
        }
        touch(list, MotionEvent.ACTION_UP, 5, y - dy);
        Phone.idle();
    }

    /**
     * x and y are relative to the view's top left.
     */
    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        Phone.idle();
    }

    /** One touch event given to the window at (x, y) inside the view. */
    private static void touch(View view, int action, float x, float y) {
        // The event's down time equals its event time, and it is recycled once dispatched.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0);
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }
}
