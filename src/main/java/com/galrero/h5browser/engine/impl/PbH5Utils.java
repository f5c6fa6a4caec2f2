/*
 * Static helpers for the H5 browser engine: posting a string to a Handler, turning zero-padded
 * byte buffers into strings, closing streams and connections, finding a module name in a page
 * path, reading and writing text files in the app's private files directory, parsing "pobo:"
 * parameter strings into a Bundle, launching QQ chat or the phone dialer, and folding ids into a
 * notification id range. The methods share no state. getModuleFromUri relies on PbGlobalData
 * already holding a context, and getModuleFromUri and putIntoBundle both call themselves on parts
 * of their input.
 */
package com.galrero.h5browser.engine.impl;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.confmanager.PbH5Const;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;

/**
 * 描述 : 工具类
 */

public class PbH5Utils {
    private PbH5Utils() {
    }

    /**
     * Wraps msg in a Bundle under key and delivers it, with code what, to the handler the message
     * was obtained from. A null handler drops the message without any error.
     */
    protected static void sendH5Msg(String key, String msg, int what, Handler handler) {
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage();
        message.what = what;
        Bundle data = new Bundle();
        data.putString(key, msg);
        message.setData(data);

        message.sendToTarget();
    }

    /**
     * Decodes with the platform default charset after dropping trailing zero bytes; null or empty
     * input returns null, not "". Example: {0x41,0x42,0,0} stops the loop at i=1 and gives "AB".
     * An all-zero buffer stops at i=0, so one byte is still decoded.
     */
    public static String getValidStr(byte[] bytes) {
        String result = null;
        if (bytes == null || bytes.length == 0) {
            return result;
        }
        // trim trailing zero bytes, always keeping the first byte
        int i;
        for (i = bytes.length - 1; i > 0; i--) {
            if (bytes[i] != 0) {
                break;
            }
        }
        result = new String(bytes, 0, i + 1);
        return TextUtils.isEmpty(result) ? "" : result;
    }

