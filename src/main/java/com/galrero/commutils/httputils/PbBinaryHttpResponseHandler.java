/*
 * Replaces the parent's text handling. On the request thread, sendResponseMessage reads the whole
 * body as bytes and posts one of two results: a success carrying the status code and those bytes,
 * or a failure carrying an HttpResponseException and the body decoded as UTF-8 text. Status is
 * checked before Content-Type, so a 404 reports its HTTP reason even when the type is also wrong.
 * handleMessage unpacks the same two-element Object[] on the callback thread.
 */
package com.galrero.commutils.httputils;

import android.os.Message;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Receives an answer as bytes, and only when its Content-Type is one of the allowed types
 * (compared without case and blanks); any other answer is a failure. Override
 * onSuccess(int, byte[]) and onFailure(...).
 */
public class PbBinaryHttpResponseHandler extends PbAsyncHttpResponseHandler {
    private final String[] mAllowedContentTypes;

    public PbBinaryHttpResponseHandler(String[] allowedContentTypes) {
        super();
        mAllowedContentTypes = allowedContentTypes;
    }

    /**
     * The body of a 2xx answer with an allowed Content-Type.
     */
    public void onSuccess(int statusCode, byte[] binaryData) {
    }

    @Override
    protected void handleMessage(Message msg) {
        Object[] response = (Object[]) msg.obj;
        switch (msg.what) {
            case SUCCESS_MESSAGE:
                // response[0] is the boxed status code set by sendResponseMessage; the parent's
                // onSuccess(String) is never called by this handler.
                onSuccess((Integer) response[0], (byte[]) response[1]);
                break;
            case FAILURE_MESSAGE:
                onFailure((Throwable) response[0], (String) response[1]);
                break;
            default:
                break;
        }
    }

    @Override
    protected void sendResponseMessage(HttpResponse response) throws IOException {
        StatusLine status = response.getStatusLine();
        HttpEntity entity = response.getEntity();
        // A body-less answer becomes an empty array, so neither the failure text nor onSuccess
        // ever gets null.
        byte[] body = entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
        if (body == null) {
            body = new byte[0];
        }
        if (status.getStatusCode() >= 300) {
            sendFailureMessage(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()),
                    new String(body, StandardCharsets.UTF_8));
            return;
        }
        Header contentType = response.getFirstHeader("Content-Type");
        // A missing header counts as not allowed. The whole header value is compared, parameters
        // included, so "image/png; charset=x" matches only an allowed entry with the same
        // parameters.
        if (contentType == null || !isAllowed(contentType.getValue())) {
            sendFailureMessage(new HttpResponseException(status.getStatusCode(), "Content-Type not allowed: "
                    + (contentType == null ? "none" : contentType.getValue())), new String(body, StandardCharsets.UTF_8));
            return;
        }
        sendMessage(SUCCESS_MESSAGE, new Object[]{status.getStatusCode(), body});
    }

    private boolean isAllowed(String contentType) {
        String type = normalize(contentType);
        for (String allowed : mAllowedContentTypes) {
            if (normalize(allowed).equals(type)) {
                return true;
            }
        }
        return false;
    }

    private static String normalize(String contentType) {
        // Example: "Text/Html; Charset=UTF-8" becomes "text/html;charset=utf-8". Only space
        // characters are removed; tabs stay.
        return contentType.replace(" ", "").toLowerCase();
    }
}
