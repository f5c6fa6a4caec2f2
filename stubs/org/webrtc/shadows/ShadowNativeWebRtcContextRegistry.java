/*
 * Stand-in for the native methods of org.webrtc.webrtcdemo.NativeWebRtcContextRegistry (the
 * WebRTC native library can't be had): a Robolectric shadow that hands the Android context to the
 * video engine stand-in, which reads the device's cameras and audio through it.
 */
package org.webrtc.shadows;

import android.content.Context;

import com.qualerex.shadows.PbVideoEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "org.webrtc.webrtcdemo.NativeWebRtcContextRegistry", isInAndroidSdk = false)
public class ShadowNativeWebRtcContextRegistry {

    @Implementation
    protected void register(Context androidContext) {
        PbVideoEngine.get().registerContext(androidContext);
    }

    @Implementation
    protected void unRegister() {
        PbVideoEngine.get().unregisterContext();
    }
}
