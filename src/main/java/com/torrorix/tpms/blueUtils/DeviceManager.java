/*
 * Process-wide singleton that stores one BTDeviceInfo in the private "device_info"
 * SharedPreferences and rebuilds it on request. Saving overwrites the single stored device. The
 * isAutoConnect flag lives only in memory, so it is true again in each new process whatever was
 * stored.
 */
package com.torrorix.tpms.blueUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class DeviceManager {
    private static volatile DeviceManager singleton=null;
    public static DeviceManager getInstance() {
        if(singleton==null){
            synchronized (DeviceManager.class){
                if (singleton==null){
                    singleton=new DeviceManager();
                }
            }
        }
        return singleton;
    }

    public boolean isAutoConnect=true;

    /**
     * commit writes synchronously before returning, so a getCurrentDeviceInfo call right after
     * sees the new values. Saving also turns auto-connect back on.
     */
    public void saveDeviceInfo(Context context,BTDeviceInfo deviceInfo){
        SharedPreferences sharedPreferences = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("deviceId",deviceInfo.deviceId);
        editor.putString("address",deviceInfo.address);
        editor.putString("localName",deviceInfo.localName);
        editor.putString("displayName",deviceInfo.displayName);
        editor.putInt("toyType",deviceInfo.toyType);
        editor.putInt("madaCount",deviceInfo.madaCount);
        editor.putInt("madaType",deviceInfo.madaType);
        editor.putBoolean("isBleDevice",deviceInfo.isBleDevice);
        editor.commit();
        isAutoConnect=true;
    }

    /**
     * Only clears the in-memory flag. The stored preferences stay, so getCurrentDeviceInfo still
     * returns the saved device.
     */
    public void removeDeviceInfoAtCache(Context context){
        isAutoConnect=false;
    }

    public BTDeviceInfo getCurrentDeviceInfo(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
        String address=sharedPreferences.getString("address","");
        // A missing or empty address means no device is saved, so null is returned.
        if (TextUtils.isEmpty(address)){
            return null;
        }else{
            int deviceId=sharedPreferences.getInt("deviceId",0);
            String localName=sharedPreferences.getString("localName","");
            String displayName=sharedPreferences.getString("displayName","");
            int toyType=sharedPreferences.getInt("toyType",0);
            int madaCount=sharedPreferences.getInt("madaCount",0);
            int madaType=sharedPreferences.getInt("madaType",0);
            // isBleDevice defaults to true, while the int fields default to 0 and the names to
            // empty strings.
            boolean isBleDevice=sharedPreferences.getBoolean("isBleDevice",true);
            BTDeviceInfo deviceInfo=new BTDeviceInfo();
            deviceInfo.deviceId=deviceId;
            deviceInfo.address=address;
            deviceInfo.localName=localName;
            deviceInfo.displayName=displayName;
            deviceInfo.toyType=toyType;
            deviceInfo.madaCount=madaCount;
            deviceInfo.madaType=madaType;
            deviceInfo.isBleDevice=isBleDevice;
            return deviceInfo;
        }
    }
}
