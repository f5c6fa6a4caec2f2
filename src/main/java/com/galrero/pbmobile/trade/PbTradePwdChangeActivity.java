/*
 * Lets the user change one of the password types configured for trading, using only the in-app
 * digit, letter and symbol keyboards. onPreCreated reads the type list from PbTradeConfig.ini,
 * binds the views and looks up the trade module; a separate picker activity returns a new type
 * index through onActivityResult. Each key press stores the real character in oldPwdValue,
 * newPwdValue or confirmPwdValue, while the matching box shows one '●' per character. submitChange
 * checks, encrypts and sends these values as request 6023 and starts a progress dialog with a
 * ten-second timer. Server replies and the timer's own message both go to messageHandler, which
 * closes the dialog and shows the result.
 */
package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.keyboard.PbABCKeyboard;
import com.galrero.pbmobile.customui.keyboard.PbDigitKeyboard;
import com.galrero.pbmobile.customui.keyboard.PbSymbolKeyboard;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONObject;

public class PbTradePwdChangeActivity extends PbBaseActivity implements View.OnClickListener
{
    /**
     * Same length as the two 2048-byte output buffers handed to WTEncrypt in submitChange, though
     * those calls use the literal number.
     */
    public static final int CACHE_SIZE = 2048;
    /**
     * Extra key under which the type picker returns the chosen index; onActivityResult reads it
     * with Bundle.getInt.
     */
    public static final String KEY_MIMA_TYPE_INDEX = "MIMA_TYPE";
    /**
     * Request and result codes used as a pair: onActivityResult changes the type only when the
     * request code is REQUEST_CODE_MIMA_TYPE and the result code is RESULT_CODE_MIMA_TYPE.
     */
    public static final int REQUEST_CODE_MIMA_TYPE = 0;
    public static final int RESULT_CODE_MIMA_TYPE = 1;

    /**
     * Keys inside each per-type config map. pw_type holds the second comma field of a 类别 entry;
     * the title and hint keys hold the first and second fields of the matching 输入框 entries.
     */
    private static final String KEY_PW_TYPE = "pw_type";
    private static final String KEY_TITLE1 = "pw_title1";
    private static final String KEY_TITLE2 = "pw_title2";
    private static final String KEY_TITLE3 = "pw_title3";
    private static final String KEY_HINT1 = "pw_hint1";
    private static final String KEY_HINT2 = "pw_hint2";
    private static final String KEY_HINT3 = "pw_hint3";

    private ImageView backButton;
    private TextView titleView;
    private RelativeLayout pwdTypeLayout;
    private TextView pwdTypeView;
    private ImageView typeArrowImage;

    private TextView oldPwdLabel;
    private TextView newPwdLabel;

    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private Button submitButton;

    /**
     * Set by initTradeService from the platform module query, then used by submitChange to encrypt
     * both passwords and send the request.
     */
    private PbTradeRequestService tradeService;
    /**
     * Both ids are set to the page id 802004 in onPreCreated and passed to WTRequest and to the
     * timeout message as owner and receiver.
     */
    private int ownerId;
    private int recverId;

    /**
     * loadPwdConfig adds to both lists in the same step, so entry i of pwdTypeConfigs always
     * describes the type named typeNames.get(i), and selectedTypeIndex indexes both.
     */
    private ArrayList<Map<String, String>> pwdTypeConfigs;
    private ArrayList<String> typeNames;
    /**
     * Position j in each array belongs to input box j+1, so loadPwdConfig stores the 输入框N_1 title
     * and hint under index 0, and so on.
     */
    private String[] titleKeys = {KEY_TITLE1, KEY_TITLE2, KEY_TITLE3};
    private String[] hintKeys = {KEY_HINT1, KEY_HINT2, KEY_HINT3};
    private int selectedTypeIndex = 0;                      //选中的密码类型的索引
    private int lastTypeIndex = 0;                          //上一次选中的密码类型的索引
    private String oldPwdValue, newPwdValue, confirmPwdValue;       //输入框的密码值
    /**
     * Created lazily by showCircleProgress and set back to null by closeCircleProgress once
     * dismissed.
     */
    private Dialog circleProgressDialog;
    /**
     * Replaced by a new Timer on every showCircleProgress and cancelled by closeCircleProgress, so
     * a reply that arrives within ten seconds stops the pending timeout.
     */
    Timer timeoutTimer;
    /**
     * Reset to false just before each request, then set by the 6023 reply: false on an error code,
     * true on success.
     */
    boolean changeSucceeded;

