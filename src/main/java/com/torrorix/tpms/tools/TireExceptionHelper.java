/*
 * Turns tire error events into display material: an icon for each error type, a readable message
 * with the reading converted into the user's chosen units, a voice string and a state key.
 * getErrContent reads the pressure and temperature units from TireSettingManager and converts the
 * raw value through getPresureByUnit or getTempByUnit. It then formats the value in brackets and
 * appends it to the translated error name.
 */
package com.torrorix.tpms.tools;

import com.torrorix.tpms.R;
import com.torrorix.tpms.enums.BleEventFlag;
import com.torrorix.tpms.enums.TireErrType;
import com.torrorix.tpms.managers.TireSettingManager;
import com.torrorix.tpms.managers.TranslationManager;

public class TireExceptionHelper {
    public static int getLogoResId(int errType){
        // Stays 0 for any type not listed, so callers get no icon resource for it.
        int resId = 0;
        if(errType== TireErrType.ErrTypeBatLow.getCode()){
            resId = R.mipmap.icon_log_bat;
        }
        else if(errType==TireErrType.ErrTypeTempHigh.getCode()){
            resId = R.mipmap.icon_log_high_temp;
        }
        else if(errType==TireErrType.ErrTypePresureLow.getCode()){
            resId = R.mipmap.icon_log_low_pressure;
        }
        else if(errType==TireErrType.ErrTypePresureHigh.getCode()){
            resId = R.mipmap.icon_log_high_pressure;
        }
        else if(errType==TireErrType.ErrTypeLeak.getCode()){
            resId = R.mipmap.icon_log_leaking;
        }
        else if(errType==TireErrType.ErrTypeConnect.getCode()){
            resId = R.mipmap.icon_log_connect;
        }
        return resId;
    }

    /**
     * 获取压力单位换算
     */
    public static float getPresureByUnit(String originPressueUnit,float originPressue){
        // The raw value is first scaled by 3.144 and then converted; for example, raw 100 gives
        // 314.4, which becomes 3.144 in Bar, about 45.6 in Psi and about 3.21 in Kgf.
        float tempOriginPressInKPa = (float) (3.144*originPressue);
        float showPressure;
        if(originPressueUnit.equals("Bar")){
            showPressure = (float) (tempOriginPressInKPa * 0.01);
        }
        else if(originPressueUnit.equals("Psi")){
            showPressure = (float) (tempOriginPressInKPa / 6.895);
        }
        else if(originPressueUnit.equals("Kgf")){
            showPressure = (float) ((float) (tempOriginPressInKPa * 0.01) * 1.02);
        }
        else{
            // Any unit string other than the three checked keeps the scaled value unchanged.
            showPressure = tempOriginPressInKPa;
        }
        return showPressure;
    }
    /**
     * 获取温度单位换算
     */
    public static float getTempByUnit(String originTempUnit,float originTemp){
        // Raw readings are offset by 55, so raw 80 becomes 25; for the one unit matched below, 25
        // × 1.8 + 32 gives 77.
        float tempOriginInC = originTemp - 55.0F;
        float showTemp;
        if(originTempUnit.equals("\u2109")){
            showTemp = (float) (tempOriginInC*1.8 +32.0);
        }
        else{
            showTemp = tempOriginInC;
        }

        return showTemp;
    }
    public static String getErrContent(int errType, String errDetail, float errData) {
        String content = "";
        TireSettingManager settingManager = TireSettingManager.getInstance();
        String unit = settingManager.getPresureUnit();
        String TempUnit = settingManager.getTempUnit();
        ContextVal.getContext();
        if (errType == TireErrType.ErrTypeBatLow.getCode()) {
            // Battery readings are shown as raw values with "V" and get no unit conversion.
            unit = "V";
        } else if (errType == TireErrType.ErrTypeTempHigh.getCode()) {
            unit = TempUnit ;
            errData = getTempByUnit(TempUnit,errData);
        } else if (errType == TireErrType.ErrTypePresureLow.getCode()) {
            errData = getPresureByUnit(unit,errData);
        } else if (errType == TireErrType.ErrTypePresureHigh.getCode()) {
            errData = getPresureByUnit(unit,errData);
        } else if (errType == TireErrType.ErrTypeLeak.getCode()) {
            errData = getPresureByUnit(unit,errData);
        } else {
            // Any other type, such as a connection error, clears the unit, so no bracketed value
            // is added below.
            unit = "";
        }
        if (unit.length() > 0) {
            if(errType== TireErrType.ErrTypeBatLow.getCode()){
                // Battery values are rounded to whole numbers and all others get one decimal; for
                // example, a low-pressure 3.144 in Bar reads "(3.1Bar)".
                content =String.format("(%.0f%s)",errData, unit);
            }
            else{
                content =String.format("(%.1f%s)",errData,unit);
            }

        }
        content = CommonUtil.convertDouhaoToPoint(content);
        String errName = TranslationManager.getInstance().getReportStringByErrorType(errType, errDetail);
        // The result is the translated error name followed directly by the bracketed value, or the
        // name alone when there is none.
        return String.format("%s%s", errName,content);
    }

    public static String getErrSpeakContent(int errType, String errDetail) {
        // Unlike getErrContent, the spoken text carries no reading or unit.
        return TranslationManager.getInstance().getVoiceStringByErrorType(errType, errDetail);
    }

    /**
     * Builds a key of the form "presure-temp-battery-flag" from the three state codes; the last part
     * is 1 only when flag equals the leak event code. Example: 2, 0, 5 with a leak gives "2-0-5-1".
     */
    public static String getErrComponent(int presureState, int tempState, int batState, int flag) {
        StringBuilder stringBuilder =new StringBuilder();
        stringBuilder.append(presureState + "");
        stringBuilder.append("-");
        stringBuilder.append(tempState + "");
        stringBuilder.append("-");
        stringBuilder.append(batState + "");
        stringBuilder.append("-");
        if (flag == BleEventFlag.BleEventLeak.getCode()) {
            stringBuilder.append("1");
        } else {
            stringBuilder.append("0");
        }
        return stringBuilder.toString();
    }
}
