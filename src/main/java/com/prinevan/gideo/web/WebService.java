/*
 * Sends an HTTP GET through HttpURLConnection and wraps the status code, the body stream and any
 * file name from the Content-Disposition header in an HttpResponseObject. The body stays an unread
 * stream until getResponse decodes it as UTF-8 text, caches it and closes the stream, so
 * getRawResponse is usable only before that first getResponse call.
 */
package com.prinevan.gideo.web;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP access for the app's web services
 */
public class WebService {

    protected Context context;

    public WebService(Context context) {
        this.context = context;
    }

    public HttpResponseObject get(String url) throws IOException {
        Log.d("GIDEO", "GET " + url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Reading the status code sends the request and waits for the answer; nothing is read from
        // the body yet.
        int statusCode = connection.getResponseCode();
        // For status 400 and above HttpURLConnection keeps the body on the error stream and
        // getInputStream throws, so the stream is chosen by code.
        InputStream stream = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
        if (stream == null) {
            // an error answered without a body
            stream = new ByteArrayInputStream(new byte[0]);
        }
        String fileName = null;
        String disposition = connection.getHeaderField("Content-Disposition");
        if (disposition != null && disposition.contains("filename=")) {
            // Skips the 9 characters of "filename=", keeps the text up to the next semicolon and
            // drops quotes: attachment; filename="clip.mp3"; size=5 gives clip.mp3.
            fileName = disposition.substring(disposition.indexOf("filename=") + 9).split(";")[0].replace("\"", "").trim();
        }
        return new HttpResponseObject(statusCode, stream, fileName);
    }

    public static class HttpResponseObject {

        private int statusCode;
        private InputStream rawResponse;
        private String response;
        private String fileName;

        public HttpResponseObject(int statusCode, InputStream rawResponse, String fileName) {
            this.statusCode = statusCode;
            this.rawResponse = rawResponse;
            this.fileName = fileName;
        }

        public boolean success() {
            // Only 200 counts; other 2xx codes such as 204 give false.
            return statusCode == HttpURLConnection.HTTP_OK;
        }

        /**
         * The body as text, read once from the stream
         */
        public String getResponse() {
            // Null means not read yet; after an IOException it stays null and null is returned.
            if (response == null) {
                try (InputStream stream = rawResponse) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4 * 1024];
                    int read;
                    while ((read = stream.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    // Decoding the whole collected body at once keeps a multi-byte character that
                    // straddles two 4 KB reads intact.
                    response = out.toString("UTF-8");
                } catch (IOException e) {
                    Log.e("GIDEO", "Web service exception: " + e.getMessage());
                }
            }
            return response;
        }

        public InputStream getRawResponse() {
            return rawResponse;
        }

        /**
         * The file name the server gives the body, or null
         */
        public String getFileName() {
            return fileName;
        }
    }
}
