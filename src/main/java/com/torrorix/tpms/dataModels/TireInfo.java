/*
 * Holds one tire sensor's raw readings and turns them into unit values, display strings and alarm
 * states. copyDataFromAdvertiseInfo fills the raw fields from a BleAdvertiseInfo. getPresureByUnit
 * and getTempByUnit derive unit values from those fields. The state and level getters compare the
 * unit values against limits read from TireSettingManager at call time. Connection state comes
 * only from whether ble_code is set, not from any live link.
 */
package com.torrorix.tpms.dataModels;

import android.text.TextUtils;
import android.util.Log;

import com.torrorix.tpms.enums.TireBatteryState;
import com.torrorix.tpms.enums.TireBlueState;
import com.torrorix.tpms.enums.TirePresureState;
import com.torrorix.tpms.enums.TireTempState;
import com.torrorix.tpms.managers.TireSettingManager;
import com.torrorix.tpms.tools.CommonUtil;

/**
 * 代表整个轮胎信息
 */
public class TireInfo {
    public int tire_id; // 轮胎ID
    /**
     * Raw sensor value; getPresureByUnit multiplies it by 3.144 to reach the kPa scale that every
     * other unit is derived from.
     */
    public float presure; // 原始胎压值
    /**
     * Stored with a +55 offset, so a raw 80 means 25 ℃ once getTempByUnit subtracts it.
     */
    public float temperature; // 原始温度值（偏移55）
    public float battery; // 电压 vol为单位
    public String macAddress; // mac地址
    // 轮胎位置
    public String position_name;
    // 通知时，播报信息
    public String position_voice;
    // 是否为前胎 (区分前后胎的高低压)
    public int isFront;
    // flag标记
    public int flag;
    public String ble_code;
    public String bleInfo;
    public String versionInfo;
    // 连接状态
    public int isLinkException;
    // 测试计数
    public int testCount;

    public TireBlueState getBlueState() {
        if (getHasBleCode()) {
            return TireBlueState.TireBlueState_Connected;
        } else {
            return TireBlueState.TireBlueState_UnConnect;
        }
    }

    /**
     * A fresh instance has all three readings at zero and so reports no data; any one non-zero
     * reading counts as data.
     */
    public boolean hasData() {
        if (this.presure != 0.0 || this.temperature != 0.0 || this.battery != 0.0) {
            return true;
        }
        return false;
    }

    /**
     * 根据胎压，计算等级
     */
    public int getPresureLeve() {
        // Scales the Bar value to a percentage of 10 bar and truncates, e.g. 2.5 bar gives
        // (int)(2.5 / 10 * 100) = 25; above 10 bar the result exceeds 100.
        float presureOne = getPresureByUnit("Bar");
        presureOne = CommonUtil.convertFloatToOne(presureOne);
        // 以10 Bar为满值，换算为百分比
        int leve = (int) (presureOne / 10.0f * 100.0f);
        Log.d("level", "" + leve);
        return leve;
    }

    /**
     * 胎压状态（判断高压、低压、正常）
     */
    public TirePresureState getTirePresureState() {
        float presureValue = getPresureByUnit("Bar");
        // Any isFront above zero selects the front limits; zero or negative uses the rear ones.
        // Both bounds are inclusive: a value equal to the low limit is Low, and one equal to the
        // high limit is High.
        if (this.isFront > 0) { // 前胎
            if (presureValue <= TireSettingManager.getInstance().getFrontPresureLow()) {
                return TirePresureState.TirePresureStateLow;
            } else if (presureValue >= TireSettingManager.getInstance().getFrontPresureHigh()) {
                return TirePresureState.TirePresureStateHigh;
            } else {
                return TirePresureState.TirePresureStateNormal;
            }
        } else { // 后胎
            if (presureValue <= TireSettingManager.getInstance().getBackPresureLow()) {
                return TirePresureState.TirePresureStateLow;
            } else if (presureValue >= TireSettingManager.getInstance().getBackPresureHigh()) {
                return TirePresureState.TirePresureStateHigh;
            } else {
                return TirePresureState.TirePresureStateNormal;
            }
        }
    }

