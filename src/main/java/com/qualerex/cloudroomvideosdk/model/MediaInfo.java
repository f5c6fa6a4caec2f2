/*
 * Pairs a user and a media name with a playback state.
 */
package com.qualerex.cloudroomvideosdk.model;

public class MediaInfo {
    public String userID;
    public String mediaName;
    public MEDIA_STATE state;
}
