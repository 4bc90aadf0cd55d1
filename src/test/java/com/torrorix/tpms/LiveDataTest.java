/*
 * Robolectric tests that feed fake sensor advertisements to the app and check what the user sees
 * and hears: readings on the tyre cards, alarm records, notifications, speech, the parked
 * indicator, and the background service when Bluetooth goes off or the app is left. Each test
 * starts the home screen with Phone.start, sends bytes through receive, and moves the paused main
 * looper's clock with pass so that delayed work runs before the asserts. Cars and settings persist
 * through the database helpers and SettingManager, so bound and insert calls made before the start
 * decide which tyres the screen shows.
 */
package com.torrorix.tpms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorix.tpms.blueUtils.BlueService;
import com.torrorix.tpms.dataModels.BleAdvertiseInfo;
import com.torrorix.tpms.dataModels.CarInfo;
import com.torrorix.tpms.dataModels.TireInfo;
import com.torrorix.tpms.dbHelper.ErrRecordDBHelper;
import com.torrorix.tpms.dbHelper.MyCarsDBHelper;
import com.torrorix.tpms.enums.CarType;
import com.torrorix.tpms.enums.TireErrType;
import com.torrorix.tpms.enums.TireBatteryState;
import com.torrorix.tpms.managers.SettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LiveDataTest {

    /**
     * Both the notification text and the spoken text must equal this for a low front-left pressure
     * alarm, in both alarm tests.
     */
    private static final String LOW_FRONT_LEFT = "front left tyre pressure low";

    /** The sensor's advertisement reaches the app, and a second passes. */
    static void receive(byte[] advert) {
        // Every advert comes from the same device address, so the tests tell sensors apart only by
        // the code inside the bytes.
        Phone.advertise(advert, "C0:11:22:33:44:55");
        // One second of fake time lets the posted UI updates and timers run before the caller
        // asserts anything.
        pass(Duration.ofSeconds(1));
    }

    /** A car whose first tyres hold these sensor codes, stored the way the binding screen stores a code. */
    static CarInfo bound(String carId, CarType type, String... codes) {
        // The codes go to the tyres in getTireInfos order, so codes[0] is the first tyre. The
        // first test then finds its code on the started screen's first card, with no separate
        // insert.
        CarInfo car = new CarInfo();
        car.carId = carId;
        car.carType = type.getCode();
        for (int i = 0; i < codes.length; i++) {
            TireInfo tire = car.getTireInfos().get(i);
            tire.ble_code = codes[i];
            car.updateTireInfo(tire);
        }
        return car;
    }

    static void pass(Duration time) {
        // idleFor moves the main looper's fake clock forward and runs each message due in that
        // span, so nothing waits for real time.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    static String text(View tire, int id) {
        // The cast assumes the id names a TextView inside the given card view.
        return ((TextView) tire.findViewById(id)).getText().toString();
    }

    @Test
    public void boundSensorShowsLiveDataRaisesAlarmsAndParks() {
        // The default car's front left tyre holds sensor A1B2C3 when the app starts, stored the way
        // the binding screen stores a code (CarInfo.updateTireInfo).
        TireInfo frontLeft = bound("123456abc", CarType.CarType_4_car, "A1B2C3").getTireInfos().get(0);

        MainActivity activity = Phone.start();
        View parked = activity.findViewById(R.id.parking_btn);
        // The scroll view's first child holds one card per tyre in getTireInfos order, so child 0
        // is front left.
        ViewGroup tires = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.scroll_view)).getChildAt(0);
        View tire = tires.getChildAt(0);
        // Before any report the bound tyre shows "--" and the parked indicator is visible.
        assertEquals("--", text(tire, R.id.presure_value_tv));
        assertEquals(View.VISIBLE, parked.getVisibility());

        // A pressure argument of 80 shows as 2.5 Bar, and a battery argument of 100 shows as 2.2V.
        // The first valid report hides the parked indicator.
        receive(Phone.advertisement("A1B2C3", 100, 80, 80, 0));
        assertEquals("2.5", text(tire, R.id.presure_value_tv));
        assertEquals("Bar", text(tire, R.id.presure_unit_tv));
        assertEquals("25 \u2103", text(tire, R.id.temp_tv));
        assertEquals("2.2V", text(tire, R.id.bat_tv));
        assertEquals(View.GONE, parked.getVisibility());

        byte[] badChecksum = Phone.advertisement("A1B2C3", 100, 50, 80, 0);
        // Byte 18 is one of the checksum-covered bytes that the checksum test flips, so this
        // advert fails the check and must change nothing.
        badChecksum[18]++;
        receive(badChecksum);
        receive(Phone.advertisement("D4E5F6", 100, 50, 80, 0));
        assertEquals("2.5", text(tire, R.id.presure_value_tv));
        // The second tyre has no bound sensor, so it shows an empty value rather than "--". The
        // unbound code D4E5F6 reached no card.
        assertEquals("", text(tires.getChildAt(1), R.id.presure_value_tv));
        ErrRecordDBHelper records = ErrRecordDBHelper.getDBHelper();
        // Neither ignored advert wrote an alarm record.
        assertEquals(0, records.getCount());

        // 50 is 1.6 bar, under the default car's front low limit of 1.8.
        receive(Phone.advertisement("A1B2C3", 100, 50, 80, 0));
        assertEquals("1.6", text(tire, R.id.presure_value_tv));
        assertEquals(1, records.getCount());
        assertEquals(TireErrType.ErrTypePresureLow.getCode(), records.getAllItems().get(0).errType);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow finds the alarm by the tyre's tire_id.
        Notification alarm = shadowOf(notifications).getNotification(frontLeft.tire_id);
        assertEquals(LOW_FRONT_LEFT, alarm.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals(LOW_FRONT_LEFT, speech.getLastSpokenText());
        ImageView badge = activity.findViewById(R.id.msg_iv);
        // Once a record exists, the top bar badge switches to the new-log image.
        assertEquals(R.mipmap.btn_top_alarm_log_new, shadowOf(badge.getDrawable()).getCreatedFromResId());

        receive(Phone.advertisement("A1B2C3", 100, 50, 80, 0));
        // The same low reading again adds no second record while that alarm lasts.
        assertEquals(1, records.getCount());

        // The voice button silences the alarm and brings it back.
        activity.findViewById(R.id.alarm_btn).performClick();
        // The spoken text is cleared before each wait. A null after ten seconds shows that muting
        // stopped the repeats, and the text after the second click shows they came back.
        speech.clearLastSpokenText();
        pass(Duration.ofSeconds(10));
        assertNull(speech.getLastSpokenText());
        activity.findViewById(R.id.alarm_btn).performClick();
        pass(Duration.ofSeconds(10));
        assertEquals(LOW_FRONT_LEFT, speech.getLastSpokenText());

        pass(Duration.ofMinutes(2));
        // Two minutes with no advert shows the parked indicator again. After the next normal
        // reading, the next low one is recorded as a new alarm, giving a count of 2.
        assertEquals(View.VISIBLE, parked.getVisibility());
        receive(Phone.advertisement("A1B2C3", 100, 80, 80, 0));
        assertEquals(View.GONE, parked.getVisibility());
        assertEquals("2.5", text(tire, R.id.presure_value_tv));
        receive(Phone.advertisement("A1B2C3", 100, 50, 80, 0));
        assertEquals(2, records.getCount());

        // A leak flashes the card without end, until the screen closes.
        ShadowChoreographer.setPaused(true);
        // With the Choreographer paused, animation frames only advance with the looper clock. The
        // last argument set to 1 gives the leak state that shows the flash view.
        receive(Phone.advertisement("A1B2C3", 100, 80, 80, 1));
        View flash = tire.findViewById(R.id.left_anim_iv);
        assertEquals(View.VISIBLE, flash.getVisibility());
        // After the screen is destroyed, the flash's alpha must stay the same over 150 ms, so the
        // endless animation no longer runs.
        Phone.app.pause().stop().destroy();
        float alpha = flash.getAlpha();
        pass(Duration.ofMillis(150));
        assertEquals(alpha, flash.getAlpha(), 0f);
    }

    @Test
    public void alarmSpeechGoesOnAfterAnEngineErrorAndEndsWithItsCar() {
        // The default car gets two sensors. The scooter is inserted after start and becomes row 1
        // of the car popup.
        bound("123456abc", CarType.CarType_4_car, "A1B2C3", "D4E5F6");
        CarInfo scooter = bound("scooter", CarType.CarType_2_motor, "0A0B0C");
        scooter.name = "Scooter";
        MainActivity activity = Phone.start();
        MyCarsDBHelper.defaultDBHelper().insert(scooter);

        // The phone's speech engine fails every text it is given.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The app's own listener is kept so that the replacement below can turn every finished
        // utterance into an error reported back to it.
        UtteranceProgressListener app = shadowOf(tts).getUtteranceProgressListener();
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String id) {
            }

            @Override
            public void onDone(String id) {
                app.onError(id);
            }

            @Override
            public void onError(String id) {
            }
        });
        ShadowTextToSpeech speech = shadowOf(tts);
        receive(Phone.advertisement("A1B2C3", 100, 80, 80, 0));
        // A normal reading comes first, then a low one that raises the first spoken alarm.
        receive(Phone.advertisement("A1B2C3", 100, 50, 80, 0));
        assertEquals(LOW_FRONT_LEFT, speech.getLastSpokenText());
        receive(Phone.advertisement("D4E5F6", 100, 50, 80, 0));
        pass(Duration.ofSeconds(1));
        // The second tyre's alarm is still spoken even though every earlier utterance ended in an
        // error.
        assertEquals("front right tyre pressure low", speech.getLastSpokenText());

        // The car's alarms are spoken again, then wait three seconds to repeat. In that wait the
        // scooter is picked and its sensor reports: from then on the car's alarms are not repeated.
        speech.clearLastSpokenText();
        // The loop polls in 100 ms steps for up to ten seconds until something is spoken, which
        // marks the start of the next repeat cycle.
        for (int i = 0; i < 100 && speech.getLastSpokenText() == null; i++) {
            pass(Duration.ofMillis(100));
        }
        assertEquals(LOW_FRONT_LEFT, speech.getLastSpokenText());
        pass(Duration.ofSeconds(3));
        // Row 1 of the popup is the scooter, which becomes the current car during the three-second
        // pause.
        ManageCarsTest.pickInPopup(activity, 1);
        receive(Phone.advertisement("0A0B0C", 100, 80, 80, 0));
        speech.clearLastSpokenText();
        pass(Duration.ofSeconds(10));
        // Ten silent seconds show that the old car's alarms stopped repeating once another car was
        // picked and reported.
        assertNull(speech.getLastSpokenText());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void everyCardKeepsItsReadingsInsideOnTheStartAndPhoneScreens() {
        // The empty entry keeps the default qualifiers. The second entry switches to a phone-sized
        // screen, which then stays set for the later cars.
        for (String screen : new String[] {"", "w360dp-h740dp-xhdpi"}) {
            if (!screen.isEmpty()) {
                RuntimeEnvironment.setQualifiers(screen);
            }
            // Types 2 and 6 cover every card size, as the inline note says.
            for (int type : new int[] {2, 6}) { // every card size the car types use: Bigger and Big, Medium and Small
                CarInfo car = new CarInfo();
                // The screen prefix keeps each run's car id distinct from the previous run's.
                car.carId = screen + type;
                car.carType = type;
                MyCarsDBHelper.defaultDBHelper().insert(car);
                for (TireInfo tire : car.getTireInfos()) {
                    // Each code comes from the tyre id, so each code is unique; for example,
                    // tire_id 3 gives "A1B203".
                    tire.ble_code = String.format("A1B2%02d", tire.tire_id);
                    car.updateTireInfo(tire);
                }
                // The car is made current before start, so the home screen opens on it.
                SettingManager.getInstance().setCurrentCarId(car.carId);
                MainActivity activity = Phone.start();
                for (TireInfo tire : car.getTireInfos()) {
                    // Every tyre reports pressure 50, so each card must read 1.6.
                    receive(Phone.advertisement(tire.ble_code, 100, 50, 80, 0));
                }
                ViewGroup tires = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.scroll_view)).getChildAt(0);
                for (int i = 0; i < tires.getChildCount(); i++) {
                    ViewGroup card = (ViewGroup) tires.getChildAt(i);
                    assertEquals("1.6", text(card, R.id.presure_value_tv));
                    // Each reading's drawing rect is mapped into the card's coordinates and must
                    // lie inside the card. This runs under Robolectric's native graphics mode, so
                    // the views have real sizes.
                    for (int id : new int[] {R.id.presure_value_tv, R.id.presure_unit_tv, R.id.temp_tv, R.id.bat_ll}) {
                        View reading = card.findViewById(id);
                        Rect bounds = new Rect();
                        reading.getDrawingRect(bounds);
                        card.offsetDescendantRectToMyCoords(reading, bounds);
                        assertTrue(screen + " type " + type + " tyre " + i + " " + bounds,
                                new Rect(0, 0, card.getWidth(), card.getHeight()).contains(bounds));
                    }
                }
            }
        }
    }

    @Test
    public void bluetoothOffAndLeavingTheApp() {
        MainActivity activity = Phone.start();
        // Robolectric only records the service the activity starts, so the test builds it by hand
        // from that intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        BlueService service = Robolectric.buildService(BlueService.class, started).create().startCommand(0, 1).get();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        int scans = scanner.getActiveScans().size();
        pass(Duration.ofMillis(3000));
        // After three seconds, one more scan is active than before.
        assertEquals(scans + 1, scanner.getActiveScans().size());

        // BlueOffView animates without end: frames must wait for the clock.
        ShadowChoreographer.setPaused(true);
        View blueOff = activity.findViewById(R.id.blue_off);
        // The state-change broadcast is sent by hand together with each adapter change.
        adapter.disable();
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        pass(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, blueOff.getVisibility());
        adapter.enable();
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        pass(Duration.ofMillis(1100));
        // 1100 ms after Bluetooth turns back on, the blue-off view is hidden.
        assertEquals(View.GONE, blueOff.getVisibility());

        // The phone can play the app's silent sound.
        Phone.canPlay(R.raw.sound_silent);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Leaving the app shows the leave tip, posts notification 10000, holds a wake lock and
        // plays the silent sound.
        Phone.app.pause().stop();
        pass(Duration.ofSeconds(1));
        assertEquals(activity.getString(R.string.leave_app_tip), ShadowToast.getTextOfLatestToast());
        assertNotNull(shadowOf(notifications).getNotification(10000));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The player is read from the service's private field by reflection.
        MediaPlayer silence = ReflectionHelpers.getField(service, "mediaPlayer");
        assertTrue(silence.isPlaying());

        // Coming back to the app reverses all three: the notification is gone, the wake lock is
        // released and the sound stops.
        Phone.app.start().resume();
        pass(Duration.ofSeconds(1));
        assertNull(shadowOf(notifications).getNotification(10000));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(silence.isPlaying());
    }

    @Test
    public void theServiceStartedOnEachReturnLeavesNothingBehindWhenDestroyed() {
        Phone.start();
        Phone.canPlay(R.raw.sound_silent);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // This first start command has id 1.
        ServiceController<BlueService> service = Robolectric.buildService(BlueService.class, app.getNextStartedService())
                .create().startCommand(0, 1);
        Phone.app.pause().stop();
        // Each return to the app starts the service again, and that intent is delivered below as
        // start id 2.
        Phone.app.restart().resume();
        pass(Duration.ofSeconds(1));
        service.withIntent(app.getNextStartedService()).startCommand(0, 2);
        Phone.app.pause().stop();
        pass(Duration.ofSeconds(1));
        MediaPlayer silence = ReflectionHelpers.getField(service.get(), "mediaPlayer");
        // After the second start and the second leave, the silent player is playing.
        assertTrue(silence.isPlaying());

        service.destroy();
        // Destroying the service takes its player to the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(silence).getState());
        Phone.app.restart().resume();
        Phone.app.pause().stop();
        pass(Duration.ofSeconds(1));
        // Leaving again after destroy puts no new player on the destroyed service.
        assertNull(ReflectionHelpers.getField(service.get(), "mediaPlayer"));
    }

    @Test
    public void onlyAdvertisementsWithBothChecksumsCount() {
        byte[] advert = Phone.advertisement("A1B2C3", 100, 80, 80, 0);
        // The advert is parsed directly here, with no screen running.
        BleAdvertiseInfo info = new BleAdvertiseInfo(advert);
        assertTrue(info.getIsCheckOK());
        assertEquals("A1B2C3", info.displayAddress);
        // The pressure field reads back the third argument given to advertisement.
        assertEquals(80, info.presure);
        // Bytes 11 to 15 and 23 to 25 are covered by a checksum, and so are the checksums.
        for (int i : new int[] {11, 12, 13, 14, 15, 16, 18, 23, 24, 25}) {
            // Each case clones the advert and flips one bit (0x40) in a single byte, so only that
            // byte differs.
            byte[] changed = advert.clone();
            changed[i] ^= 0x40;
            assertFalse("byte " + i, new BleAdvertiseInfo(changed).getIsCheckOK());
        }
        // These bytes are outside both checksums, so changing them still passes the check.
        for (int i : new int[] {17, 19, 20, 21, 22}) {
            byte[] changed = advert.clone();
            changed[i] ^= 0x40;
            assertTrue("byte " + i, new BleAdvertiseInfo(changed).getIsCheckOK());
        }
    }

    static TireInfo tire(int battery) {
        TireInfo tire = new TireInfo();
        // Only the battery argument varies, which isolates the battery state.
        tire.copyDataFromAdvertiseInfo(new BleAdvertiseInfo(Phone.advertisement("A1B2C3", battery, 80, 80, 0)));
        return tire;
    }

    @Test
    public void batteryIsLowAtTwoPointOneVoltsAndBelow() {
        Phone.start();
        // Units and pressure and temperature limits are TyreSettingsTest's.
        assertEquals(TireBatteryState.TireBatteryStateLow, tire(88).getTireBatteryState());
        assertEquals(TireBatteryState.TireBatteryStateNormal, tire(89).getTireBatteryState());
    }
}
