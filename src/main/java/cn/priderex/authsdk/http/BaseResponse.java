package cn.priderex.authsdk.http;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * 一次接口调用：既是请求（路径和请求体），也在应答到达后保存结果。
 * The server replies {"status": 0, "message": "...", "data": ...}; status 0 means success, and
 * "data" is handed to {@link #parseData(Object)} only then.
 */
public abstract class BaseResponse {

    /** Status before any reply, or when the reply could not be read. */
    public static final int STATUS_NO_REPLY = -1;

    private int status = STATUS_NO_REPLY;
    private String message;

    /** 接口路径，拼在 SDKConfig.BASE_URL 之后 */
    protected abstract String getPath();

    /** 请求体 */
    protected abstract JSONObject getBody();

    /** Reads the "data" value of a successful reply. */
    protected void parseData(Object data) {
    }

    /** Fills status, message and the result from the reply text. */
    void parse(String replyText) {
        Object reply = replyText == null ? null : JSONValue.parse(replyText);
        if (!(reply instanceof JSONObject)) {
            status = STATUS_NO_REPLY;
            message = "应答格式错误";
            return;
        }
        JSONObject jReply = (JSONObject) reply;
        Number n = jReply.getAsNumber("status");
        status = n == null ? STATUS_NO_REPLY : n.intValue();
        message = jReply.getAsString("message");
        if (status == 0) {
            parseData(jReply.get("data"));
        }
    }

    /** 服务端状态，0 表示成功 */
    public int getStatus() {
        return status;
    }

    /** 服务端返回的信息 */
    public String getMessage() {
        return message;
    }

    /** Same as {@link #getStatus()}; the identity screens read it under this name. */
    public int getErrorCode() {
        return status;
    }

    /** Same as {@link #getMessage()}. */
    public String getErrorMessage() {
        return message;
    }
}
