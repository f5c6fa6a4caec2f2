package cn.priderex.authsdk.util;

import android.hardware.Camera;

/**
 * 相机可用性检查
 */
public class CameraUtil {

    /**
     * Opens and releases the camera; false when there is none, or it is busy or not permitted.
     */
    @SuppressWarnings("deprecation")
    public static boolean cameraCanUse() {
        Camera camera = null;
        try {
            camera = Camera.open();
            return camera != null;
        } catch (Exception e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }
}
