/*
 * Verifies a phone number for trade registration in one of two modes, chosen by an intent extra.
 * In the down mode the user asks the server for an SMS code and types it back. In the up mode the
 * app shows a locally generated code, the user texts it to a number, and the app then asks the
 * server to confirm it. Requests run on short-lived threads through PbJYDataManager, and MyHandler
 * routes each response by its function number. One Timer, always replaced through stopVerifyTimer,
 * fires after ten seconds to either retry the down check or show a timeout alert. Success saves
 * the phone in preferences and closes the activity.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.NolineClickSpan;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbTimeButton;
import com.galrero.pbmobile.customui.pbytzui.PbRiskBookDialog;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.pbmobile.utils.PbFileUtils;
import com.galrero.uimanager.data.PbJYDataManager;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbTradeSmsVerificationActivity extends PbBaseActivity implements View.OnClickListener {
    /**
     * Delay before the verify timer fires; startVerifyTimer multiplies it by 1000L, so 10 gives
     * 10000 ms.
     */
    private static final int verifyTimeoutSeconds = 10;
    /**
     * Seconds the risk book's confirm button stays locked on first reading; it also appears in the
     * button label.
     */
    static final int countdownSeconds = 3;

    /**
     * Holds the activity only weakly, so a response that arrives after the activity has been
     * collected is dropped instead of keeping the activity alive.
     */
    private static class MyHandler extends PbHandler {

        private final WeakReference<PbTradeSmsVerificationActivity> activityRef;

        public MyHandler(PbTradeSmsVerificationActivity activity) {
            this.activityRef = new WeakReference<PbTradeSmsVerificationActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final PbTradeSmsVerificationActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            final Bundle data = msg.getData();
            if (data == null) {
                return;
            }
            // Routing fields are read from the message bundle rather than from msg.arg; a missing
            // key reads as 0.
            final int moduleId = data.getInt("moduleId");
            final int reservId = data.getInt("reservId");
            final int requestNo = data.getInt("requestNO");
            final int functionNo = data.getInt("functionNO");
            // Response body; when it is null the 1000 branch stops before any activity state
            // changes.
            final JSONObject jData = (JSONObject) data.getSerializable("jData");
            switch (moduleId) {
                case 90002:
                    switch (msg.what) {
                        case 1000:
                            if (jData == null) {
                                return;
                            }
                            // Field "1" is parsed as the result code, and the branches below treat
                            // any negative value as failure.
                            final int errorNo =PbSTD.StringToInt(jData.getAsString("1"));
                            String msgString = null;
                            switch (functionNo) {
                                // Reply to the code request. The timeout timer is cancelled either
                                // way. A failure resets smsRequestNo to -1 so that submitVerify
                                // refuses to check until a new code is requested. On success only
                                // a toast is shown, and msgString is cleared so that no alert
                                // follows.
                                case 6403:
                                    activity.stopVerifyTimer();
                                    if (errorNo < 0) {
                                        msgString = "验证码请求失败";
                                        activity.smsRequestNo = -1;
                                    } else {
                                        msgString = "验证码已发出，请注意查收";
                                        activity.showToast(msgString);
                                        msgString = null;
                                    }
                                    break;
                                case 6404:
                                    // A check reply is accepted only if its request number matches
                                    // the first attempt in slot 0 or the timeout retry in slot 1.
                                    // Both slots are then set to -1, which also clears the record
                                    // of the other attempt.
                                    if (activity.mRequestCode[0] == requestNo) {
                                        activity.mRequestCode[0] = -1;
                                        activity.mRequestCode[1] = -1;
                                        activity.stopVerifyTimer();
                                        if (errorNo < 0) {
                                            msgString = "验证失败,请重新获取验证码";
                                        } else {
                                            activity.onVerifySuccess();
                                        }
                                    } else if (activity.mRequestCode[1] == requestNo) {
                                        activity.mRequestCode[0] = -1;
                                        activity.mRequestCode[1] = -1;
                                        activity.stopVerifyTimer();
                                        if (errorNo < 0) {
                                            msgString = "验证失败,请重新获取验证码";
                                        } else {
                                            activity.onVerifySuccess();
                                        }
                                    }
                                    break;
                                // Up-mode reply: the timer stops and buildEntrustText compares the
                                // returned code with the local one.
                                case 6405:
                                    activity.stopVerifyTimer();
                                    activity.buildEntrustText(jData);
                                    break;
                                default:
                                    break;
                            }
                            // Only failure branches leave text here; success paths either show a
                            // toast or open their own dialog.
                            if (msgString != null) {
                                activity.showAlert(msgString);
                            }
                            break;
                        default:
                            break;

                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Built by the field initialiser, so it already exists when onPreCreated hands it to the base
     * class as mBaseHandler.
     */
    private final MyHandler messageHandler = new MyHandler(this);
    private ImageView backImageView;
    private TextView titleView;
    private PbRiskBookDialog riskBookDialog;
    private PbAlertDialog alertDialog;
    private TextView riskNoticeView;
    private CheckBox riskCheckBox;
    private PbTimeButton codeButton;
    private EditText phoneEdit;
    private EditText codeEdit;
    private Button registerUpButton;
    private Button verifyUpButton;
    private Button verifyDownButton;
    private TextView upMessageView;
    private TextView upPhoneView;

    /**
     * true selects the up mode, where the client sends the SMS; false selects the down mode, where
     * the user types the received code.
     */
    private boolean uploadType;
    private String loginType;
    private String phone = "";
    /**
     * In up mode this holds the generated code that is displayed and texted; in down mode
     * submitVerify overwrites it with the typed code.
     */
    private String code = "";
    private String smsNumber;
    private String riskDisclosure;
    private boolean disableTestVerify;
    /**
     * Set once the risk book is confirmed, or at the start when the book is hidden. While it is
     * false, submitVerify and the checkbox listener both block progress.
     */
    private boolean riskRead = false;
    /**
     * Request number of the last code request. A value of -1 means no request succeeded, which
     * blocks the down-mode check. Up mode stores its check request number here too.
     */
    private int smsRequestNo = -1;
    private boolean showRiskBook;
    /**
     * Request numbers of down-mode checks: slot 0 for the user's attempt, slot 1 for the retry
     * after a timeout. Each slot is set to -1 once a reply has been handled.
     */
    public int[] mRequestCode = new int[2];

    /**
     * At most one timer is pending, because startVerifyTimer cancels the previous timer before it
     * creates a new one.
     */
    private Timer verifyTimer;

    @Override
    public void onPreCreated() {
        super.onPreCreated();

        setContentView(R.layout.pb_jy_sms_verify_activity);

        PbSystemBarEngine systemBarEngine = new PbSystemBarEngine(this);
        systemBarEngine.setBlueStatusBarTint();
        // Launch extras are read before any view is built, because initHeader picks the up or down
        // layout from uploadType.
        this.loginType = getIntent().getStringExtra("LoginType");
        this.uploadType = getIntent().getBooleanExtra("IsUploadType", false);
        this.disableTestVerify = getIntent().getBooleanExtra("disabletestverify", false);
        this.showRiskBook = getIntent().getBooleanExtra("showriskbook", false);
        this.smsNumber = getIntent().getStringExtra("smsnumber");
        // A missing or empty extra falls back to a fixed destination. Up mode displays this number
        // and texts it.
        if (TextUtils.isEmpty(this.smsNumber))
            this.smsNumber = "10690000000";

        // The page id is passed as both id arguments of every PbJYDataManager request below.
        this.mPagerId = 802006;
        this.mBaseHandler = messageHandler;

        initHeader();
    }

    private void initHeader() {
        this.titleView = (TextView)findViewById(R.id.tv_public_head_middle_name);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("交易注册");

        backImageView = (ImageView) findViewById(R.id.img_public_head_left_back);
        backImageView.setVisibility(View.VISIBLE);
        backImageView.setOnClickListener(this);
        if (this.uploadType)
        {
            initUpViews();
        } else {
            initDownViews();
        }
        //forbid screenshot.
        PbActivityUtils.screenSecureForActivity(this, true);
    }

    private void initDownViews() {
        findViewById(R.id.ll_smsverify_down_type).setVisibility(View.VISIBLE);
        phoneEdit = (EditText) findViewById(R.id.edit_register_phonenum);
        codeEdit = (EditText) findViewById(R.id.edit_register_yzm);
        codeButton = (PbTimeButton) findViewById(R.id.btn_register_hqyzm);
        codeButton.setTextAfter("秒后重新获取").setTextBefore("点击获取验证码")
                .setLenght(60 * 1000);
        codeButton.setOnClickListener(this);
        this.verifyDownButton = (Button) findViewById(R.id.btn_sms_verify_down);
        verifyDownButton.setOnClickListener(this);
        initRiskBook();
    }

    private void initRiskBook () {
        riskCheckBox = (CheckBox) findViewById(R.id.checkbox_risk_book);
        riskNoticeView = (TextView) findViewById(R.id.tv_notice_risk_book);
        // When the book is hidden, the reading requirement counts as already met, so submitVerify
        // skips both risk checks.
        if (isRiskBookShown()) {
            riskCheckBox.setVisibility(View.VISIBLE);
            riskNoticeView.setVisibility(View.VISIBLE);
            this.riskRead = false;
            riskCheckBox.setOnCheckedChangeListener(riskListener);
            setRiskText(getString(R.string.IDS_sms_verify_risk_book_text1), getString(R.string.IDS_sms_verify_risk_book_text3));
        } else {
            riskCheckBox.setVisibility(View.GONE);
            riskNoticeView.setVisibility(View.GONE);
            this.riskRead = true;
        }
    }

    private void setRiskText (String strOne, String strTwo) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(strOne);
        builder.append(strTwo);

        // Only the second string is coloured and clickable. For example, with strOne 10 characters
        // long and strTwo 6, both spans cover indexes 10 to 16.
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pb_color1)), strOne.length(), strOne.length() + strTwo.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new NolineClickSpan() {
            @Override
            public void onClick(View widget) {
                showRiskBookDialog();
            }
        }, strOne.length(), strOne.length() + strTwo.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        riskNoticeView.setText(builder);
        // LinkMovementMethod lets the click span receive touches; the transparent highlight
        // removes the pressed background.
        riskNoticeView.setMovementMethod(LinkMovementMethod.getInstance());
        riskNoticeView.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    private void showRiskAlert(String msg) {

        // Appends the risk book name in bold to the given message. The new dialog replaces any
        // alert already showing, so repeated taps do not stack alerts.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(msg);
        String boldText = getResources().getString(R.string.IDS_sms_verify_risk_book_text3);
        ssb.append(boldText);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), msg.length(), msg.length() + boldText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }

        alertDialog = new PbAlertDialog(this).builder()
                .setMsg(ssb)
                .setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                }
        });
        alertDialog.show();
    }

    private boolean isRiskBookShown() {
        return showRiskBook;
    }

    private String getRiskBookTitle() {
        String str= getResources().getString(R.string.IDS_sms_verify_risk_book_text2);
        return str;
    }

    private String loadRiskDisclosure() {
        // Caches the asset text in riskDisclosure, so showRiskBookDialog reads the file only while
        // the cache is empty.
        riskDisclosure = PbFileUtils.readAssetsTxt(this, "PbOptionRiskDisclosure");
        return riskDisclosure;
    }

    private void showRiskBookDialog() {
        // Closes any open alert or risk dialog before showing the book, so only one of them is
        // ever visible.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }

        if (riskBookDialog != null && riskBookDialog.isShowing()) {
            riskBookDialog.dismiss();
            riskBookDialog = null;
        }
        String msg = "";
        if (TextUtils.isEmpty(riskDisclosure)) {
            msg = loadRiskDisclosure();
        } else {
            msg = riskDisclosure;
        }

        String posTitle;
        if (riskRead) {
            posTitle = "确认";
        } else {
            // On first reading the label carries the countdown, for example 确认(3) when
            // countdownSeconds is 3.
            posTitle = String.format("确认(%d)", countdownSeconds);
        }
        riskBookDialog = new PbRiskBookDialog(this).builder().setTitle(getRiskBookTitle())
                .setMsg(msg)
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton(posTitle, (view)->{
                    // riskRead must be set before the box is checked, because the checkbox
                    // listener unchecks the box while riskRead is still false.
                    riskRead = true;
                    riskCheckBox.setChecked(true);
                });

        riskBookDialog.show();
        // On first reading the confirm button stays locked for the countdown; once the book has
        // been read it is enabled at once.
        if (!riskRead) {
            riskBookDialog.startCountDown(countdownSeconds);
        } else {
            riskBookDialog.setPosBtnEnable(true);
        }
    }

    private void initUpViews() {
        findViewById(R.id.ll_smsverify_up_type).setVisibility(View.VISIBLE);
        registerUpButton = (Button) findViewById(R.id.btn_sms_register_up);
        registerUpButton.setOnClickListener(this);
        verifyUpButton = (Button) findViewById(R.id.btn_sms_verify_up);
        verifyUpButton.setOnClickListener(this);
        upMessageView = (TextView) findViewById(R.id.yhmsg);
        upPhoneView = (TextView) findViewById(R.id.yhphone);
        fillUpViews();
    }

    private void fillUpViews() {
        upPhoneView.setText (this.smsNumber);
        // The displayed code is also kept in this.code, which sendSmsIntent puts in the SMS body
        // and requestCheckUpCode sends for checking.
        this.code = generateVerifyCode();
        upMessageView.setText(this.code);
    }

    private String generateVerifyCode() {
        // Builds an eight-character code from six SecureRandom digits plus the last two characters
        // of the decimal identity hash of that string. If the hash has fewer than two characters,
        // two more random digits are used. For example, digits 482913 with hash 153327 give
        // 48291327.
        Random random = new SecureRandom();
        String code = new String();
        for (int i = 0; i < 6; i++) {
            code = code + random.nextInt(10);
        }
        String identityHashCode = String.valueOf(System.identityHashCode(code));
        if (identityHashCode.length() >= 2) {
            code = code + identityHashCode.substring(identityHashCode.length() - 2, identityHashCode.length());
        } else {
            code = code + random.nextInt(10) + random.nextInt(10);
        }
        return code;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling here stops a timeout from retrying or alerting while the activity is not
        // visible; server replies are still handled.
        stopVerifyTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued replies and posted timer callbacks so that none runs after destruction,
        // then stops the risk dialog's countdown.
        this.messageHandler.removeCallbacksAndMessages(null);
        if (this.riskBookDialog != null) {
            this.riskBookDialog.stopCounter();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_public_head_left_back) {
            finish();
        } else if (id == R.id.btn_register_hqyzm) {
            requestSmsCode();
        } else if (id == R.id.btn_sms_verify_down) {
            submitVerify(false);
        } else if (id == R.id.btn_sms_register_up) {
            sendSmsIntent();
        } else if (id == R.id.btn_sms_verify_up) {
            requestCheckUpCode();
        }

    }

    //request a sms code.
    private void requestSmsCode() {
        // Clearing the number first means a check cannot use an older code. The background
        // request's return value becomes the new smsRequestNo, and the 6403 reply normally stops
        // the timeout alert.
        smsRequestNo = -1;
        phone = phoneEdit.getText().toString();
        if (!TextUtils.isEmpty(phone)) {
            codeButton.setWorkFlag(true);
            startVerifyTimer(false);
            Thread thread = new Thread(()->{
                this.smsRequestNo =  PbJYDataManager.getInstance().Request_GetSMSVerifyCode(mPagerId, mPagerId, phone, loginType);
            });
            thread.start();

        } else {
            // An empty phone leaves the countdown button idle and sends nothing.
            codeButton.setWorkFlag(false);
            showAlert("手机号码不能为空，请重新输入！");
        }
    }

    //verify the code received by sms.
    private void submitVerify(boolean timeout) {
        // The first attempt (timeout false) arms a timer that calls this method again with timeout
        // true. That retry sends flag 1, stores its number in slot 1 and arms only a plain
        // timeout, so at most one retry happens per attempt.
        String msgString  = null;

        phone = phoneEdit.getText().toString();
        code = codeEdit.getText().toString();
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            msgString = "手机号码或验证码不能为空，请重新输入！";
        } else {
            // Risk checks run in order, book read first and then the box ticked. Each check
            // returns early with its own dialog instead of the common alert.
            if (this.isRiskBookShown()) {
                if (this.riskRead == false) {
                    msgString = "请先阅读\n";
                    showRiskAlert(msgString);
                    return;
                }
                if (this.riskCheckBox.isChecked() == false) {
                    msgString = "请选勾选 我已阅读并同意 \n";
                    showRiskAlert(msgString);
                    return;
                }
            }
            //check for test account.
            if (isTestAccount()) {
                onVerifySuccess();
            } else if (smsRequestNo >= 0) {
                Thread thread;
                if (!timeout) {
                    startVerifyTimer(true);
                    thread = new Thread(() -> {
                        mRequestCode[0] = PbJYDataManager.getInstance().Request_CheckSMSVerifyCode(smsRequestNo, mPagerId, mPagerId, phone, code, 0);
                    });

                } else {
                    startVerifyTimer(false);
                    thread = new Thread(() -> {
                        mRequestCode[1] = PbJYDataManager.getInstance().Request_CheckSMSVerifyCode(smsRequestNo, mPagerId, mPagerId, phone, code, 1);
                    });
                }
                thread.start();
            } else {
                msgString = "未获取验证码，请重新点击获取验证码！";
            }
        }

        if (msgString != null) {
            showAlert(msgString);
        }
    }

    private boolean isTestAccount() {
        // Matches one fixed phone and code pair, ignoring case, unless the disabletestverify extra
        // was set. A match skips the server check.
        return disableTestVerify == false && phone.equalsIgnoreCase("19912345678") && code.equalsIgnoreCase("123456");
    }

    private void sendSmsIntent() {
        // Opens the SMS app addressed to the displayed number with the generated code prefilled;
        // the user must send it before tapping verify.
        Uri smsToUri = Uri.parse("smsto:" + upPhoneView.getText().toString());
        Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
        mIntent.putExtra("sms_body", code);
        this.startActivity(mIntent);
    }

    //verify by sending a sms from client.
    private void requestCheckUpCode() {
        // The check runs on a background thread. A negative request number stops the timer from
        // that thread and shows the alert through runOnUiThread. Otherwise the 6405 reply goes on
        // to buildEntrustText.
        startVerifyTimer(false);
            Thread thread = new Thread(()->{
                this.smsRequestNo =  PbJYDataManager.getInstance().Request_CheckSMSVerifyCodeUp(mPagerId, mPagerId, code, loginType);
                if (smsRequestNo < 0) {
                    stopVerifyTimer();
                    runOnUiThread(()->{
                        showAlert("交易连接失败");
                    });
                }
            });
        thread.start();
    }

    private void showAlert(String msg) {
        // Each call creates a new dialog and leaves earlier ones open.
        PbAlertDialog dialog = new PbAlertDialog(this).builder()
                .setTitle("提示").setMsg(msg)
                .setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
        dialog.show();
    }

    protected void showToast(String info) {
        Toast.makeText(this, info, Toast.LENGTH_LONG).show();
    }

    private void onVerifySuccess() {
        // The phone is saved and the activity finished only when the user confirms, so leaving the
        // screen another way saves nothing.
        PbAlertDialog dialog = new PbAlertDialog(this).builder()
                .setTitle("提示").setMsg("手机号验证完成")
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        savePhoneNumber();
                        finish();
                    }
                });
        dialog.show();
    }

    private void savePhoneNumber() {
        // In up mode phone holds the number returned by the server in buildEntrustText, not a
        // typed value.
        PbPreferenceEngine.getInstance().saveString("tradeLoginConfig", "SmsVerifyPhoneNum", phone);
    }

    //parse the verify result and phone from response data.
    private void buildEntrustText(JSONObject jData) {
        // A missing or empty data array means the server sent only a message, which is taken from
        // field "2". Otherwise the first row supplies the phone from "281", which replaces phone,
        // and a code from "357". Success requires that code to equal the local code, ignoring
        // case.
        JSONArray dataArray = ((JSONArray) jData.get("data"));
        String alertMsg = null;
        if (dataArray == null || dataArray.isEmpty()) {
            alertMsg = ((String) jData.get("2"));
        } else {
            String verifyCode, verifyPhone;
            JSONObject dataSet;
            dataSet = (JSONObject) dataArray.get(0);
            verifyPhone = dataSet.getAsString("281");
            phone = verifyPhone;
            verifyCode = dataSet.getAsString("357");
            if (code.equalsIgnoreCase(verifyCode)) {
                onVerifySuccess();
                return;
            }
            alertMsg = "验证请求失败,请重新验证";
        }
        showAlert(alertMsg);
    }

    /**
     * Unticks the risk box when it is checked before the book is read. Unticking fires this
     * listener again, but showRiskAlert replaces the open alert, so only one alert remains.
     */
    class RiskBookClickListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (compoundButton.getId() == PbTradeSmsVerificationActivity.this.riskCheckBox.getId()) {
                if (!riskRead) {
                    showRiskAlert("请先阅读\n");
                    PbTradeSmsVerificationActivity.this.riskCheckBox.setChecked(false);
                }
            }
        }
    }

    RiskBookClickListener riskListener = new RiskBookClickListener();

    //starts up a 10 seconds timer
    public void startVerifyTimer(boolean clientParam) {
        // Cancelling first keeps a single timer alive. The task runs on the Timer thread and posts
        // its work to messageHandler, which then calls either submitVerify or processTimeout.
        stopVerifyTimer();
        verifyTimer = new Timer();
        verifyTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                messageHandler.post(()->{
                    if(clientParam) {
                        submitVerify(true);
                    } else {
                        processTimeout();
                    }
                });
            }
        }, verifyTimeoutSeconds *1000L);
    }

    public void stopVerifyTimer() {
        // Accepts a missing timer and always leaves the field null, so callers can invoke it
        // unconditionally.
        if (this.verifyTimer != null) {
            this.verifyTimer.cancel();
        }
        this.verifyTimer = null;
    }

    //show a hint by default if verification timeout.
    public void processTimeout() {
        showAlert("请求超时");
    }
}
