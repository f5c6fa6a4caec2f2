package com.galrero.pbmobile.hq;

import net.minidev.json.JSONObject;

/**
 * Optional second listener of ReferencePbHandler for partial answers and timeouts.
 */
public interface ReferenceTimeoutHandlerInterface
{
    /**
     * Both callbacks take the same parameters as ReferenceHandlerInterface.onDataAllReturn.
     */
    void onDataRepReturn(int moduleID, int requestNO, int functionNO, long errorNO, int reservID, JSONObject jData);

    void onDataTimeOut(int moduleID, int requestNO, int functionNO, long errorNO, int reservID, JSONObject jData);
}
