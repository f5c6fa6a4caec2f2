/*
 * Decides, for the Apache HTTP client, whether a failed request should be sent again. retryRequest
 * allows a retry only while the execution count is within maxRetries and the exception is not of a
 * non-retriable type, and it then refuses any POST request. An allowed retry first blocks the
 * calling thread for RETRY_DELAY_MS, and a refused one prints the stack trace. The exception type
 * sets are static and shared by every handler, while the retry limit belongs to each instance.
 */
package com.galrero.commutils.httputils;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

class PbRetryHandler implements HttpRequestRetryHandler {

    //    Retry Type - Should this exception be recovered from
    private static HashSet<Class<?>> retriableExceptions = new HashSet<>();
    /**
     * Checked with isInstance, so subclasses count too: SocketTimeoutException, a subclass of
     * InterruptedIOException, is never retried.
     */
    private static HashSet<Class<?>> nonRetriableExceptions = new HashSet<>();

    //    retry params
    private static final int RETRY_DELAY_MS = 1500;
    private final int maxRetries;

    static {
        retriableExceptions.add(NoHttpResponseException.class);
        retriableExceptions.add(UnknownHostException.class);
        retriableExceptions.add(SocketException.class);

        nonRetriableExceptions.add(InterruptedIOException.class);
        nonRetriableExceptions.add(SSLException.class);
    }

    public PbRetryHandler(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    /**
     * Returns true at the first class the throwable is an instance of; an empty set gives false.
     */
    protected boolean isInstanceOfAny(HashSet<Class<?>> hs, Throwable t) {
        for (Class<?> aClass : hs) {
            if (aClass.isInstance(t)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean retryRequest(IOException exception, int i, HttpContext httpContext) {
        Boolean b = (Boolean) httpContext.getAttribute(ExecutionContext.HTTP_REQ_SENT);
        boolean sent =
                //noinspection SimplifiableBooleanExpression
                (b != null && b);

        //        Do not retry if over max retry count
        //        Do not retry POST requests
        boolean retry;
        // With maxRetries 3, execution counts 1 to 3 may retry and count 4 stops.
        if ((i <= maxRetries) && !isInstanceOfAny(nonRetriableExceptions, exception)) {
            isInstanceOfAny(retriableExceptions, exception);
            retry = true;
        } else {
            retry = false;
        }
        if (retry) {
            HttpUriRequest currentReq = (HttpUriRequest) httpContext.getAttribute(ExecutionContext.HTTP_REQUEST);
            String method = currentReq.getMethod();
            retry = !method.equals("POST");
        }

        if (retry) {
            SystemClock.sleep(RETRY_DELAY_MS);
        } else {
            exception.printStackTrace();
        }
        return retry;
    }
}
