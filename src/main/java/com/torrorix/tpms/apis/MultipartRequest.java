/*
 * Uploads a single file or bitmap as a multipart POST and hands the raw response text to a string
 * listener. Each upload constructor stores its source and a fileType, then calls
 * buildMultipartEntity. That method adds one part named file and sets browser-compatible mode, a
 * fixed boundary and UTF-8. getBodyContentType and getBody later build entities from the same
 * builder, so both carry that boundary. A fileType of 2 selects the bitmap, and any other value
 * selects the file.
 */
package com.torrorix.tpms.apis;

import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.UUID;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public class MultipartRequest extends Request<String> {
 
	private Response.Listener<String> mListener;
	protected Map<String, String> headers;
	private MultipartEntityBuilder mBuilder = MultipartEntityBuilder.create();
 
	private File mImageFile;
	private Bitmap mBitmap;
	private int fileType = 0;
 
	private static final String FILE_PART_NAME = "file";
 
    /**
     * Leaves the listener null and the builder with no parts, because this constructor does not
     * call buildMultipartEntity.
     */
    public MultipartRequest(int method, String url, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
	}
 
	/**
	 * 上传Bitmap
	 * @param url 地址
	 * @param errorListener 错误监听
	 * @param listener 正确监听
	 * @param bitmap bitmap
	 * @param type 文件类型
	 */
	public MultipartRequest(String url, Response.ErrorListener errorListener,
			Response.Listener<String> listener, Bitmap bitmap, int type) {
		// type must be 2 for the bitmap to be encoded; any other value makes buildMultipartEntity
		// read mImageFile, which this constructor leaves unset.
		super(Method.POST, url, errorListener);
		mListener = listener;
		mBitmap = bitmap;
		this.fileType = type;
		buildMultipartEntity();
	}
 
	/**
	 * 上传文件
	 * @param url 地址
	 * @param errorListener 错误监听
	 * @param listener 正确监听
	 * @param file 文件对象
	 */
	public MultipartRequest(String url, Response.ErrorListener errorListener
                            , Response.Listener<String> listener, File file) {  
		// fileType keeps its default of 0, so the file is added as-is and getBody serializes it.
		super(Request.Method.POST, url, errorListener);
		mListener = listener;
		mImageFile = file;
		buildMultipartEntity();
	}
	
	/**
	 * 上传文件
	 * @param url url
	 * @param errorListener 错误
	 * @param listener
	 * @param file 文件对象
	 * @param fileType 0：文件
	 */
	public MultipartRequest(String url, Response.ErrorListener errorListener
			, Response.Listener<String> listener, File file, int fileType) {  
		super(Request.Method.POST, url, errorListener);
		mListener = listener;
		mImageFile = file;
		this.fileType = fileType;
		buildMultipartEntity();
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
		    // Decodes with the charset named in the response headers; if the runtime does not
		    // support it, this falls back to the platform default charset instead of failing.
		    parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
		    parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}
 
	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
 
	}
 
	private void buildMultipartEntity() {
        if (fileType == 0) {
            String fileName = mImageFile.getName();
            mBuilder.addBinaryBody(FILE_PART_NAME, mImageFile, ContentType.MULTIPART_FORM_DATA, fileName);
        } else if (fileType == 2) {

            // 通过二进制byte的形式上传
            String fileName = UUID.randomUUID().toString() + ".jpg";
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG setting, so the bitmap is compressed with the least
            // loss and the largest output.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, o);
            byte[]  mBytes = o.toByteArray();
            mBuilder.addBinaryBody(FILE_PART_NAME, mBytes, ContentType.MULTIPART_FORM_DATA,fileName);
        }else {
            String fileName = mImageFile.getName();
            mBuilder.addBinaryBody(FILE_PART_NAME, mImageFile, ContentType.MULTIPART_FORM_DATA, fileName);
        }
        mBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        mBuilder.setLaxMode().setBoundary("xx").setCharset(Charset.forName("UTF-8"));
	}
 
	@Override
	public String getBodyContentType() {
		return mBuilder.build().getContentType().getValue();
	}
	
	@Override
	public byte[] getBody() throws AuthFailureError {
		// Types 0, 1 and 2 serialize the entity in the same way; every other type sends an empty
		// body, even though the builder holds a file part.
		if (fileType == 0) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            try {
                mBuilder.build().writeTo(bos);
            } catch (IOException e) {
                // A write failure is only logged, and the bytes written up to that point are still
                // returned.
                VolleyLog.e("IOException writing to ByteArrayOutputStream bos, building the multipart request.");
            }
            return bos.toByteArray();
        } else if (fileType == 1){
            ByteArrayOutputStream mByteout = new ByteArrayOutputStream();
            try {
                mBuilder.build().writeTo(mByteout);
            } catch (IOException e) {
                VolleyLog.e("IOException writing to ByteArrayOutputStream bos, building the multipart request.");
            }
            return mByteout.toByteArray();
        } else if (fileType == 2){
            ByteArrayOutputStream mByteout = new ByteArrayOutputStream();
            try {
                mBuilder.build().writeTo(mByteout);
            } catch (IOException e) {
                VolleyLog.e("IOException writing to ByteArrayOutputStream bos, building the multipart request.");
            }
            return mByteout.toByteArray();
        }else {
            return new byte[0];
        }
	}
}
