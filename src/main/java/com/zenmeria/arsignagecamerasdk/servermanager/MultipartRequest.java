/*
 * Builds a multipart/form-data body in memory for Volley. Each getParams entry becomes a text
 * part, then each getFileParts entry becomes a file part with its filename and Content-Type, and a
 * closing delimiter ends the body. Subclasses supply the content by overriding those two methods.
 * getBodyContentType announces the same boundary that getBody writes between parts. A successful
 * reply reaches the listener unparsed.
 */
package com.zenmeria.arsignagecamerasdk.servermanager;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/**
 * A Volley request sent as multipart/form-data: the text fields of getParams, then the files of
 * getFileParts. The listener gets the raw response.
 */
public class MultipartRequest extends Request<NetworkResponse> {
    /**
     * Fixed once per request from the clock at construction; the header and the body both read
     * this one field, so they always agree on the separator.
     */
    private final String boundary = "----ARSignage" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public MultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * The files to send, by form field name.
     */
    protected Map<String, FilePart> getFileParts() {
        return Collections.emptyMap();
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                            + "\"\r\n\r\n" + param.getValue() + "\r\n");
                }
            }
            // Files always follow all text fields; with the default empty map the body holds only
            // text parts and the closing line.
            for (Map.Entry<String, FilePart> file : getFileParts().entrySet()) {
                FilePart part = file.getValue();
                write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                        + "\"; filename=\"" + part.fileName + "\"\r\nContent-Type: " + part.mimeType + "\r\n\r\n");
                // The bytes go in raw, not encoded, between the part header and the CRLF written
                // before the next delimiter.
                body.write(part.data);
                write(body, "\r\n");
            }
            // The final delimiter is the boundary followed by two dashes; it is written even when
            // there are no parts at all.
            write(body, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            // The stream's write declares IOException, and getBody may only throw
            // AuthFailureError, so the failure is rethrown as that type with the same message.
            throw new AuthFailureError(e.getMessage());
        }
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Cache headers come from the response so Volley can store it; the body itself is left
        // undecoded.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }
}
