/*
 * Holds the app's functional modules. The constructor registers one starter per module name,
 * copyPbresConf places the conf resource package in the files folder, startModule runs each
 * starter with the absolute conf folder and PbUIManager as callback, and queryModule hands out the
 * started objects by name. mContext, set by initialize, is read by copyPbresConf and startModule,
 * so initialize comes first.
 */
package com.galrero.platform;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.hqunit.PbHQService;
import com.galrero.informationservice.PbInformationService;
import com.galrero.pbselfstock.service.PbSelfStockService;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.updatemodule.PbUpdateService;
import com.galrero.yuntzmodule.PbYunTZRequestService;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 平台主控（单例）：复制conf资源包，启动各功能模块，按模块名把模块对象交给调用者。
 * Order of use (PbGlobal.init): initialize, copyPbresConf, setModuleConfPath, startModule; after
 * that queryModule hands out every module that started.
 */
public class PbPlatMainController {
    private static final String TAG = "PbPlatMainController";

    private static PbPlatMainController instance = null;

    /**
     * Starts one module and returns its object, or null when it could not start.
     * confPath is the absolute conf folder; callback is where the module sends its answers.
     */
    interface PbModuleStarter {
        Object start(Context context, String confPath, PbModuleCallbackInterface callback);
    }

    // 模块名 -> 启动方法，按注册顺序启动
    private final LinkedHashMap<String, PbModuleStarter> mModuleStarters = new LinkedHashMap<String, PbModuleStarter>();
    // 模块名 -> 已启动的模块对象
    private final ConcurrentHashMap<String, Object> mModules = new ConcurrentHashMap<String, Object>();

    private Context mContext;
    private String mConfPath = "";

    /**
     * LinkedHashMap keeps insertion order, which is the order startModule starts modules in, so a
     * module that must start before another has to be registered first.
     */
    private PbPlatMainController() {
        // 模块注册：每个模块一行
        mModuleStarters.put("PbModuleHQ", (context, confPath, callback) -> {
            PbHQService hq = PbHQService.getInstance();
            // A negative Init result yields null, which keeps the module out of mModules and makes
            // startModule log it.
            return hq.Init() >= 0 ? hq : null;
        });
        mModuleStarters.put("PbModuleTrade", (context, confPath, callback) -> new PbTradeRequestService(confPath, callback));
        mModuleStarters.put("PbModuleSelfStock", (context, confPath, callback) -> {
            PbSelfStockService selfStock = PbSelfStockService.getInstance();
            return selfStock.Init(context, callback) >= 0 ? selfStock : null;
        });
        mModuleStarters.put("PbModuleInformation", (context, confPath, callback) -> {
            PbInformationService information = PbInformationService.getInstance();
            // The init result is not checked, so this module is always stored as started.
            information.init(context, 90004, callback);
            return information;
        });
        mModuleStarters.put("PbModuleYunTZ", (context, confPath, callback) -> new PbYunTZRequestService(context, confPath, callback));
        mModuleStarters.put("PbModuleUpgrade", (context, confPath, callback) -> new PbUpdateService(context, confPath, callback));
        mModuleStarters.put("PbModuleTradeSpeed", (context, confPath, callback) -> new PbTradeSpeedService(confPath));
    }

    public static synchronized PbPlatMainController getInstance() {
        if (instance == null) {
            instance = new PbPlatMainController();
        }
        return instance;
    }