    /**
     * 获取温度状态
     */
    public TireTempState getTireTempState() {
        // Compares in Celsius with a strict greater-than, so a temperature exactly at the limit
        // stays Normal.
        if (this.getTempByUnit("\u2103")
                > TireSettingManager.getInstance().getTopTempReport()) {
            return TireTempState.TireTempStateHigh;
        } else {
            return TireTempState.TireTempStateNormal;
        }
    }

    /**
     * 获取电量状态
     */
    public TireBatteryState getTireBatteryState() {
        // Inclusive 2.1 V limit; with the 1.22 + raw * 0.01 mapping, raw 80 gives 2.02 V (Low) and
        // raw 100 gives 2.22 V (Normal).
        if (this.battery <= 2.1) {
            return TireBatteryState.TireBatteryStateLow;
        } else {
            return TireBatteryState.TireBatteryStateNormal;
        }
    }

    /**
     * 是否配置了蓝牙
     */
    public boolean getHasBleCode() {
        return !TextUtils.isEmpty(ble_code);
    }

    /**
     * 根据广播数据进行数据填充
     *
     * @param scanRecord
     */
    public void copyDataFromAdvertiseInfo(BleAdvertiseInfo scanRecord) {
        // Only battery is converted here; pressure, temperature and flag are kept raw and
        // converted later by the unit getters.
        this.battery = (float) (1.22 + scanRecord.battery * 0.01); // vol
        this.presure = scanRecord.presure;
        this.temperature = scanRecord.temperature;
        this.flag = scanRecord.flag;
        this.macAddress = scanRecord.getMacString();
        this.bleInfo = scanRecord.getBleInfo();
    }

    /**
     * 根据unit获得对应的胎压值
     */
    public float getPresureByUnit(String unit) {
        // The base value is kPa. Raw 100 gives 314.4, which is returned for "Kpa" or any
        // unrecognised unit, 3.144 for Bar, about 45.6 for Psi and about 3.21 for Kgf (Bar times
        // 1.02). A null unit throws NullPointerException.
        float presure = (float) (this.presure * 3.144);
        if (unit.equals("Bar")) {
            presure *= 0.01;
        } else if (unit.equals("Psi")) {
            presure /= 6.895;
        } else if (unit.equals("Kgf")) {
            presure = (float) ((float) (presure * 0.01) * 1.02);
        }
        presure = CommonUtil.convertFloatToOne(presure);
        return presure;
    }

    /**
     * 根据unit获得胎压字符串
     */
    public String getPresureStringByUnit(String unit) {
        float presure = getPresureByUnit(unit);
        String presureStr = "%.1f";
        // Kpa is shown as a whole number; every other unit gets one decimal place.
        if (unit.equals("Kpa")) {
            presureStr = "%.0f";
        }
        presureStr = String.format(presureStr, presure);
        return CommonUtil.convertDouhaoToPoint(presureStr);
    }

    /**
     * 根据unit获得对应的环境温度
     */
    public float getTempByUnit(String unit) {
        final float kAd = 55.0f;
        float temp = temperature - kAd;
        // Only the Fahrenheit sign converts; any other unit string returns Celsius, e.g. 25 ℃
        // becomes 25 * 1.8 + 32 = 77.
        if (unit.equals("\u2109")) {
            temp = (float) (temp * 1.8 + 32);
        }
        return temp;
    }

    /**
     * 根据unit获得温度字符串
     */
    public String getTempStringByUnit(String unit) {
        float temp = getTempByUnit(unit);
        // Rounds to whole degrees and appends the unit after a space, e.g. "25 ℃".
        String tempStr = String.format("%.0f %s", temp, unit);
        return CommonUtil.convertDouhaoToPoint(tempStr);
    }

    public void addTestCount() {
        testCount ++;
    }

}
