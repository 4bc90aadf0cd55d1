/*
 * Opens the phone vendor's auto-start settings screen, or this app's page in the system settings
 * when no such screen can be opened. The brand from CommonUtil.getDeviceBrand is lower-cased and
 * compared with the first column of the table. Each matching row is tried in table order, and the
 * first whose component resolves is started.
 */
package com.torrorix.tpms.tools;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Locale;

public class MobileSettingUtil {
    /**
     * Known vendor auto-start screens: brand, package, activity.
     */
    private static final String[][] AUTO_START_ACTIVITIES = {
            {"xiaomi", "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"redmi", "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"huawei", "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"honor", "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"oppo", "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"oppo", "com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"},
            {"vivo", "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
            {"vivo", "com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"},
            {"samsung", "com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity"},
            {"samsung", "com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"},
    };

    /**
     * Opens the device's auto-start settings when the brand's screen exists, otherwise this app's
     * page in the system settings.
     */
    public static void startToAutoStartSetting(Context context) {
        // Locale.ROOT keeps the lower-casing independent of the phone's default locale, so a brand
        // such as "Xiaomi" still becomes "xiaomi".
        String brand = CommonUtil.getDeviceBrand().toLowerCase(Locale.ROOT);
        // Several brands have two rows, and the first installed one wins. For example, on a vivo
        // phone with only com.iqoo.secure present, the permissionmanager row fails to resolve and
        // the loop moves on to start the iqoo row.
        for (String[] item : AUTO_START_ACTIVITIES) {
            if (!brand.equals(item[0])) {
                continue;
            }
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(item[1], item[2]));
            // A null result means no installed activity matches the component, so the row is
            // skipped instead of being started.
            if (context.getPackageManager().resolveActivity(intent, 0) != null) {
                // An Intent started from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return;
            }
        }
        // This fallback is reached when no row has the brand, or when none of the brand's rows
        // resolve.
        CommonUtil.toSelfSetting(context);
    }
}
