/*
 * Sends files as a multipart POST and parses the reply as a JSON object. The constructor adds one
 * binary part per file to a MultipartEntityBuilder. Volley then calls getBodyContentType and
 * getBody, and each builds an entity from that same builder, so the boundary in the header matches
 * the serialized body. The JSON passed to the constructor goes to the superclass, but the body
 * sent is the multipart entity from getBody.
 */
package com.torrorix.tpms.apis;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONException;
import org.json.JSONObject;

public class MultipartJsonRequest extends JsonObjectRequest {

    private Response.Listener<JSONObject> mListener;
    
    private MultipartEntityBuilder mBuilder = MultipartEntityBuilder.create();
    
    private List<File> mFileParts;
    
    private List<String> mFileNames;
    
    /**
     * fileNames and fileParts are read in parallel by index, so fileNames needs an entry for every
     * file; the part at index i uses fileNames.get(i) as its form field name.
     */
    public MultipartJsonRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener
    		, Response.ErrorListener errorListener, List<String> fileNames, List<File> fileParts) {
        super(Method.POST, url, jsonRequest, listener, errorListener);
        this.mFileNames = fileNames;
        this.mListener = listener;
        this.mFileParts = fileParts;
        
        buildMultipartEntity();
    }
   
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response Content-Type header, with PROTOCOL_CHARSET as
            // the fallback; a body that is not a JSON object yields a ParseError rather than a
            // success.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
    
    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);

    }
    
    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);
    }
    
    /**
     * Returns the inherited headers, or a new empty map when there are none.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();

        if (headers == null
                || headers.equals(Collections.emptyMap())) {
            // Volley's default headers are an immutable empty map, so an empty result is replaced
            // by a HashMap that callers can add entries to.
            headers = new HashMap<String, String>();
        }
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return mBuilder.build().getContentType().getValue();
    }

    @Override
    public byte[] getBody() {
      
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
        	// On IOException the stack trace is printed and whatever bytes were written so far are
        	// returned, possibly none.
        	mBuilder.build().writeTo(bos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }
    
    private void buildMultipartEntity() {
    	if (mFileParts != null && mFileParts.size() > 0) {
    		for (int i = 0; i < mFileParts.size(); i++) {
    			File mFilePart = mFileParts.get(i);
    			String mPartName = mFileNames.get(i);
    			mBuilder.addBinaryBody(mPartName, mFilePart, ContentType.MULTIPART_FORM_DATA, mFilePart.getName());
    			// Mode, lax mode, the fixed boundary and UTF-8 are applied again on every
    			// iteration; when there are no files, none of them is set.
    			mBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
    			mBuilder.setLaxMode().setBoundary("xx").setCharset(Charset.forName("UTF-8"));
    		}
    	}
    }

}
