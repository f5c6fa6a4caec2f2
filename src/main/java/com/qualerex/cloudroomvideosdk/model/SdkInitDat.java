/*
 * Settings for QualerexVideoSDK.init; its oemID also goes to both meeting helpers.
 */
package com.qualerex.cloudroomvideosdk.model;

public class SdkInitDat {
    public String oemID;
    public boolean showSDKLogConsole;
    public String sdkDatSavePath;
}
