/*
 * Tests cover the app's language choice and the locale tags behind it. Me row 3 opens system
 * settings, where row 0 opens an auto-start or app details screen and row 1 opens the seven-row
 * language list. Choosing a language and agreeing restarts MainActivity in a new, cleared task.
 * Screen texts, car type names, stored tyre position names and voice strings all follow the new
 * language, and the choice outlives a change of phone locale. The last two tests map each stored
 * tag to its locale, strings and assets, and map phone locales to a tag when nothing is stored.
 */
package com.torrorix.tpms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torrorix.tpms.dbHelper.MyCarsDBHelper;
import com.torrorix.tpms.managers.CarsManager;
import com.torrorix.tpms.managers.PositionNamesManager;
import com.torrorix.tpms.managers.TranslationManager;
import com.torrorix.tpms.managers.UrlsManager;
import com.torrorix.tpms.tools.LanguageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    /** The list rows take taps as touch events (down, then up inside the row). */
    private static void tap(View row) {
        long t = SystemClock.uptimeMillis();
        float x = row.getWidth() / 2f, y = row.getHeight() / 2f;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        Phone.idle();
    }

    private static RecyclerView meRows(MainActivity main) {
        main.findViewById(R.id.tab_item2).performClick();
        Phone.idle();
        return main.findViewById(R.id.fragment_container2).findViewById(R.id.recycle_view);
    }

    private static String title(RecyclerView rows, int index) {
        return ((TextView) rows.getChildAt(index).findViewById(R.id.title_tv)).getText().toString();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Phone.idle();
        return activity;
    }

    /** Taps a language row and a dialog button; returns what the screen started. */
    private static Intent choose(Intent languages, int row, int button) {
        LanguageChangeActivity screen = open(LanguageChangeActivity.class, languages);
        tap(((RecyclerView) screen.findViewById(R.id.recycle_view)).getChildAt(row));
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        Phone.idle();
        // Returns null when the dialog button started nothing, as Cancel does.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void choosingJapaneseThenRussianRestartsTheAppInIt() {
        MainActivity main = Phone.start();
        tap(meRows(main).getChildAt(3));
        SystemSettingActivity settings = open(SystemSettingActivity.class, shadowOf(main).getNextStartedActivity());
        RecyclerView rows = settings.findViewById(R.id.recycle_view);

        ShadowBuild.setBrand("samsung"); // neither of its screens is installed
        tap(rows.getChildAt(0));
        // With no samsung screen installed, the row falls back to the app details settings page.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
        ComponentName iqoo = new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity");
        // Registering only the iqoo activity means vivo's first candidate still fails to resolve,
        // so the second one is started.
        shadowOf(settings.getPackageManager()).addActivityIfNotPresent(iqoo);
        ShadowBuild.setBrand("vivo");
        tap(rows.getChildAt(0));
        assertEquals(iqoo, shadowOf(settings).getNextStartedActivity().getComponent());

        tap(rows.getChildAt(1));
        Intent languages = shadowOf(settings).getNextStartedActivity();
        LanguageChangeActivity screen = open(LanguageChangeActivity.class, languages);
        RecyclerView list = screen.findViewById(R.id.recycle_view);
        assertEquals(7, list.getChildCount());
        // Row 4 carries the check mark for the language in use at start.
        assertEquals(View.VISIBLE, list.getChildAt(4).findViewById(R.id.checked_logo).getVisibility());

        // Cancel starts nothing and leaves the strings in English.
        assertNull(choose(languages, 3, R.id.btn_cancel));
        assertEquals("en", main.getString(R.string.json_language));

        // Each case gives the row to choose, then the expected texts for the car name, the parking
        // button, Me row 3's title, car type 1's name and the first tyre position of stored car
        // 123456abc.
        String[][] cases = {
                {"3", "マイカー", "駐車中", "システム設定", "乗用車", "左前"},
                {"5", "Мой автомобиль", "На стоянке", "Настройки", "Легковой", "Передняя левая"}};
        for (String[] c : cases) {
            Intent restart = choose(languages, Integer.parseInt(c[0]), R.id.btn_agreed);
            assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
            // The flags must be exactly NEW_TASK and CLEAR_TASK, so the old screens are dropped.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
            MainActivity home = open(MainActivity.class, restart);
            assertEquals(c[1], ((TextView) home.findViewById(R.id.name_tv)).getText().toString());
            assertEquals(c[2], ((TextView) home.findViewById(R.id.parking_btn)).getText().toString());
            assertEquals(c[3], title(meRows(home), 3));
            assertEquals(c[4], CarsManager.getInstance().getPickerCarInfoByCarType(1).name);
            assertEquals(c[5], MyCarsDBHelper.defaultDBHelper().getCarByCarId("123456abc").getTireInfos().get(0).position_name);
        }
        // The voice text for error type 5 is built around the position name passed in.
        assertEquals("передняя левая шина быстро теряет воздух",
                TranslationManager.getInstance().getVoiceStringByErrorType(5, "передняя левая шина"));

        // A new start of the app begins with the phone's own configuration.
        RuntimeEnvironment.setQualifiers("en-rUS");
        MainActivity again = Phone.start();
        // Russian still shows under an en-US phone, so the stored choice wins over the phone's
        // configuration.
        assertEquals("На стоянке", ((TextView) again.findViewById(R.id.parking_btn)).getText().toString());
        assertEquals("Настройки", title(meRows(again), 3));

        choose(languages, 2, R.id.btn_agreed); // 繁體中文, whose language part is also 简体中文's
        list = open(LanguageChangeActivity.class, languages).findViewById(R.id.recycle_view);
        // Row 2 is checked and row 1 is not, so the match uses the whole tag and not only the
        // shared language part.
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.checked_logo).getVisibility());
        assertFalse(list.getChildAt(1).findViewById(R.id.checked_logo).getVisibility() == View.VISIBLE);
    }

    @Test
    public void eachTagHasItsLocaleStringsAndAssets() {
        Application app = RuntimeEnvironment.getApplication();
        String[][] cases = {{"en_US", "en-US", "en"}, {"tr_rTR", "tr-TR", "tr"}, {"zh_CN", "zh-CN", "zh_cn"},
                {"zh_HK", "zh-HK", "zh_hk"}, {"ja", "ja-JP", "ja"}, {"ru_RU", "ru-RU", "ru"}, {"vi_VN", "vi-VN", "vi"}};
        Set<String> seen = new HashSet<>();
        // The array is indexed by car type 1 to 7. Zero means no language has yet set that type's
        // tyre count.
        int[] tires = new int[8];
        for (String[] c : cases) {
            LanguageHelper.setLanguageLocal(app, c[0]);
            LanguageHelper.changeAppLanguage(app, c[0]);
            // Both managers are reset so that they reload their data in the new language.
            CarsManager.getInstance().resetData();
            PositionNamesManager.getInstance().resetData();
            assertEquals(c[0], LanguageHelper.getLanguageLocal(app));
            assertEquals(c[1], LanguageHelper.getCurentLocal(app).toLanguageTag());
            assertEquals(c[2], app.getString(R.string.json_language));
            // Set.add returns false for a repeat, so a language showing another language's text
            // fails here.
            assertTrue(c[0], seen.add(app.getString(R.string.language_setting)));
            assertTrue(c[0], seen.add(CarsManager.getInstance().getPickerCarInfoByCarType(7).name));
            assertTrue(c[0], seen.add(PositionNamesManager.getInstance().getPositionName(7, 10)));
            assertTrue(c[0], seen.add(TranslationManager.getInstance().getReportStringByErrorType(6, "")));
            assertEquals("file:///android_asset/help.html", UrlsManager.getInstance().getHelpUrl());
            for (int type = 1; type <= 7; type++) {
                assertEquals(type, CarsManager.getInstance().getAllItems().get(type - 1).carType);
                int count = PositionNamesManager.getInstance().getTiresByCarType(type).length();
                // The first language records each car type's tyre count, and every later language
                // must match it.
                assertTrue(c[0] + " " + type, tires[type] == 0 || tires[type] == count);
                tires[type] = count;
            }
        }
    }

    @Test
    public void withNothingStoredThePhoneLocalePicksTheTag() {
        // Each pair is a phone qualifier and the tag expected from it. For example, zh-rTW gives
        // zh_CN, and an unlisted de-rDE falls back to en_US.
        String[][] cases = {{"ja-rJP", "ja"}, {"zh-rHK", "zh_HK"}, {"zh-rTW", "zh_CN"}, {"tr-rTR", "tr_rTR"},
                {"ru", "ru_RU"}, {"de-rDE", "en_US"}};
        for (String[] c : cases) {
            RuntimeEnvironment.setQualifiers(c[0]);
            assertEquals(c[0], c[1], LanguageHelper.getLanguageLocal(RuntimeEnvironment.getApplication()));
        }
        // isTestLanguage matches a stored tag against a language code: tr_rTR matches "tr", while
        // en_US does not match "ru".
        assertTrue(LanguageHelper.isTestLanguage("tr_rTR", "tr"));
        assertTrue(LanguageHelper.isTestLanguage("ja", "ja"));
        assertFalse(LanguageHelper.isTestLanguage("en_US", "ru"));
    }
}
