/*
 * Shares one Apache HttpClient and one thread pool across every instance; the first constructor
 * call builds both under the class lock, and later instances reuse them. get and post only build a
 * request and hand it to sendRequest. sendRequest runs the request on a pool thread, passes the
 * response to the handler's sendResponseMessage, and then consumes what is left of the body so the
 * pooled connection can be reused. Any exception from the request or the handler becomes
 * sendFailureMessage. Https connections go through TlsSocketFactory, which wraps a connected plain
 * socket in the platform's TLS and checks the host name.
 */
package com.galrero.commutils.httputils;

import android.content.Context;

import com.galrero.commutils.fileutils.PbLog;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Sends HTTP requests on background threads and hands each answer to its response handler, which
 * calls back on the thread that created it. GET requests that fail on the way are retried
 * (PbRetryHandler); POST requests are not.
 */
public class PbAsyncHttpClient {
    private static final String TAG = "PbAsyncHttpClient";
    /**
     * Handed to PbRetryHandler as its limit when the shared client is built.
     */
    private static final int DEFAULT_MAX_RETRIES = 5;
    /**
     * One value, 10000 ms, for three waits: opening the TCP connection, leasing a connection from
     * the pool, and the silence between packets on an open socket.
     */
    private static final int DEFAULT_TIMEOUT_MS = 10 * 1000;

    /**
     * Set only inside the constructor, so both are non-null by the time any instance's sendRequest
     * runs.
     */
    private static HttpClient sHttpClient;
    private static ExecutorService sThreadPool;

    public PbAsyncHttpClient() {
        synchronized (PbAsyncHttpClient.class) {
            if (sHttpClient == null) {
                RequestConfig config = RequestConfig.custom()
                        .setConnectTimeout(DEFAULT_TIMEOUT_MS)
                        .setConnectionRequestTimeout(DEFAULT_TIMEOUT_MS)
                        .setSocketTimeout(DEFAULT_TIMEOUT_MS)
                        .build();
                // The connection manager is set up here with its own https socket factory: the
                // builder's default one (SSLConnectionSocketFactory) needs org.apache.http.conn.ssl
                // classes that Android's own older copies shadow.
                Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .register("https", new TlsSocketFactory())
                        .build();
                PoolingHttpClientConnectionManager connManager = new PoolingHttpClientConnectionManager(registry);
                // At most 10 open connections to one host and port, and 20 in all; a request
                // beyond that waits up to the connection request timeout for one to be freed.
                connManager.setDefaultMaxPerRoute(10);
                connManager.setMaxTotal(20);
                sHttpClient = HttpClientBuilder.create()
                        .setConnectionManager(connManager)
                        .setDefaultRequestConfig(config)
                        .setRetryHandler(new PbRetryHandler(DEFAULT_MAX_RETRIES))
                        .build();
                // A cached pool reuses idle threads and otherwise starts a new one, with no upper
                // bound. Daemon threads do not keep the process alive.
                sThreadPool = Executors.newCachedThreadPool(new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "PbAsyncHttp");
                        thread.setDaemon(true);
                        return thread;
                    }
                });
            }
        }
    }

    public void get(String url, PbAsyncHttpResponseHandler responseHandler) {
        sendRequest(new HttpGet(url), responseHandler);
    }

    /**
     * POSTs params as a form.
     */
    public void post(String url, PbRequestParams params, PbAsyncHttpResponseHandler responseHandler) {
        HttpPost request = new HttpPost(url);
        // With null params the POST is sent without a body.
        if (params != null) {
            request.setEntity(params.getEntity());
        }
        sendRequest(request, responseHandler);
    }

    /**
     * POSTs entity as the body, with the Content-Type header contentType.
     */
    public void post(Context context, String url, HttpEntity entity, String contentType,
                     PbAsyncHttpResponseHandler responseHandler) {
        HttpPost request = new HttpPost(url);
        if (entity != null) {
            request.setEntity(entity);
        }
        if (contentType != null) {
            request.setHeader("Content-Type", contentType);
        }
        sendRequest(request, responseHandler);
    }

    private void sendRequest(final HttpUriRequest request, final PbAsyncHttpResponseHandler responseHandler) {
        sThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A fresh context per call keeps the per-execution attributes of requests
                    // running at the same time on the shared client apart.
                    HttpResponse response = sHttpClient.execute(request, new BasicHttpContext());
                    try {
                        responseHandler.sendResponseMessage(response);
                    } finally {
                        // Runs even when the handler throws. Reading the rest of the entity lets
                        // the connection manager return the connection to the pool. The handlers
                        // here read the body to the end, so after them nothing is left to read.
                        EntityUtils.consumeQuietly(response.getEntity());
                    }
                } catch (Exception e) {
                    PbLog.e(TAG, request.getMethod() + " " + request.getURI() + " failed: " + e);
                    // Also reached when sendResponseMessage throws, such as an IOException while
                    // reading the body; content is null because no body text was kept.
                    responseHandler.sendFailureMessage(e, null);
                }
            }
        });
    }

    /**
     * TLS over the platform's default SSLSocketFactory, checking the server's name during the
     * handshake.
     */
    private static class TlsSocketFactory implements LayeredConnectionSocketFactory {

        @Override
        public Socket createSocket(HttpContext context) throws IOException {
            // Returned unconnected; connectSocket binds and connects it before TLS is layered over
            // it.
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                                    InetSocketAddress localAddress, HttpContext context) throws IOException {
            Socket sock = socket != null ? socket : createSocket(context);
            if (localAddress != null) {
                sock.bind(localAddress);
            }
            sock.connect(remoteAddress, connectTimeout);
            // The host name from the request, not the resolved address, goes to the TLS layer, so
            // the certificate is checked against the name the caller used. The port comes from the
            // resolved address.
            return createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            SSLSocket sslSocket = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                    .createSocket(socket, target, port, true);
            SSLParameters params = sslSocket.getSSLParameters();
            // HTTPS endpoint identification makes the handshake fail when the server certificate
            // does not name target.
            params.setEndpointIdentificationAlgorithm("HTTPS");
            sslSocket.setSSLParameters(params);
            // Handshaking here makes certificate and name errors surface as an IOException from
            // connectSocket, which sendRequest turns into a failure callback, rather than on the
            // first write.
            sslSocket.startHandshake();
            return sslSocket;
        }
    }
}
