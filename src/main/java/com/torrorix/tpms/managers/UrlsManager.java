/*
 * Gives the privacy, terms, install and help web addresses for the app's current language. The
 * entries of assets/url_config.json are read once and cached. Each getter picks the first entry
 * whose "lang" matches the json_language string resource and returns its field for that page. When
 * no entry matches, or the field is absent, the getter returns an empty string.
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

public class UrlsManager {
    private static volatile UrlsManager singleton = null;
    /**
     * Per-language entries, each holding the four page addresses.
     */
    private List<JSONObject> jsonObjectList;
    public static UrlsManager getInstance() {
        if (singleton == null) {
            synchronized (UrlsManager.class) {
                if (singleton == null)
                    singleton = new UrlsManager();
            }
        }
        return singleton;
    }

    private List<JSONObject> getItemsFromResource(Context context) {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            // The same file serves every language; the choice among its entries is made later in
            // getCurrentDictionary.
            InputStream inputStream = context.getClassLoader().getResourceAsStream("assets/url_config.json");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            inputStream.close();
            bufferedReader.close();
            try {
                JSONObject json = new JSONObject(stringBuilder.toString());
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
            jsonObjectList = getItemsFromResource(context);
        }
        JSONObject currentObject = null;
        // The language is read on every call, so a changed resource language picks another cached
        // entry without reloading the file.
        String currentLang = context.getString(R.string.json_language);
        for (int i = 0; i < jsonObjectList.size(); i++) {
            JSONObject obj = jsonObjectList.get(i);
            try {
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

    public String getPrivacyUrl() {
        JSONObject jsonObj = this.getCurrentDictionary();
        if (jsonObj == null) return "";
        try {
            // getString throws JSONException when the key is missing, which is caught so the
            // method returns "".
            return jsonObj.getString("privacy");
        } catch (Exception e) {

        }
        return "";
    }

    public String getTermsUrl() {
        JSONObject jsonObj = this.getCurrentDictionary();
        if (jsonObj == null) return "";
        try {
            return jsonObj.getString("terms");
        } catch (Exception e) {

        }
        return "";
    }

    public String getInstallUrl() {
        JSONObject jsonObj = this.getCurrentDictionary();
        if (jsonObj == null) return "";
        try {
            return jsonObj.getString("install");
        } catch (Exception e) {

        }
        return "";
    }

    public String getHelpUrl() {
        JSONObject jsonObj = this.getCurrentDictionary();
        if (jsonObj == null) return "";
        try {
            return jsonObj.getString("help");
        } catch (Exception e) {

        }
        return "";
    }
}
