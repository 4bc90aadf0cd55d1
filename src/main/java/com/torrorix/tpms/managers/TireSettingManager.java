/*
 * Keeps tire alarm settings for one car at a time in an Android SharedPreferences file named after
 * that car's id, and fills any value that was never stored from defaults read out of a JSON asset
 * chosen by car type. updatCarId must run with a new id before the getters are used, because it
 * sets the preference file name and loads defaultSettingInfo, which every getter dereferences.
 * Setters write one key each and commit at once; resetKey and resetAllSetting remove stored values
 * so the getters fall back to the JSON defaults. The unit lists are built once and cached.
 */
package com.torrorix.tpms.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.torrorix.tpms.dataModels.DefaultSettingInfo;
import com.torrorix.tpms.dbHelper.MyCarsDBHelper;
import com.torrorix.tpms.tools.ContextVal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TireSettingManager {
    /**
     * volatile makes a thread that passes the unlocked null check see a fully built instance,
     * which double-checked locking needs.
     */
    private static volatile TireSettingManager singleton = null;
    /**
     * Names the preference file; it stays empty until updatCarId runs, so each car id gets its own
     * file.
     */
    private String settingName = "";
    /**
     * Starts empty, so the first call with any non-empty id counts as a change and loads the
     * defaults.
     */
    private String carId = "";
    private List<String> presureUnitItems;
    private List<String> tempUnitItems;
    /**
     * Stays null until initDefaultSettingInfo succeeds.
     */
    private DefaultSettingInfo defaultSettingInfo = null;

    public static TireSettingManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from each creating one.
        if (singleton == null) {
            synchronized (TireSettingManager.class) {
                if (singleton == null)
                    singleton = new TireSettingManager();
            }
        }
        return singleton;
    }

    public void updatCarId(String _carId) {
        // Calling again with the same id does nothing, so the file name and the cached defaults
        // are kept.
        if (!carId.equals(_carId)) {
            carId = _carId;
            // For example, id "7" gives the preference file "TireSetting_7".
            this.settingName = "TireSetting_" + carId;
            this.initDefaultSettingInfo();
        }
    }

    private void initDefaultSettingInfo() {
        // The car type is looked up through SettingManager's current car id, not through the carId
        // field set just before.
        String currentCarId = SettingManager.getInstance().getCurrentCarId();
        // A car type of "X" selects the asset "assets/setting_default_X.json".
        String settingFileName = "setting_default_" + MyCarsDBHelper.defaultDBHelper().getCarByCarId(currentCarId).carType;
        defaultSettingInfo = this.getDefaultSettingFromResource(ContextVal.getAppContext(), settingFileName);
    }

    /**
     * Reads "assets/<name>.json" from the class loader and builds the defaults from it. Returns
     * null when the file is missing or reading or parsing fails, and every getter below then throws on
     * defaultSettingInfo.
     */
    private DefaultSettingInfo getDefaultSettingFromResource(Context context, String settingFileName) {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            // The class loader resolves this path from the root of the packaged resources, and
            // gives null when nothing is found there.
            InputStream inputStream = context.getClassLoader().getResourceAsStream("assets/" + settingFileName + ".json");
            if (inputStream == null) {
                return null;
            }
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // readLine drops line breaks, which still leaves parseable JSON because breaks can
                // only be whitespace between tokens.
                stringBuilder.append(line);
            }
            inputStream.close();
            bufferedReader.close();
            try {
                JSONObject json = new JSONObject(stringBuilder.toString());
                return new DefaultSettingInfo(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<String> getPresureUnitItems() {
        // The flag is read on every call but used only while the list is first built, so later
        // changes to it do not alter the cached list.
        boolean isJpan = SettingManager.getInstance().isJpan;
        if (presureUnitItems == null) {
            presureUnitItems = new ArrayList<>();
            presureUnitItems.add("Bar");
            // With isJpan true the list is Bar, Kgf, Kpa; otherwise it is Bar, Psi, Kgf, Kpa, so
            // positions differ between the two.
            if (!isJpan) {
                presureUnitItems.add("Psi");
            }
            presureUnitItems.add("Kgf");
            presureUnitItems.add("Kpa");
        }
        return presureUnitItems;
    }

    public List<String> getTempUnitItems() {
        boolean isJpan = SettingManager.getInstance().isJpan;
        if (tempUnitItems == null) {
            tempUnitItems = new ArrayList<>();
            tempUnitItems.add("℃");
            // With isJpan true only ℃ is offered; otherwise ℃ and ℉.
            if (!isJpan) {
                tempUnitItems.add("℉");
            }
        }
        return tempUnitItems;
    }

    public DefaultSettingInfo getDefaultSettingInfo() {
        return defaultSettingInfo;
    }

    /**
     * Each call opens a fresh editor on the current car's file, so a setter's change lands in
     * whichever file settingName names at that moment.
     */
    private SharedPreferences.Editor getEditor() {
        return this.getSharedPreferences().edit();
    }

    private SharedPreferences getSharedPreferences() {
        return ContextVal.getAppContext().getSharedPreferences(this.settingName, Context.MODE_PRIVATE);
    }

    //***************************************** Settings************************************************

    public void setIsOpenDialogReport(boolean isOpenDialogReport) {
        SharedPreferences.Editor editor = this.getEditor();
        String key = "isOpenDialogReport";
        editor.putBoolean(key, isOpenDialogReport);
        // commit writes to disk before returning; its success flag is ignored.
        editor.commit();
    }

    public boolean getIsOpenDialogReport() {
        String key = "isOpenDialogReport";
        // A stored value wins; the JSON default is used only while the key is absent.
        return this.getSharedPreferences().getBoolean(key, defaultSettingInfo.isOpenDialogReport);
    }

    public void setIsOpenVoiceReport(boolean isOpenVoiceReport) {
        SharedPreferences.Editor editor = this.getEditor();
        String key = "isOpenVoiceReport";
        editor.putBoolean(key, isOpenVoiceReport);
        editor.commit();
    }

    public boolean getIsOpenVoiceReport() {
        String key = "isOpenVoiceReport";
        return this.getSharedPreferences().getBoolean(key, defaultSettingInfo.isOpenVoiceReport);
    }

    public void setIsOpenBatReport(boolean isOpenBatReport) {
        SharedPreferences.Editor editor = this.getEditor();
        String key = "isOpenBatReport";
        editor.putBoolean(key, isOpenBatReport);
        editor.commit();
    }

    public boolean getIsOpenBatReport() {
        String key = "isOpenBatReport";
        return this.getSharedPreferences().getBoolean(key, defaultSettingInfo.isOpenBatReport);
    }

    public void setIsOpenLinkReport(boolean isOpenLinkReport) {
        SharedPreferences.Editor editor = this.getEditor();
        String key = "isOpenLinkReport";
        editor.putBoolean(key, isOpenLinkReport);
        editor.commit();
    }

    public boolean getIsOpenLinkReport() {
        String key = "isOpenLinkReport";
        return this.getSharedPreferences().getBoolean(key, defaultSettingInfo.isOpenLinkReport);
    }

    /************************************************The next four items***********************************************************************************************************/
    public void setFrontPresureHigh(float frontPresureHigh) {
        SharedPreferences.Editor editor = this.getEditor();
        String key = "frontPresureHigh";
        editor.putFloat(key, frontPresureHigh);
        editor.commit();
    }

    public float getFrontPresureHigh() {
        String key = "frontPresureHigh";
        // SharedPreferences throws ClassCastException if this key was ever stored with a type
        // other than float, so the key must only be written through setFrontPresureHigh.
        return this.getSharedPreferences().getFloat(key, defaultSettingInfo.frontPresureHigh);
    }

    public void setFrontPresureLow(float frontPresureLow) {
        SharedPreferences.Editor editor = this.getEditor();
        String key = "frontPresureLow";
        editor.putFloat(key, frontPresureLow);
        editor.commit();
    }

    public float getFrontPresureLow() {
        String key = "frontPresureLow";
        return this.getSharedPreferences().getFloat(key, defaultSettingInfo.frontPresureLow);
    }

    public void setBackPresureHigh(float backPresureHigh) {
        SharedPreferences.Editor editor = this.getEditor();
        String key = "backPresureHigh";
        editor.putFloat(key, backPresureHigh);
        editor.commit();
    }

    public float getBackPresureHigh() {
        String key = "backPresureHigh";
        return this.getSharedPreferences().getFloat(key, defaultSettingInfo.backPresureHigh);
    }

    public void setBackPresureLow(float backPresureLow) {
        SharedPreferences.Editor editor = this.getEditor();
        String key = "backPresureLow";
        editor.putFloat(key, backPresureLow);
        editor.commit();
    }

    public float getBackPresureLow() {
        String key = "backPresureLow";
        return this.getSharedPreferences().getFloat(key, defaultSettingInfo.backPresureLow);
    }
    /************************************************the previous four items***********************************************************************************************************/

    /************************************************The next two items***********************************************************************************************************/
    public void setPresureUnit(String presureUnit) {
        SharedPreferences.Editor editor = this.getEditor();
        String key = "presureUnit";
        // Any string is stored as given; nothing checks it against getPresureUnitItems.
        editor.putString(key, presureUnit);
        editor.commit();
    }

    public String getPresureUnit() {
        String key = "presureUnit";
        return this.getSharedPreferences().getString(key, defaultSettingInfo.presureUnit);
    }

    public void setTempUnit(String tempUnit) {
        SharedPreferences.Editor editor = this.getEditor();
        String key = "tempUnit";
        editor.putString(key, tempUnit);
        editor.commit();
    }

    public String getTempUnit() {
        String key = "tempUnit";
        return this.getSharedPreferences().getString(key, defaultSettingInfo.tempUnit);
    }
    /************************************************The previous two items***********************************************************************************************************/

    public void setTopTempReport(int topTempReport) {
        SharedPreferences.Editor editor = this.getEditor();
        String key = "topTempReport";
        editor.putInt(key, topTempReport);
        editor.commit();
    }

    public int getTopTempReport() {
        String key = "topTempReport";
        // The stored key is "topTempReport" but its default comes from the topTemp field.
        return this.getSharedPreferences().getInt(key, defaultSettingInfo.topTemp);
    }

    /************************************************Reset some value items***********************************************************************************************************/
    public void resetKey(String key) {
        SharedPreferences.Editor editor = this.getEditor();
        // After removal the matching getter returns the JSON default again.
        editor.remove(key);
        editor.commit();
    }

    public void resetAllSetting() {
        SharedPreferences.Editor editor = this.getEditor();
        // Clears only the current car's file; the defaults loaded from JSON stay in memory.
        editor.clear();
        editor.commit();
    }
}
