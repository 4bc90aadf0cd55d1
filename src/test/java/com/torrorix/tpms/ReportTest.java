/*
 * Drives the error report as a user would: cars and error records are seeded straight into
 * MyCarsDBHelper and ErrRecordDBHelper, or raised by a sensor reading, then ReportActivity is
 * opened from the home screen's message button and its rows are read after each car, day-range and
 * type filter and after deleting checked rows in edit mode. Each user-step helper ends by idling
 * the main looper, so the next read sees every posted update. The screen readers look only at
 * laid-out RecyclerView children, so each asserted list must fit the tall screen the Config
 * qualifier sets. Robolectric launches no started activity itself; follow and giveResult build
 * them and carry results back by hand.
 */
package com.torrorix.tpms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torrorix.tpms.dataModels.CarInfo;
import com.torrorix.tpms.dataModels.TireExceptionInfo;
import com.torrorix.tpms.dataModels.TireInfo;
import com.torrorix.tpms.dbHelper.ErrRecordDBHelper;
import com.torrorix.tpms.dbHelper.MyCarsDBHelper;
import com.torrorix.tpms.enums.TireErrType;
import com.torrorix.tpms.managers.SettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The error report: opened from the home top bar, filtered by car, days and type, edited. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ReportTest {

    /**
     * One day in milliseconds; the long literal makes this product, and every multiple such as 9 *
     * DAY, long arithmetic.
     */
    static final long DAY = 24 * 3600 * 1000L;
    /**
     * Read once when the class loads, so all record times and filter bounds are offsets from one
     * instant; day(NOW - 2 * DAY) is the calendar day two days back in the default zone.
     */
    static final long NOW = System.currentTimeMillis();
    /**
     * Each expected row is name_tv, ": " and des_tv as rows() joins them; record values 40, 130
     * and 2 appear as 1.3Bar, 75.0℃ and 2V, and tire ids 1 to 4 as Front left, Front right, Rear
     * left and Rear right.
     */
    static final String LOW_FL = "My car: Front left: low pressure (1.3Bar)";
    static final String HOT_FR = "My car: Front right: high temperature (75.0℃)";
    static final String LOW_RL = "Van: Rear left: low pressure (1.3Bar)";
    static final String HOT_FL = "Van: Front left: high temperature (75.0℃)";
    static final String BAT_RR = "Van: Rear right: low battery (2V)";

    @Test
    public void reportFromTheTopBarFiltersByCarDaysAndTypeAndDeletesCheckedRows() {
        MainActivity main = startWithSensorOnFrontLeft();
        // The front-left sensor heard once: its reading raises LOW_FL, the newest row of all
        // below.
        Phone.advertise(Phone.advertisement("C3B2A1", 100, 40, 80, 0), "11:22:33:44:55:66");
        CarInfo mine = MyCarsDBHelper.defaultDBHelper().getCarByCarId("123456abc");
        CarInfo van = addCar("van", "Van", "AB-123");
        // Inserted out of time order (3, 2, 4, 6 days back), so the list order must come from the
        // query, not from insertion.
        record(mine, 2, TireErrType.ErrTypeTempHigh, 130, NOW - 3 * DAY);
        record(van, 3, TireErrType.ErrTypePresureLow, 40, NOW - 2 * DAY);
        record(van, 1, TireErrType.ErrTypeTempHigh, 130, NOW - 4 * DAY);
        record(van, 4, TireErrType.ErrTypeBatLow, 2, NOW - 6 * DAY);
        ImageView badge = main.findViewById(R.id.msg_iv);
        // New records leave the new-log icon on the top bar until the report is opened.
        assertEquals(R.mipmap.btn_top_alarm_log_new, shadowOf(badge.getDrawable()).getCreatedFromResId());

        main.findViewById(R.id.msg_btn).performClick();
        ReportActivity report = follow(main, ReportActivity.class);
        assertEquals(R.mipmap.btn_top_alarm_log, shadowOf(badge.getDrawable()).getCreatedFromResId());
        // Every car and type, newest first: now, then 2, 3, 4 and 6 days back.
        assertEquals(Arrays.asList(LOW_FL, LOW_RL, HOT_FR, HOT_FL, BAT_RR), rows(report));

        // Row 2 of the car popup is the van, as the label checked below shows; row 0 is every car,
        // since returning to it brings HOT_FR and HOT_FL from both cars.
        pickCar(report, 2);
        assertEquals("Van", ((TextView) report.findViewById(R.id.item_tv1)).getText().toString());
        assertEquals(Arrays.asList(LOW_RL, HOT_FL, BAT_RR), rows(report));
        assertEquals("AB-123", texts(report, R.id.card_no_tv).get(0));
        assertEquals(day(NOW - 2 * DAY), texts(report, R.id.time1_tv).get(0));
        // The type popup's rows follow the type codes, so ErrTypeTempHigh's code is its row; row 0
        // shows every type again.
        pickType(report, TireErrType.ErrTypeTempHigh.getCode());
        assertEquals(Arrays.asList(HOT_FL), rows(report));
        pickCar(report, 0);
        assertEquals(Arrays.asList(HOT_FR, HOT_FL), rows(report));
        pickType(report, 0);

        // Rows 0 and 1 of the picker opened here set the begin and end day.
        tap(report.findViewById(R.id.segment_item2));
        DatePickerActivity picker = follow(report, DatePickerActivity.class);
        pickDay(picker, 0, NOW - 4 * DAY);
        pickDay(picker, 1, NOW - 2 * DAY);
        assertEquals(Arrays.asList(day(NOW - 4 * DAY), day(NOW - 2 * DAY)), texts(picker, R.id.title_tv));
        picker.findViewById(R.id.navi_right_text_item).performClick();
        giveResult(report, picker);
        // Days 4 to 2 back, whole days at both ends: LOW_FL and BAT_RR drop out, while LOW_RL at
        // exactly NOW - 2 * DAY stays because the end runs to that day's last millisecond.
        assertEquals(Arrays.asList(LOW_RL, HOT_FR, HOT_FL), rows(report));
        pickCar(report, 2);
        assertEquals(Arrays.asList(LOW_RL, HOT_FL), rows(report));
        pickCar(report, 0);

        // Edit mode, where a row click checks the row for deletion.
        report.findViewById(R.id.navi_right_text_item).performClick();
        RecyclerView list = report.findViewById(R.id.recycle_view);
        int dialogs = ShadowDialog.getShownDialogs().size();
        // With nothing checked, delete shows no dialog.
        report.findViewById(R.id.delete_btn).performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // Of [LOW_RL, HOT_FR, HOT_FL], rows 0 and 2 are LOW_RL and HOT_FL; deleting them leaves
        // HOT_FR.
        list.getChildAt(0).performClick();
        list.getChildAt(2).performClick();
        confirmDelete(report, R.id.btn_agreed);
        assertEquals(Arrays.asList(HOT_FR), rows(report));
        // The one extra dialog is confirmDelete's; pressing delete again adds none, so the checks
        // went with the deleted rows.
        report.findViewById(R.id.delete_btn).performClick();
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());

        // A fresh report starts without the filters above and shows the three records left, so the
        // deletion reached the database, not only the adapter.
        main.findViewById(R.id.msg_btn).performClick();
        assertEquals(Arrays.asList(LOW_FL, HOT_FR, BAT_RR), rows(follow(main, ReportActivity.class)));
    }

    /**
     * Queries directly: a null car means every car, ErrTypeNone every type.
     */
    @Test
    public void filterQueriesKeepInclusiveBoundsTheCarTheTypeAndNewestFirst() {
        Phone.start();
        CarInfo mine = MyCarsDBHelper.defaultDBHelper().getCarByCarId("123456abc");
        CarInfo van = addCar("van", "Van", null);
        record(mine, 1, TireErrType.ErrTypeTempHigh, 130, NOW - 3 * DAY);
        record(van, 1, TireErrType.ErrTypeTempHigh, 130, NOW - 2 * DAY);
        // One millisecond after the van's first record; the exceptionId built from time, tire and
        // type keeps the two keys apart.
        record(van, 2, TireErrType.ErrTypeLeak, 40, NOW - 2 * DAY + 1);
        record(mine, 1, TireErrType.ErrTypeLeak, 40, NOW - DAY);
        ErrRecordDBHelper db = ErrRecordDBHelper.getDBHelper();
        int none = TireErrType.ErrTypeNone.getCode();
        int hot = TireErrType.ErrTypeTempHigh.getCode();
        int leak = TireErrType.ErrTypeLeak.getCode();

        assertEquals(Arrays.asList(NOW - DAY, NOW - 2 * DAY + 1, NOW - 2 * DAY, NOW - 3 * DAY),
                times(db.getItemsByCarId(null, 0, NOW, none)));
        // A range from NOW - 2 * DAY to one millisecond later catches both records, so both bounds
        // include their ends.
        assertEquals(Arrays.asList(NOW - 2 * DAY + 1, NOW - 2 * DAY),
                times(db.getItemsByCarId(null, NOW - 2 * DAY, NOW - 2 * DAY + 1, none)));
        // Moving each bound in by one millisecond drops the record that sat on it.
        assertEquals(Arrays.asList(NOW - 2 * DAY + 1),
                times(db.getItemsByCarId(null, NOW - 2 * DAY + 1, NOW - DAY - 1, none)));
        assertEquals(Arrays.asList(NOW - DAY, NOW - 2 * DAY + 1), times(db.getItemsByCarId(null, 0, NOW, leak)));
        assertEquals(Arrays.asList(NOW - DAY, NOW - 3 * DAY), times(db.getItemsByCarId(mine.carId, 0, NOW, none)));
        assertEquals(Arrays.asList(NOW - 2 * DAY), times(db.getItemsByCarId(van.carId, 0, NOW, hot)));
    }

    @Test
    public void datePickerGivesWholeDaysKeepsDoneOffForAnEmptyRangeAndAllDatesGivesEverything() {
        Phone.start();
        // This start time is the begin that the all-dates choice returns below.
        SettingManager.getInstance().setAppStartTime(NOW - 9 * DAY);
        Intent intent = new Intent().putExtra("beginTime", NOW - 2 * DAY).putExtra("endTime", NOW - DAY);
        DatePickerActivity picker = Robolectric.buildActivity(DatePickerActivity.class, intent).setup().get();
        View done = picker.findViewById(R.id.navi_right_text_item);

        pickDay(picker, 0, NOW - 5 * DAY);
        pickDay(picker, 1, NOW - 6 * DAY);
        // Begin 5 days back after end 6 days back is an empty range: Done has no click listener,
        // so performClick returns false.
        assertFalse(done.performClick());
        pickDay(picker, 1, NOW - 5 * DAY);
        // Begin and end on the same day is allowed.
        assertTrue(done.performClick());
        Intent result = shadowOf(picker).getResultIntent();
        long begin = result.getLongExtra("beginTime", -1);
        // The begin is that day's midnight and the end its last millisecond, so one picked day
        // spans a whole day.
        assertEquals(day(NOW - 5 * DAY) + " 00:00:00", format(begin));
        assertEquals(begin + DAY - 1, result.getLongExtra("endTime", -1));

        picker = Robolectric.buildActivity(DatePickerActivity.class, intent).setup().get();
        // A new picker with the same starting range; all dates answers RESULT_OK at once, with the
        // app start time as begin and an end no earlier than NOW.
        tap(picker.findViewById(R.id.all_date_btn));
        result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(NOW - 9 * DAY, result.getLongExtra("beginTime", -1));
        assertTrue(result.getLongExtra("endTime", -1) >= NOW);
    }

    @Test
    public void deleteTakesExactlyTheCheckedRowAndNothingWhenCancelledOrNoneIsChecked() {
        MainActivity main = startWithSensorOnFrontLeft();
        // 15 readings, 45 records; the counts below come from the database and adapter, not from
        // laid-out rows.
        for (int i = 0; i < 15; i++) {
            // Pressure low or high, temperature high and battery low: three records a reading.
            byte[] reading = Phone.advertisement("C3B2A1", 50, i % 2 == 0 ? 40 : 110, 130 + i, 0);
            Phone.advertise(reading, "11:22:33:44:55:66");
        }
        main.findViewById(R.id.msg_btn).performClick();
        ReportActivity report = follow(main, ReportActivity.class);
        RecyclerView list = report.findViewById(R.id.recycle_view);
        View delete = report.findViewById(R.id.delete_btn);
        report.findViewById(R.id.navi_right_text_item).performClick();

        // Checking a row and then changing the type filter drops the check, and the delete button
        // loses its click listener.
        list.getChildAt(0).performClick();
        pickType(report, 0);
        assertNull(shadowOf(delete).getOnClickListener());
        list.getChildAt(0).performClick();
        confirmDelete(report, R.id.btn_cancel);
        assertEquals(45, ErrRecordDBHelper.getDBHelper().getCount());
        // Each pass removes exactly the checked row from database and adapter, clears the check,
        // and checks the new first row until none is left.
        for (int left = 44; left >= 0; left--) {
            confirmDelete(report, R.id.btn_agreed);
            assertEquals(left, ErrRecordDBHelper.getDBHelper().getCount());
            assertEquals(left, list.getAdapter().getItemCount());
            assertNull(shadowOf(delete).getOnClickListener());
            if (left > 0) list.getChildAt(0).performClick();
        }
    }

    // ---- the user's steps ----

    static MainActivity startWithSensorOnFrontLeft() {
        // Set before Phone.start, 9 days back, before every record this class inserts; the car
        // gets sensor C3B2A1 on tire 0, which the report names Front left.
        SettingManager.getInstance().setAppStartTime(NOW - 9 * DAY);
        CarInfo car = new CarInfo();
        car.carId = "123456abc";
        car.carType = 1;
        TireInfo frontLeft = car.getTireInfos().get(0);
        frontLeft.ble_code = "C3B2A1";
        car.updateTireInfo(frontLeft);
        return Phone.start();
    }

    /**
     * carType 1 matches the default car; a null carNo is allowed, as the query test passes one.
     */
    static CarInfo addCar(String id, String name, String carNo) {
        CarInfo car = new CarInfo();
        car.carId = id;
        car.name = name;
        car.carNo = carNo;
        car.carType = 1;
        MyCarsDBHelper.defaultDBHelper().insert(car);
        return car;
    }

    /** A record as TireLayoutBase.insertErr writes it, on an earlier day. */
    static void record(CarInfo car, int tireId, TireErrType type, float value, long time) {
        // exceptionId joins time, tire id and type code, so records that differ in any one of
        // them, such as two a millisecond apart, get distinct ids.
        TireExceptionInfo info = new TireExceptionInfo();
        info.exceptionId = time + "-" + tireId + "-" + type.getCode();
        info.carType = car.carType;
        info.tire_id = tireId;
        info.carName = car.name;
        info.carNo = car.carNo;
        info.carId = car.carId;
        info.createdTime = time;
        info.errType = type.getCode();
        info.errValue = value;
        ErrRecordDBHelper.getDBHelper().insert(info);
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Takes the next recorded start, which also removes it from the queue, checks its target
        // class and builds that activity through its full setup.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Phone.idle();
        return activity;
    }

    static void giveResult(Activity to, Activity from) {
        // Robolectric matches this request intent against the one the receiver started for result,
        // so it names the sender's class; code and data are what the sender set as its result.
        shadowOf(to).receiveResult(new Intent(to, from.getClass()), shadowOf(from).getResultCode(),
                shadowOf(from).getResultIntent());
        Phone.idle();
    }

    static void pickCar(ReportActivity report, int row) {
        tap(report.findViewById(R.id.segment_item1));
        tap(popupRows(report).getChildAt(row));
    }

    static void pickType(ReportActivity report, int row) {
        tap(report.findViewById(R.id.segment_item3));
        tap(popupRows(report).getChildAt(row));
    }

    /**
     * The popup is taken to be the decor view's last child, the one added most recently.
     */
    static RecyclerView popupRows(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        return decor.getChildAt(decor.getChildCount() - 1).findViewById(R.id.recycle_view);
    }

    static void pickDay(DatePickerActivity picker, int row, long time) {
        // A tapped row opens a dialog with a DatePicker; the date is set there and the dialog's OK
        // text view pressed, found by its text.
        RecyclerView rows = picker.findViewById(R.id.recycle_view);
        tap(rows.getChildAt(row));
        // Calendar uses the default zone, as format() does, so the picked day is the one day(time)
        // prints.
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(dialog, DatePicker.class, null).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DAY_OF_MONTH));
        find(dialog, TextView.class, picker.getString(R.string.ok)).performClick();
        Phone.idle();
    }

    static void confirmDelete(ReportActivity report, int button) {
        // If the press had shown nothing, the latest dialog would be an older closed one and this
        // assertion fails.
        report.findViewById(R.id.delete_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(button).performClick();
        Phone.idle();
    }

    static void tap(View view) {
        // DOWN and UP at the view's centre in its own coordinates, one down time, 50 ms apart,
        // sent straight to the view so touch listeners react as well as click listeners.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Phone.idle();
    }

    // ---- what the screen shows ----

    static List<String> rows(ReportActivity report) {
        // Names and descriptions come from the same children, so index i of both is one row.
        List<String> rows = new ArrayList<>();
        List<String> names = texts(report, R.id.name_tv);
        List<String> texts = texts(report, R.id.des_tv);
        for (int i = 0; i < names.size(); i++) rows.add(names.get(i) + ": " + texts.get(i));
        return rows;
    }

    static List<String> texts(Activity activity, int id) {
        // Only the current children, in layout order; a row without the id fails on the cast or
        // lookup.
        RecyclerView list = activity.findViewById(R.id.recycle_view);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    static List<Long> times(List<TireExceptionInfo> infos) {
        List<Long> times = new ArrayList<>();
        for (TireExceptionInfo info : infos) times.add(info.createdTime);
        return times;
    }

    static String day(long time) {
        // The first 10 characters are the yyyy-MM-dd part.
        return format(time).substring(0, 10);
    }

    static String format(long time) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(time));
    }

    static <T extends View> T find(View view, Class<T> type, String text) {
        // Depth-first, the view before its children, first match or null; a non-null text casts
        // the view to TextView, so a text may be given only with a TextView type.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
