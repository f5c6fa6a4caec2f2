/*
 * Stand-in for the Priderex face SDK's com.priderex.face.Config (the vendor's face liveness
 * library can't be had): the app name the face SDK reports to its server.
 */
package com.priderex.face;

public class Config {

    public static String appName = "";
}
