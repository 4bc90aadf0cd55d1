/*
 * Tests cover the user guide and About screens reached from the Me tab. Their rows open bundled
 * asset pages in WebViewActivity, where the title follows the current URL, the progress bar hides
 * after loading, the right button reloads and the left button goes back or closes. About shows the
 * version and sends the update row to the store, or to the store's web page when no app takes
 * market links. The page is told through JavaScript when the keyboard hides. The static helpers
 * are also used by FactoryModeTest.
 */
package com.torrorix.tpms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class GuideAboutTest {

    /** A finger down and up in the middle of the view. */
    static void tap(View view) {
        // Both events share one timestamp and point, so the view sees a single short press at its
        // centre.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        Phone.idle();
    }

    /** Taps the Me tab's row and follows the screen it starts. */
    static <T extends Activity> T openMeRow(MainActivity main, int row, Class<T> screen) {
        main.findViewById(R.id.tab_item2).performClick();
        Phone.idle();
        RecyclerView rows = main.findViewById(R.id.fragment_container2).findViewById(R.id.recycle_view);
        tap(rows.getChildAt(row));
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The started screen is checked by class name before it is built from the same Intent.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps a row, checks that it opens the page in WebViewActivity and that back closes it. */
    static WebViewActivity openPage(Activity list, View row, String page) throws Exception {
        tap(row);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        Phone.idle();
        assertEquals("file:///android_asset/" + page, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        // Opening the asset throws if the page is not bundled, so this proves the file exists.
        web.getAssets().open(page).close();
        return web;
    }

    @Test
    public void guideRowsOpenTheirPagesWithHistoryReloadTitleAndProgress() throws Exception {
        UserGuideActivity guide = openMeRow(Phone.start(), 4, UserGuideActivity.class);
        RecyclerView rows = guide.findViewById(R.id.recycle_view);
        // On a page with no history, the left button closes it, and the guide can then open the
        // next row.
        tap(openPage(guide, rows.getChildAt(1), "help.html").findViewById(R.id.navi_left_item));
        WebViewActivity web = openPage(guide, rows.getChildAt(0), "install.html");

        WebView webView = web.findViewById(R.id.webview);
        ShadowWebView page = shadowOf(webView);
        // History entries are pushed by hand to simulate the install page loading, followed by a
        // link to help.html.
        page.pushEntryToHistory("file:///android_asset/install.html");
        page.performSuccessfulPageLoadClientCallbacks();
        webView.loadUrl("file:///android_asset/help.html"); // a link on the page
        page.pushEntryToHistory("file:///android_asset/help.html");
        Phone.idle();
        TextView title = web.findViewById(R.id.navi_title);
        // After the load, the title shows the current URL and the progress bar is hidden.
        assertEquals("file:///android_asset/help.html", title.getText().toString());
        assertEquals(View.GONE, web.findViewById(R.id.progressbar).getVisibility());

        // The right button reloads the page exactly once.
        tap(web.findViewById(R.id.navi_right_item));
        assertEquals(1, page.getReloadInvocations());
        // The first back press moves back in the history and keeps the screen open. The second
        // finds no history left and finishes the screen.
        tap(web.findViewById(R.id.navi_left_item));
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(web.isFinishing());
        tap(web.findViewById(R.id.navi_left_item));
        assertTrue(web.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionChecksForUpdatesAndOpensTheDocuments() throws Exception {
        AboutActivity about = openMeRow(Phone.start(), 5, AboutActivity.class);
        RecyclerView rows = about.findViewById(R.id.recycle_view);
        TextView version = rows.getChildAt(0).findViewById(R.id.version_tv);
        // The version row shows the app_version string followed by BuildConfig.VERSION_NAME.
        assertEquals(about.getString(R.string.app_version) + BuildConfig.VERSION_NAME, version.getText().toString());

        tap(rows.getChildAt(1));
        Intent store = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.torrorix.tpms", store.getDataString());

        tap(openPage(about, rows.getChildAt(2), "terms.html").findViewById(R.id.navi_left_item));
        WebViewActivity privacy = openPage(about, rows.getChildAt(3), "privacy.html");
        tap(privacy.findViewById(R.id.navi_left_item));
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void withoutAStoreAppTheUpdateOpensTheStoreWebPage() {
        AboutActivity about = openMeRow(Phone.start(), 5, AboutActivity.class);
        // With activity checks on, starting an Intent that nothing resolves throws. The market
        // link therefore fails, and only the registered https page can open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.torrorix.tpms"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "browser";
        info.activityInfo.name = "Browser";
        shadowOf(about.getPackageManager()).addResolveInfoForIntent(browser, info);

        tap(((RecyclerView) about.findViewById(R.id.recycle_view)).getChildAt(1));
        assertEquals(browser.getDataString(), shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void thePageIsToldOnlyWhenTheKeyboardHides() throws Exception {
        UserGuideActivity guide = openMeRow(Phone.start(), 4, UserGuideActivity.class);
        WebViewActivity web = openPage(guide, ((RecyclerView) guide.findViewById(R.id.recycle_view)).getChildAt(0), "install.html");
        ShadowWebView page = shadowOf((WebView) web.findViewById(R.id.webview));
        // Loading the page already told it once that the keyboard is hidden.
        assertEquals("keyboardHide('')", page.getLastEvaluatedJavascript());

        // The keyboard takes the bottom of the screen (Robolectric gives each window the screen's
        // size as its visible frame) and HeightProvider's popup window lays out again.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        View popup = null;
        // The helper's popup window is found by its root name. If there are several, the last
        // match is used.
        for (String name : windows.getViewRootNames()) {
            if (name.startsWith("PopupWindow")) {
                popup = windows.getRootView(name);
            }
        }
        ShadowDisplay screen = shadowOf(ShadowDisplay.getDefaultDisplay());
        int height = ShadowDisplay.getDefaultDisplay().getHeight();
        // Every call passes the same script, so the identity of the callback object is what shows
        // whether a new call happened.
        Object told = page.getLastEvaluatedJavascriptCallback();
        // Taking 101 pixels off the height simulates a shown keyboard, and the page gets no new
        // call.
        screen.setHeight(height - 101);
        popup.getViewTreeObserver().dispatchOnGlobalLayout();
        assertSame(told, page.getLastEvaluatedJavascriptCallback());
        // Restoring the full height simulates a hidden keyboard and sends a fresh
        // keyboardHide('').
        screen.setHeight(height);
        popup.getViewTreeObserver().dispatchOnGlobalLayout();
        assertNotSame(told, page.getLastEvaluatedJavascriptCallback());
        assertEquals("keyboardHide('')", page.getLastEvaluatedJavascript());
    }
}
