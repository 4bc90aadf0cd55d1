/*
 * Callback that receives a ResponseData object once a request completes.
 */
package com.torrorix.tpms.interfaces;

import com.torrorix.tpms.apis.ResponseData;

public interface HttpRequestListener {
    void responseWithData(ResponseData data);
}
