/*
 * Sends one HTTPS POST for its owner on a background thread and hands the decoded reply back. run
 * asks the owner for a URL, lets it prepare, and then posts either the owner's XML body or its
 * params map as a form body; in form mode the URL is replaced by a fixed endpoint after that
 * preparation. A 200 reply is read in full, gunzipped when the server says so, decoded as UTF-8
 * and stored in owner.response before onResponse(true) is called. Any other status, or an
 * Exception, stores null and calls onResponse(false).
 */
package com.baidu.location.i;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

class RequestThread extends Thread {
    final f owner;
    /**
     * When true, the request sends the owner's xmlBody as text/xml; when false, it sends the
     * params map as a form body to the fixed URL.
     */
    final boolean xmlMode;

    RequestThread(f owner, boolean xmlMode) {
        this.owner = owner;
        this.xmlMode = xmlMode;
    }

    @Override
    public void run() {
        // The owner's hooks run before the form-mode override, so in form mode any URL they leave
        // in owner.url is discarded.
        owner.url = i.d();
        owner.prepareRequest();
        owner.beforeRequest();
        if (!this.xmlMode) {
            owner.url = "https://loc.map.baidu.com/sdk.php";
        }
        HttpsURLConnection urlConnection = null;
        try {
            String charset = "utf-8";
            StringBuffer requestStream = new StringBuffer();
            urlConnection = (HttpsURLConnection) new URL(owner.url).openConnection();
            // Redirects are not followed, so a 3xx reply goes down the non-200 branch.
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setConnectTimeout(b.b);
            urlConnection.setReadTimeout(b.c);
            urlConnection.setRequestMethod("POST");
            if (this.xmlMode) {
                urlConnection.setRequestProperty("Content-Type", "text/xml");
            } else {
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
            }
            urlConnection.setRequestProperty("Accept-Encoding", "gzip");
            urlConnection.connect();
            if (this.xmlMode) {
                byte[] xbyte = owner.xmlBody.getBytes();
                urlConnection.getOutputStream().write(xbyte, 0, xbyte.length);
            } else {
                // form body: key=value pairs joined by '&'
                Iterator<Map.Entry<String, Object>> iterator = owner.params.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> entry = iterator.next();
                    // append(Object) writes String.valueOf, so a null value is sent as the text
                    // null. Example: {a=1, b=2} builds a=1&b=2&, and the trailing & is then
                    // removed.
                    requestStream.append(entry.getKey());
                    requestStream.append("=");
                    requestStream.append(entry.getValue());
                    requestStream.append("&");
                }
                // Skipped for an empty map, which then sends an empty body.
                if (requestStream.length() > 0) {
                    requestStream.deleteCharAt(requestStream.length() - 1);
                }
                urlConnection.getOutputStream().write(requestStream.toString().getBytes());
            }
            urlConnection.getOutputStream().flush();
            urlConnection.getOutputStream().close();
            if (urlConnection.getResponseCode() == 200) {
                InputStream inputStream = urlConnection.getInputStream();
                String contentEncoding = urlConnection.getContentEncoding();
                // The request always offers gzip, but the stream is wrapped only when the reply's
                // encoding says gzip.
                if (contentEncoding != null && contentEncoding.contains("gzip")) {
                    inputStream = new GZIPInputStream(new BufferedInputStream(inputStream));
                }
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                while (true) {
                    int readLen = inputStream.read(buffer);
                    if (readLen == -1) {
                        break;
                    }
                    output.write(buffer, 0, readLen);
                }
                inputStream.close();
                output.close();
                // Decoded with the same UTF-8 charset that is declared for form posts.
                owner.response = new String(output.toByteArray(), charset);
                owner.onResponse(true);
            } else {
                owner.response = null;
                owner.onResponse(false);
            }
            if (urlConnection == null) {
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.i(b.a, "https NetworkCommunicationException!");
            owner.response = null;
            owner.onResponse(false);
            if (urlConnection != null) {
                urlConnection.disconnect();
                return;
            }
            return;
        } catch (Throwable error) {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            throw error;
        }
        // Reached only on the normal path, after onResponse has already run.
        urlConnection.disconnect();
    }
}
