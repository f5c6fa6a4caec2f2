/*
 * Extends an HTTP request with a transfer state and total and finished sizes.
 */
package com.qualerex.cloudroomvideosdk.model;

public class FileTransInfo extends HttpReqInfo {
    public HttpTransferState state=HttpTransferState.HTTPFS_NULL;
    public int fileSize=0;
    public int finishedSize=0;
}
