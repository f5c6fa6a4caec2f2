package com.galrero.commutils.httputils;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Key/value parameters of a POST, sent as an application/x-www-form-urlencoded body in UTF-8.
 */
public class PbRequestParams {
    private final LinkedHashMap<String, String> mParams = new LinkedHashMap<>();

    /**
     * Sets key to value; a null key or value is left out.
     */
    public void put(String key, String value) {
        // Putting a key again replaces its value and keeps its first position. The body lists keys
        // in that order.
        if (key != null && value != null) {
            mParams.put(key, value);
        }
    }

    HttpEntity getEntity() {
        List<NameValuePair> pairs = new ArrayList<>();
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        // Names and values are percent-encoded as UTF-8, so non-ASCII text reaches the server
        // intact.
        return new UrlEncodedFormEntity(pairs, StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return mParams.toString();
    }
}
