/*
 * Lets JavaScript in a web page send an HTTP or HTTPS GET or POST request without blocking.
 * httpOrHttpsRequest checks the arguments, packs them into a task and queues it on one shared
 * single-thread executor, then returns at once. The task runs on that executor thread and picks a
 * branch by URL scheme and method. It reads the whole response as UTF-8 text and posts message
 * 3001 carrying that text to the module's Handler, or 3002 on any exception. For HTTPS,
 * PbTrustManager and PbHostnameVerifier use the optional interceptors set through the two setters,
 * and fall back to the platform's default certificate and hostname checks when none is set.
 */
package com.galrero.h5browser.engine.impl;

import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.galrero.h5browser.engine.interfaces.ws.PbHostnameVerifierInterceptor;
import com.galrero.h5browser.engine.interfaces.ws.PbTrustManagerInterceptor;
import com.galrero.h5browser.engine.interfaces.ws.WSInterface;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class PbWSImpl extends PbBaseModule implements WSInterface {
    private final String tag = "PbWebService";
    /**
     * Shared by every instance and created lazily in the constructor; volatile makes the assigned
     * executor visible to all threads. Being single-threaded, it runs queued requests one after
     * another in submission order, so a slow request delays those behind it.
     */
    private static volatile ExecutorService executor;

    //外部使用者设置的拦截器对象
    private PbHostnameVerifierInterceptor hostnameVerifierInterceptor;
    /**
     * Both interceptors stay null until set; the setters at the end ignore null, so once set they
     * can only be replaced, not cleared.
     */
    private PbTrustManagerInterceptor trustManagerInterceptor;

    public PbWSImpl(PbEngine engine) {
        super(engine);
        //初始化线程池
        if (null == executor){
            // Double-checked locking: the outer null test skips the lock once the executor exists,
            // and the inner test under the class lock keeps two instances built at the same moment
            // from each creating an executor.
            synchronized (PbWSImpl.class){
                if (null == executor){
                    executor = Executors.newSingleThreadExecutor();
                }
            }
        }
    }

    @Override
    protected PbMODULE_NAME getCurrentModuleEnum() {
        return PbMODULE_NAME.WS;
    }

    /**
     * 进行http或https请求
     * @param url      请求地址
     * @param method   请求方法 目前只支持get和post
     * @param body     请求体
     * @param mode     请求模式 0: json方式提交数据 1: 表单形式提交数据
     * @return 0: 请求已提交 -1: 参数无效或模块不可用
     */
    @Override
    @JavascriptInterface
    public int httpOrHttpsRequest(
            String url,
            String method,
            String body,
            final int mode) {
        // Each rejection returns -1 before anything is queued, so no Handler message ever follows
        // it.
        if (!isModuleAvailable()) {
            return -1;
        }
        // Only 0 (JSON) and 1 (form) pass; for example mode 2 returns -1 here.
        if (mode != 0 && mode != 1){
            return -1;
        }

        //如果方法不是get 或 post 则不处理
        if (!"get".equalsIgnoreCase(method) && !"post".equalsIgnoreCase(method)){
            // The test is case-insensitive and tolerates null: a null method fails both
            // equalsIgnoreCase calls and returns -1, which also keeps the task's toUpperCase call
            // from ever seeing null.
            return -1;
        }
        // Interceptors are copied into the task now, so changing them later does not affect
        // requests already queued.
        httpOrHttpsRequest request = new httpOrHttpsRequest(url, method, body, mode, getHandler());
        if (hostnameVerifierInterceptor != null){
            request.setHostnameVerifierInterceptor(hostnameVerifierInterceptor);
        }
        if (trustManagerInterceptor != null){
            request.setTrustManagerInterceptor(trustManagerInterceptor);
        }
        //将任务添加到线程池执行
        executor.execute(request);
        return 0;
    }


    /**
     * 请求任务，在线程池中执行
     */
    private static class httpOrHttpsRequest implements Runnable{
        private final String url;
        private final String method;
        private final String body;
        private final Handler handler;
        /**
         * Holds the mode value: 1 selects a form-encoded Content-Type, and 0, the only other value
         * that gets here, selects JSON.
         */
        private final int contentType;

        //外部使用者设置的拦截器对象
        private PbHostnameVerifierInterceptor hostnameVerifierInterceptor;
        private PbTrustManagerInterceptor trustManagerInterceptor;

        public httpOrHttpsRequest(String url, String method, String body, int mode, Handler handler) {
            this.url = url;
            // Upper-cased because HttpURLConnection.setRequestMethod matches method names
            // case-sensitively and throws ProtocolException for "get" or "post"; the branch tests
            // below use equalsIgnoreCase, so they still match.
            this.method = method.toUpperCase();
            this.body = body;
            this.handler = handler;
            contentType = mode;
        }
        @Override
        public void run() {
            //使用http
            BufferedOutputStream out = null;
            BufferedReader reader = null;
            HttpURLConnection connection;
            // The scheme is chosen by prefix; an http URL runs one of the two blocks below and
            // then fails the https test further down, which returns.
            if (url.startsWith("http://")){
                if (this.method.equalsIgnoreCase("post")){
                    connection = null;
                    try{
                        // Any failure in this block, including a null body at getBytes or an HTTP
                        // error status that makes getInputStream throw, lands in the catch and
                        // posts 3002.
                        connection = (HttpURLConnection) (new URL(url).openConnection());
                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod(method);
                        //配置输入输出流
                        connection.setDoOutput(true);
                        connection.setDoInput(true);
                        //不使用缓存
                        connection.setUseCaches(false);
                        // Redirects are followed automatically, though HttpURLConnection does not
                        // follow one that switches between http and https.
                        connection.setInstanceFollowRedirects(true);
                        //配置请求头
                        connection.setRequestProperty("Content-Type", (contentType == 1 ? "application/x-www-form-urlencoded" : "application/json"));
                        //建立实际的连接
                        connection.connect();
                        //获取输出流
                        out = new BufferedOutputStream(connection.getOutputStream());
                        // The body is always encoded as UTF-8 bytes.
                        out.write(body.getBytes("utf-8"));
                        out.flush();
                        reader = openReader(connection);
                        StringBuilder requestResultBuilder = new StringBuilder();
                        // Reads one char at a time until -1 marks end of stream; the
                        // BufferedReader keeps this from hitting the socket per character.
                        // Example: a response {"a":1} yields a 7-char builder.
                        int read = reader.read();
                        while (read != -1){
                            requestResultBuilder.append((char)read);
                            read = reader.read();
                        }
                        Message msg = handler.obtainMessage();
                        msg.what = 3001;
                        // The receiver gets the StringBuilder itself, not a String.
                        msg.obj = requestResultBuilder;
                        msg.sendToTarget();
                    }catch (Exception e){
                        e.printStackTrace();
                        Message msg = handler.obtainMessage();
                        // The failure message carries no obj and no exception detail; the code
                        // 3002 alone tells the receiver the request failed.
                        msg.what = 3002;
                        msg.sendToTarget();
                    }finally {
                        // Runs whether the request succeeded or failed, releasing the connection
                        // and any opened streams.
                        PbH5Utils.closeConnection(connection);
                        PbH5Utils.closeStream(new Closeable[]{out, reader});
                    }
                }
                // A separate if, not an else; since only GET or POST reach the task, exactly one
                // of the two blocks runs.
                if (this.method.equalsIgnoreCase("get")){
                    connection = null;
                    reader = null;
                    try{
                        connection = (HttpURLConnection) (new URL(url).openConnection());
                        connection.setConnectTimeout(10000);
                        // Output is never enabled here, so a GET sends no body and the body
                        // argument is ignored.
                        connection.setRequestMethod(method);
                        connection.connect();
                        reader = openReader(connection);
                        StringBuilder requestResultBuilder = new StringBuilder();
                        int read = reader.read();
                        while (read != -1){
                            requestResultBuilder.append((char)read);
                            read = reader.read();
                        }
                        Message msg = handler.obtainMessage();
                        msg.what = 3001;
                        msg.obj = requestResultBuilder;
                        msg.sendToTarget();

                    }catch (Exception e){
                        e.printStackTrace();
                        Message msg = handler.obtainMessage();
                        msg.what = 3002;
                        msg.sendToTarget();
                    }finally {
                        PbH5Utils.closeConnection(connection);
                        PbH5Utils.closeStream(new Closeable[]{reader});
                    }
                }
            }
            //https方式
            if (!url.startsWith("https://")){
                return;
            }
            //构建带拦截器的X509TrustManager和HostnameVerifier，用于设置连接的sslSocketFactory
            PbTrustManager trustManager = new PbTrustManager();
            PbHostnameVerifier verifier = new PbHostnameVerifier();
            //如果外部设置则将外部的设置设置到请求内部
            if (hostnameVerifierInterceptor != null){
                verifier.setInterceptor(hostnameVerifierInterceptor);
            }
            if (trustManagerInterceptor != null){
                trustManager.setInterceptor(trustManagerInterceptor);
            }
            HttpsURLConnection secureConnection;
            if (this.method.equalsIgnoreCase("post")){
                reader = null;
                out = null;
                secureConnection = null;
                try {
                    TrustManager[] tm = {trustManager};
                    // With a null key manager array no client certificate is offered, and
                    // PbTrustManager makes every server-trust decision; the socket factory is set
                    // on this connection only, leaving the process-wide default as it was.
                    SSLContext sslContext = SSLContext.getInstance("SSL");
                    sslContext.init(null, tm, new java.security.SecureRandom());
                    SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                    secureConnection = (HttpsURLConnection)(new URL(url).openConnection());
                    secureConnection.setConnectTimeout(10000);
                    secureConnection.setRequestMethod(method);
                    secureConnection.setSSLSocketFactory(sslSocketFactory);
                    // The verifier runs after the TLS handshake to match the URL host against the
                    // server certificate, deferring to the interceptor when one is set.
                    secureConnection.setHostnameVerifier(verifier);

                    secureConnection.setDoOutput(true);
                    secureConnection.setDoInput(true);
                    secureConnection.setUseCaches(false);
                    //配置请求头
                    secureConnection.setRequestProperty("Content-Type", (contentType == 1 ? "application/x-www-form-urlencoded" : "application/json"));
                    secureConnection.connect();
                    //获取输出流
                    out = new BufferedOutputStream(secureConnection.getOutputStream());
                    //将需要提交的body的数据通过流写入
                    out.write(body.getBytes("utf-8"));
                    out.flush();
                    reader = openReader(secureConnection);
                    StringBuilder requestResultBuilder = new StringBuilder();
                    int read = reader.read();
                    while (read != -1){
                        requestResultBuilder.append((char)read);
                        read = reader.read();
                    }
                    Message msg = handler.obtainMessage();
                    msg.what = 3001;
                    msg.obj = requestResultBuilder;
                    msg.sendToTarget();

                }catch (Exception e){
                    e.printStackTrace();
                    Message msg = handler.obtainMessage();
                    msg.what = 3002;
                    msg.sendToTarget();
                }finally {
                    PbH5Utils.closeConnection(secureConnection);
                    PbH5Utils.closeStream(new Closeable[]{reader, out});
                }
            }
            //https  get方式请求数据
            if (this.method.equalsIgnoreCase("get")){
                reader = null;
                secureConnection = null;
                try {
                    // Same TLS setup as the POST branch, repeated because each branch builds, uses
                    // and closes its own connection.
                    TrustManager[] trustManagers = {trustManager};
                    SSLContext sslContext = SSLContext.getInstance("SSL");
                    sslContext.init(null, trustManagers, new java.security.SecureRandom());
                    SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                    secureConnection = (HttpsURLConnection) (new URL(url).openConnection());
                    secureConnection.setConnectTimeout(10000);
                    secureConnection.setSSLSocketFactory(sslSocketFactory);
                    secureConnection.setHostnameVerifier(verifier);
                    secureConnection.setRequestMethod(method);
                    secureConnection.connect();
                    reader = openReader(secureConnection);
                    StringBuilder requestResultBuilder = new StringBuilder();
                    int read = reader.read();
                    while (read != -1){
                        requestResultBuilder.append((char)read);
                        read = reader.read();
                    }
                    Message msg = handler.obtainMessage();
                    msg.what = 3001;
                    msg.obj = requestResultBuilder;
                    msg.sendToTarget();

                }catch (Exception e){
                    e.printStackTrace();
                    Message msg = handler.obtainMessage();
                    msg.what = 3002;
                    msg.sendToTarget();
                }finally {
                    PbH5Utils.closeConnection(secureConnection);
                    PbH5Utils.closeStream(new Closeable[]{reader});
                }
            }
        }
        /**
         * Decodes the response as UTF-8 regardless of any charset in the response headers;
         * getInputStream throws IOException for status 400 and above, which the callers report as
         * 3002.
         */
        private BufferedReader openReader(HttpURLConnection connection) throws IOException {
            return new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
        }

        //添加外部设置的证书拦截器对象
        public void setTrustManagerInterceptor(PbTrustManagerInterceptor interceptor){
            this.trustManagerInterceptor = interceptor;
        }
        //添加外部设置的ssl主机名验证器对象
        public void setHostnameVerifierInterceptor(PbHostnameVerifierInterceptor interceptor){
            this.hostnameVerifierInterceptor = interceptor;
        }
    }

    /**
     * HostnameVerifier的拦截器实现
     */
    private static class PbHostnameVerifier implements HostnameVerifier{
        private PbHostnameVerifierInterceptor interceptor;

        public PbHostnameVerifier(){

        }
        public PbHostnameVerifier(PbHostnameVerifierInterceptor interceptor){
            this.interceptor = interceptor;
        }

        //设置拦截器对象
        public void setInterceptor(PbHostnameVerifierInterceptor interceptor){
            // Null is ignored, so a later null cannot clear an interceptor already set.
            if (null != interceptor){
                this.interceptor = interceptor;
            }
        }

        /**
         * With no interceptor the platform default verifier decides; with one, its answer alone
         * decides and the default is not consulted.
         */
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            //未设置拦截器时使用系统默认的主机名校验
            return interceptor == null
                    ? HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession)
                    : interceptor.verify(s, sslSession);
        }
    }

    /**
     * X509TrustManager的拦截器的实现
     */
    private static class PbTrustManager implements X509TrustManager{
        private PbTrustManagerInterceptor interceptor;

        public PbTrustManager(){

        }

        public PbTrustManager(PbTrustManagerInterceptor interceptor){
            if (null != interceptor) {
                this.interceptor = interceptor;
            }
        }
        public void setInterceptor(PbTrustManagerInterceptor interceptor){
            if (interceptor != null){
                this.interceptor = interceptor;
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
            if (interceptor == null){
                return;
            }
            interceptor.checkClientTrusted(x509Certificates, s);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
            // Without an interceptor the system trust store decides, so a chain the platform
            // rejects throws CertificateException and the request ends in 3002; with one, its
            // result replaces the default check entirely.
            if (interceptor == null){
                //未设置拦截器时使用系统默认的证书校验
                defaultTrustManager().checkServerTrusted(x509Certificates, s);
                return;
            }
            interceptor.checkServerTrusted(x509Certificates, s);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return interceptor == null ? null : interceptor.getAcceptedIssuers();
        }

        //获取系统默认的X509TrustManager
        private static X509TrustManager defaultTrustManager() throws CertificateException {
            try {
                // A new factory is built on every server check; initialising it with a null
                // KeyStore loads the platform's default trusted CA certificates.
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                // Returns the first X509TrustManager the factory offers; if there is none, the
                // loop ends and the exception below is thrown.
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        return (X509TrustManager) manager;
                    }
                }
            } catch (GeneralSecurityException e) {
                // Wrapped because checkServerTrusted may only throw CertificateException.
                throw new CertificateException(e);
            }
            throw new CertificateException("No default X509TrustManager");
        }
    }

    //往接口内添加外部设置的HostnameVerifier拦截器对象
    @Override
    public void setNameVerifierIntercepter(PbHostnameVerifierInterceptor interceptor){
        // Null is ignored, so passing null does not remove an interceptor already set; only
        // requests submitted after this call pick up the new one.
        if (interceptor == null){
            return;
        }
        hostnameVerifierInterceptor = interceptor;
    }
    //往接口内添加外部设置的X509TrustManager拦截器对象
    @Override
    public void setTrustManagerIntercepter(PbTrustManagerInterceptor interceptor){
        // Same rule as the hostname setter: null is ignored and only later requests see the
        // change.
        if (interceptor == null){
            return;
        }
        trustManagerInterceptor = interceptor;
    }
}
