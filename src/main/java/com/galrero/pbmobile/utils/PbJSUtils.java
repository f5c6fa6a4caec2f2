/*
 * Prepares data for a PbWebView page and delivers it to a JavaScript function. Bundle contents are
 * turned into one JSON object, HTML-style replacements are applied, the text is escaped for a
 * single-quoted JavaScript string, and the call runs 500 ms later through evaluateJavascript or
 * loadUrl. getBundleString produces a similar JSON text for logging.
 */
package com.galrero.pbmobile.utils;

import android.os.Bundle;
import android.webkit.ValueCallback;

import com.galrero.commutils.fileutils.PbApiVersionUtil;
import com.galrero.h5browser.view.PbWebView;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbJSUtils {
    private PbJSUtils(){}

    /**
     * Replaces backslash escape sequences written out as text, not real control characters, with
     * HTML. Longer patterns run first: the four characters backslash r backslash n become one <br>
     * instead of two, and backslash backslash backslash quote becomes a single &quot; rather than
     * leaving a stray backslash.
     */
    public static String replaceCharacterForH5(String strMsg){
        if(strMsg == null || strMsg.isEmpty()){
            return "";
        }

        //\\\\\\\"
        strMsg = strMsg.replace("\\\\\\\"", "&quot;");
        //\\\"
        strMsg = strMsg.replace("\\\"", "&quot;");
        //\\r\\n
        strMsg = strMsg.replace("\\r\\n", "<br>");
        //\\r
        strMsg = strMsg.replace("\\r", "<br>");
        //\\n
        strMsg = strMsg.replace("\\n", "<br>");
        //\\t
        strMsg = strMsg.replace("\\t", "&nbsp;&nbsp;&nbsp;&nbsp;");

        return strMsg;
    }

    /**
     * A null "jData" entry is skipped, while other keys are written even when their value is null.
     */
    public static String getBundleString(Bundle bundle) {
        if (bundle == null) {
            return " bundle is null";
        }
        JSONObject jObj = new JSONObject();
        Object value;
        for (String key : bundle.keySet()) {
            if ("jData".equals(key)) {
                if(bundle.get(key) == null){
                    continue;
                }else{
                    value = (JSONObject)bundle.get(key);
                }
            } else {
                value = bundle.get(key);
            }
            jObj.put(key, value);
        }
        return jObj.toJSONString();
    }

    /**
     * Null values are dropped. A "jData" value must be a JSONObject, and any other value whose
     * text starts with "___jsonObject:" is parsed as JSON from the rest of that text, so it
     * arrives in JavaScript as an object rather than a string. The result is passed to the page
     * function "callback".
     */
    public static void setCallbackDataToJs(final Bundle bundle, final PbWebView webview) {
        if (bundle == null || webview == null) {
            return;
        }
        JSONObject jObj = new JSONObject();
        Object value;
        for (String key : bundle.keySet()) {
            value = bundle.get(key);
            if (value == null) {
                continue;
            }
            if ("jData".equals(key)) {
                jObj.put(key, (JSONObject) value);
            } else {
                if (value.toString().startsWith("___jsonObject:")) {
                    jObj.put(key, (JSONObject)JSONValue.parse(value.toString().substring("___jsonObject:".length(), value.toString().length())));
                } else {
                    jObj.put(key, value);
                }
            }
        }
        callJsOnUiThread(webview, "callback", jObj.toJSONString());
    }

    public static void callJsOnUiThread(final PbWebView webView, final String callbackName, final String json) {
        // H5 replacements run before escaping, so the backslashes they remove are not doubled
        // first; the escaped text is then safe inside the single quotes added below.
        final String _json = escapeForJsStringLiteral(PbJSUtils.replaceCharacterForH5(json));
        // Runs after a 500 ms delay on the view's thread; the value returned by the script is
        // received but not used.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                String js = "javascript:" + callbackName + "('" + _json + "')";
                if (PbApiVersionUtil.hasKitKat()) {
                    webView.evaluateJavascript(js, new ValueCallback() {
                        @Override
                        public void onReceiveValue(Object o) {
                            String result = (String) o;
                            onJsResult(result);
                        }
                        public void onJsResult(String result) {
                        }
                    });
                } else {
                    webView.loadUrl(js);
                }
            }
        }, 500);
    }

    /**
     * Escapes the characters that would end or alter a single-quoted JavaScript literal:
     * backslash, quote, CR, LF and the line terminators U+2028 and U+2029. % becomes \x25 so that
     * a javascript: URL passed to loadUrl does not treat it as a percent escape.
     */
    private static String escapeForJsStringLiteral(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '%':
                    sb.append("\\x25");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\u2028':
                    sb.append("\\u2028");
                    break;
                case '\u2029':
                    sb.append("\\u2029");
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }
}
