/*
 * Exposes a JavaScript-callable jumpTo that turns a query-style string into Bundle entries and,
 * when its pageId is in a fixed allow set, sends a PbUICommand bound to the stored activity to the
 * UI manager. parseParams splits on & and recurses per pair, storing pageId as an int and other
 * keys as strings. Parse and lookup exceptions are caught and printed rather than passed to the
 * caller.
 */
package com.galrero.uimanager.sdk.functionnavi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class FunctionNavigator {
    /**
     * Only page ids in this set are opened; any other id is rejected.
     */
    private static final Set<Integer> pageIds = new HashSet<>();
    static {
        pageIds.addAll(Arrays.asList(
                801308,
                801303,
                805006,
                805007,
                801301,
                801302,
                801305,
                801304,
                801700
        ));
    }

    private Activity activity;

    public FunctionNavigator(Activity activity){
        this.activity = activity;
    }

    /**
     * 解析参数并打开pageId对应的页面
     * @param jumpParams
     */
    @android.webkit.JavascriptInterface
    public void jumpTo(String jumpParams){
        Bundle bundle = new Bundle();
        try {
            parseParams(jumpParams, bundle);
            // getInt returns 0 when pageId was missing or failed to parse, and 0 is not in the
            // set, so such input reaches the throw.
            int pageId = bundle.getInt("pageId");
            if (pageIds.contains(pageId)) {
                if (pageId >= 500000 || pageId < 600000) {
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    PbUIManager.getInstance().execUICommand(new PbUICommand(pageId, activity, intent, false));
                    return;
                }
            }
            // Thrown only to be caught and printed below, so an unknown id opens nothing.
            throw new NoPageIdFoundException();//怕都解析不出id,别打开了
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析参数，写入bundle
     * @param jumpParams
     */
    private void parseParams(String jumpParams, Bundle bundle) {
        if(bundle == null)
            return;
        if (TextUtils.isEmpty(jumpParams))
            return;
        // Each piece has no &, so recursion is one level deep; "pageId=801301&from=h5" yields int
        // pageId 801301 and string from "h5".
        if (jumpParams.contains("&")) {
            String[] kvStringArray = jumpParams.split("&");
            if (kvStringArray.length < 1)
                throw new RuntimeException("illegal parameter format");
            for (String kvString : kvStringArray) {
                parseParams(kvString, bundle);
            }
        } else {
            // "a=b=c" splits into 3 parts and is rejected; "a=" gives 1 part because split drops
            // trailing empty strings.
            String[] kv = jumpParams.split("=");
            try {
                if (kv.length != 2)
                    throw new RuntimeException("illegal parameter format");
                String key = kv[0];
                String value = kv[1];
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
                    throw new RuntimeException("illegal parameter format: key value pair");
                if ("pageId".equals(key)) {
                    // A non-numeric value throws NumberFormatException, caught below, leaving
                    // pageId unset; a repeated key overwrites the earlier one.
                    bundle.putInt(key, Integer.valueOf(value));
                } else {
                    bundle.putString(key, value);
                }
                return;
            } catch (Exception e) {
                //解析错误
                e.printStackTrace();
            }
        }
    }

    static class NoPageIdFoundException extends Exception{
        NoPageIdFoundException(){
            super("No pageId Found");
        }
    }
}
