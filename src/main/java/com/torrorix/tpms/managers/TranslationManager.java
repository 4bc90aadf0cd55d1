/*
 * Produces the alert text and spoken text for a tire error in the app's current language. The
 * entries of assets/voices_config.json are read once and cached. On each lookup the entry whose
 * "lang" matches the json_language string resource is chosen; inside it the first item with the
 * given error_type supplies its text, with the tire name put in place of "-(name)-". Every lookup
 * that finds no language entry, no matching item or bad JSON returns an empty string.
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

public class TranslationManager {
    private static volatile TranslationManager singleton = null;
    /**
     * Per-language entries from the asset, loaded on first use and then reused.
     */
    private List<JSONObject> jsonObjectList;
    public static TranslationManager getInstance() {
        if (singleton == null) {
            // Locks on UrlsManager.class, the same monitor UrlsManager.getInstance uses.
            synchronized (UrlsManager.class) {
                if (singleton == null)
                    singleton = new TranslationManager();
            }
        }
        return singleton;
    }

    private List<JSONObject> getItemsFromResource(Context context) {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            InputStream inputStream = context.getClassLoader().getResourceAsStream("assets/voices_config.json");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            inputStream.close();
            bufferedReader.close();
            try {
                JSONObject json = new JSONObject(stringBuilder.toString());
                // Each element of the top-level "items" array is one language entry.
                JSONArray jsonArray = json.getJSONArray("items");
                List<JSONObject> itemList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemJson = jsonArray.getJSONObject(i);
                    itemList.add(itemJson);
                }
                return itemList;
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

    private JSONObject getCurrentDictionary() {
        Context context = ContextVal.getContext();
        if (jsonObjectList == null) {
            // Loaded only once; later calls reuse the list.
            jsonObjectList = getItemsFromResource(context);
        }
        JSONObject currentObject = null;
        // The language is read on every call, so a changed resource language picks another cached
        // entry without reloading the file.
        String currentLang = context.getString(R.string.json_language);
        for (int i = 0; i < jsonObjectList.size(); i++) {
            JSONObject obj = jsonObjectList.get(i);
            try {
                // An entry without "lang" throws here and is skipped; the first entry that matches
                // ends the search.
                String lang = obj.getString("lang");
                if (lang.equals(currentLang)) {
                    currentObject = obj;
                    break;
                }
            } catch (Exception e) {
                continue;
            }
        }
        return currentObject;
    }

    public String getReportStringByErrorType(int error_type, String tireName) {
        JSONObject jsonObj = this.getCurrentDictionary();
        if (jsonObj == null) {
            return "";
        }

        try {
            // Each language entry holds its own "items" array of error texts.
            JSONArray jsonArray = jsonObj.getJSONArray("items");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemObj = jsonArray.getJSONObject(i);
                int itemErrorType = itemObj.getInt("error_type");
                if (itemErrorType == error_type) {
                    String report_text = itemObj.getString("report_text");
                    // replace swaps every occurrence: report_text "-(name)- low" with tireName
                    // "Front left" gives "Front left low".
                    return report_text.replace("-(name)-", tireName);
                }
            }
        } catch (Exception e) {
            // One item without error_type before the match ends the whole search with an empty
            // string.
            return "";
        }
        return "";
    }

    public String getVoiceStringByErrorType(int error_type, String tireName) {
        JSONObject jsonObj = this.getCurrentDictionary();
        if (jsonObj == null) {
            return "";
        }
        try {
            JSONArray jsonArray = jsonObj.getJSONArray("items");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemObj = jsonArray.getJSONObject(i);
                int itemErrorType = itemObj.getInt("error_type");
                if (itemErrorType == error_type) {
                    String voice_text = itemObj.getString("voice_text");
                    // Same lookup as the report text, but reads voice_text, the text to be spoken.
                    return voice_text.replace("-(name)-", tireName);
                }
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }
}