    /**
     * 关闭流, 如果关闭异常,扼流.
     *
     * @param closeables 需要关闭的流对象
     */
    public static void closeStream(Closeable... closeables) {
        // Each close error is only printed and the loop goes on, so one failing stream does not
        // leave the later ones open.
        if (closeables == null || closeables.length == 0) {
            return;
        }
        for (Closeable stream : closeables) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Also takes HttpURLConnection, which is not Closeable and is disconnected instead; other
     * types are ignored. Calls whose arguments are all Closeable resolve to the more specific
     * Closeable overload above.
     */
    public static void closeStream(Object... streams) {
        if (streams == null || streams.length == 0) {
            return;
        }
        for (Object closeable : streams) {
            if (closeable != null) {
                if (closeable instanceof Closeable) {
                    try {
                        ((Closeable) closeable).close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                } else if (closeable instanceof HttpURLConnection) {
                    ((HttpURLConnection) closeable).disconnect();
                }
            }
        }
    }

    /**
     * 从uri中解析出模块名
     *
     * @param uri 页面地址
     * @return 成功-模块名 失败-null
     * <p/>
     * uri : /android_asset/pbres/1/android/pages/ssgd/stock_index.html
     * /android_asset/android/pages/ssgd/stock_index.html
     *
     */
    public static String getModuleFromUri(String uri) {
        // Web addresses have no module and give null; a null uri throws NullPointerException here.
        if(uri.startsWith("http")) {
            return null;
        }

        // If the path contains the app's files directory, only the part after it is parsed,
        // through a recursive call.
        String path = PbGlobalData.getInstance().getContext().getFilesDir().getAbsolutePath();
        int index = uri.indexOf(path);
        if (index == -1) {
            // Runs of slashes collapse to one and every "public" becomes "1000" before splitting.
            // Examples: "pbres/1/stock/a.html" returns segment 2, "stock"; "1000/stock/a.html"
            // starts with digits and returns "stock"; otherwise the first segment is returned.
            String[] segments = uri.replaceAll("/+", "/").replace("public", "1000").split("/");

            // Only a path made of slashes, collapsed to "/", splits into an empty array.
            if (segments.length == 0) {
                return null;
            }

            if (segments[0].equalsIgnoreCase("pbres") && segments.length >= 3) {
                return segments[2];
            } else if (TextUtils.isDigitsOnly(segments[0]) && segments.length >= 2) {
                return segments[1];
            }

            return segments[0];
        }
        // The +1 skips the separator after the files directory, so "<files>/pbres/1/x/a.html" is
        // parsed again as "pbres/1/x/a.html".
        int startIndex = index + path.length() + 1;
        return getModuleFromUri(uri.substring(startIndex, uri.length()));
    }

    /**
     * 用指定编码写文件至应用存储目录下,比如/data/data/com.xxx.xxx/files/
     *
     * @param fileName    文件名
     * @param msg         文件内容
     * @param charsetName 指定的编码格式
     * @return 成功-0  失败－－1
     */
    public static int writeToLocalContextRoot(Context context, String fileName, String msg, String charsetName) {
        BufferedWriter bw = null;
        try {
            // MODE_PRIVATE replaces any existing file. Any exception, including an unknown charset
            // name, makes the method return -1; the finally block closes the writer, which writes
            // out the buffered text.
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE); //写
            bw = new BufferedWriter(new OutputStreamWriter(fos, charsetName));
            bw.write(msg);
            return 0;
        } catch (Exception e) {
            PbLog.e("write failed. IOException");
            e.printStackTrace();
            return -1;
        } finally {
            PbH5Utils.closeStream(bw);
        }
    }

    /**
     * 将一个文件内容作为String 读取并返回
     *
     * @param fileName 文件名
     * @return 成功-文件内容  失败 NULL
     */
    @Nullable
    public static String readFromLocalContextRoot(Context context, String fileName) {
        String result = null;
        BufferedReader bufferedReader = null;
        try {
            FileInputStream fis = context.openFileInput(fileName); //读
            // Uses the default charset and appends the separator after every line, the last one
            // included, so the result always ends with a separator and line endings come out
            // normalized. A missing file leaves result null.
            bufferedReader = new BufferedReader(new InputStreamReader(fis));
            StringBuilder builder = new StringBuilder();
            String newLine = System.getProperty("line.separator", "\r\n");
            String line = bufferedReader.readLine();
            while (line != null) {
                builder.append(line);
                builder.append(newLine);
                line = bufferedReader.readLine();
            }
            result = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            PbH5Utils.closeStream(bufferedReader);
        }

        return result;
    }

    private static final String POBO_TABLE = "pobo:";

    /**
     * @param param  param like :
     *               pobo:url?url=http://host.example/pbres/nj/pages/GPSP-HK/stock_p.html?market=401&groupflag=187&pageId=10
     *               or market=401&groupflag=187&pageId=10
     * @param bundle 存放解析结果
     */
    public static void putIntoBundle(String param, Bundle bundle) {
        if (TextUtils.isEmpty(param)) {
            return;
        }

        if (bundle == null) {
            return;
        }

        if (param.startsWith(POBO_TABLE)) {
            String temp = param.substring(POBO_TABLE.length(), param.length());
            if (temp.contains("url")) {
                //解析出正确的url
                String str = temp.substring(temp.indexOf("url=") + 3 + 1, temp.length());
                bundle.putString("url", str);
                temp = temp.substring(0, temp.indexOf("url"));
                putIntoBundle(temp, bundle);
            } else {
                putIntoBundle(temp, bundle);
            }
        } else {
            // "market=401&groupflag=187&pageId=10" splits on '&', and each pair goes through the
            // recursive call.
            if (param.contains("&")) {
                String[] params = param.split("&");
                for (String s : params) {
                    putIntoBundle(s, bundle);
                }
            } else {
                // A pair without '=' throws ArrayIndexOutOfBoundsException on p[1]; the catch
                // below prints it and skips the pair. For "a=b=c" only "b" is kept. The short
                // casts wrap values above 32767.
                String[] p = param.split("=");
                try {
                    String k = p[0];
                    String v = p[1];
                    if ("pageId".equalsIgnoreCase(k)) {
                        bundle.putInt("pageId", PbSTD.StringToInt(v));
                    } else if ("market".equalsIgnoreCase(k)) {
                        bundle.putShort("market", (short) PbSTD.StringToInt(v));
                    } else if ("groupflag".equalsIgnoreCase(k)) {
                        bundle.putShort("groupflag", (short) PbSTD.StringToInt(v));
                    } else {
                        bundle.putString(k, v);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void closeConnection(HttpURLConnection... connections) {
        // Null entries are skipped.
        for (HttpURLConnection connection : connections) {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }


    public static void reboot(Context context) {
        // Ends the process with status 0; context is not used and nothing here starts the app
        // again.
        Runtime.getRuntime().exit(0);
    }

    public static Object queryModule(String moduleId) {
        PbModuleObject object = new PbModuleObject();
        // The controller fills the holder object, and the method returns whatever it left in
        // mModuleObj.
        PbPlatMainController.getInstance().queryModule(moduleId, 0, object);
        return object.mModuleObj;
    }

    public static void dailQQorPhone(String clzz,Context context){
        if(TextUtils.isEmpty(clzz)){
            return;
        }

        // "qq" is checked first, so a string containing both tags goes to QQ. Every occurrence of
        // the tag is removed: "qq12345" dials QQ with "12345". A string with neither tag does
        // nothing.
        if(clzz.contains("qq")){
            dialQQ(clzz.replace("qq",""),context);
        }else if(clzz.contains("tel")){
            dial(clzz.replace("tel",""),context);
        }
    }

    public static void dialQQ(String number,Context context){
        try {
            String url = String.format("mqqwpa://im/chat?chat_type=wpa&uin=%s&version=1",number);
            // The number goes into the URI without encoding. If no app handles the scheme, a short
            // toast asks the user to install QQ.
            context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context,"请安装QQ",Toast.LENGTH_SHORT).show();
        }
    }


    public static void dial(String number, Context context) {
        // ACTION_DIAL only opens the dialer with the number filled in. An
        // ActivityNotFoundException is not caught here, unlike in dialQQ.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    //返回通知的id
    public static int getNotificationId(String alertId) {

        long id;
        try {
            // The parsed id is reduced modulo PB_MAX_NOTIFICATION_LIMIT. If parsing throws, the
            // current time is used instead, so the same bad alertId can give a different id on
            // each call. A negative id gives a negative remainder.
            id = PbSTD.StringToLong(alertId) % PbH5Const.PB_MAX_NOTIFICATION_LIMIT;
        } catch (Exception e) {
            e.printStackTrace();
            id = System.currentTimeMillis() % PbH5Const.PB_MAX_NOTIFICATION_LIMIT;
        }

        return (int) id;
    }

    public static int getNotificationId(long id) {

        // Same reduction for a numeric id. A negative id again gives a negative result, because
        // Java's % keeps the sign of the dividend.
        return (int) (id % PbH5Const.PB_MAX_NOTIFICATION_LIMIT);
    }
}
