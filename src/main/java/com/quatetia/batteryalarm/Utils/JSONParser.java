/*
 * HTTP helper: sendPostReq sends a POST with an empty body, reads the whole answer into memory and
 * returns its status code and UTF-8 text, closing the connection in every case.
 */
package com.quatetia.batteryalarm.Utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JSONParser {

    Context context;

    public JSONParser(Context context) {
        this.context = context;
    }

    /**
     * Posts an empty request to the url and returns {response code, body}. The body of an error
     * answer is returned too, so the caller decides by the code.
     */
    public String[] sendPostReq(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Closing the output stream without writing anything sends the empty body.
            // getResponseCode then runs the request, and any network failure surfaces as the
            // IOException.
            connection.getOutputStream().close();
            int responseCode = connection.getResponseCode();
            // From code 400 on the input stream would throw, so the error stream is read instead.
            // That stream can be null, and then the body stays empty, so a bare 500 gives {"500",
            // ""}.
            InputStream in = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            return new String[]{String.valueOf(responseCode), body.toString("UTF-8")};
        } finally {
            connection.disconnect();
        }
    }
}
