/*
 * Keeps a comma-joined list of permission names in the private "permissions" preferences file
 * under the key "permissions". add merges new names into the stored list and rewrites it.
 * isContainAllPermissions reads the list back and checks that each given name is present.
 */
package com.torrorix.tpms.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PermissionRecord {
    /**
     * 获取权限集合
     */
    private static List<String> getPermissions(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("permissions", Context.MODE_PRIVATE);
        String results = sharedPreferences.getString("permissions", "");
        if (StringUtils.isEmpty(results)) {
            // Null rather than an empty list marks that nothing has been stored yet, and both
            // callers check for it.
            return null;
        }
        String arr[] = StringUtils.split(results, ",");
        // Arrays.asList returns a fixed-size list, which add copies into an ArrayList instead of
        // growing it.
        return Arrays.asList(arr);
    }

    /**
     * 是否包含了权限
     */
    private static boolean isContainPermission(String permission, List<String> records) {
        boolean result = false;
        for (String str : records) {
            if (permission.equals(str)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 添加权限记录
     */
    public static void add(Context context, String... permissions) {
        List<String> mList = new ArrayList<>();
        List<String> records = getPermissions(context);
        if (records == null) {
            for (String tmp : permissions) {
                mList.add(tmp);
            }
        } else {
            mList.addAll(records);
            for (String tmp : permissions) {
                // Only names missing from the stored list are appended; for example, stored "A,B"
                // plus A and C is saved as "A,B,C".
                if (isContainPermission(tmp, records) == false) {
                    mList.add(tmp);
                }
            }
        }
        String results = StringUtils.join(mList, ",");
        SharedPreferences sharedPreferences = context.getSharedPreferences("permissions", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("permissions", results);
        // commit writes synchronously and blocks until the value is saved.
        editor.commit();
    }
    public static boolean isContainAllPermissions(Context context, String... permissions) {
        List<String> list = getPermissions(context);
        // With nothing stored the answer is false even when no permissions are asked for; with a
        // stored list and no arguments the loop never runs and true is returned.
        if (list == null) return false;
        boolean result = true;
        for (String tmp: permissions) {
            if (isContainPermission(tmp,list) == false) {
                result = false;
                break;
            }else{
                result = true;
            }
        }
        return result;
    }
}
