/*
 * Robolectric tests bind sensor codes to tyres and check the results through the real screens.
 * Each test opens the binding screen from the Me tab and picks a mode row. It then enters codes
 * through the keypad dialog, the QR scanner activity, or a sensor advertisement sent while the
 * scan dialog shows. The code text on each tyre view and the pressure text on the main screen are
 * then checked, often again after a new Phone.start to show that they were stored. The helpers
 * depend on call order: follow consumes the next started Intent, and ShadowDialog.getLatestDialog
 * is read right after the tap and idle that opened the dialog.
 */
package com.torrorix.tpms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.torrorix.tpms.dataModels.CarInfo;
import com.torrorix.tpms.dbHelper.MyCarsDBHelper;
import com.torrorix.tpms.enums.CarType;
import com.torrorix.tpms.managers.SoundPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Binding sensors to tyres by keypad, QR code and Bluetooth, and swapping two tyres. */
@RunWith(RobolectricTestRunner.class)
public class BindSensorTest {

    /**
     * Tyre 0 is bound by keypad, tyre 1 by QR code and tyre 2 by sensor. Two binding screens are
     * open at once, and their displays are compared afterwards.
     */
    @Test
    public void codesFromKeypadScannerAndSensorEndUpOnTheirTyresAndSurviveARestart() {
        MainActivity main = Phone.start();
        BindDeviceActivity hand = openBinding(main, 0);
        typeOnTyre(hand, 0, "A1B2C3");
        tyre(hand, 1).findViewById(R.id.scan_iv).performClick();
        ScanQRCodeActivity scan = follow(hand, ScanQRCodeActivity.class);
        // The scanner asks for the camera on start, so the test grants it and reports the grant
        // the way the system would.
        assertEquals(Manifest.permission.CAMERA,
                shadowOf(scan).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scan.onRequestPermissionsResult(ScanQRCodeActivity.REQUEST_CAMERA_CODE,
                new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        // The scanned text is lower case, but tyre 1 later shows D4E5F6, so the scanned code is
        // upper-cased.
        decode(scan, "d4e5f6");
        assertTrue(scan.isFinishing());

        BindDeviceActivity auto = openBinding(main, 1);
        tyre(auto, 2).performClick();
        Dialog hud = ShadowDialog.getLatestDialog();
        // An advertisement received while tyre 2's scan dialog shows binds its code and closes the
        // dialog.
        Phone.advertise(Phone.advertisement("C1D2E3", 100, 80, 80, 0), "11:22:33:44:55:66");
        assertFalse(hud.isShowing());

        assertCodes(auto, "A1B2C3", "D4E5F6", "C1D2E3", "");
        // The keypad screen was opened before the sensor binding and still shows tyre 2 as empty.
        assertCodes(hand, "A1B2C3", "D4E5F6", "", "");
        // Bound tyres with no reading show "--", including tyre 2, whose binding advertisement was
        // not taken as a reading. The unbound fourth tyre shows an empty string.
        assertPressures(main, "--", "--", "--", "");
        MainActivity again = Phone.start();
        assertPressures(again, "--", "--", "--", "");
        assertCodes(openBinding(again, 0), "A1B2C3", "D4E5F6", "C1D2E3", "");
    }

    @Test
    public void swappingTwoBoundTyresSwapsTheirCodesAndData() {
        MainActivity main = Phone.start();
        BindDeviceActivity hand = openBinding(main, 0);
        typeOnTyre(hand, 0, "A1B2C3");
        typeOnTyre(hand, 3, "F00F00");
        // Only tyre 0 gets a reading, so tyres 1 and 2 are unbound and empty, and tyre 3 is bound
        // without data and shows "--".
        Phone.advertise(Phone.advertisement("A1B2C3", 100, 80, 80, 0), "11:22:33:44:55:66");
        assertPressures(main, "2.5", "", "", "--");

        // Me row 2 starts the exchange screen.
        tap(meRows(main).getChildAt(2));
        ExChangeActivity swap = follow(main, ExChangeActivity.class);
        tyre(swap, 0).performClick();
        Phone.idle();
        tyre(swap, 3).performClick();
        Phone.idle();
        assertEquals(swap.getString(R.string.sure_to_exchange), alertMessage());
        // After agreement, tyre 0 holds F00F00 with no reading and tyre 3 holds A1B2C3 with its
        // 2.5. A fresh start shows the same values, so the swap was stored.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agreed).performClick();
        Phone.idle();

        assertCodes(swap, "F00F00", "", "", "A1B2C3");
        assertPressures(main, "--", "", "", "2.5");
        assertPressures(Phone.start(), "--", "", "", "2.5");
    }

    @Test
    public void keypadAndScannerRefuseShortAndTakenCodes() {
        // The keypad keeps codes to six keys and keeps its dialog open for a short code. Keypad
        // and scanner both refuse a code that another tyre already holds, each with its own alert.
        MainActivity main = Phone.start();
        BindDeviceActivity hand = openBinding(main, 0);
        tyre(hand, 0).performClick();
        Phone.idle();
        Dialog keypad = ShadowDialog.getLatestDialog();
        type(keypad, "A1B2C");
        // Five keys are not enough, so agreeing leaves the keypad showing.
        keypad.findViewById(R.id.btn_agreed).performClick();
        assertTrue(keypad.isShowing());
        type(keypad, "31"); // a 7th key is not taken
        keypad.findViewById(R.id.btn_agreed).performClick();

        Phone.idle();
        assertCodes(hand, "A1B2C3", "", "", "");

        // A1B2C3 is already on tyre 0, so tyre 1 gets the duplicate alert instead.
        typeOnTyre(hand, 1, "A1B2C3");
        assertEquals(hand.getString(R.string.duplicate), alertMessage());
        // The scan sound must be playable for the check on the ding's player below.
        Phone.canPlay(R.raw.scan_code_sound);
        // A five-character scan is refused with wrong_code, while the keypad simply stays open on
        // short input.
        scanOnTyre(hand, 1, "d4e5f");
        assertEquals(hand.getString(R.string.wrong_code), alertMessage());
        // The player behind the ding of the last scan is captured before the next scan replaces
        // it.
        MediaPlayer ding = ReflectionHelpers.getField(SoundPlayer.getInstance(), "mediaPlayer");
        scanOnTyre(hand, 1, "a1b2c3");
        // The next scan's ding releases the last one's player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ding).getState());
        assertEquals(hand.getString(R.string.duplicate), alertMessage());
        scanOnTyre(hand, 1, "d4e5f6");
        // Tyre 0 was bound before tyre 1 took D4E5F6, and must still see that code as taken.
        typeOnTyre(hand, 0, "D4E5F6");
        assertEquals(hand.getString(R.string.duplicate), alertMessage());
        assertCodes(hand, "A1B2C3", "D4E5F6", "", "");
        // The fresh start shows that only the two accepted codes were stored.
        assertCodes(openBinding(Phone.start(), 0), "A1B2C3", "D4E5F6", "", "");
    }

    @Test
    public void theScanHudTakesOnlyAValidFreeSensorBeforeItsCountdownEnds() {
        MainActivity main = Phone.start();
        BindDeviceActivity auto = openBinding(main, 1);
        // Tyre 0 takes C1D2E3 here, which makes the later C1D2E3 advertisement a taken code for
        // tyre 1.
        tyre(auto, 0).performClick();
        Phone.advertise(Phone.advertisement("C1D2E3", 100, 80, 80, 0), "11:22:33:44:55:66");
        tyre(auto, 1).performClick();
        Dialog hud = ShadowDialog.getLatestDialog();
        // A broken checksum and a sensor tyre 0 already holds are both passed over.
        byte[] broken = Phone.advertisement("0A0B0C", 100, 80, 80, 0);
        broken[18]++;
        Phone.advertise(broken, "11:22:33:44:55:66");
        Phone.advertise(Phone.advertisement("C1D2E3", 100, 80, 80, 0), "11:22:33:44:55:66");
        assertTrue(hud.isShowing());
        // After 3 of the 60 seconds the dialog shows scanning_device followed by "57s" (60 − 3 =
        // 57). The next 57 seconds bring the total to 60 and close it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(auto.getString(R.string.scanning_device) + "57s",
                ((TextView) hud.findViewById(R.id.scaning_tv)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(57));
        assertFalse(hud.isShowing());
        // A valid free code sent after the dialog closed is ignored, and tyre 1 stays empty.
        Phone.advertise(Phone.advertisement("0A0B0C", 100, 80, 80, 0), "11:22:33:44:55:66");
        assertCodes(auto, "C1D2E3", "", "", "");
    }

    @Test
    public void bindingATrikeTyreStoresNoMadeUpReadings() {
        MainActivity main = Phone.start();
        // Saved as the add-car screen saves a car, then picked from the binding screen's car list.
        CarInfo trike = new CarInfo();
        trike.carId = "trike";
        trike.name = "Trike";
        trike.carType = CarType.CarType_3_trike.getCode();
        MyCarsDBHelper.defaultDBHelper().insert(trike);
        BindDeviceActivity hand = openBinding(main, 0);
        hand.findViewById(R.id.car_btn).performClick();
        Phone.idle();
        // Row 1 of the car list is the trike inserted above.
        tap(((RecyclerView) hand.getWindow().getDecorView().findViewById(R.id.recycle_view)).getChildAt(1));
        typeOnTyre(hand, 0, "A1B2C3");
        // Three pressure fields confirm that the main screen now shows the trike's three tyres.
        assertPressures(Phone.start(), "--", "", "");
    }

    /**
     * mode is the row index on the bind-type screen. The tests use row 0 for keypad binding and
     * row 1 for sensor scanning.
     */
    private static BindDeviceActivity openBinding(MainActivity main, int mode) {
        tap(meRows(main).getChildAt(0));
        BindTypeChooseActivity choose = follow(main, BindTypeChooseActivity.class);
        tap(((RecyclerView) choose.findViewById(R.id.recycle_view)).getChildAt(mode));
        return follow(choose, BindDeviceActivity.class);
    }

    private static RecyclerView meRows(MainActivity main) {
        main.findViewById(R.id.tab_item2).performClick();
        Phone.idle();
        return main.findViewById(R.id.fragment_container2).findViewById(R.id.recycle_view);
    }

    /**
     * Each call takes the next Intent that from started. Calls must therefore follow the starts
     * one for one, in order.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        T activity = Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
        Phone.idle();
        return activity;
    }

    /**
     * The layout assumed here is scroll_view, then one container, then one row per tyre whose
     * first child is the tappable tyre view. The exchange screen is read the same way.
     */
    private static View tyre(Activity screen, int index) {
        ViewGroup tyres = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.scroll_view)).getChildAt(0);
        return ((ViewGroup) tyres.getChildAt(index)).getChildAt(0);
    }

