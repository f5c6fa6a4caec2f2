package cn.priderex.authsdk.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 提示
 */
public class ToasterUtil {

    /**
     * Short toast: "title\nmessage", or just the message when there is no title.
     */
    public static void showToast2(Context context, String title, String message) {
        String text = TextUtils.isEmpty(title) ? message : title + "\n" + message;
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
