/*
 * Tests cover the factory screen hidden behind the About logo. Five quick taps ask for a password,
 * and slow taps ask nothing. The screen shows the newest advertisement that passes its check and
 * sends that code to the server named by the tpms.api system property. upload taps OK and waits
 * for the toast that carries the result, so each upload check reads only its own answer.
 */
package com.torrorix.tpms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import uploadserver.UploadServer;

@RunWith(RobolectricTestRunner.class)
public class FactoryModeTest {

    static String text(FactoryActivity factory, int id) {
        return ((TextView) factory.findViewById(id)).getText().toString();
    }

    /** Taps OK and runs the main looper until the answer's toast shows. */
    static String upload(FactoryActivity factory) throws InterruptedException {
        // Resetting first makes the loop wait for this tap's toast and not an earlier one.
        ShadowToast.reset();
        GuideAboutTest.tap(factory.findViewById(R.id.ok_btn));
        // The loop makes up to 200 rounds of 50 ms, about 10 seconds. Sleeping lets work on other
        // threads finish, and idling runs what they post back to the main looper.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            Phone.idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Me row 5 starts About, whose first list row holds the logo.
     */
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
        // Agreeing with an empty password leaves the dialog open.
        dialog.findViewById(R.id.btn_agreed).performClick();
        assertTrue(dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.edit_text)).setText("1234");
        dialog.findViewById(R.id.btn_agreed).performClick();
        Phone.idle();
        assertEquals("密码不正确，请联系商家", ShadowToast.getTextOfLatestToast());
        // After a wrong password, no screen is started.
        assertNull(shadowOf((android.app.Activity) logo.getContext()).getNextStartedActivity());
    }

    @Test
    public void slowTapsOnTheLogoDoNotAsk() {
        View logo = aboutLogo();
        for (int i = 0; i < 5; i++) {
            // With 300 ms of main-looper time between taps, the five taps never open the dialog.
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
        // Before any advertisement arrives, the upload answers with the no-sensor toast.
        assertEquals("没有收到传感器的信息", upload(factory));

        Phone.advertise(Phone.advertisement("A1B2C3", 90, 112, 70, 0), "11:22:33:C3:B2:A1");
        // The full MAC shown is the advertised address with its six bytes reversed:
        // 11:22:33:C3:B2:A1 becomes A1:B2:C3:33:22:11.
        assertEquals("传感器完整的MAC地址:A1:B2:C3:33:22:11", text(factory, R.id.mac_tv));
        assertEquals("镭刻的内容:A1B2C3", text(factory, R.id.content_tv));
        assertTrue(text(factory, R.id.time_tv).matches("更新时间:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // Port 0 lets the system pick a free port, and the property points the app's uploads at
        // it.
        UploadServer server = new UploadServer(0);
        System.setProperty("tpms.api", "http://127.0.0.1:" + server.server.getAddress().getPort());
        try {
            assertEquals("提交成功!", upload(factory));
            assertEquals("[A1B2C3]", server.codes.toString());
            server.server.stop(0);
            // With the server stopped, the same upload reports failure.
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
        Phone.advertise(Phone.advertisement("A1B2C3", 90, 112, 70, 0), "11:22:33:C3:B2:A1");
        Phone.advertise(Phone.advertisement("A2B2C3", 90, 112, 70, 0), "11:22:33:C3:B2:A2");
        // The second advertisement replaces the first on screen.
        assertEquals("镭刻的内容:A2B2C3", text(factory, R.id.content_tv));
        byte[] broken = Phone.advertisement("A3B2C3", 90, 112, 70, 0);
        broken[16]++;
        // The corrupted advertisement is dropped, so A2B2C3 stays on screen.
        Phone.advertise(broken, "11:22:33:C3:B2:A3");
        assertEquals("镭刻的内容:A2B2C3", text(factory, R.id.content_tv));
    }
}