    /**
     * Receives both data-manager messages (registered in onResume) and the 2001 timeout from
     * dispatchNetMsg; it runs on the handler's thread even though the timeout is sent from a Timer
     * thread.
     */
    PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg)
        {
            // Every message sent here carries a bundle; one without a bundle is dropped before any
            // field is read.
            Bundle b = msg.getData();
            if (b == null)
            {
                return;
            }
            // The 2001 sent by the timeout timer, when no reply arrived in time, closes the
            // progress dialog here, as preHandleMessage refuses it.
            if (msg.what == 2001)
            {
                closeCircleProgress();
            }
            // From here on, only messages that the inherited preHandleMessage accepts have their
            // bundle fields read.
            if (!preHandleMessage(msg))
            {
                return;
            }
            // Bundle.getInt returns 0 for a missing key, so these reads do not fail on messages
            // that lack one of the fields.
            int owner = b.getInt("moduleId");
            int recver = b.getInt("reservId");
            int opid = b.getInt("functionNO");
            b.getInt("size");
            // The reply body arrives as a serialized JSONObject; it may be null, and case 1000
            // returns early in that case.
            JSONObject json = (JSONObject) b.getSerializable("jData");
            switch (msg.what)
            {
                case 504: //交易重新登录
                    showReloginDialog();
                    break;
                // Replies to requests come in as 1000; only the one whose module id is 90002 and
                // function number is 6023, the number submitChange sends, is acted on.
                case 1000:
                {
                    b.getInt("requestNO");
                    if (json == null)
                    {
                        return;
                    }
                    // Field "1" of the reply holds the result code as text; a negative value after
                    // conversion is treated as failure.
                    String err = json.getAsString("1");
                    int errorID = PbSTD.StringToInt(err);
                    if (owner == 90002 && opid == 6023)   //修改密码返回
                    {
                        if (errorID < 0) {
                            // On failure the dialog is closed and the server's message from field
                            // "2" is shown; with no message nothing is shown, but the progress
                            // dialog is still closed.
                            changeSucceeded = false;
                            closeCircleProgress();
                            String errMsg = (String) json.get("2");
                            if (errMsg != null) {
                                new PbAlertDialog(PbTradePwdChangeActivity.this).builder()
                                        .setTitle("提示")
                                        .setMsg(errMsg)
                                        .setCancelable(false)
                                        .setCanceledOnTouchOutside(false)
                                        .setPositiveButton("确认", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            }
                                        }).show();
                            }
                            break;
                        }
                        // Success path: the flag is set before the dialog closes, then a dialog
                        // with no cancel option waits for confirmation before doing anything else.
                        changeSucceeded = true;
                        closeCircleProgress();
                        new PbAlertDialog(PbTradePwdChangeActivity.this).builder()
                                .setTitle("提示")
                                .setMsg("密码修改成功")
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The type is re-read from the currently selected config
                                        // at click time; pw_type 1 just closes this page, any
                                        // other value logs the account out.
                                        int pwdType = (int) PbSTD.StringToValue(pwdTypeConfigs.get(selectedTypeIndex).get(KEY_PW_TYPE));
                                        if (pwdType == 1) {
                                            finish();
                                        }
                                        else {
                                            // For the other types: the refresh flag is cleared
                                            // first, then the current account is logged out by its
                                            // cid, the current cid and the contract map are
                                            // cleared, and only after that is page 802002 opened
                                            // through PbUIManager.
                                            PbJYDataManager.getInstance().mIsNeedLoginRefresh=false;
                                            // The cid must be read before clearCurrentCid runs, or
                                            // logoutAccount would receive the cleared value.
                                            int cid = PbJYDataManager.getInstance().getCurrentCid();
                                            PbJYDataManager.getInstance().logoutAccount(cid);
                                            PbJYDataManager.getInstance().clearCurrentCid();
                                            ProfitCheckManager.getInstance().clearContractMap();
                                            Intent intent = new Intent();
                                            intent.putExtra("pageId", 802002);
                                            PbUICommand cmd = new PbUICommand(802002, PbTradePwdChangeActivity.this, intent, true);
                                            PbUIManager.getInstance().execUICommand(cmd);
                                        }
                                    }
                                }).show();
                        break;
                    }
                    break;
                }
                // These reply kinds are accepted but need no action on this page.
                case 1001:
                case 1003:
                case 1004:
                    break;
                case 1002:
                    // Of the 1002 messages only function number 56005 is handled, by passing the
                    // reply and receiver id to the inherited processPopWindow.
                    if (opid == 56005)
                    {
                        processPopWindow(json, recver);
                        return;
                    }
                    break;
                // Any message number not listed here leaves the handler without doing anything.
                default:
                    return;
            }
        }
    };

    /**
     * Order matters: the config must be loaded before updatePageMonitor checks its size and sets
     * hints, and the views must exist before initTradeService writes the type labels into them.
     */
    @Override
    public void onPreCreated()
    {
        super.onPreCreated();
        setContentView(R.layout.pb_trade_mima_change_activity);
        PbSystemBarEngine engine = new PbSystemBarEngine(this);
        engine.setBlueStatusBarTint();
        // The page id doubles as owner and receiver for requests, and mBaseHandler lets the base
        // class reach this page's handler.
        mPagerId = 802004;
        mBaseHandler = messageHandler;
        ownerId = mPagerId;
        recverId = mPagerId;
        pwdTypeConfigs = new ArrayList<>();
        typeNames = new ArrayList<>();
        // Empty strings rather than null, so the isEmpty checks in submitChange and the append in
        // the key listeners work before any key is pressed.
        oldPwdValue = "";
        newPwdValue = "";
        confirmPwdValue = "";
        loadPwdConfig();    //读取配置
        updatePageMonitor();    //更新界面
        initTradeService(); //初始化交易服务
        // Passes true to PbActivityUtils.screenSecureForActivity for this password page.
        PbActivityUtils.screenSecureForActivity(this, true);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Paired with onPause, which sets the data manager's handler back to null, so registration
        // lasts from resume to pause.
        PbJYDataManager.getInstance().setHandler(messageHandler);
        // Suppresses the system keyboard for the new-password box each time the page resumes; the
        // other two boxes get the same call from their touch listeners.
        hideSoftInputMethod(newPwdEdit);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        PbJYDataManager.getInstance().setHandler(null);
    }


    /*
    * 功能函数：更新界面
    *
    * */
    private void updatePageMonitor()
    {
        // 标题栏
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        // The back button in the shared title bar finishes the page through onClick.
        backButton.setImageResource(R.drawable.pb_my_setting_back_selector);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_MiMaXiuGai);
        titleView.setVisibility(View.VISIBLE);
        // 密码类型
        pwdTypeLayout = (RelativeLayout) findViewById(R.id.rlayout_mimaleixing);
        pwdTypeView = (TextView) findViewById(R.id.tv_mimaleixing_input);
        typeArrowImage = (ImageView) findViewById(R.id.img_mimaleixing_btn);
        // With zero or one configured type there is nothing to choose, so the row is not clickable
        // and its arrow is hidden; with two or more, a tap opens the type picker.
        if (pwdTypeConfigs.size() <= 1)
        {
            pwdTypeLayout.setClickable(false);
            typeArrowImage.setVisibility(View.GONE);
        }
        else
        {
            pwdTypeLayout.setOnClickListener(this);
            typeArrowImage.setVisibility(View.VISIBLE);
        }
        // 密码标题
        oldPwdLabel = (TextView) findViewById(R.id.tv_mima_old);
        // These two labels are rewritten as 原 or 新 plus the type name by updateTypeViews.
        newPwdLabel = (TextView) findViewById(R.id.tv_mima);
        // 输入框
        oldPwdEdit = (EditText) findViewById(R.id.edit_mima_old);
        newPwdEdit = (EditText) findViewById(R.id.edit_mima);
        confirmPwdEdit = (EditText) findViewById(R.id.edit_mima2);
        // Touch listeners, not click listeners, open the in-app keyboards, and each box has its
        // own listener bound to its own stored value.
        oldPwdEdit.setOnTouchListener(oldPwdTouchListener);
        newPwdEdit.setOnTouchListener(newPwdTouchListener);
        confirmPwdEdit.setOnTouchListener(confirmPwdTouchListener);
        // 提交
        submitButton = (Button) findViewById(R.id.btn_trade_mima_change);
        // setHintTexts runs after all three boxes are bound, because it writes into them.
        submitButton.setOnClickListener(this);
        // 设置初始提示
        setHintTexts();
    }

    /*
    *  功能函数：  设置输入框提示文字
    *
    *  参数： 无
    *
    *  返回值： 无
    *
    * */
    private void setHintTexts()
    {
        // Without any loaded config the boxes keep the hints from the layout; otherwise the three
        // hints come from the selected type's map, and a missing hint key gives setHint a null.
        if (pwdTypeConfigs != null && !pwdTypeConfigs.isEmpty())
        {
            Map<String, String> confMap = pwdTypeConfigs.get(selectedTypeIndex);
            oldPwdEdit.setHint(confMap.get(hintKeys[0]));
            newPwdEdit.setHint(confMap.get(hintKeys[1]));
            confirmPwdEdit.setHint(confMap.get(hintKeys[2]));
        }
    }

    /*
    *  功能函数：  初始化交易服务
    *
    *  参数： 无
    *
    *  返回值： 无
    *
    * */
    private void initTradeService()
    {
        // With no configured type the labels are not set and no trade module is looked up, so
        // tradeService stays null.
        if (typeNames.size() <= 0)
        {
            return;
        }
        // Passing true also empties the three boxes, which are still empty at this point in
        // startup.
        updateTypeViews(true);
        PbModuleObject object = new PbModuleObject();
        // The module is fetched by name into a holder object and cast to PbTradeRequestService.
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, object);
        tradeService = (PbTradeRequestService) object.mModuleObj;
    }

    /*
    * 功能函数：加载修改密码配置
    *
    * 参数： 无
    *
    * 返回值： 无
    *
    * */
    private void loadPwdConfig()
    {
        // Both lists are cleared first so a repeated load cannot leave stale entries or break the
        // index match between them.
        pwdTypeConfigs.clear();
        typeNames.clear();
        PbIniFile iniFile = new PbIniFile();
        // The file name is resolved against the resource config path from PbGlobalData and read
        // from section modify_pwd.
        String path = PbGlobalData.getInstance().getPbresConfPathWithFileName("PbTradeConfig.ini");
        iniFile.setFilePathAndName(this, path);
        // At most ten types are read, keys 类别1 to 类别10; the first missing or empty key ends the
        // load, so later keys after a gap are never read.
        for (int i = 0; i < 10; i++)
        {
            String typeStr = iniFile.ReadString("modify_pwd", String.format("类别%d", i + 1), "");
            if (typeStr.isEmpty())
            {
                return;
            }
            // Per the file's own note on the 输入框 entries, field 1 of a comma-separated entry is
            // its name; an entry whose name is empty is skipped without adding to either list.
            String typeName = PbSTD.GetValue(typeStr, 1, ',');
            if (typeName.isEmpty())
            {
                continue;
            }
            typeNames.add(typeName);
            // Field 2 is kept as text and only turned into a number with StringToValue when the
            // request is built or the success dialog is confirmed.
            String pwType = PbSTD.GetValue(typeStr, 2, ',');
            Map<String, String> pwConf = new HashMap<>();
            pwConf.put(KEY_PW_TYPE, pwType);
            // Three input boxes per type: for type i+1 the keys are 输入框(i+1)_1 to 输入框(i+1)_3; for
            // i=1, j=2 the key is 输入框2_3.
            for (int j = 0; j < 3; j++)
            {
                //例如：输入框1_1 ,资金密码温馨提示
                String paramStr = iniFile.ReadString("modify_pwd", String.format("输入框%d_%d", i + 1, j + 1), "");
                String title = PbSTD.GetValue(paramStr, 1, ',');  //输入框%d_%d的第一个参数，表示参数名称
                // An entry with no title stores neither title nor hint; one with a title but no
                // hint stores only the title.
                if (title.isEmpty())
                {
                    continue;
                }
                pwConf.put(titleKeys[j], title);
                String hint = PbSTD.GetValue(paramStr, 2, ',');
                if (hint.isEmpty())
                {
                    continue;
                }
                pwConf.put(hintKeys[j], hint);
            }
            // The map is added even if none of the three box entries exist, keeping it at the same
            // index as its name.
            pwdTypeConfigs.add(pwConf);
        }
    }

    /*
    * 功能函数：页面控件的单击事件处理
    *
    * 参数（View）    view：被点击的控件
    *
    * 返回值： 无
    *
    * */
    @Override
    public void onClick(View view)
    {
        // Back, the type row and submit are the only views given this listener; other ids fall
        // through.
        int id = view.getId();
        if(id == R.id.img_public_head_left_back){
            finish();
        }
        else if(id == R.id.rlayout_mimaleixing) {
            // The picker gets the current index and the full name list, and returns its choice to
            // onActivityResult.
            Intent typeIntent = new Intent();
            typeIntent.putExtra("MimaTypeIndex", selectedTypeIndex);
            typeIntent.putExtra("TypeNameArray", typeNames);
            typeIntent.setClass(this, PbTradeMimaTypeActivity.class);
            startActivityForResult(typeIntent, REQUEST_CODE_MIMA_TYPE);
        }
        else if(id == R.id.btn_trade_mima_change) {
            submitChange();
        }
    }

    /*
    * 功能函数：activity的返回
    *
    * 参数（Intent）    data：返回的数据
    * 参数（int）    requestCode：跳转的Activity的请求码
    * 参数（int）    resultCode：跳转的Activity的返回码
    *
    *
    * 返回值： 无
    *
    * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A canceled or empty result returns no intent, so nothing changes.
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null)
        {
            return;
        }
        // getExtras is taken without a null check; a result that carries an intent but no extras
        // would reach args.getInt with a null bundle.
        Bundle args = data.getExtras();

        switch (requestCode)
        {
            case REQUEST_CODE_MIMA_TYPE:
                if (resultCode == RESULT_CODE_MIMA_TYPE)
                {
                    // If the picker's result has no MIMA_TYPE extra, getInt gives 0 and the first
                    // type is selected.
                    selectedTypeIndex = args.getInt(KEY_MIMA_TYPE_INDEX);
                    // The boxes are emptied only when the type really changed: with lastTypeIndex
                    // 0, picking 1 clears them, while picking 0 again keeps what was typed.
                    boolean clearInput = (selectedTypeIndex != lastTypeIndex);
                    updateTypeViews(clearInput);
                    // lastTypeIndex is updated after the comparison so the next result is compared
                    // with this choice.
                    lastTypeIndex = selectedTypeIndex;
                    setHintTexts();
                }
                break;

        }
    }
    /*
    * 功能函数：更新密码类型界面
    *
    * 参数（boolean）clearInput:是否要清除输入框的内容
    *
    * 返回值： 无
    * */
    private void updateTypeViews(boolean clearInput)
    {
        // Only the visible boxes are emptied; the stored values are replaced on the next key
        // press, because a key pressed on an empty box starts the value afresh.
        if (clearInput)
        {
            oldPwdEdit.setText("");
            newPwdEdit.setText("");
            confirmPwdEdit.setText("");
        }
        // The type row shows the name, and the two labels prefix it with 原 and 新;
        // selectedTypeIndex must be below typeNames.size() or get throws.
        pwdTypeView.setText(typeNames.get(selectedTypeIndex));
        oldPwdLabel.setText("原" + typeNames.get(selectedTypeIndex));
        newPwdLabel.setText("新" + typeNames.get(selectedTypeIndex));
    }

    /*
    * 功能函数：提交修改密码操作
    *
    * 参数： 无
    *
    * 返回值： 无
    * */
    private void submitChange()
    {
        // The real passwords come from the stored values filled by the key listeners, not from the
        // boxes, which hold only '●' characters.
        String oldPwd = oldPwdValue;
        String newPwd = newPwdValue;
        String confirmPwd = confirmPwdValue;
        // Each check shows its own dialog on failure, so the caller only needs to stop here.
        if (!checkNotEmpty(oldPwd, newPwd, confirmPwd))
        {
            return;
        }
        if (!checkConfirmMatch(newPwd, confirmPwd))
        {
            return;
        }
        //加密输入的密码
        byte[] outBuf = new byte[2048];
        // A cid passed in the intent wins; Integer.MAX_VALUE is the default that means none was
        // given.
        int cid = getIntent().getIntExtra("com.boyitest.pbmobile.TRADE_LOGIN_CID", Integer.MAX_VALUE);
        if (cid == Integer.MAX_VALUE)
        {
            // Without an intent cid, the current account is used, and only if its login flag is
            // set; otherwise the method returns with no message.
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();   //获取cid
            if (tradeData == null)
            {
                return;
            }
            if (!tradeData.mTradeLoginFlag)
            {
                return;
            }
            cid = tradeData.cid;
        }
        // Each password is encrypted into its own 2048-byte buffer for the same cid and the whole
        // buffer is turned into a string.
        tradeService.WTEncrypt(cid, oldPwd.getBytes(), oldPwd.length(), outBuf, 2048);   //调用密码加密算法接口
        String oldPwdEncrypt = PbSTD.getStringFromBytes(outBuf,0,outBuf.length);
        byte[] outBuf2 = new byte[2048];
        tradeService.WTEncrypt(cid, newPwd.getBytes(), newPwd.length(), outBuf2, 2048);
        String newPwdEncrypt = PbSTD.getStringFromBytes(outBuf2,0,outBuf2.length);
        //密码类型
        int pwdType = (int) PbSTD.StringToValue(pwdTypeConfigs.get(selectedTypeIndex).get(KEY_PW_TYPE));
        //拼接数据
        JSONObject json = new JSONObject();
        // The request body maps "253" to the encrypted old password, "166" to the encrypted new
        // one and "167" to the type number as text.
        json.put("253", oldPwdEncrypt);
        json.put("166", newPwdEncrypt);
        json.put("167", String.valueOf(pwdType));
        // The flag is cleared before sending so a previous success does not carry over to this
        // attempt.
        changeSucceeded = false;
        // Function number 6023 is what messageHandler matches in the reply; the progress dialog is
        // shown right after sending.
        tradeService.WTRequest(ownerId, recverId, cid, 6023, json.toJSONString());
        showCircleProgress(ownerId, recverId, cid);
    }

    /*
    * 功能函数：检查输入框是否为空
    *
    * 参数（String） oldPwd:原密码
    * 参数（String） newPwd:新密码
    * 参数（String） confirmPwd:确认密码
    *
    * 返回值： 是否通过检查
    * */
    private boolean checkNotEmpty(String oldPwd, String newPwd, String confirmPwd)
    {
        // Any one of the three stored values being empty fails the check with a single shared
        // message.
        boolean isOK = true;
        if (oldPwd.isEmpty() || newPwd.isEmpty() || confirmPwd.isEmpty())
        {
            isOK = false;
            new PbAlertDialog(this).builder()
                    .setTitle("提示")
                    .setMsg("密码不能为空,请重新输入!")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming the dialog empties all three boxes; the stored values are
                            // not reset here, but the next key press on an empty box replaces
                            // them.
                            oldPwdEdit.setText("");
                            newPwdEdit.setText("");
                            confirmPwdEdit.setText("");
                        }
                    }).show();
        }
        return isOK;
    }

    /*
    * 功能函数：检查输入的密码是否一致
    *
    * 参数（String） newPwd:新密码
    * 参数（String） confirmPwd:确认密码
    *
    * 返回值： 是否通过检查
    * */
    private boolean checkConfirmMatch(String newPwd, String confirmPwd)
    {
        boolean isOK = true;
        // The comparison ignores case, so "abc1" and "ABC1" count as matching.
        if (!newPwd.equalsIgnoreCase(confirmPwd))
        {
            new PbAlertDialog(this).builder()
                    .setTitle("提示")
                    .setMsg("两次输入密码不一致,请重新输入!")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // After a mismatch all three boxes are emptied, including the old
                            // password.
                            oldPwdEdit.setText("");
                            newPwdEdit.setText("");
                            confirmPwdEdit.setText("");
                        }
                    }).show();
            isOK = false;
        }
        return isOK;
    }
    public void showCircleProgress(final int owner, final int recver, final int reservId)
    {
        // Any dialog still showing and any earlier timer are closed first, so at most one timeout
        // is pending.
        closeCircleProgress();
        // After closeCircleProgress a showing dialog is nulled, so a new one is built here; a
        // dialog that exists but is not showing is reused.
        if (circleProgressDialog == null)
        {
            // The dialog is attached to the activity on top of PbActivityStack, and can't be
            // canceled by the back key.
            circleProgressDialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R.style.AlertDialogStyle);
            circleProgressDialog.setContentView(R.layout.pb_list_loading);
            TextView loadingTxt = (TextView) circleProgressDialog.findViewById(R.id.loading_text);
            loadingTxt.setText("密码修改中，请稍后......");
            circleProgressDialog.setCancelable(false);
        }
        circleProgressDialog.show();
        // After 10000 ms without closeCircleProgress, the timer thread posts a 2001 message
        // carrying error -1; that message's only effect in messageHandler is to close the dialog.
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                dispatchNetMsg(-1, owner, recver, reservId);
            }
        }, 10000);
    }

    /**
     * Builds a 2001 message for messageHandler; the owner and receiver go under the keys "owner"
     * and "recver", not the "moduleId" and "reservId" keys that reply messages use.
     */
    public void dispatchNetMsg(final int err, final int owner, final int recver, final int reservId) {
        Message newMsg = messageHandler.obtainMessage();
        newMsg.what = 2001;
        Bundle bl = new Bundle();
        bl.putString("data", "");
        bl.putInt("err", err);
        bl.putInt("owner", owner);
        bl.putInt("recver", recver);
        bl.putInt("reservId", reservId);
        newMsg.setData(bl);
        // sendMessage hands the message to the handler's thread, so the dialog is closed on that
        // thread even though this runs on the Timer's thread.
        messageHandler.sendMessage(newMsg);
    }

    public void closeCircleProgress() {
        // Nulling the field after dismiss means the next showCircleProgress builds a fresh dialog.
        if (circleProgressDialog != null && circleProgressDialog.isShowing()) {
            circleProgressDialog.cancel();
            circleProgressDialog.dismiss();
            circleProgressDialog = null;
        }
        // Timer.cancel can be called more than once, so the timer field is left set and cancelled
        // again harmlessly on later calls.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
    }

    /**
     * Shown for message 504; its confirm button runs the UI command for page 802002 with an empty
     * intent.
     */
    private void showReloginDialog() {
        new PbAlertDialog(this).builder()
                .setTitle("提示")
                .setMsg("在线时间过长，请重新登录")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        PbUICommand cmd = new PbUICommand(802002, PbTradePwdChangeActivity.this, intent, true);
                        PbUIManager.getInstance().execUICommand(cmd);
                    }
                }).show();

    }

    /**
     *  功能函数： 隐藏系统自带的软键盘
     *
     *  参数 :
     *      EditText passwordInput ： 密码输入框控件
     *
     *  返回值： 无
     */
    public void hideSysSoftInputMethod(EditText passwordInput) {

        // The hide request is skipped when the input method manager reports no active input.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     *  功能函数： 隐藏系统软键盘，并禁止输入框获得焦点时调起系统软键盘
     */
    public void hideSoftInputMethod(EditText passwordInput) {
        // Besides hiding the keyboard now, the window and the box are set so that focusing the box
        // later does not bring the system keyboard back.
        hideSysSoftInputMethod(passwordInput);
        Window window = getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The method name depends on the API level: 16 and up use setShowSoftInputOnFocus, 14 and
        // 15 use setSoftInputShownOnFocus, older levels set no name.
        int currentapiVersion = Build.VERSION.SDK_INT;
        String methodName = null;
        if (currentapiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN){
            methodName = "setShowSoftInputOnFocus";

        } else if (currentapiVersion >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            methodName = "setSoftInputShownOnFocus";

        }
        // With no method to call, setting TYPE_NULL as input type keeps the system keyboard from
        // opening for this box.
        if (methodName == null) {
            passwordInput.setInputType(InputType.TYPE_NULL);
        } else {
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus;
            try {
                // The method is looked up by name with one boolean parameter and invoked with
                // false on this box.
                setShowSoftInputOnFocus = cls.getMethod(methodName, boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(passwordInput, false);
            } catch (NoSuchMethodException e) {
                // If the method is missing, the same TYPE_NULL fallback as for old API levels
                // applies; the other reflection errors are only printed.
                passwordInput.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Display transformation that keeps the real text but shows every character as '●', with the
     * same length as the source.
     */
    class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new PasswordCharSequence(source);
        }

        /**
         * Each charAt returns '●', while length and subSequence are taken from the source, so
         * selection and cursor positions still match the real text.
         */
        private class PasswordCharSequence implements CharSequence {
            private CharSequence mSource;

            public PasswordCharSequence(CharSequence source) {
                mSource = source; // Store char sequence
            }

            @Override
            public int length() {
                return mSource.length(); // Return default
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                return mSource.subSequence(start, end); // Return default
            }

            @Override
            public char charAt(int index) {
                return '●'; // This is the important part
            }
        }
    }

    /**
     *  功能函数：
     *     软键盘之  旧密码  点击监听事件
     */
    public PbABCKeyboard mPbABCKeyboardnew;
    /**
     * Nine lazily built keyboards, one of each kind for each box: the names ending in old serve
     * the old-password box, new the new-password box, and two the confirm box.
     */
    public PbABCKeyboard mPbABCKeyboardtwo;
    public PbABCKeyboard mPbABCKeyboardold;

    public PbSymbolKeyboard mPbSymbolKeyboardnew;
    public PbSymbolKeyboard mPbSymbolKeyboardtwo;
    public PbSymbolKeyboard mPbSymbolKeyboardold;

    public PbDigitKeyboard mPbDigitKeyboardnew;
    public PbDigitKeyboard mPbDigitKeyboardtwo;
    public PbDigitKeyboard mPbDigitKeyboardold;
    /**
     * Key handler for the old-password box; each keyboard shown for that box is built with this
     * listener, and it edits oldPwdValue and oldPwdEdit together.
     */
    private View.OnClickListener oldKeyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            String keyText = null;
            // Keys of the digit keyboard that add a character: ten digits plus seven more buttons,
            // each adding the button's own text.
            if (id == R.id.digit_btn_fx
                    || id == R.id.digit_btn_mh
                    || id == R.id.digit_btn_th
                    || id == R.id.digit_btn_wh
                    || id == R.id.digit_btn_aide
                    || id == R.id.digit_btn_stop
                    || id == R.id.digit_btn_comma
                    || id == R.id.digit_btn_0
                    || id == R.id.digit_btn_1
                    || id == R.id.digit_btn_2
                    || id == R.id.digit_btn_3
                    || id == R.id.digit_btn_4
                    || id == R.id.digit_btn_5
                    || id == R.id.digit_btn_6
                    || id == R.id.digit_btn_7
                    || id == R.id.digit_btn_8
                    || id == R.id.digit_btn_9
                    ) {
                // When the box is empty the stored value is replaced rather than appended to,
                // which also drops any value left after the box was cleared elsewhere.
                keyText = ((Button)v).getText().toString();
                if (oldPwdEdit.getText().length() == 0) {
                    oldPwdValue = keyText;
                    oldPwdEdit.setText("●");
                } else {
                    if (keyText == null) {
                        return;
                    }
                    // Otherwise one '●' is added to the box and the key text to the stored value,
                    // keeping one dot per stored character.
                    String currentText = oldPwdEdit.getText().toString();
                    String maskedText = currentText + "●";
                    oldPwdValue = oldPwdValue + keyText;
                    oldPwdEdit.setText(maskedText);
                }
            } else if (id == R.id.digit_btn_finish) {
                // Each finish key closes only the keyboard of its own kind; the key can only come
                // from a keyboard already built, so the field is not null.
                mPbDigitKeyboardold.dismiss();
                return;
            } else if (id == R.id.fh_btn_finish) {
                mPbSymbolKeyboardold.dismiss();
                return;
            } else if (id == R.id.zm_btn_finish) {
                mPbABCKeyboardold.dismiss();
                return;
            } else if (id == R.id.digit_btn_delete) {
                // Delete on an empty box does nothing; otherwise the last dot is removed and, if
                // any stored character remains, the last one too: value "a1" with box "●●" becomes
                // "a" and "●".
                if (oldPwdEdit.getText().length() <= 0) {
                    return;
                }
                String currentText = oldPwdEdit.getText().toString();
                keyText = currentText.substring(0, currentText.length() - 1);
                // When the box has dots but the stored value is empty, the box is just cleared so
                // both end up empty.
                if (oldPwdValue.length() <= 0) {
                    oldPwdEdit.setText("");
                    return;
                } else {
                    oldPwdValue = oldPwdValue.substring(0, oldPwdValue.length() - 1);
                    oldPwdEdit.setText(keyText);
                }
            } else if (id == R.id.fh_btn_delete) {
                if (oldPwdEdit.getText().length() <= 0) {
                    return;
                }
                String currentText = oldPwdEdit.getText().toString();
                keyText = currentText.substring(0, currentText.length() - 1);
                if (oldPwdValue.length() <= 0) {
                    oldPwdEdit.setText("");
                    return;
                } else {
                    oldPwdValue = oldPwdValue.substring(0, oldPwdValue.length() - 1);
                    oldPwdEdit.setText(keyText);
                }
            } else if (id == R.id.zm_btn_delete) {
                if (oldPwdEdit.getText().length() <= 0) {
                    return;
                }
                String currentText = oldPwdEdit.getText().toString();
                keyText = currentText.substring(0, currentText.length() - 1);
                if (oldPwdValue.length() <= 0) {
                    oldPwdEdit.setText("");
                    return;
                } else {
                    oldPwdValue = oldPwdValue.substring(0, oldPwdValue.length() - 1);
                    oldPwdEdit.setText(keyText);
                }
            } else if (id == R.id.digit_btn_abc) {
                // Switch keys close the current keyboard and show another one for the same box:
                // the digit keyboard's abc key opens the letter keyboard, built on first use and
                // reset afterwards.
                if (mPbDigitKeyboardold != null) {
                    mPbDigitKeyboardold.dismiss();
                }
                if (mPbABCKeyboardold == null) {
                    mPbABCKeyboardold = new PbABCKeyboard(PbTradePwdChangeActivity.this,
                            oldKeyClickListener, oldPwdEdit);
                } else {
                    mPbABCKeyboardold.ResetKeyboard(oldPwdEdit);
                }
                mPbABCKeyboardold.setOutsideTouchable(true);
                mPbABCKeyboardold.setFocusable(false);
                mPbABCKeyboardold.showAtLocation((View) PbTradePwdChangeActivity.this
                        .findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                return;
            } else if (id == R.id.btn_fh_ABC) {
                // From the symbol keyboard, this key goes back to the letter keyboard for the
                // old-password box.
                if (mPbSymbolKeyboardold != null) {
                    mPbSymbolKeyboardold.dismiss();
                }
                if (mPbABCKeyboardold == null) {
                    mPbABCKeyboardold = new PbABCKeyboard(PbTradePwdChangeActivity.this,
                            oldKeyClickListener, oldPwdEdit);
                } else {
                    mPbABCKeyboardold.ResetKeyboard(oldPwdEdit);
                }
                mPbABCKeyboardold.setOutsideTouchable(true);
                mPbABCKeyboardold.setFocusable(false);
                mPbABCKeyboardold.showAtLocation((View) PbTradePwdChangeActivity.this
                        .findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                return;
            } else if (id == R.id.btn_zm_ABC) {
                // From the letter keyboard, btn_zm_ABC opens the symbol keyboard, not another
                // letter keyboard.
                if (mPbABCKeyboardold != null) {
                    mPbABCKeyboardold.dismiss();
                }
                if (mPbSymbolKeyboardold == null) {
                    mPbSymbolKeyboardold = new PbSymbolKeyboard(PbTradePwdChangeActivity.this,
                            oldKeyClickListener, oldPwdEdit);
                } else {
                    mPbSymbolKeyboardold.ResetKeyboard(oldPwdEdit);
                }
                mPbSymbolKeyboardold.setOutsideTouchable(true);
                mPbSymbolKeyboardold.setFocusable(false);
                mPbSymbolKeyboardold.showAtLocation((View) PbTradePwdChangeActivity.this
                        .findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                return;
            } else if (id == R.id.digit_btn_add) {
                // From the digit keyboard, the add key also opens the symbol keyboard.
                if (mPbDigitKeyboardold != null) {
                    mPbDigitKeyboardold.dismiss();
                }
                if (mPbSymbolKeyboardold == null) {
                    mPbSymbolKeyboardold = new PbSymbolKeyboard(PbTradePwdChangeActivity.this,
                            oldKeyClickListener, oldPwdEdit);
                } else {
                    mPbSymbolKeyboardold.ResetKeyboard(oldPwdEdit);
                }
                mPbSymbolKeyboardold.setOutsideTouchable(true);
                mPbSymbolKeyboardold.setFocusable(false);
                mPbSymbolKeyboardold.showAtLocation((View) PbTradePwdChangeActivity.this
                        .findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                return;
            } else if (id == R.id.btn_zm_123) {
                // From the letter keyboard, the 123 key goes to the digit keyboard.
                if (mPbABCKeyboardold != null) {
                    mPbABCKeyboardold.dismiss();
                }
                if (mPbDigitKeyboardold == null) {
                    mPbDigitKeyboardold = new PbDigitKeyboard(PbTradePwdChangeActivity.this,
                            oldKeyClickListener, oldPwdEdit);
                } else {
                    mPbDigitKeyboardold.ResetKeyboard(oldPwdEdit);
                }
                mPbDigitKeyboardold.setOutsideTouchable(true);
                mPbDigitKeyboardold.setFocusable(false);
                mPbDigitKeyboardold.showAtLocation((View) PbTradePwdChangeActivity.this
                        .findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                return;
            } else if (id == R.id.btn_fh_123) {
                // From the symbol keyboard, the 123 key goes to the digit keyboard.
                if (mPbSymbolKeyboardold != null) {
                    mPbSymbolKeyboardold.dismiss();
                }
                if (mPbDigitKeyboardold == null) {
                    mPbDigitKeyboardold = new PbDigitKeyboard(PbTradePwdChangeActivity.this,
                            oldKeyClickListener, oldPwdEdit);
                } else {
                    mPbDigitKeyboardold.ResetKeyboard(oldPwdEdit);
                }
                mPbDigitKeyboardold.setOutsideTouchable(true);
                mPbDigitKeyboardold.setFocusable(false);
                mPbDigitKeyboardold.showAtLocation((View) PbTradePwdChangeActivity.this
                        .findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                return;
            } else if (id == R.id.digit_btn_Space ) {
                // On an empty box the space key stores the button's text as the value; on a
                // non-empty box a literal " " is appended whatever the button shows.
                keyText = ((Button)v).getText().toString();
                if (oldPwdEdit.getText().length() == 0) {
                    oldPwdValue = keyText;
                    oldPwdEdit.setText("●");
                } else {
                    if (keyText == null && keyText != " ") {
                        return;
                    }
                    String currentText = oldPwdEdit.getText().toString();
                    keyText = currentText + "●";
                    oldPwdValue = oldPwdValue + " ";
                    oldPwdEdit.setText(keyText);
                }
            } else if (id == R.id.fh_btn_space ) {
                keyText = ((Button)v).getText().toString();
                if (oldPwdEdit.getText().length() == 0) {
                    oldPwdValue = keyText;
                    oldPwdEdit.setText("●");
                } else {
                    if (keyText == null && keyText != " ") {
                        return;
                    }
                    String currentText = oldPwdEdit.getText().toString();
                    keyText = currentText + "●";
                    oldPwdValue = oldPwdValue + " ";
                    oldPwdEdit.setText(keyText);
                }
            } else if (id == R.id.zm_btn_space ) {
                keyText = ((Button)v).getText().toString();
                if (oldPwdEdit.getText().length() == 0) {
                    oldPwdValue = keyText;
                    oldPwdEdit.setText("●");
                } else {
                    if (keyText == null && keyText != " ") {
                        return;
                    }
                    String currentText = oldPwdEdit.getText().toString();
                    keyText = currentText + "●";
                    oldPwdValue = oldPwdValue + " ";
                    oldPwdEdit.setText(keyText);
                }
            } else if (id == R.id.btn_zm_a
                    || id == R.id.btn_zm_b
                    || id == R.id.btn_zm_c
                    || id == R.id.btn_zm_d
                    || id == R.id.btn_zm_e
                    || id == R.id.btn_zm_f
                    || id == R.id.btn_zm_g
                    || id == R.id.btn_zm_h
                    || id == R.id.btn_zm_i
                    || id == R.id.btn_zm_j
                    || id == R.id.btn_zm_k
                    || id == R.id.btn_zm_l
                    || id == R.id.btn_zm_m
                    || id == R.id.btn_zm_n
                    || id == R.id.btn_zm_o
                    || id == R.id.btn_zm_p
                    || id == R.id.btn_zm_q
                    || id == R.id.btn_zm_r
                    || id == R.id.btn_zm_s
                    || id == R.id.btn_zm_t
                    || id == R.id.btn_zm_u
                    || id == R.id.btn_zm_v
                    || id == R.id.btn_zm_w
                    || id == R.id.btn_zm_x
                    || id == R.id.btn_zm_y
                    || id == R.id.btn_zm_z) {
                // Letter keys add the button's text in the same way as the digit keys above.
                keyText = ((Button)v).getText().toString();
                if (oldPwdEdit.getText().length() == 0) {
                    oldPwdValue = keyText;
                    oldPwdEdit.setText("●");
                } else {
                    if (keyText == null) {
                        return;
                    }
                    String currentText = oldPwdEdit.getText().toString();
                    String maskedText = currentText + "●";
                    oldPwdValue = oldPwdValue + keyText;
                    oldPwdEdit.setText(maskedText);
                }
            } else if (id == R.id.btn_fh_a
                    || id == R.id.btn_fh_b
                    || id == R.id.btn_fh_c
                    || id == R.id.btn_fh_d
                    || id == R.id.btn_fh_e
                    || id == R.id.btn_fh_f
                    || id == R.id.btn_fh_g
                    || id == R.id.btn_fh_h
                    || id == R.id.btn_fh_i
                    || id == R.id.btn_fh_j
                    || id == R.id.btn_fh_k
                    || id == R.id.btn_fh_l
                    || id == R.id.btn_fh_m
                    || id == R.id.btn_fh_n
                    || id == R.id.btn_fh_o
                    || id == R.id.btn_fh_p
                    || id == R.id.btn_fh_q
                    || id == R.id.btn_fh_r
                    || id == R.id.btn_fh_s
                    || id == R.id.btn_fh_t
                    || id == R.id.btn_fh_u
                    || id == R.id.btn_fh_v
                    || id == R.id.btn_fh_w
                    || id == R.id.btn_fh_x
                    || id == R.id.btn_fh_y
                    || id == R.id.btn_fh_z
                    || id == R.id.btn_fh_1
                    || id == R.id.btn_fh_2) {
                // Keys of the symbol keyboard, including btn_fh_1 and btn_fh_2, add their button
                // text the same way.
                keyText = ((Button)v).getText().toString();
                if (oldPwdEdit.getText().length() == 0) {
                    oldPwdValue = keyText;
                    oldPwdEdit.setText("●");
                } else {
                    if (keyText == null) {
                        return;
                    }
                    String currentText = oldPwdEdit.getText().toString();
                    String maskedText = currentText + "●";
                    oldPwdValue = oldPwdValue + keyText;
                    oldPwdEdit.setText(maskedText);
                }
            } else {
                // Any other id changes nothing and skips the cursor move below.
                return;
            }
            // Every branch that edits the box ends here, so the cursor always sits after the last
            // dot.
            oldPwdEdit.setSelection(oldPwdEdit.getText().length());
        }
    };

    /**
     *  功能函数：
     *      软键盘之  新密码  点击监听事件
     */
    private View.OnClickListener newKeyClickListener = new View.OnClickListener() {
        // Same key handling as for the old password, applied to newPwdValue and newPwdEdit through
        // the keyboards named ending in new.
        @Override
        public void onClick(View v) {
            int id = v.getId();
            String keyText = null;
            // Digit-keyboard keys that add the button's text to the new password, replacing the
            // value when the box is empty.
            if (id == R.id.digit_btn_fx
                    || id == R.id.digit_btn_mh
                    || id == R.id.digit_btn_th
                    || id == R.id.digit_btn_wh
                    || id == R.id.digit_btn_aide
                    || id == R.id.digit_btn_stop
                    || id == R.id.digit_btn_comma
                    || id == R.id.digit_btn_0
                    || id == R.id.digit_btn_1
                    || id == R.id.digit_btn_2
                    || id == R.id.digit_btn_3
                    || id == R.id.digit_btn_4
                    || id == R.id.digit_btn_5
                    || id == R.id.digit_btn_6
                    || id == R.id.digit_btn_7
                    || id == R.id.digit_btn_8
                    || id == R.id.digit_btn_9
                    ) {
                keyText = ((Button)v).getText().toString();
                if (newPwdEdit.getText().length() == 0) {
                    newPwdValue = keyText;
                    newPwdEdit.setText("●");
                } else {
                    if (keyText == null) {
                        return;
                    }
                    String currentText = newPwdEdit.getText().toString();
                    String maskedText = currentText + "●";
                    newPwdValue = newPwdValue + keyText;
                    newPwdEdit.setText(maskedText);
                }
            } else if (id == R.id.digit_btn_finish) {
                // Finish keys close the new-password keyboard of their own kind only.
                mPbDigitKeyboardnew.dismiss();
                return;
            } else if (id == R.id.fh_btn_finish) {
                mPbSymbolKeyboardnew.dismiss();
                return;
            } else if (id == R.id.zm_btn_finish) {
                mPbABCKeyboardnew.dismiss();
                return;
            } else if (id == R.id.digit_btn_delete) {
                // Delete keeps newPwdValue and the dots in step by removing one from each.
                if (newPwdEdit.getText().length() <= 0) {
                    return;
                }
                String currentText = newPwdEdit.getText().toString();
                keyText = currentText.substring(0, currentText.length() - 1);
                if (newPwdValue.length() <= 0) {
                    newPwdEdit.setText("");
                    return;
                } else {
                    newPwdValue = newPwdValue.substring(0, newPwdValue.length() - 1);
                    newPwdEdit.setText(keyText);
                }
            } else if (id == R.id.fh_btn_delete) {
                if (newPwdEdit.getText().length() <= 0) {
                    return;
                }
                String currentText = newPwdEdit.getText().toString();
                keyText = currentText.substring(0, currentText.length() - 1);
                if (newPwdValue.length() <= 0) {
                    newPwdEdit.setText("");
                    return;
                } else {
                    newPwdValue = newPwdValue.substring(0, newPwdValue.length() - 1);
                    newPwdEdit.setText(keyText);
                }
            } else if (id == R.id.zm_btn_delete) {
                if (newPwdEdit.getText().length() <= 0) {
                    return;
                }
                String currentText = newPwdEdit.getText().toString();
                keyText = currentText.substring(0, currentText.length() - 1);
                if (newPwdValue.length() <= 0) {
                    newPwdEdit.setText("");
                    return;
                } else {
                    newPwdValue = newPwdValue.substring(0, newPwdValue.length() - 1);
                    newPwdEdit.setText(keyText);
                }
            } else if (id == R.id.digit_btn_abc) {
                // Switching between keyboards follows the same map as for the old password, using
                // the new-password keyboards and this listener.
                if (mPbDigitKeyboardnew != null) {
                    mPbDigitKeyboardnew.dismiss();
                }
                if (mPbABCKeyboardnew == null) {
                    mPbABCKeyboardnew = new PbABCKeyboard(PbTradePwdChangeActivity.this,
                            newKeyClickListener, newPwdEdit);
                } else {
                    mPbABCKeyboardnew.ResetKeyboard(newPwdEdit);
                }
                mPbABCKeyboardnew.setOutsideTouchable(true);
                mPbABCKeyboardnew.setFocusable(false);
                mPbABCKeyboardnew.showAtLocation((View) PbTradePwdChangeActivity.this
                        .findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                return;
            } else if (id == R.id.btn_fh_ABC) {
                if (mPbSymbolKeyboardnew != null) {
                    mPbSymbolKeyboardnew.dismiss();
                }
                if (mPbABCKeyboardnew == null) {
                    mPbABCKeyboardnew = new PbABCKeyboard(PbTradePwdChangeActivity.this,
                            newKeyClickListener, newPwdEdit);
                } else {
                    mPbABCKeyboardnew.ResetKeyboard(newPwdEdit);
                }
                mPbABCKeyboardnew.setOutsideTouchable(true);
                mPbABCKeyboardnew.setFocusable(false);
                mPbABCKeyboardnew.showAtLocation((View) PbTradePwdChangeActivity.this
                        .findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                return;
            } else if (id == R.id.btn_zm_ABC) {
                if (mPbABCKeyboardnew != null) {
                    mPbABCKeyboardnew.dismiss();
                }
                if (mPbSymbolKeyboardnew == null) {
                    mPbSymbolKeyboardnew = new PbSymbolKeyboard(PbTradePwdChangeActivity.this,
                            newKeyClickListener, newPwdEdit);
                } else {
                    mPbSymbolKeyboardnew.ResetKeyboard(newPwdEdit);
                }
                mPbSymbolKeyboardnew.setOutsideTouchable(true);
                mPbSymbolKeyboardnew.setFocusable(false);
                mPbSymbolKeyboardnew.showAtLocation((View) PbTradePwdChangeActivity.this
                        .findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                return;
            } else if (id == R.id.digit_btn_add) {
                if (mPbDigitKeyboardnew != null) {
                    mPbDigitKeyboardnew.dismiss();
                }
                if (mPbSymbolKeyboardnew == null) {
                    mPbSymbolKeyboardnew = new PbSymbolKeyboard(PbTradePwdChangeActivity.this,
                            newKeyClickListener, newPwdEdit);
                } else {
                    mPbSymbolKeyboardnew.ResetKeyboard(newPwdEdit);
                }
                mPbSymbolKeyboardnew.setOutsideTouchable(true);
                mPbSymbolKeyboardnew.setFocusable(false);
                mPbSymbolKeyboardnew.showAtLocation((View) PbTradePwdChangeActivity.this
                        .findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                return;
            } else if (id == R.id.btn_zm_123) {
                if (mPbABCKeyboardnew != null) {
                    mPbABCKeyboardnew.dismiss();
                }
                if (mPbDigitKeyboardnew == null) {
                    mPbDigitKeyboardnew = new PbDigitKeyboard(PbTradePwdChangeActivity.this,
                            newKeyClickListener, newPwdEdit);
                } else {
                    mPbDigitKeyboardnew.ResetKeyboard(newPwdEdit);
                }
                mPbDigitKeyboardnew.setOutsideTouchable(true);
                mPbDigitKeyboardnew.setFocusable(false);
                mPbDigitKeyboardnew.showAtLocation((View) PbTradePwdChangeActivity.this
                        .findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                return;
            } else if (id == R.id.btn_fh_123) {
                if (mPbSymbolKeyboardnew != null) {
                    mPbSymbolKeyboardnew.dismiss();
                }
                if (mPbDigitKeyboardnew == null) {
                    mPbDigitKeyboardnew = new PbDigitKeyboard(PbTradePwdChangeActivity.this,
                            newKeyClickListener, newPwdEdit);
                } else {
                    mPbDigitKeyboardnew.ResetKeyboard(newPwdEdit);
                }
                mPbDigitKeyboardnew.setOutsideTouchable(true);
                mPbDigitKeyboardnew.setFocusable(false);
                mPbDigitKeyboardnew.showAtLocation((View) PbTradePwdChangeActivity.this
                        .findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                return;
            } else if (id == R.id.digit_btn_Space ) {
                // As for the old password, later space presses append a literal " ".
                keyText = ((Button)v).getText().toString();
                if (newPwdEdit.getText().length() == 0) {
                    newPwdValue = keyText;
                    newPwdEdit.setText("●");
                } else {
                    if (keyText == null && keyText != " ") {
                        return;
                    }
                    String currentText = newPwdEdit.getText().toString();
                    keyText = currentText + "●";
                    newPwdValue = newPwdValue + " ";
                    newPwdEdit.setText(keyText);
                }
            } else if (id == R.id.fh_btn_space ) {
                keyText = ((Button)v).getText().toString();
                if (newPwdEdit.getText().length() == 0) {
                    newPwdValue = keyText;
                    newPwdEdit.setText("●");
                } else {
                    if (keyText == null && keyText != " ") {
                        return;
                    }
                    String currentText = newPwdEdit.getText().toString();
                    keyText = currentText + "●";
                    newPwdValue = newPwdValue + " ";
                    newPwdEdit.setText(keyText);
                }
            } else if (id == R.id.zm_btn_space ) {
                keyText = ((Button)v).getText().toString();
                if (newPwdEdit.getText().length() == 0) {
                    newPwdValue = keyText;
                    newPwdEdit.setText("●");
                } else {
                    if (keyText == null && keyText != " ") {
                        return;
                    }
                    String currentText = newPwdEdit.getText().toString();
                    keyText = currentText + "●";
                    newPwdValue = newPwdValue + " ";
                    newPwdEdit.setText(keyText);
                }
            } else if (id == R.id.btn_zm_a
                    || id == R.id.btn_zm_b
                    || id == R.id.btn_zm_c
                    || id == R.id.btn_zm_d
                    || id == R.id.btn_zm_e
                    || id == R.id.btn_zm_f
                    || id == R.id.btn_zm_g
                    || id == R.id.btn_zm_h
                    || id == R.id.btn_zm_i
                    || id == R.id.btn_zm_j
                    || id == R.id.btn_zm_k
                    || id == R.id.btn_zm_l
                    || id == R.id.btn_zm_m
                    || id == R.id.btn_zm_n
                    || id == R.id.btn_zm_o
                    || id == R.id.btn_zm_p
                    || id == R.id.btn_zm_q
                    || id == R.id.btn_zm_r
                    || id == R.id.btn_zm_s
                    || id == R.id.btn_zm_t
                    || id == R.id.btn_zm_u
                    || id == R.id.btn_zm_v
                    || id == R.id.btn_zm_w
                    || id == R.id.btn_zm_x
                    || id == R.id.btn_zm_y
                    || id == R.id.btn_zm_z) {
                keyText = ((Button)v).getText().toString();
                if (newPwdEdit.getText().length() == 0) {
                    newPwdValue = keyText;
                    newPwdEdit.setText("●");
                } else {
                    if (keyText == null) {
                        return;
                    }
                    String currentText = newPwdEdit.getText().toString();
                    String maskedText = currentText + "●";
                    newPwdValue = newPwdValue + keyText;
                    newPwdEdit.setText(maskedText);
                }
            } else if (id == R.id.btn_fh_a
                    || id == R.id.btn_fh_b
                    || id == R.id.btn_fh_c
                    || id == R.id.btn_fh_d
                    || id == R.id.btn_fh_e
                    || id == R.id.btn_fh_f
                    || id == R.id.btn_fh_g
                    || id == R.id.btn_fh_h
                    || id == R.id.btn_fh_i
                    || id == R.id.btn_fh_j
                    || id == R.id.btn_fh_k
                    || id == R.id.btn_fh_l
                    || id == R.id.btn_fh_m
                    || id == R.id.btn_fh_n
                    || id == R.id.btn_fh_o
                    || id == R.id.btn_fh_p
                    || id == R.id.btn_fh_q
                    || id == R.id.btn_fh_r
                    || id == R.id.btn_fh_s
                    || id == R.id.btn_fh_t
                    || id == R.id.btn_fh_u
                    || id == R.id.btn_fh_v
                    || id == R.id.btn_fh_w
                    || id == R.id.btn_fh_x
                    || id == R.id.btn_fh_y
                    || id == R.id.btn_fh_z
                    || id == R.id.btn_fh_1
                    || id == R.id.btn_fh_2) {
                keyText = ((Button)v).getText().toString();
                if (newPwdEdit.getText().length() == 0) {
                    newPwdValue = keyText;
                    newPwdEdit.setText("●");
                } else {
                    if (keyText == null) {
                        return;
                    }
                    String currentText = newPwdEdit.getText().toString();
                    String maskedText = currentText + "●";
                    newPwdValue = newPwdValue + keyText;
                    newPwdEdit.setText(maskedText);
                }
            } else {
                // Unknown ids return before the cursor is moved.
                return;
            }
            // Keeps the cursor after the last dot following any edit.
            newPwdEdit.setSelection(newPwdEdit.getText().length());
        }
    };
    /**
     *  功能函数：
     *      软键盘之  确认密码  点击监听事件
     */
    private View.OnClickListener confirmKeyClickListener = new View.OnClickListener() {
        // Same key handling for the confirm box, editing confirmPwdValue and confirmPwdEdit
        // through the keyboards named ending in two.
        @Override
        public void onClick(View v) {
            int id = v.getId();
            String keyText = null;
            // Digit-keyboard keys that add the button's text to the confirm value, replacing it
            // when the box is empty.
            if (id == R.id.digit_btn_fx
                    || id == R.id.digit_btn_mh
                    || id == R.id.digit_btn_th
                    || id == R.id.digit_btn_wh
                    || id == R.id.digit_btn_aide
                    || id == R.id.digit_btn_stop
                    || id == R.id.digit_btn_comma
                    || id == R.id.digit_btn_0
                    || id == R.id.digit_btn_1
                    || id == R.id.digit_btn_2
                    || id == R.id.digit_btn_3
                    || id == R.id.digit_btn_4
                    || id == R.id.digit_btn_5
                    || id == R.id.digit_btn_6
                    || id == R.id.digit_btn_7
                    || id == R.id.digit_btn_8
                    || id == R.id.digit_btn_9
                    ) {
                keyText = ((Button)v).getText().toString();
                if (confirmPwdEdit.getText().length() == 0) {
                    confirmPwdValue = keyText;
                    confirmPwdEdit.setText("●");
                } else {
                    if (keyText == null) {
                        return;
                    }
                    String currentText = confirmPwdEdit.getText().toString();
                    String maskedText = currentText + "●";
                    confirmPwdValue = confirmPwdValue + keyText;
                    confirmPwdEdit.setText(maskedText);
                }
            } else if (id == R.id.digit_btn_finish) {
                // Finish keys close only the confirm box's keyboard of their own kind.
                mPbDigitKeyboardtwo.dismiss();
                return;
            } else if (id == R.id.fh_btn_finish) {
                mPbSymbolKeyboardtwo.dismiss();
                return;
            } else if (id == R.id.zm_btn_finish) {
                mPbABCKeyboardtwo.dismiss();
                return;
            } else if (id == R.id.digit_btn_delete) {
                // Delete removes one dot and one stored character, or just clears the box when the
                // value is already empty.
                if (confirmPwdEdit.getText().length() <= 0) {
                    return;
                }
                String currentText = confirmPwdEdit.getText().toString();
                keyText = currentText.substring(0, currentText.length() - 1);
                if (confirmPwdValue.length() <= 0) {
                    confirmPwdEdit.setText("");
                    return;
                } else {
                    confirmPwdValue = confirmPwdValue.substring(0, confirmPwdValue.length() - 1);
                    confirmPwdEdit.setText(keyText);
                }
            } else if (id == R.id.fh_btn_delete) {
                if (confirmPwdEdit.getText().length() <= 0) {
                    return;
                }
                String currentText = confirmPwdEdit.getText().toString();
                keyText = currentText.substring(0, currentText.length() - 1);
                if (confirmPwdValue.length() <= 0) {
                    confirmPwdEdit.setText("");
                    return;
                } else {
                    confirmPwdValue = confirmPwdValue.substring(0, confirmPwdValue.length() - 1);
                    confirmPwdEdit.setText(keyText);
                }
            } else if (id == R.id.zm_btn_delete) {
                if (confirmPwdEdit.getText().length() <= 0) {
                    return;
                }
                String currentText = confirmPwdEdit.getText().toString();
                keyText = currentText.substring(0, currentText.length() - 1);
                if (confirmPwdValue.length() <= 0) {
                    confirmPwdEdit.setText("");
                    return;
                } else {
                    confirmPwdValue = confirmPwdValue.substring(0, confirmPwdValue.length() - 1);
                    confirmPwdEdit.setText(keyText);
                }
            } else if (id == R.id.digit_btn_abc) {
                // Keyboard switching uses the same map, with the confirm keyboards and this
                // listener.
                if (mPbDigitKeyboardtwo != null) {
                    mPbDigitKeyboardtwo.dismiss();
                }
                if (mPbABCKeyboardtwo == null) {
                    mPbABCKeyboardtwo = new PbABCKeyboard(PbTradePwdChangeActivity.this,
                            confirmKeyClickListener, confirmPwdEdit);
                } else {
                    mPbABCKeyboardtwo.ResetKeyboard(confirmPwdEdit);
                }
                mPbABCKeyboardtwo.setOutsideTouchable(true);
                mPbABCKeyboardtwo.setFocusable(false);
                mPbABCKeyboardtwo.showAtLocation((View) PbTradePwdChangeActivity.this
                        .findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                return;
            } else if (id == R.id.btn_fh_ABC) {
                if (mPbSymbolKeyboardtwo != null) {
                    mPbSymbolKeyboardtwo.dismiss();
                }
                if (mPbABCKeyboardtwo == null) {
                    mPbABCKeyboardtwo = new PbABCKeyboard(PbTradePwdChangeActivity.this,
                            confirmKeyClickListener, confirmPwdEdit);
                } else {
                    mPbABCKeyboardtwo.ResetKeyboard(confirmPwdEdit);
                }
                mPbABCKeyboardtwo.setOutsideTouchable(true);
                mPbABCKeyboardtwo.setFocusable(false);
                mPbABCKeyboardtwo.showAtLocation((View) PbTradePwdChangeActivity.this
                        .findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                return;
            } else if (id == R.id.btn_zm_ABC) {
                if (mPbABCKeyboardtwo != null) {
                    mPbABCKeyboardtwo.dismiss();
                }
                if (mPbSymbolKeyboardtwo == null) {
                    mPbSymbolKeyboardtwo = new PbSymbolKeyboard(PbTradePwdChangeActivity.this,
                            confirmKeyClickListener, confirmPwdEdit);
                } else {
                    mPbSymbolKeyboardtwo.ResetKeyboard(confirmPwdEdit);
                }
                mPbSymbolKeyboardtwo.setOutsideTouchable(true);
                mPbSymbolKeyboardtwo.setFocusable(false);
                mPbSymbolKeyboardtwo.showAtLocation((View) PbTradePwdChangeActivity.this
                        .findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                return;
            } else if (id == R.id.digit_btn_add) {
                if (mPbDigitKeyboardtwo != null) {
                    mPbDigitKeyboardtwo.dismiss();
                }
                if (mPbSymbolKeyboardtwo == null) {
                    mPbSymbolKeyboardtwo = new PbSymbolKeyboard(PbTradePwdChangeActivity.this,
                            confirmKeyClickListener, confirmPwdEdit);
                } else {
                    mPbSymbolKeyboardtwo.ResetKeyboard(confirmPwdEdit);
                }
                mPbSymbolKeyboardtwo.setOutsideTouchable(true);
                mPbSymbolKeyboardtwo.setFocusable(false);
                mPbSymbolKeyboardtwo.showAtLocation((View) PbTradePwdChangeActivity.this
                        .findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                return;
            } else if (id == R.id.btn_zm_123) {
                if (mPbABCKeyboardtwo != null) {
                    mPbABCKeyboardtwo.dismiss();
                }
                if (mPbDigitKeyboardtwo == null) {
                    mPbDigitKeyboardtwo = new PbDigitKeyboard(PbTradePwdChangeActivity.this,
                            confirmKeyClickListener, confirmPwdEdit);
                } else {
                    mPbDigitKeyboardtwo.ResetKeyboard(confirmPwdEdit);
                }
                mPbDigitKeyboardtwo.setOutsideTouchable(true);
                mPbDigitKeyboardtwo.setFocusable(false);
                mPbDigitKeyboardtwo.showAtLocation((View) PbTradePwdChangeActivity.this
                        .findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                return;
            } else if (id == R.id.btn_fh_123) {
                if (mPbSymbolKeyboardtwo != null) {
                    mPbSymbolKeyboardtwo.dismiss();
                }
                if (mPbDigitKeyboardtwo == null) {
                    mPbDigitKeyboardtwo = new PbDigitKeyboard(PbTradePwdChangeActivity.this,
                            confirmKeyClickListener, confirmPwdEdit);
                } else {
                    mPbDigitKeyboardtwo.ResetKeyboard(confirmPwdEdit);
                }
                mPbDigitKeyboardtwo.setOutsideTouchable(true);
                mPbDigitKeyboardtwo.setFocusable(false);
                mPbDigitKeyboardtwo.showAtLocation((View) PbTradePwdChangeActivity.this
                        .findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                return;
            } else if (id == R.id.digit_btn_Space ) {
                // Later space presses append a literal " " to the confirm value.
                keyText = ((Button)v).getText().toString();
                if (confirmPwdEdit.getText().length() == 0) {
                    confirmPwdValue = keyText;
                    confirmPwdEdit.setText("●");
                } else {
                    if (keyText == null && keyText != " ") {
                        return;
                    }
                    String currentText = confirmPwdEdit.getText().toString();
                    keyText = currentText + "●";
                    confirmPwdValue = confirmPwdValue + " ";
                    confirmPwdEdit.setText(keyText);
                }
            } else if (id == R.id.fh_btn_space ) {
                keyText = ((Button)v).getText().toString();
                if (confirmPwdEdit.getText().length() == 0) {
                    confirmPwdValue = keyText;
                    confirmPwdEdit.setText("●");
                } else {
                    if (keyText == null && keyText != " ") {
                        return;
                    }
                    String currentText = confirmPwdEdit.getText().toString();
                    keyText = currentText + "●";
                    confirmPwdValue = confirmPwdValue + " ";
                    confirmPwdEdit.setText(keyText);
                }
            } else if (id == R.id.zm_btn_space ) {
                keyText = ((Button)v).getText().toString();
                if (confirmPwdEdit.getText().length() == 0) {
                    confirmPwdValue = keyText;
                    confirmPwdEdit.setText("●");
                } else {
                    if (keyText == null && keyText != " ") {
                        return;
                    }
                    String currentText = confirmPwdEdit.getText().toString();
                    keyText = currentText + "●";
                    confirmPwdValue = confirmPwdValue + " ";
                    confirmPwdEdit.setText(keyText);
                }
            } else if (id == R.id.btn_zm_a
                    || id == R.id.btn_zm_b
                    || id == R.id.btn_zm_c
                    || id == R.id.btn_zm_d
                    || id == R.id.btn_zm_e
                    || id == R.id.btn_zm_f
                    || id == R.id.btn_zm_g
                    || id == R.id.btn_zm_h
                    || id == R.id.btn_zm_i
                    || id == R.id.btn_zm_j
                    || id == R.id.btn_zm_k
                    || id == R.id.btn_zm_l
                    || id == R.id.btn_zm_m
                    || id == R.id.btn_zm_n
                    || id == R.id.btn_zm_o
                    || id == R.id.btn_zm_p
                    || id == R.id.btn_zm_q
                    || id == R.id.btn_zm_r
                    || id == R.id.btn_zm_s
                    || id == R.id.btn_zm_t
                    || id == R.id.btn_zm_u
                    || id == R.id.btn_zm_v
                    || id == R.id.btn_zm_w
                    || id == R.id.btn_zm_x
                    || id == R.id.btn_zm_y
                    || id == R.id.btn_zm_z) {
                // Letter keys add the button's text to the confirm value.
                keyText = ((Button)v).getText().toString();
                if (confirmPwdEdit.getText().length() == 0) {
                    confirmPwdValue = keyText;
                    confirmPwdEdit.setText("●");
                } else {
                    if (keyText == null) {
                        return;
                    }
                    String currentText = confirmPwdEdit.getText().toString();
                    String maskedText = currentText + "●";
                    confirmPwdValue = confirmPwdValue + keyText;
                    confirmPwdEdit.setText(maskedText);
                }
            } else if (id == R.id.btn_fh_a
                    || id == R.id.btn_fh_b
                    || id == R.id.btn_fh_c
                    || id == R.id.btn_fh_d
                    || id == R.id.btn_fh_e
                    || id == R.id.btn_fh_f
                    || id == R.id.btn_fh_g
                    || id == R.id.btn_fh_h
                    || id == R.id.btn_fh_i
                    || id == R.id.btn_fh_j
                    || id == R.id.btn_fh_k
                    || id == R.id.btn_fh_l
                    || id == R.id.btn_fh_m
                    || id == R.id.btn_fh_n
                    || id == R.id.btn_fh_o
                    || id == R.id.btn_fh_p
                    || id == R.id.btn_fh_q
                    || id == R.id.btn_fh_r
                    || id == R.id.btn_fh_s
                    || id == R.id.btn_fh_t
                    || id == R.id.btn_fh_u
                    || id == R.id.btn_fh_v
                    || id == R.id.btn_fh_w
                    || id == R.id.btn_fh_x
                    || id == R.id.btn_fh_y
                    || id == R.id.btn_fh_z
                    || id == R.id.btn_fh_1
                    || id == R.id.btn_fh_2) {
                keyText = ((Button)v).getText().toString();
                if (confirmPwdEdit.getText().length() == 0) {
                    confirmPwdValue = keyText;
                    confirmPwdEdit.setText("●");
                } else {
                    if (keyText == null) {
                        return;
                    }
                    String currentText = confirmPwdEdit.getText().toString();
                    String maskedText = currentText + "●";
                    confirmPwdValue = confirmPwdValue + keyText;
                    confirmPwdEdit.setText(maskedText);
                }
            } else {
                // Unknown ids return before the cursor is moved.
                return;
            }
            // Keeps the cursor after the last dot in the confirm box.
            confirmPwdEdit.setSelection(confirmPwdEdit.getText().length());
        }
    };

    /**
     * Runs on every touch event on the old-password box, so each touch hides the system keyboard
     * and opens the digit keyboard again, whichever kind was shown before.
     */
    private View.OnTouchListener oldPwdTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            hideSoftInputMethod(oldPwdEdit);
            //数字软键盘初始化
            if (mPbDigitKeyboardold == null) {
                // The digit keyboard is built once with this box's key listener and reset for this
                // box on later touches.
                mPbDigitKeyboardold = new PbDigitKeyboard(PbTradePwdChangeActivity.this,
                        oldKeyClickListener, oldPwdEdit);
            } else {
                mPbDigitKeyboardold.ResetKeyboard(oldPwdEdit);
            }
            // A new masking transformation is set on each touch so the box shows only '●'
            // characters.
            oldPwdEdit.setTransformationMethod(new AsteriskPasswordTransformationMethod());
            // Outside touches may close the popup, and it does not take focus, so the box keeps
            // focus and the cursor.
            mPbDigitKeyboardold.setOutsideTouchable(true);
            mPbDigitKeyboardold.setFocusable(false);
            mPbDigitKeyboardold.showAtLocation((View) PbTradePwdChangeActivity.this
                    .findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // Returning false lets the box handle the touch as usual, so it still gets focus and
            // places its cursor.
            return false;
        }
    };

    /**
     * Same as the old-password touch handling, for the new-password box and its own digit
     * keyboard.
     */
    private View.OnTouchListener newPwdTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            hideSoftInputMethod(newPwdEdit);
            //数字软键盘初始化
            if (mPbDigitKeyboardnew == null) {
                mPbDigitKeyboardnew = new PbDigitKeyboard(PbTradePwdChangeActivity.this,
                        newKeyClickListener, newPwdEdit);
            } else {
                mPbDigitKeyboardnew.ResetKeyboard(newPwdEdit);
            }
            // Masks the new-password box on each touch, as for the other boxes.
            newPwdEdit.setTransformationMethod(new AsteriskPasswordTransformationMethod());
            mPbDigitKeyboardnew.setOutsideTouchable(true);
            mPbDigitKeyboardnew.setFocusable(false);
            mPbDigitKeyboardnew.showAtLocation((View) PbTradePwdChangeActivity.this
                    .findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // False leaves the touch to the box itself.
            return false;
        }
    };

    /**
     * Same touch handling for the confirm box, using the keyboard named ending in two.
     */
    private View.OnTouchListener confirmPwdTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            hideSoftInputMethod(confirmPwdEdit);
            //数字软键盘初始化
            if (mPbDigitKeyboardtwo == null) {
                mPbDigitKeyboardtwo = new PbDigitKeyboard(PbTradePwdChangeActivity.this,
                        confirmKeyClickListener, confirmPwdEdit);
            } else {
                mPbDigitKeyboardtwo.ResetKeyboard(confirmPwdEdit);
            }
            confirmPwdEdit.setTransformationMethod(new AsteriskPasswordTransformationMethod());
            mPbDigitKeyboardtwo.setOutsideTouchable(true);
            mPbDigitKeyboardtwo.setFocusable(false);
            mPbDigitKeyboardtwo.showAtLocation((View) PbTradePwdChangeActivity.this
                    .findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // False leaves the touch to the confirm box.
            return false;
        }
    };
}
