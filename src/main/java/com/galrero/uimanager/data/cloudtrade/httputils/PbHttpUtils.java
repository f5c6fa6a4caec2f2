/*
 * Static helpers for HTTP calls: closeStream releases streams and connections, isEmpty checks
 * lists and maps, and getHttpConn builds a request builder. getHttpConn tidies the URL's slashes
 * and then picks HttpBuilder or HttpsBuilder from the scheme. It presets the "Content-Type:
 * application/json" header on either one.
 */
package com.galrero.uimanager.data.cloudtrade.httputils;

import android.text.TextUtils;

import java.io.Closeable;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public final class PbHttpUtils {

    private PbHttpUtils() {
    }

    /**
     * Each argument is closed if it is Closeable and disconnected if it is an HttpURLConnection.
     * Null arguments and other objects are skipped, and an IOException from one close is printed
     * without stopping the loop.
     */
    public static void closeStream(Object... streams) {
        if (streams == null || streams.length < 1) {
            return;
        }
        for (Object ob : streams) {
            if (ob == null)
                continue;
            if (ob instanceof Closeable) {
                try {
                    ((Closeable) ob).close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (ob instanceof HttpURLConnection) {
                ((HttpURLConnection) ob).disconnect();
            }

        }
    }

    /**
     * 判断给定列表是否为空。
     *
     * @param pInput 要判断的列表
     * @return true:为空 false:不为空
     */
    public static boolean isEmpty(List pInput) {
        if (null == pInput || pInput.size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * 判断给定Map是否为空。
     *
     * @param map 要判断的Map
     * @return true:为空 false:不为空
     */
    public static boolean isEmpty(Map map) {
        if (null == map || map.size() == 0) {
            return true;
        }
        return false;
    }

    public static BaseHttpBuilder getHttpConn(String url){
        return getHttpConn(url,null);
    }

    /**
     * 创建  Get/Post
    * */
    public static BaseHttpBuilder getHttpConn(String url, Map<String,String> params){
        if(!TextUtils.isEmpty(url)){
            url = url.replace("//","/");
            try{
                // The scheme check is case-sensitive, so "HTTP:" and any other scheme fall through
                // to null.
                if(url.startsWith("http:")){
                    url =url.replace("http:/","http://");
                    HttpBuilder httpBuilder =  new HttpBuilder(url,params);
                    httpBuilder.setRequestProperty("Content-Type", "application/json");
                    return httpBuilder;

                }else if(url.startsWith("https:")){
                    url =url.replace("https:/","https://");
                    HttpsBuilder httpsBuilder=new HttpsBuilder(url,params);
                    httpsBuilder.setRequestProperty("Content-Type", "application/json");
                    return httpsBuilder;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Reached for an empty url, an unknown scheme, or a failure while building.
        return null;
    }

    /**
     * Adds one more header to a builder from getHttpConn(url), and returns null whenever that call
     * does.
     */
    public static BaseHttpBuilder getHttpConn(String url, String requestProperty,String rpValue){
        BaseHttpBuilder httpBuilder = getHttpConn(url);
        if(httpBuilder == null)
            return null;
        httpBuilder.setRequestProperty(requestProperty,rpValue);
        return httpBuilder;

    }

}
