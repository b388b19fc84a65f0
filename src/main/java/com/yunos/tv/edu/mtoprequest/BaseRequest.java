/*
 * Posts a JSON object to the server address joined with the API name that a subclass sets through
 * setApiName, and returns the whole reply as a string. The subclass's doRequest turns that string
 * into its result. setApiName has to be called before requestMtop, or the path ends in the text
 * "null".
 */
package com.yunos.tv.edu.mtoprequest;

import com.yunos.tv.edu.AppConfig;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A request to one server API: posts the parameters as JSON to {@code <server>/<api name>} and
 * returns the reply text, which subclasses decode in {@link #doRequest()}.
 */
public abstract class BaseRequest<T> {

    /**
     * The limit applies separately to connecting and to each read, so a slow reply can take longer
     * than 10 s in total.
     */
    private static final int TIMEOUT_MS = 10000;

    protected String TAG = getClass().getSimpleName();
    private String mApiName;

    protected void setApiName(String apiName) {
        mApiName = apiName;
    }

    protected String requestMtop(JSONObject params) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.getServerUrl() + "/" + mApiName)
                .openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            try {
                // The body is the JSON text of params in UTF-8, matching the charset declared in
                // the Content-Type header.
                out.write(params.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
            // Any status other than 200 throws an IOException naming the API, so callers only get
            // a body from a successful response.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + mApiName);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    reply.write(buffer, 0, count);
                }
                // The collected bytes are decoded as UTF-8 all at once, so a character split
                // across two reads still decodes correctly.
                return reply.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            // This runs whether the request succeeded or threw, so the connection is closed in
            // every case.
            connection.disconnect();
        }
    }

    public abstract T doRequest() throws Exception;
}