    public void initialize(Context context) {
        // Keeps the application context rather than the caller's, so this process-long singleton
        // holds no Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * 把assets里的conf资源包复制到应用的files目录。
     * The package is the zip asset zipName (unpacked into the files folder, its entries starting
     * with "pbres/"), or, when there is no such zip, the asset folder of the same name without
     * ".zip", copied file by file. It is copied when force is set, when the files folder has no
     * copy yet, or when the recorded earlier version differs from appVersion.
     *
     * @return true when the package was copied
     */
    public boolean copyPbresConf(String appVersion, String beforeVersion, String zipName, boolean force) {
        // "pbres.zip" gives resName "pbres"; a name without ".zip" serves as both the zip name and
        // the folder name.
        String resName = zipName.endsWith(".zip") ? zipName.substring(0, zipName.length() - 4) : zipName;
        File filesDir = mContext.getFilesDir();
        File resDir = new File(filesDir, resName);

        // A null or empty beforeVersion counts as unchanged. Example: beforeVersion "1.0" with
        // appVersion "1.1" copies again, while "1.1" with "1.1" skips when the folder exists.
        boolean versionChanged = !TextUtils.isEmpty(beforeVersion) && !beforeVersion.equals(appVersion);
        if (!force && resDir.exists() && !versionChanged) {
            return false;
        }

        AssetManager assets = mContext.getAssets();
        try {
            String[] rootAssets = assets.list("");
            // assets.list("") lists only the asset root, so the zip is found only there.
            if (rootAssets != null && Arrays.asList(rootAssets).contains(zipName)) {
                // Files are written over in place; files from an earlier copy that the package no
                // longer has stay in the folder.
                unzipAsset(assets, zipName, filesDir);
            } else {
                copyAssetPath(assets, resName, filesDir);
            }
            return true;
        } catch (IOException e) {
            // A failure partway through returns false and leaves the files already written.
            PbLog.e(TAG, "copyPbresConf failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * conf目录，相对于files目录，如 "pbres/public/conf"；startModule时交给各模块。
     */
    public void setModuleConfPath(String confPath) {
        // Kept relative and resolved only in startModule, so it must be set before that call.
        mConfPath = confPath;
    }

    /**
     * 按注册顺序启动还没启动的模块，启动成功的可由queryModule取得。
     */
    public void startModule() {
        // Example: files folder "/data/.../files" with "pbres/public/conf" gives
        // "/data/.../files/pbres/public/conf".
        String confPath = new File(mContext.getFilesDir(), mConfPath).getAbsolutePath();
        PbModuleCallbackInterface callback = PbUIManager.getInstance();
        for (Map.Entry<String, PbModuleStarter> entry : mModuleStarters.entrySet()) {
            String name = entry.getKey();
            // Modules already started are skipped, so a later call retries only those that failed.
            if (mModules.containsKey(name)) {
                continue;
            }
            // An exception from a starter is not caught, so it ends the loop and later modules
            // stay unstarted.
            Object module = entry.getValue().start(mContext, confPath, callback);
            if (module != null) {
                mModules.put(name, module);
            } else {
                PbLog.e(TAG, "module " + name + " did not start");
            }
        }
    }

    /**
     * 按模块名取模块对象放入moduleObject.mModuleObj；模块不存在或未启动时为null。
     * Each module has one instance, so moduleId (always 0 in the callers) selects nothing.
     */
    public void queryModule(String moduleName, int moduleId, PbModuleObject moduleObject) {
        // ConcurrentHashMap.get throws on a null key, hence the null check.
        moduleObject.mModuleObj = moduleName == null ? null : mModules.get(moduleName);
    }

    private void unzipAsset(AssetManager assets, String zipName, File destDir) throws IOException {
        ZipInputStream zip = new ZipInputStream(assets.open(zipName));
        try {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // An entry "pbres/a/b.ini" becomes filesDir/pbres/a/b.ini.
                File target = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    // Directory entries are optional, because writeFile also creates missing
                    // parent folders.
                    target.mkdirs();
                } else {
                    writeFile(zip, target);
                }
                zip.closeEntry();
            }
        } finally {
            zip.close();
        }
    }

    // 复制assets中的一个文件或整个目录到destDir下的同名路径
    private void copyAssetPath(AssetManager assets, String assetPath, File destDir) throws IOException {
        String[] children = assets.list(assetPath);
        // A path with no listed children is treated as a single file and copied to the same
        // relative path.
        if (children == null || children.length == 0) {
            InputStream in = assets.open(assetPath);
            try {
                writeFile(in, new File(destDir, assetPath));
            } finally {
                in.close();
            }
            return;
        }
        new File(destDir, assetPath).mkdirs();
        for (String child : children) {
            // Asset paths always use "/", whatever the platform's file separator.
            copyAssetPath(assets, assetPath + "/" + child, destDir);
        }
    }

    private void writeFile(InputStream in, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buf = new byte[8192];
            int len;
            // read returns -1 at the end of the stream; with a nonzero buffer it returns at least
            // one byte before that.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            out.close();
        }
    }
}
