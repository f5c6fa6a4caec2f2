package com.galrero.pbmobile.hq;

import android.os.Bundle;

import net.minidev.json.JSONObject;

/**
 * Receives the module messages that ReferencePbHandler unpacks: whole answers, pushes, status
 * changes, and any other message with its raw bundle.
 */
public interface ReferenceHandlerInterface
{
    /**
     * Every callback in this interface carries the module, request and function numbers plus the
     * error number of the message.
     */
    void onDataAllReturn(int moduleID, int requestNO, int functionNO, long errorNO, int reservID, JSONObject jData);

    void onDataPush(int moduleID, int requestNO, int functionNO, long errorNO, int reservID, JSONObject jData);

    /**
     * The fifth argument here is a status, where the other data callbacks take a reservID.
     */
    void onDataCurStatus(int moduleID, int requestNO, int functionNO, long errorNO, int status, JSONObject jData);

    void onOtherMessage(int what, Bundle data);
}
