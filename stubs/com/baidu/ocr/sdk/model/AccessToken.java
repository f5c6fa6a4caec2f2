/*
 * Stand-in for Baidu OCR SDK's com.baidu.ocr.sdk.model.AccessToken. Only getAccessToken.
 */
package com.baidu.ocr.sdk.model;

public class AccessToken {

    private final String accessToken;

    public AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
