package com.torrorix.tpms.apis;

/**
 * Result of an HTTP request: a code, the raw response body and any parsed data.
 */
public class ResponseData {

    public int code;
    public String response;
    /**
     * Declared as Object, so its type is set by whoever builds the response.
     */
    public Object data;

    public ResponseData(int code, String response, Object data) {
        this.code = code;
        this.response = response;
        this.data = data;
    }
}
