package com.torrorix.tpms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torrorix.tpms.blueUtils.BluetoothControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

import uploadserver.UploadServer;

@RunWith(RobolectricTestRunner.class)
public class FactoryModeTest {

    /** A sensor's advertisement: payload at bytes 11..25, checksums at 16 and 18, code A1B2C3. */
    static byte[] advertisement(int last) {
        return new byte[]{0x02, 0x01, 0x06, 0x03, 0x03, (byte) 0xB0, (byte) 0xFB, 0x14, (byte) 0xFF, 0x00, 0x01,
                0x5A, 0x70, 0x46, 0x00, 0x21, (byte) 0xC3, 0x35, (byte) (0xB8 - last + 0xA1), 0x21,
                0x11, 0x22, 0x33, (byte) 0xC3, (byte) 0xB2, (byte) last, 0x00, 0x00};
    }

    /** The radio hears the sensor: the scan the app started reports it. */
    static void advertise(byte[] bytes, String address) {
        BluetoothAdapter adapter = ReflectionHelpers.getField(BluetoothControl.getInstance(), "bluetoothAdapter");
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ClassParameter.from(byte[].class, bytes));
        ScanResult result = new ScanResult(adapter.getRemoteDevice(address), record, -50, SystemClock.elapsedRealtimeNanos());
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(1, result);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    static String text(FactoryActivity factory, int id) {
        return ((TextView) factory.findViewById(id)).getText().toString();
    }

    /** Taps OK and runs the main looper until the answer's toast shows. */
    static String upload(FactoryActivity factory) throws InterruptedException {
        ShadowToast.reset();
        GuideAboutTest.tap(factory.findViewById(R.id.ok_btn));
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            Phone.idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    static View aboutLogo() {
        AboutActivity about = GuideAboutTest.openMeRow(Phone.start(), 5, AboutActivity.class);
        return ((RecyclerView) about.findViewById(R.id.recycle_view)).getChildAt(0).findViewById(R.id.logo_view);
    }

    @Test
    public void fiveQuickTapsOnTheLogoAskForThePasswordAndAWrongOneIsRefused() {
        View logo = aboutLogo();
        for (int i = 0; i < 5; i++) {
            logo.performClick();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("请输入密码", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        dialog.findViewById(R.id.btn_agreed).performClick();
        assertTrue(dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.edit_text)).setText("1234");
        dialog.findViewById(R.id.btn_agreed).performClick();
        Phone.idle();
        assertEquals("密码不正确，请联系商家", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((android.app.Activity) logo.getContext()).getNextStartedActivity());
    }

    @Test
    public void slowTapsOnTheLogoDoNotAsk() {
        View logo = aboutLogo();
        for (int i = 0; i < 5; i++) {
            logo.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void factoryScreenShowsTheSensorAndUploadsItsCode() throws Exception {
        Phone.start();
        // The password may not be given here, so the screen it opens is started directly.
        FactoryActivity factory = Robolectric.buildActivity(FactoryActivity.class).setup().get();
        assertEquals("没有收到传感器的信息", upload(factory));

        advertise(advertisement(0xA1), "11:22:33:C3:B2:A1");
        assertEquals("传感器完整的MAC地址:A1:B2:C3:33:22:11", text(factory, R.id.mac_tv));
        assertEquals("镭刻的内容:A1B2C3", text(factory, R.id.content_tv));
        assertTrue(text(factory, R.id.time_tv).matches("更新时间:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        UploadServer server = new UploadServer(0);
        System.setProperty("tpms.api", "http://127.0.0.1:" + server.server.getAddress().getPort());
        try {
            assertEquals("提交成功!", upload(factory));
            assertEquals("[A1B2C3]", server.codes.toString());
            server.server.stop(0);
            assertEquals("提交失败!", upload(factory));
        } finally {
            server.server.stop(0);
            System.clearProperty("tpms.api");
        }
    }

    @Test
    public void theLatestValidAdvertisementIsShown() {
        Phone.start();
        FactoryActivity factory = Robolectric.buildActivity(FactoryActivity.class).setup().get();
        advertise(advertisement(0xA1), "11:22:33:C3:B2:A1");
        advertise(advertisement(0xA2), "11:22:33:C3:B2:A2");
        assertEquals("镭刻的内容:A2B2C3", text(factory, R.id.content_tv));
        byte[] broken = advertisement(0xA3);
        broken[16]++;
        advertise(broken, "11:22:33:C3:B2:A3");
        assertEquals("镭刻的内容:A2B2C3", text(factory, R.id.content_tv));
    }
}
