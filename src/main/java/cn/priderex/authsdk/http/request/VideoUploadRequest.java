package cn.priderex.authsdk.http.request;

import android.util.Base64;

import cn.priderex.authsdk.PriderexAuthSDK;
import cn.priderex.authsdk.http.BaseResponse;

import net.minidev.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 上传活检录像（PriderexAuthSDK.videoPath）
 */
public class VideoUploadRequest extends BaseResponse {

    @Override
    protected String getPath() {
        return "/api/video/upload";
    }

    @Override
    protected JSONObject getBody() {
        JSONObject body = new JSONObject();
        body.put("video", readVideo());
        return body;
    }

    private static String readVideo() {
        if (PriderexAuthSDK.videoPath == null) {
            return "";
        }
        File file = new File(PriderexAuthSDK.videoPath);
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int off = 0;
            int n;
            while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0) {
                off += n;
            }
        } catch (IOException e) {
            return "";
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
