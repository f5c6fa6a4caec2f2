package com.galrero.h5browser.engine.impl.confmanager;

import android.content.Context;
import android.text.TextUtils;

import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.h5browser.engine.impl.PbMODULE_NAME;
import com.galrero.uimanager.data.PbGlobalData;

import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbConfManager {
    private static volatile PbConfManager instance;

    /**
     * Built once at construction, so PbGlobalData must already hold a Context before the first
     * getInstance call; it ends with "/pbres/".
     */
    private final String baseUrl = "file://".concat(PbGlobalData.getInstance().getContext().getFilesDir().getAbsolutePath()).concat("/pbres/");
    /**
     * Placeholder only; the constructor replaces it with the global jgid before anything reads it.
     */
    private String jgid = "-1";
    private JSONArray whitelist;
    private JSONArray blacklist;

    /**
     * Maximum number of redirect rewrites; it stays 0 when the redirect file is missing and is set
     * to -1 when it is unusable, and both values disable redirecting.
     */
    private int redirectStep;

    private JSONObject redirectConfig;
    /**
     * Maps a module name to the path segment that replaces "/jgid/module/"; it is only set when a
     * positive step was read.
     */
    private JSONObject redirectData;

    public void setJGID(String jgid) {
        this.jgid = jgid;
    }

    public String getJGID() {
        return this.jgid;
    }

    /**
     * Double-checked locking; the volatile field makes sure other threads never see a half-built
     * instance.
     */
    public static PbConfManager getInstance() {
        if (instance == null) {
            synchronized (PbConfManager.class) {
                if (instance == null) {
                    instance = new PbConfManager();
                }
            }
        }

        return instance;
    }

    private PbConfManager() {
        // Must run before loadRedirect, because the redirect file path is built from jgid.
        jgid = PbGlobalData.getInstance().getJGID();
        loadRedirect();
        loadPermission();
    }

    /**
     * Resets only the jgid; the redirect and permission config loaded at construction are kept.
     */
    public void restoreJGID() {
        this.jgid = PbGlobalData.getInstance().getJGID();
    }

    /**
     * 模块显示权限查询，默认配置皆为显示
     */
    public boolean queryPermission(String url, PbMODULE_NAME moduleName) {
        // An empty url or a null module counts as allowed.
        if (TextUtils.isEmpty(url) || null == moduleName) {
            return true;
        }

        String moduleStr = moduleName.getName();

        url = getValidUrl(url);
        if (url.startsWith("http")) {
            //http资源只参考白名单
            if (null != whitelist && whitelist.size() > 0) {
                for (JSONObject item : (Iterable<JSONObject>) (Iterable) whitelist) {
                    String address = item.getAsString("address");
                    // Addresses are matched as URL prefixes; the first matching entry that lists
                    // the module grants access.
                    if (url.startsWith(address)) {
                        JSONArray modules = (JSONArray) item.get("module");
                        for (String m : (Iterable<String>) (Iterable) modules) {
                            if (moduleStr.equalsIgnoreCase(m)) {
                                return true;
                            }
                        }
                    }
                }
            }

            //默认只有终端有交易模块
            return moduleName != PbMODULE_NAME.WT;
        } else {
            //本地资源只参考黑名单
            String path = url.substring(url.indexOf("pbres/") + "pbres/".length() - 1);

            //默认显示
            if (null != blacklist && blacklist.size() > 0) {
                // The path keeps the slash before the part after "pbres/", e.g.
                // ".../pbres/public/a.html" gives "/public/a.html", so blacklist addresses should
                // start with "/".
                for (JSONObject item : (Iterable<JSONObject>) (Iterable) blacklist) {
                    String address = item.getAsString("address");
                    if (path.startsWith(address)) {
                        JSONArray modules = (JSONArray) item.get("module");
                        for (String m : (Iterable<String>) (Iterable) modules) {
                            if (moduleStr.equalsIgnoreCase(m)) {
                                // Any matching blacklist entry that lists the module hides it; the
                                // module name is compared without regard to case.
                                return false;
                            }
                        }
                    }
                }
            }

            return true;
        }
    }

    /**
     * 加载模块显示权限配置
     */
    private void loadPermission() {
        String path = PbGlobalData.getInstance().getContext().getFilesDir().getAbsolutePath();
        final File file = new File(path.concat("/").concat("pbres/conf/permission.json"));
        // A missing or empty file leaves both lists null, so every module falls back to the
        // defaults in queryPermission.
        if (!file.exists() || file.length() <= 0) {
            return;
        }

        //读取
        JSONObject json = null;
        try {
            json = readJson("pbres/conf/permission.json", JSONObject.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A read or parse failure yields null, which applyPermission ignores.
        applyPermission(json);
    }

    private void applyPermission(JSONObject config) {
        if (null == config) {
            return;
        }

        //加载白名单/黑名单
        whitelist = (JSONArray) config.get("whitelist");
        // Either list stays null when its key is absent; queryPermission treats null like an empty
        // list.
        blacklist = (JSONArray) config.get("blacklist");
    }

    /**
     * 本地文件重定向策略配置，通过jgid隔离
     */
    private void loadRedirect() {
        String path = "pbres/".concat(jgid).concat("/conf/redirect.json");
        // A jgid of "1000" is stored under "public", e.g. "pbres/1000/conf/redirect.json" becomes
        // "pbres/public/conf/redirect.json".
        path = path.replace("1000/", "public/");

        String rootDir = PbGlobalData.getInstance().getContext().getFilesDir().getAbsolutePath();
        final File file = new File(rootDir.concat("/").concat(path));
        if (!file.exists() || file.length() <= 0) {
            return;
        }

        //读取
        try {
            redirectConfig = readJson(path, JSONObject.class);
        } catch (Exception e) {
            redirectConfig = null;
            e.printStackTrace();
        }
        if (null == redirectConfig) {
            redirectStep = -1;
            return;
        }

        Number number = redirectConfig.getAsNumber("step");
        // A step that is missing, zero or negative turns redirecting off.
        if (null == number || number.intValue() <= 0) {
            redirectStep = -1;
            return;
        }

        redirectStep = number.intValue();
        loadRedirectData();
    }

    private void loadRedirectData() {
        if (null == redirectConfig) {
            return;
        }

        redirectData = (JSONObject) redirectConfig.get("data");
    }

    /**
     * 读取指定资源文件，返回指定类型的对象
     */
    private <T> T readJson(String addr, Class<T> clz) {
        // Returns null when the file is absent or when reading or parsing fails; the stream is
        // closed in every case.
        FileInputStream in = null;
        try {
            Context context = PbGlobalData.getInstance().getContext();
            File file = new File(context.getFilesDir().getAbsolutePath() + "/" + addr);
            if (!file.exists()) {
                return null;
            }
            in = new FileInputStream(file);
            return JSONValue.parse(in, clz);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            PbH5Utils.closeStream(in);
        }
        return null;
    }

    /*************************************************
     * <p>
     * 按照指定策略重定向
     **************************************************/
    public String redirectToUrl(String baseUrl) {
        // Each rewritten URL is appended here, so the list size counts how many redirect steps
        // have been done.
        List<StringBuilder> redirectUrl = new LinkedList<>();
        return redirectRecursively(new StringBuilder(baseUrl), redirectUrl);
    }

    //递归执行重定向策略，保证步长
    private String redirectRecursively(StringBuilder origin, List<StringBuilder> redirectUrl) {
        if (TextUtils.isEmpty(origin)) {
            return "";
        }

        if (redirectStep <= 0) {
            //没有重定向配置
            return origin.toString();
        }

        // Stops after redirectStep rewrites even if the mappings form a cycle, and returns the
        // latest rewrite.
        if (redirectUrl.size() == redirectStep) {
            //已执行了redirectStep步重定向
            return redirectUrl.get(redirectUrl.size() - 1).toString();
        }

        StringBuilder tmp;
        try {
            tmp = new StringBuilder(origin.toString());
        } catch (Exception e) {
            return origin.toString();

        }
        String module;
        try {
            // The leading "/" is dropped so that the segment after the jgid is taken as the module.
            module = PbH5Utils.getModuleFromUri(tmp.toString().replaceFirst("^/+", ""));
        } catch (Exception e) {
            return tmp.toString();
        }
        // With no data or no entry for this module the URL is returned unchanged.
        String redirect = null == redirectData ? null : redirectData.getAsString(module);

        if (!TextUtils.isEmpty(redirect)) {
            // Example: jgid "1000", data {"kernel":"common"}, "/1000/kernel/a.html" becomes
            // "/common/a.html". If the pattern is absent the text stays the same but still counts
            // as one step.
            StringBuilder old = new StringBuilder(tmp.toString().replace(("/".concat(jgid).concat("/").concat(module).concat("/")), "/".concat(redirect).concat("/")));
            redirectUrl.add(old);
            return redirectRecursively(old, redirectUrl);
        }

        return tmp.toString();
    }

    /**
     * 验证并返回合法的url地址
     */
    public String getValidUrl(String address) {
        // Empty input gives an empty string, which callers such as queryPermission then test.
        if (TextUtils.isEmpty(address)) {
            return "";
        }

        //绝对路径
        if (address.startsWith("file:///")) {
            return address;
        }

        //在线地址
        if (address.startsWith("http://")) {
            return address;
        }
        if (address.startsWith("https://")) {
            return address;
        }

        //相对路径
        String url = "/".concat(address).replaceAll("/{2,}", "/");

        if (Pattern.matches("/{0,1}web\\d{0,3}.*", url)) {
            //非H5交易终端templet公共路径
            return baseUrl.concat(url.replaceAll("/+", "/")).replaceAll("pbres//", "pbres/");
        }

        //H5交易终端kernel或其他各模块路径，通过重定向策略修正jgid
        url = "/".concat(jgid).concat(url);
        url = redirectToUrl(url).replace("/1000/", "/public/").replaceAll("/+", "/");
        return baseUrl.concat(url).replaceAll("pbres//", "pbres/");
    }

}
