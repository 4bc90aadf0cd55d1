/*
 * Resolves a car type and tire id to a position name, using a tire config JSON asset chosen by the
 * current language string. The asset's entries are cached as raw JSONObjects in a process-wide
 * singleton on first use. getTiresByCarType picks the entry whose "type" equals the car type, and
 * getPositionName scans that entry's "tire_items" for a matching "tire_id". resetData drops the
 * cache so the next lookup reads the file again, and a lookup that finds nothing gives null or an
 * empty string.
 */
package com.torrorix.tpms.managers;

import android.content.Context;

import com.torrorix.tpms.R;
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

public class PositionNamesManager {
    private static volatile PositionNamesManager singleton;
    /**
     * A null value means the file has not been loaded yet or the last load failed, and either way
     * the next lookup tries loading again.
     */
    private List<JSONObject> jsonObjectList;

    public static PositionNamesManager getInstance() {
        if (PositionNamesManager.singleton == null) {
            synchronized (PositionNamesManager.class) {
                if (PositionNamesManager.singleton == null) {
                    PositionNamesManager.singleton = new PositionNamesManager();
                }
            }
        }

        return PositionNamesManager.singleton;
    }

    public void resetData() {
        jsonObjectList = null;
    }

    public JSONArray getTiresByCarType(int carType) {
        Context context = ContextVal.getContext();
        if (jsonObjectList == null) {
            jsonObjectList = getItemsFromResource(context);
        }

        // The catch-all also covers a null list after a failed load, where size() throws, and an
        // entry without an int "type"; in both cases the scan stops and null is returned, even if
        // a later entry would have matched.
        try {
            for (int i = 0; i < jsonObjectList.size(); i++) {
                JSONObject object = jsonObjectList.get(i);
                int type = object.getInt("type");
                if (type == carType) {
                    // The first entry with a matching type wins, and any later duplicates are
                    // ignored.
                    return object.getJSONArray("tire_items");
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    private List<JSONObject> getItemsFromResource(Context context) {
        String languageString = context.getString(R.string.json_language);
        // With a json_language value of "en", for example, the path is
        // "assets/tires_config_en.json", resolved through the class loader as a Java resource.
        String pathString = "assets/tires_config_" + languageString + ".json";
        try {
            InputStream inputStream = context.getClassLoader().getResourceAsStream(pathString);
            InputStreamReader reader = new InputStreamReader(inputStream);
            BufferedReader br = new BufferedReader(reader);
            StringBuilder stringBuilder = new StringBuilder();
            String value = "";
            // Lines are joined without newlines, which JSON parsing tolerates because line breaks
            // between tokens are whitespace.
            while ((value = br.readLine()) != null) {
                stringBuilder.append(value);
            }
            inputStream.close();
            br.close();

            try {
                JSONObject rootObject = new JSONObject(stringBuilder.toString());
                // The file must hold a top-level object with an "items" array; each element is
                // kept as is, and its "type" and "tire_items" are only read later, at lookup time.
                JSONArray array = rootObject.getJSONArray("items");
                List<JSONObject> tmpJsonObjectList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    tmpJsonObjectList.add(object);
                }
                return tmpJsonObjectList;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A null return leaves the cache empty; getTiresByCarType then hits the null list inside
        // its try block and also returns null.
        return null;
    }

    /**
     * Returns an empty string when the car type or no tire_id matches. An entry that fails to
     * parse is skipped, and the search moves on to the next one.
     */
    public String getPositionName(int carType, int tire_id) {
        // For a car type that has no config entry, this is null and the method returns "" straight
        // away, without scanning.
        JSONArray jsonArray = getTiresByCarType(carType);
        if (jsonArray == null) {
            return "";
        }
        for (int j = 0; j < jsonArray.length(); j++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(j);
                int tId = jsonObject.getInt("tire_id");
                if (tId == tire_id) {
                    return jsonObject.getString("position_name");
                }
            } catch (Exception e) {

            }
        }
        return "";
    }
}
