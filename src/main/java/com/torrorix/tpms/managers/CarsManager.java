/*
 * Loads car entries from a JSON asset chosen by the current language string and caches them as
 * PickerCarInfo objects in a process-wide singleton. getAllItems parses the file on first use, and
 * both lookups, by carType and by position, go through it. resetData drops the cache, so the next
 * call reads the file again with whatever language string is current then. A load that fails
 * leaves the cache null, so it is tried again on the next call.
 */
package com.torrorix.tpms.managers;

import android.content.Context;

import com.torrorix.tpms.R;
import com.torrorix.tpms.dataModels.PickerCarInfo;
import com.torrorix.tpms.tools.ContextVal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarsManager {
    /**
     * The field is volatile so that the double-checked creation in getInstance publishes a fully
     * built instance to other threads.
     */
    private static volatile CarsManager singleton;
    /**
     * A null value means the file has not been loaded yet or the last load failed; either way
     * getAllItems reads the file again.
     */
    private List<PickerCarInfo> pickerCarInfoList;

    public static CarsManager getInstance() {
        if (CarsManager.singleton == null) {
            synchronized (CarsManager.class) {
                if (CarsManager.singleton == null) {
                    CarsManager.singleton = new CarsManager();
                }
            }
        }

        return CarsManager.singleton;
    }

    /**
     * Clearing the cache makes the next getAllItems re-read the asset, which picks up a changed
     * json_language string.
     */
    public void resetData() {
        pickerCarInfoList = null;
    }

    private List<PickerCarInfo> getItemsFromResource(Context context) {
        try {
            String languageString = context.getString(R.string.json_language);
            // With a json_language value of "en", for example, the path becomes
            // "assets/car_items_en.json", which the class loader looks up as a Java resource in
            // the package.
            String pathString = "assets/car_items_" + languageString + ".json";
            InputStream inputStream = context.getClassLoader().getResourceAsStream(pathString);
            InputStreamReader reader = new InputStreamReader(inputStream);
            BufferedReader br = new BufferedReader(reader);
            StringBuilder stringBuilder = new StringBuilder();
            String value = "";
            // Lines are joined without newlines; JSON treats line breaks between tokens as
            // whitespace, so parsing is not affected.
            while ((value = br.readLine()) != null) {
                stringBuilder.append(value);
            }
            inputStream.close();
            br.close();

            try {
                JSONObject rootObject = new JSONObject(stringBuilder.toString());
                // The file must hold a top-level object with an "items" array; each element
                // becomes one PickerCarInfo, kept in file order.
                JSONArray array = rootObject.getJSONArray("items");
                List<PickerCarInfo> tmpCarInfoList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    PickerCarInfo carInfo = new PickerCarInfo(object);
                    tmpCarInfoList.add(carInfo);
                }
                return tmpCarInfoList;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached after any caught JSON or IO error, so the caller gets null and the cache stays
        // empty.
        return null;
    }

    public List<PickerCarInfo> getAllItems() {
        Context context = ContextVal.getContext();
        if (this.pickerCarInfoList == null) {
            this.pickerCarInfoList = getItemsFromResource(context);
        }

        return pickerCarInfoList;
    }

    /**
     * Scans the cached list in order and returns the first entry whose carType matches, or null
     * when none matches.
     */
    public PickerCarInfo getPickerCarInfoByCarType(int carType) {
        List<PickerCarInfo> pickerCarInfoList = getAllItems();
        for (int i = 0; i < pickerCarInfoList.size(); i++) {
            PickerCarInfo carInfo = pickerCarInfoList.get(i);
            if (carInfo.carType == carType) {
                return carInfo;
            }
        }
        return null;
    }

    /**
     * Returns the position of the first entry with the same carType; when none matches it returns
     * 0, which looks the same as a match at the first position.
     */
    public int getIndexByCarInfo(PickerCarInfo carInfo) {
        List<PickerCarInfo> pickerCarInfoList = getAllItems();
        int index = 0;
        for (int i = 0; i < pickerCarInfoList.size(); i++) {
            PickerCarInfo tmp = pickerCarInfoList.get(i);
            if (tmp.carType == carInfo.carType) {
                index = i;
                break;
            }
        }
        return index;
    }
}
