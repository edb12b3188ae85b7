/*
 * Builds a form-encoded POST carrying Base64 image data, sends it, and reports the outcome through
 * a callback. generateRequest encodes the bytes with base64Encode and adds fixed form fields.
 * uploadData runs the request with a new client, turns the response into a success flag and a
 * result type, and saves any 200 body under DEBUG_FILE_PATH. A null from generateRequest can go
 * straight to uploadData, which then reports failure.
 */
package com.huawei.camera.util;

import android.net.http.AndroidHttpClient;
import android.util.Base64;
import android.util.Base64OutputStream;

import com.huawei.camera.controller.StorageLocationManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpAssist {
    /**
     * Set once, when the class is initialized, from the storage manager's internal directory;
     * FileUtil.writeFile creates this folder when it saves a body.
     */
    public static final String DEBUG_FILE_PATH = StorageLocationManager.instance().getInternalDirectory() +"/OR/";
    /**
     * Streams the input through a Base64OutputStream in 4096-byte chunks; Base64.DEFAULT breaks
     * the output into 76-character lines. Returns null for null input.
     */
    private static String base64Encode(byte[] inData) throws IOException {
        if (inData == null) {
            Log.e("OR", "base64Encode income data is null");
            return null;
        }

        final int BUFFER_SIZE = 4096;
        byte[] buffer = new byte[BUFFER_SIZE];

        InputStream inputStream = new ByteArrayInputStream(inData);
        ByteArrayOutputStream Baos = new ByteArrayOutputStream();
        Base64OutputStream base64out = new Base64OutputStream(Baos, Base64.DEFAULT);

        try {
            int n = inputStream.read(buffer, 0, BUFFER_SIZE);
            while (n >= 0) {
                base64out.write(buffer, 0, n);
                n = inputStream.read(buffer, 0, BUFFER_SIZE);
            }
        } catch (IOException e) {
            Log.e("OR", "base64Encode failed" + e.getLocalizedMessage());
        } finally {
            // Closing base64out flushes the last padded block into Baos, so the string can only be
            // read after this point.
            inputStream.close();
            base64out.close();
            Baos.close();
        }
        return Baos.toString("utf-8");
    }

    /**
     * Returns null if encoding throws, encoding gives null, or the UTF-8 entity cannot be built;
     * otherwise returns a POST to requestURL.
     */
    public static HttpUriRequest generateRequest(String requestURL, byte[] data) {

        String encodedData = null;
        try {
            encodedData = base64Encode(data);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        if (encodedData == null) {
            Log.e("OR", "generateRequest encode failed str is null");
            return null;
        }
        Log.i("OR", "data length : " + encodedData.length());

        HttpPost httpRequest = new HttpPost(requestURL);
        List <NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("isMobile", "1"));
        params.add(new BasicNameValuePair("fr", "huawei"));
        params.add(new BasicNameValuePair("fromProduct", "huawei"));
        // The form entity URL-encodes the Base64 text again, so '+', '/' and line breaks are
        // percent-escaped in the body.
        params.add(new BasicNameValuePair("image", encodedData));

        try {
            httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return httpRequest;
    }

    /**
     * type is 1 when data is a redirect Location, 2 when data is the response body, and 0 with
     * null data on failure.
     */
    public interface UploadFileCallback {
        void uploadEnd(boolean success, int type, String data);
    }

    /**
     * Each path calls callback.uploadEnd, so callback must not be null; each call creates its own
     * client and closes it in finally.
     */
    public static void uploadData(HttpUriRequest postRequest, UploadFileCallback callback) {
        Log.begin("OR", "HttpAssist.uploadData");
        long time = System.currentTimeMillis();
        if (postRequest == null) {
            callback.uploadEnd(false, 0, null);
            Log.end("OR", "HttpAssist.uploadData failed because request is null");
            return;
        }
        AndroidHttpClient client = null;
        try {
            client = AndroidHttpClient.newInstance("");
            HttpParams myParams = client.getParams();
            // Connect and read timeouts are both 10 s (10 * 1000 ms); hitting either throws an
            // IOException and takes the failure path.
            HttpConnectionParams.setConnectionTimeout(myParams, 10 * 1000);
            HttpConnectionParams.setSoTimeout(myParams, 10 * 1000);
            HttpResponse httpResponse = client.execute(postRequest);
            Log.i("OR", "upload cost time : " + (System.currentTimeMillis() - time));
            Log.i("OR", httpResponse.getStatusLine().toString());
            // A 302 counts as success only if it has a Location header; a 302 without one goes to
            // the failure branch.
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY
                    && httpResponse.containsHeader("Location")) {
                Header header = httpResponse.getFirstHeader("Location");
                Log.i("OR", "redirect : " + header.getValue());
                callback.uploadEnd(true, 1, header.getValue());
                Log.end("OR", "HttpAssist.uploadData success for redirect");
                return;
            } else if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // The body is read as UTF-8 and saved under the start time, e.g. a start of 12345
                // gives 12345_y.html; a failed save does not change the callback result.
                String content = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                FileUtil.writeFile(content.getBytes("utf-8"),
                        DEBUG_FILE_PATH + String.valueOf(time) +"_y.html");
                callback.uploadEnd(true, 2, content);
                Log.end("OR", "HttpAssist.uploadData success for return data");
                return;
            } else {
                callback.uploadEnd(false, 0, null);
            }
        } catch (IOException e) {
            Log.e("OR", "exception : " + e.getLocalizedMessage());
            callback.uploadEnd(false, 0, null);
            Log.end("OR", "HttpAssist.uploadData for exception");
        } finally {
            if (client != null) {
                client.close();
            }
        }
        Log.end("OR", "HttpAssist.uploadData failed for other reason");
    }
}
