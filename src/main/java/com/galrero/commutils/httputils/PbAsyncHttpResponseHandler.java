package com.galrero.commutils.httputils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Receives the answer of a PbAsyncHttpClient request. The request runs on a background thread;
 * the callbacks run on the thread that created the handler (the main thread when that thread has
 * no looper). Override onSuccess(String) and onFailure(...).
 */
public class PbAsyncHttpResponseHandler {
    protected static final int SUCCESS_MESSAGE = 0;
    protected static final int FAILURE_MESSAGE = 1;

    /**
     * Bound to the looper of the thread that creates the handler. Create the handler on the thread
     * that should run the callbacks.
     */
    private final Handler mHandler;

    public PbAsyncHttpResponseHandler() {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        mHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                PbAsyncHttpResponseHandler.this.handleMessage(msg);
            }
        };
    }

    /**
     * The body of a 2xx answer, decoded with the charset the server names (UTF-8 when it names
     * none).
     */
    public void onSuccess(String content) {
    }

    /**
     * The request failed: no connection, or an answer with status 300 or more.
     */
    public void onFailure(Throwable error) {
    }

    /**
     * The request failed; content is the body of the answer when there was one.
     */
    public void onFailure(Throwable error, String content) {
        onFailure(error);
    }

    /**
     * Runs on the callback thread and calls onSuccess / onFailure.
     */
    protected void handleMessage(Message msg) {
        // Both messages hold {first, body}. For success, first is the status code as an Integer;
        // for failure, it is the Throwable.
        Object[] response = (Object[]) msg.obj;
        switch (msg.what) {
            case SUCCESS_MESSAGE:
                onSuccess((String) response[1]);
                break;
            case FAILURE_MESSAGE:
                onFailure((Throwable) response[0], (String) response[1]);
                break;
            default:
                break;
        }
    }

    protected void sendMessage(int what, Object obj) {
        mHandler.sendMessage(mHandler.obtainMessage(what, obj));
    }

    protected void sendFailureMessage(Throwable error, String content) {
        sendMessage(FAILURE_MESSAGE, new Object[]{error, content});
    }

    /**
     * Runs on the request thread with the server's answer.
     */
    protected void sendResponseMessage(HttpResponse response) throws IOException {
        StatusLine status = response.getStatusLine();
        HttpEntity entity = response.getEntity();
        // The body is read in full here, on the request thread, because the client consumes it and
        // frees the connection right after this returns. UTF-8 applies only when the server names
        // no charset.
        String content = entity == null ? null : EntityUtils.toString(entity, StandardCharsets.UTF_8);
        // Any status of 300 or more, redirects included, is a failure. Its body still goes to
        // onFailure.
        if (status.getStatusCode() >= 300) {
            sendFailureMessage(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()), content);
        } else {
            sendMessage(SUCCESS_MESSAGE, new Object[]{status.getStatusCode(), content});
        }
    }
}
