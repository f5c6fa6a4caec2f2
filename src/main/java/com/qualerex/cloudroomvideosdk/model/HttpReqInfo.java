/*
 * Describes one HTTP file request: local path, URL, version, an upload flag and string parameters,
 * defaulting to empty strings or false.
 */
package com.qualerex.cloudroomvideosdk.model;

import java.util.HashMap;

/**
 * 不提供队列功能，每个队列都有对于的info和action
 * 请自行建立对于的列表队列
 */
public class HttpReqInfo {
    public String filePathName="";
    public String httpUrl="";
    public String fileVersion="";
    public boolean bUploadType=false;
    /**
     * Each instance gets its own fresh, empty map, so requests never share parameters.
     */
    public HashMap<String,String> params=new HashMap<>();
    public HttpReqInfo(){
        bUploadType=false;
    }

    private String HttpReqInfo_getFilePathName(){
        return this.filePathName;
    }
    private void HttpReqInfo_setFilePathName(String filePathName){
        this.filePathName=filePathName;
    }
}
