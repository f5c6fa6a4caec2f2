/*
 * Holds the texts and image of the risk assessment page for data binding and handles its two
 * buttons. The activity passes reply fields to refreshWithResponse, refreshWithPJMC or
 * refreshWithJZRQ. Each of these picks the bound values by whether the rating or dates are empty,
 * then notifies the changed BR properties. onBtnClick finishes the activity or opens the
 * assessment page, either a bundled web page or the configured URL.
 */
package com.galrero.pbmobile.trade.eligibility;

import android.app.Activity;
import android.content.Intent;
import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.galrero.pbmobile.BR;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbWebViewNoNativeTitleActivity;
import com.galrero.uimanager.data.PbGlobalData;

public class PbMyRiskTestPresenter extends BaseObservable{

    /**
     * The images, button texts and hint texts come in pairs chosen by whether a rating is present.
     */
    public final static int SRC_WITH_RESULT = R.drawable.pb_my_eligibility_test_circle_with_result;
    public final static int SRC_WITHOUT_RESULT = R.drawable.pb_my_eligibility_test_circle;

    public final static String BTN_TEXT_WITH_RESULT = "重新测评";
    public final static String BTN_TEXT_WITHOUT_RESULT = "风险测评";

    public final static String HINT_TEXT_WITH_RESULT = "您的风险测评结果为:";
    public final static String HINT_TEXT_WITHOUT_RESULT = "您尚未进行风险测评";

    public final static String RESULT_TEXT_WITHOUT = "暂无结果";
    public static final int REQUEST_CODE_START_H5 = 1234;

    private String testHint; //测评情况提示
    private String testResult;//测评结果
    private String testBtn; //下一步按钮文本
    private Drawable img_src; //风险测评提示背景
    private Activity activity;
    private String testDeadline;//测评有效期

    /**
     * The activity is used for resources, for finishing and for starting pages, so it must not be
     * null.
     */
    PbMyRiskTestPresenter(@NonNull Activity activity){
        this.activity = activity;
    }

    @Bindable
    public String getTestHint() {
        return testHint;
    }

    /**
     * These setters only store the value; the refresh methods send the change notifications.
     */
    private void setTestHint(String testHint) {
        this.testHint = testHint;
    }

    @Bindable
    public String getTestResult() {
        return testResult;
    }

    private void setTestResult(String testResult) {
        this.testResult = testResult;
    }

    @Bindable
    public String getTestBtn() {
        return testBtn;
    }

    private void setTestBtn(String testBtn) {
        this.testBtn = testBtn;
    }

    @Bindable
    public Drawable getImg_src() {
        return img_src;
    }

    private void setImg_src(Drawable img_src) {
        this.img_src = img_src;
    }

    @Bindable
    public String getTestDeadline() {
        return testDeadline;
    }

    /**
     * Unlike the other setters this one is public. It stores the value without notifying, and
     * refreshWithJZRQ sends BR.testDeadline after calling it.
     */
    public void setTestDeadline(String testDeadline) {
        this.testDeadline = testDeadline;
    }

    /**
     * 从response中刷新页面
     */
    public void refreshWithResponse(@Nullable String pjmcValue, @Nullable String jzrqValue, @Nullable String testDate){
        // Passing null for all three, as the activity does on reset, gives the no-result hint,
        // image, result and button, and an empty date line.
        refreshWithPJMC(pjmcValue); //更新pjmc相关
        refreshWithJZRQ(jzrqValue, testDate);
    }

    /**
     * 更新JZRQ相关
     * jzrq 评测有效期限
     */
    public void refreshWithJZRQ(@Nullable String jzrqValue , @Nullable String testDate){
        // A non-empty deadline wins: deadline X gives "测评有效期至：X" whatever the test date. With no
        // deadline and a test date D the text is "测评日期:D", and with neither it is empty.
        setTestDeadline(TextUtils.isEmpty(jzrqValue)? TextUtils.isEmpty(testDate) ? "" : String.format("测评日期:%s",testDate)
                : String.format("测评有效期至：%s", jzrqValue));
        notifyPropertyChanged(BR.testDeadline);
    }


    /**
     * PJMC 投资者测评风险级别
     */
    public void refreshWithPJMC(@Nullable String pjmcValue){

        String btnText ="";
        // Null and empty both count as no rating.
        if(TextUtils.isEmpty(pjmcValue)){
            setTestHint(HINT_TEXT_WITHOUT_RESULT);
            setImg_src(activity.getResources().getDrawable(SRC_WITHOUT_RESULT));
            setTestResult(RESULT_TEXT_WITHOUT);
            btnText = BTN_TEXT_WITHOUT_RESULT;
        }else {
            setTestHint(HINT_TEXT_WITH_RESULT);
            setImg_src(activity.getResources().getDrawable(SRC_WITH_RESULT));
            setTestResult(pjmcValue);
            btnText = BTN_TEXT_WITH_RESULT;
        }

        setTestBtn(btnText);

        // All four properties are notified after every call, whichever branch ran.
        notifyPropertyChanged(com.galrero.pbmobile.BR.testHint);
        notifyPropertyChanged(com.galrero.pbmobile.BR.img_src);
        notifyPropertyChanged(com.galrero.pbmobile.BR.testResult);
        notifyPropertyChanged(com.galrero.pbmobile.BR.testBtn);
    }


    public void onBtnClick(View view){
        int id = view.getId();
        // The buttons are told apart by view id; a view with any other id does nothing.
        if(id == R.id.pb_ib_back_my_eligibility_test){
            //返回键
            activity.finish();
        }else if(id == R.id.pb_btn_btn_my_eligibility_test){
            //下一步按钮
            String surl = PbGlobalData.getInstance().getRiskTestUrl();
            // An empty configured URL opens the bundled assessment page in the in-app web view,
            // passing its relative path as url and goback=0 as goback. Any other value is opened
            // with ACTION_VIEW by whatever app handles it.
            if("".equals(surl)){
                Intent intent = new Intent(activity, PbWebViewNoNativeTitleActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", "web0/PbRiskEvaluatingPage/page.html");
                intent.putExtras(bundle);
                intent.putExtra("goback","goback=0");
                activity.startActivity(intent);
                return;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(surl));
            activity.startActivity(intent);
        }
    }
}