    /**
     * Six deletes clear any earlier code, since the keypad takes at most six keys, before the new
     * code is typed.
     */
    private static void typeOnTyre(Activity screen, int index, String code) {
        tyre(screen, index).performClick();
        Phone.idle();
        Dialog keypad = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 6; i++) {
            tap(keypad.findViewById(R.id.btn_del));
        }
        type(keypad, code);
        keypad.findViewById(R.id.btn_agreed).performClick();
        Phone.idle();
    }

    /**
     * Each character maps to the button whose id name is "btn_" plus that lower-cased character.
     * For example, 'A' maps to btn_a.
     */
    private static void type(Dialog keypad, String keys) {
        for (char key : keys.toLowerCase().toCharArray()) {
            tap(keypad.findViewById(keypad.getContext().getResources().getIdentifier(
                    "btn_" + key, "id", keypad.getContext().getPackageName())));
        }
    }

    private static void scanOnTyre(Activity screen, int index, String text) {
        tyre(screen, index).findViewById(R.id.scan_iv).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        decode(follow(screen, ScanQRCodeActivity.class), text);
    }

    /** The camera's decoder hands its result to the callback the activity gave the scanner. */
    private static void decode(ScanQRCodeActivity scan, String text) {
        DecoratedBarcodeView view = scan.findViewById(R.id.bar_code_view);
        // The scanner's private callback field holds the activity's callback, so calling it here
        // stands in for a real camera decode.
        BarcodeCallback callback = ReflectionHelpers.getField(view.getBarcodeView(), "callback");
        callback.barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
        Phone.idle();
    }

    private static String alertMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialo_content);
        return message.getText().toString();
    }

    /**
     * A hidden code_tv counts as an empty string, so unbound tyres are compared with "".
     */
    private static void assertCodes(Activity screen, String... codes) {
        for (int i = 0; i < codes.length; i++) {
            TextView code = tyre(screen, i).findViewById(R.id.code_tv);
            String shown = code.getVisibility() == View.VISIBLE ? code.getText().toString() : "";
            assertEquals("tyre " + i, codes[i], shown);
        }
    }

    /**
     * The main tab is selected first. The number of expected values must also equal the number of
     * tyre rows, which checks the car's tyre count.
     */
    private static void assertPressures(MainActivity main, String... pressures) {
        main.findViewById(R.id.tab_item1).performClick();
        Phone.idle();
        ViewGroup tyres = (ViewGroup) ((ViewGroup) main.findViewById(R.id.scroll_view)).getChildAt(0);
        assertEquals(pressures.length, tyres.getChildCount());
        for (int i = 0; i < pressures.length; i++) {
            TextView pressure = tyres.getChildAt(i).findViewById(R.id.presure_value_tv);
            assertEquals("tyre " + i, pressures[i], pressure.getText().toString());
        }
    }

    /**
     * List rows react to touch events, so a down and an up are dispatched at the view's centre
     * instead of calling performClick.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        Phone.idle();
    }
}
