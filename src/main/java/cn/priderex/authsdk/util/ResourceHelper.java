package cn.priderex.authsdk.util;

import android.content.Context;

/**
 * 按名称查找资源 id（SDK 的资源随宿主应用打包）
 */
public class ResourceHelper {

    private static ResourceHelper instance;
    private final Context context;

    private ResourceHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ResourceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceHelper(context);
        }
        return instance;
    }

    /** The layout's id in the app's package, or 0 when there is no such layout. */
    public int getLayoutId(String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }
}
