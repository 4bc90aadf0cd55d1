/*
 * Reads default alert switches, unit names and pressure and temperature limits from a JSON object
 * with nested "presure" and "temp" objects. Numbers are read as double and narrowed to float,
 * except the temperature "top", which is read as an int.
 */
package com.torrorix.tpms.dataModels;

import org.json.JSONObject;

public class DefaultSettingInfo {
    public boolean isOpenDialogReport;
    public boolean isOpenVoiceReport;
    public boolean isOpenBatReport;
    public boolean isOpenLinkReport;
    public String presureUnit;
    public String tempUnit;

    public float frontPresureHigh;
    public float frontPresureLow;
    public float backPresureHigh;
    public float backPresureLow;
    public float presureMin;
    public float presureMax;

    public int topTemp;
    public float tempMin;
    public float tempMax;

    public DefaultSettingInfo(JSONObject jsonObject){
        // Keys are read in order, and a missing or mistyped key throws into the empty catch, so
        // all later fields keep their defaults. For example, without "temp" the three temperature
        // fields stay 0 while every earlier field is filled.
        try{
            this.isOpenDialogReport = jsonObject.getBoolean("isOpenDialogReport");
            this.isOpenVoiceReport = jsonObject.getBoolean("isOpenVoiceReport");
            this.isOpenBatReport = jsonObject.getBoolean("isOpenBatReport");
            this.isOpenLinkReport = jsonObject.getBoolean("isOpenLinkReport");
            this.presureUnit = jsonObject.getString("presureUnit");
            this.tempUnit = jsonObject.getString("tempUnit");

            JSONObject presureObject = jsonObject.getJSONObject("presure");

            this.frontPresureHigh = (float)presureObject.getDouble("frontPresureHigh");
            this.frontPresureLow = (float)presureObject.getDouble("frontPresureLow");

            this.backPresureHigh = (float)presureObject.getDouble("backPresureHigh");
            this.backPresureLow = (float)presureObject.getDouble("backPresureLow");

            this.presureMin = (float)presureObject.getDouble("min");
            this.presureMax = (float)presureObject.getDouble("max");

            JSONObject tempObject = jsonObject.getJSONObject("temp");

            this.topTemp = tempObject.getInt("top");
            this.tempMin = (float)tempObject.getDouble("min");
            this.tempMax = (float)tempObject.getDouble("max");
        }catch (Exception e){

        }
    }
}
