package org.webrtc.webrtcdemo;

import android.content.Context;

// Hands the Android context to native code and releases it again.
public class NativeWebRtcContextRegistry {


  /**
   * Must be called before native code needs the context; unRegister releases it.
   */
  public native void register(Context androidContext);
  public native void unRegister();
}
