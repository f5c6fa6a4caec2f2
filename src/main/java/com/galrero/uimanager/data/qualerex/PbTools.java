/*
 * Formats call durations for video witness; negative input is shown as zero, and Locale.US keeps
 * the digits ASCII.
 */
package com.galrero.uimanager.data.qualerex;

import java.util.Locale;

/**
 * 视频见证用的小工具
 */
public class PbTools {

    /**
     * 通话时长文字：不足一小时为 "mm:ss"，否则 "h:mm:ss"；例如 125 秒为 "02:05"
     */
    public static String getTimeStr(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        if (h > 0) {
            // Example: 3725 seconds gives h 1, m 2, s 5, so the text is "1:02:05".
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }
}
