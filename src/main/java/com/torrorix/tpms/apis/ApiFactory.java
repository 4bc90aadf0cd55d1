/*
 * Sends a device MAC address to a remote endpoint through Volley and reports the outcome to a
 * HttpRequestListener. uploadMac builds a GET request whose URL base comes from the tpms.api
 * system property, attaches the headers from getBaseHeaders, and queues it on the inherited
 * requestQueue. The Volley callbacks then either wrap the body in ResponseData or pass null on
 * failure.
 */
package com.torrorix.tpms.apis;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torrorix.tpms.interfaces.HttpRequestListener;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Map;

public class ApiFactory extends ApiBase {
    public ApiFactory(Context context) {
        super(context);
    }

    /**
     * Uploads the device MAC address.
     * @param requestListener Listener
     */
    public void uploadMac(String mac, final HttpRequestListener requestListener) {

        // Installs a process-wide cookie store that accepts every cookie, replacing whatever
        // default handler was set, on every call.
        CookieHandler.setDefault( new CookieManager( null, CookiePolicy.ACCEPT_ALL ) );
        String requestUrl = System.getProperty("tpms.api", "http://api.example") + "/download_ibar_device/mac/upload.asp?mac="+mac;
        // The headers are read once, when the request is built, and getHeaders returns this same
        // map.
        final Map<String, String> headers = getBaseHeaders();

        StringRequest request = new StringRequest(Request.Method.GET, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("onResponse",response);
                        // Success always carries code 0 and the raw body text; listeners tell
                        // failure apart because they receive null instead.
                        ResponseData responseData = new ResponseData(0, response,null);
                        if (requestListener != null) {
                            requestListener.responseWithData(responseData);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("onErrorResponse","onErrorResponse");
                if (requestListener != null) {
                    requestListener.responseWithData(null);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };

        // The shared tag lets callers cancel this request, together with others tagged the same
        // way, through the queue.
        request.setTag("req_tag");
        requestQueue.add(request);
    }

}
