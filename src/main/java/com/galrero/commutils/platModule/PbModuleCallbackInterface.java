package com.galrero.commutils.platModule;

/**
 * Callback through which a module hands its answers back to the platform, which forwards them to
 * the page that sent the request (as a Message whose Bundle holds moduleId, reservId, owner,
 * recver, requestNO, functionNO, errorCode, isLastPack, size and jData).
 */
public interface PbModuleCallbackInterface {

    /**
     * A complete answer to a request.
     *
     * @param moduleId   id of the answering module
     * @param reservId   reserved id (the trade connection id for trade modules)
     * @param owner      page id of the requester
     * @param recver     receiver id within that page
     * @param requestNO  request number the query returned
     * @param functionNO function number of the request
     * @param errorCode  error code, 0 when the request succeeded
     * @param isLastPack 1 when this is the last packet of the answer
     * @param size       length of data
     * @param data       the answer as JSON text
     */
    void DataAllReturn(int moduleId, int reservId, int owner, int recver, int requestNO, int functionNO,
                       long errorCode, int isLastPack, int size, String data);

    /**
     * Data the module pushes without a request (quote updates, trade notices, new messages).
     *
     * @param moduleId   id of the pushing module
     * @param reservId   reserved id (the trade connection id for trade modules)
     * @param functionNO function number of the push
     * @param errorCode  error code, 0 for a normal push
     * @param size       length of data
     * @param data       the pushed data as JSON text
     */
    void DataPush(int moduleId, int reservId, int functionNO, long errorCode, int size, String data);
}
