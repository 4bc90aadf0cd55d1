package com.torrorix.tpms.apis;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * Base for API classes: owns the Volley request queue and the headers every request sends.
 */
public class ApiBase {

    /**
     * Created once in the constructor. Subclasses add their requests to this one queue.
     */
    protected RequestQueue requestQueue;

    public ApiBase(Context context) {
        requestQueue = Volley.newRequestQueue(context);
    }

    protected Map<String, String> getBaseHeaders() {
        Map<String, String> headers = new HashMap<>();
        // Each call builds a new map, so a caller can add or replace headers without affecting
        // other requests.
        headers.put("Content-Type", "application/json; charset=utf-8");
        headers.put("Accept", "application/json");
        return headers;
    }
}
