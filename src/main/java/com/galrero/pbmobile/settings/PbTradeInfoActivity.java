/*
 * Shows a page with a back arrow, a fixed title and a QR image, and saves that image into the
 * device gallery when it is tapped. A tap first checks the external-storage write permission. If
 * the permission is missing, it starts the system request and stops; onRequestPermissionsResult
 * resumes the save once request code 222 is granted. saveImageToGallery writes a time-named JPEG,
 * registers it with the media store, starts a media scan and then shows a confirmation dialog. The
 * alertDialog field is shared with showDebugDialog, which prefills and rewrites an update-server
 * test config file through that dialog.
 */
package com.galrero.pbmobile.settings;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.upgrade.PbUpgradeManager;
import com.galrero.uimanager.data.PbGlobalData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbTradeInfoActivity extends PbBaseActivity implements View.OnClickListener {

    String tag;

    private ImageView backButton;
    private TextView titleView;
    private ImageView qrImageView;
    /**
     * A new dialog is assigned on every successful save. showDebugDialog builds its own dialog
     * only while this field is null, so after a save it reconfigures the confirmation dialog
     * instead.
     */
    private PbAlertDialog alertDialog;

    private PbUpgradeManager.PbUpdateInfo updateInfo;

    private String appVersionInfo = "";

    /**
     * The layout must be set before updatePageMonitor runs, because that method looks up every
     * view with findViewById and immediately calls setters on the results.
     */
    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_my_tradeinfo_activity);
        PbSystemBarEngine engine = new PbSystemBarEngine(this);
        engine.setBlueStatusBarTint();
        appVersionInfo = getResources().getString(R.string.IDS_APP_VERSION_INFO);
        updatePageMonitor();

    }

    private void updatePageMonitor() {

        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setImageResource(R.drawable.pb_my_setting_back_selector);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleView.setText("交易功能移至【买钢乐+】");
        titleView.setVisibility(View.VISIBLE);

        qrImageView = (ImageView) findViewById(R.id.tv_imageview);
        // Each permitted tap saves a new copy. Without the permission, the tap only triggers the
        // system prompt, and the save continues later in onRequestPermissionsResult.
        qrImageView.setOnClickListener(new View.OnClickListener() {

            long[] clickTimestamps = new long[3];

            @Override
            public void onClick(View view) {
                if(!requestPermisson())
                {
                    return;
                }

                saveQrImage();
            }
        });


    }

    /**
     * Passed with the permission request and matched in onRequestPermissionsResult to resume the
     * pending save.
     */
    public static final int REQUEST_CODE_PRESSION_WRITE_STORAGE = 222;
    /**
     * Returns true only when the permission is already granted. Otherwise it starts the
     * asynchronous system prompt and returns false, so the caller must not save yet. The request
     * goes through this activity so that the answer comes back to its onRequestPermissionsResult.
     */
    public boolean requestPermisson() {
        if (ActivityCompat.checkSelfPermission(PbMobileApplication.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_PRESSION_WRITE_STORAGE);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case REQUEST_CODE_PRESSION_WRITE_STORAGE:{
                // Only the first entry is read because exactly one permission was requested. An
                // empty result array counts as a denial and is only logged.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveQrImage();
                }
                else {
                    PbLog.e("需要写入相册授权!");
                }
            }
            break;
        }
    }

    /**
     * Requires the image view to hold a BitmapDrawable, because the drawable is cast to that type
     * to get the bitmap it passes on.
     */
    public void saveQrImage() {
        // 得到bitmap对象
        BitmapDrawable bd = (BitmapDrawable) (qrImageView.getDrawable());
        Bitmap bitmap = bd.getBitmap();
        saveImageToGallery(bitmap);
    }

    public void saveImageToGallery(Bitmap bmp) {

        // The name is the current time in milliseconds plus .jpg, so repeated taps produce
        // separate files rather than overwriting one.
        String filename = System.currentTimeMillis()+".jpg";

        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), getPackageName());
        File file = new File(appDir, "images");
        // mkdirs returns false both when creation fails and when the folder already exists, so
        // isDirectory tells the two apart. Only a folder that is still missing ends the save,
        // silently and without a dialog.
        if (!file.mkdirs() && !file.isDirectory()) {
            return;
        } else {
            file = new File(file, filename);
        }
        // Any failure while writing returns before the gallery steps, so neither the media store
        // nor the success dialog is touched.
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG quality setting.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // 其次把文件插入到系统图库
        try {
            // Adds the written file to the media store with the file name as its title. If the
            // file is not found, the method ends without a scan and without the dialog.
            MediaStore.Images.Media.insertImage(this.getContentResolver(),
                    file.getAbsolutePath(), filename, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // 最后通知图库更新
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(this, new String[] { file.getAbsolutePath() }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Intent mediaScanIntent = new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            mediaScanIntent.setData(uri);
                            PbTradeInfoActivity.this.sendBroadcast(mediaScanIntent);
                        }
                    });
        } else {
            String relationDir = file.getParent();
            File parentDir = new File(relationDir);
            this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(parentDir.getAbsoluteFile())));

        }

        // Reached only after the file has been written and inserted. The scan is asynchronous, so
        // this dialog can appear before the scan finishes.
        alertDialog = new PbAlertDialog(this).builder().setTitle("保存成功!")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setMsg("二维码已成功保存到相册！");
        alertDialog.show();
    }

    /**
     * Builds the config path pbres/<jgid>/conf/UpdServerTest.cfg, replacing jgid with public when
     * it parses to 1000. For example, jgid 1000 gives pbres/public/conf/UpdServerTest.cfg.
     */
    private void showDebugDialog() {
        String jgid = PbGlobalData.getInstance().getJGID();

        String configFolder = "pbres/";
        if (PbSTD.StringToInt(jgid) == 1000) {
            jgid = "public";
        }
        configFolder = configFolder + jgid + "/conf/";

        String configFullPath = configFolder + "UpdServerTest.cfg";
        // The dialog is created only once. If it is already on screen, the whole method does
        // nothing.
        if ( alertDialog == null ) {
            alertDialog = new PbAlertDialog(this).builder()
                    .setTitle("DebugTool")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setMsg("设置测试升级服务器地址和端口，第一个填地址，第二个填端口，确认测试后请重启APP！");
        }
        if (!alertDialog.isShowing()) {
            // The version line prefers the upgrade manager's resource version and falls back to a
            // stored preference. When both are empty, no version line is set.
            String appVersion = PbUpgradeManager.getInstance().getCurrentResVer();
            if ( appVersion == null || appVersion.isEmpty() ) {
                appVersion = PbPreferenceEngine.getInstance().getString("com.rizhaodazong.preference.application", "appresver", "");
                if ( appVersion != null && !appVersion.isEmpty()) {
                    alertDialog.setMsg1("当前版本:" + appVersion, -1);
                }
            } else {
                alertDialog.setMsg1("当前版本:" + appVersion, -1);
            }

            alertDialog.setCheckBox(false, "是否重置资源包，重启当次有效");

            //读取配置文件
            PbFileService pbFileService = new PbFileService(getApplicationContext());
            String fileJson = pbFileService.readFileWithPath(configFullPath);
            String upDate_IP = "";
            String UpdateServers_Port = "";
            // Prefills the two edit fields from LoginType_0.Node1.Address1 and Port1 in the
            // existing file. A missing file, malformed JSON or a node of the wrong type leaves
            // both fields empty, because the cast failures are caught.
            if (fileJson != null && !fileJson.isEmpty()) {
                try {
                    JSONObject root = (JSONObject) JSONValue.parse(fileJson);
                    if (root != null) {
                        JSONObject LoginType_0 = (JSONObject) root.get("LoginType_0");
                        if (LoginType_0 != null) {
                            JSONObject Node1 = (JSONObject) LoginType_0.get("Node1");
                            if (Node1 != null) {
                                upDate_IP = Node1.getAsString("Address1");
                                UpdateServers_Port = Node1.getAsString("Port1");
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
            // getAsString yields null for an absent key, so both values are turned into empty
            // strings before they go into the fields.
            if (upDate_IP == null) {
                upDate_IP = "";
            }
            if (UpdateServers_Port == null) {
                UpdateServers_Port = "";
            }

            alertDialog.setEdit(upDate_IP)
                    .setEdit2(UpdateServers_Port);
            final String finalConfigFullPath = configFullPath;
            alertDialog.setNegativeButton("确定测试", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String ip = alertDialog.getEditText();
                    String port = alertDialog.getEditText2();
                    // Null field texts become empty strings, and the checkbox state is stored as
                    // the boolean preference testreset.
                    boolean checked = alertDialog.getCheckBoxChecked();
                    if (ip == null) {
                        ip = "";
                    }
                    if (port == null) {
                        port = "";
                    }
                    PbPreferenceEngine.getInstance().saveBoolean("com.rizhaodazong.preference.application", "testreset", checked);

                    // Replaces the whole file with a single node. Its Address1 is the typed
                    // address, and both DefaultPort and Port1 are the typed port, inserted as
                    // typed text, so the prefill above reads them back the next time the dialog
                    // opens.
                    String content = "{\"LoginType\":[\"0\"],\"LoginType_0\":{\"MaxServerCount\":\"5\",\"SpeedType\":\"1\",\"ConnOneTime\":\"2\",\"NodeCount\":\"1\",\"Node1\":{\"NodeName\":\"ceshi\",\"DefaultPort\":\"" + port + "\",\"AddressCount\": \"1\",\"Address1\":\"" + ip + "\",\"Port1\":\"" + port + "\",\"AccTypeCount\": \"1\",\"AccType\": [\"a\"],\"AccTypeName\": [\"客户号\"]}}}";

                    if (content != null && !content.isEmpty()) {
                        //保存文件
                        PbFileService pbFileService = new PbFileService(getApplicationContext());
                        pbFileService.saveFileWithPath(finalConfigFullPath, content);
                    }
                }
            });

            // An opaque ARGB color value for the dialog buttons.
            alertDialog.setButtonColor(0xff006fff);

            alertDialog.show();
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_public_head_left_back) {
            // The back arrow simply closes this page.
            finish();
        } else if (id == R.id.rlayout_my_about_check_update) {// 版本更新
        } else if (id == R.id.rlayout_my_about_help) {// 帮助中心  屏蔽

        }
      else if (id == R.id.iv_about_version_update) {
            // Opens updateInfo.Info as a URI with ACTION_VIEW, and does nothing while updateInfo
            // is null.
            if (null != updateInfo) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(updateInfo.Info));
                // If no installed app can handle the URI, the exception is only logged.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }

        }

    }
}
