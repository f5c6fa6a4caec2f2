/*
 * Base class for the app's activities. On create it checks that the app is in a usable state,
 * registers a connectivity receiver and adds itself to the shared activity stack. While resumed it
 * hands mBaseHandler to the page's UI listener and to several manager singletons, and it removes
 * most of them on pause. It also shows short-lived top popups for pushed order messages, gated per
 * login type by stored settings, and a risk notice dialog. It can launch another app or offer a
 * download, and it switches fragments inside a container. onResume registers whatever mPagerId and
 * mBaseHandler hold at that moment, so subclasses set both before then.
 */
package com.galrero.pbmobile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.startup.PbStartupActivity;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.pbmobile.stockdetail.PbOneStockMarketDetailActivity;
import com.galrero.pbmobile.upgrade.PbUpgradeManager;
import com.galrero.pbmobile.utils.PbBaiduMonitor;
import com.galrero.pbmobile.ytz.PbYTZSystemParamManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.qualerex.PbQualerexManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public abstract class PbBaseActivity extends FragmentActivity
{
    private static final String TAG = "BaseActivity";

    /**
     * Page id passed to PbUIManager on every resume and pause, both to register this page as the
     * top page and to look up its UI listener.
     */
    protected int mPagerId;

    /**
     * Created on the first popup and reused. It posts the 4000 ms dismiss tasks, and onDestroy
     * clears all of its pending callbacks.
     */
    private Handler mDismissHandler;
    /**
     * Registered in onCreate, then unregistered and nulled in onDestroy. It stays null when
     * onCreate exits early, so onDestroy skips the unregister.
     */
    PbBroadCastReceiver mConnReceiver;

    /**
     * Refetched from PbUIManager in both onResume and onPause; regHandler and unRegHandler act on
     * the last value fetched.
     */
    private PbUIListener mUIListener;

    /**
     * Only one popup is tracked. While it is showing, a new message replaces its text instead of
     * opening another window.
     */
    private PopupWindow mPopupWindow;
    TextView mPopMsgView;
    ImageView mPopCloseView;

    /**
     * 标题名称
     */
    private String mPageName;

    protected int mOwner = -1;
    protected int mReceiver = -1;
    /**
     * Null by default. Whatever it holds at onResume is handed to the UI listener and the
     * managers.
     */
    protected Handler mBaseHandler = null;

    protected List<PbCHScrollView> mHScrollViews = new ArrayList<PbCHScrollView>();
    public PbCHScrollView mTouchView;
    protected List<PbCHScrollView> mSelfHScollViews = new ArrayList<PbCHScrollView>();

    /**
     * Fetched lazily from getSupportFragmentManager by the fragment-switching methods.
     */
    private FragmentManager mFragmentManager = null;
    /**
     * Set on every successful switch, including the first add. It stays unchanged when
     * turnToFragment returns early because both fragments have the same class.
     */
    protected Fragment mCurrentFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // When the app is not in a normal state, it is reinitialised and this activity closes
        // before the receiver, the stack entry or the subclass hooks are set up. onPreCreated and
        // onSuccessfulCreate therefore never run on this path.
        if (!PbMobileApplication.isAppNormal())
        {
            PbLog.i("initprint:", "reInitApp");

            PbMobileApplication.reInitApp();

            finish();

            return;
        }
        // Subclass hook that runs before the receiver is registered and before the activity joins
        // the stack.
        onPreCreated();

        // 注册广播接收者
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mConnReceiver = new PbBroadCastReceiver();
        registerReceiver(mConnReceiver, filter);

        // Stack membership is undone in both finish and onDestroy.
        PbActivityStack.getInstance().addActivity(this);
        // Runs last, after registration, so subclass setup here sees a fully registered activity.
        onSuccessfulCreate(savedInstanceState);
    }

    @Override
    public Resources getResources()
    {
        return super.getResources();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    public void onAppRestore()
    {
        // Finishes every activity the stack tracks, then restarts from the startup screen and
        // closes this one as well.
        PbActivityStack.getInstance().finishAllActivity();

        Intent intent = new Intent(PbBaseActivity.this, PbStartupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public void onPreCreated()
    {

    }

    public void onSuccessfulCreate(Bundle savedInstanceState)
    {
        // Default behaviour. Subclasses that override this call super to keep the registration.
        PbYTZSystemParamManager.getInstance().registerXg();
    }

    /**
     * 泛型方法
     * 
     * @param id
     *            id
     * @param <T>
     *            类型
     * @return 控件
     */
    @SuppressWarnings("unchecked")
    public <T> T findViewByIdAutoCast(int id)
    {
        // Unchecked cast: a wrong target type surfaces as a ClassCastException where the caller
        // assigns the result, not here.
        return (T) findViewById(id);
    }

    public void addHViews(PbCHScrollView sv)
    {

    }

    public void onScrollChanged(int l, int t, int oldl, int oldt)
    {

    }

    // 不保存实例状态
    @Override
    public final void onSaveInstanceState(Bundle outState)
    {

    }

    public void processPopWindow(String message, int cid)
    {
        // Does nothing unless the cid's login type allows popups and the message is non-empty.
        if (isSupportWtMsgNotice(cid))
        {
            if (TextUtils.isEmpty(message))
            {
                return;
            }

            // A popup is already up, so only its text changes and another dismiss is posted for
            // 4000 ms later.
            if (mPopupWindow != null && mPopupWindow.isShowing())
            {
                if (mPopMsgView != null)
                {
                    mPopMsgView.setText(message);
                }

                if (mDismissHandler == null)
                {
                    mDismissHandler = new Handler();
                }
                mDismissHandler.postDelayed(() -> mPopupWindow.dismiss(), 4000);

                return;
            }

            // Builds a fresh popup from the push-message layout. Its close icon dismisses it at
            // once.
            mPopupWindow = new PopupWindow(this);

            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.pb_pop_push_msg, null);

            mPopMsgView = (TextView)view.findViewById(R.id.qh_pop_msg);
            mPopCloseView = (ImageView)view.findViewById(R.id.pop_hb_close);
            mPopCloseView.setOnClickListener(view1 -> mPopupWindow.dismiss());

            Rect outRect = new Rect();
            // The top of the visible frame is used as the y offset, so the popup sits just below
            // the status bar. The x offset is 5 dp.
            getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
            int top = outRect.top;
            int padding = Dp2Px(this, 5);
            mPopupWindow.setContentView(view);
            float height = getResources().getDimension(R.dimen.pb_public_head_height);
            mPopupWindow.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
            // Height is the public header height in pixels plus one, truncated; a 45.6 px
            // dimension gives (int) 46.6 = 46.
            mPopupWindow.setHeight((int)(height + 1));
            mPopMsgView.setText(message);
            // Not focusable, so key events keep going to the activity while the popup is shown.
            mPopupWindow.setFocusable(false);

            Activity activity = this;
            if (activity == null)
                return;
            // Skips showing on a destroyed activity, whose window can no longer host the popup.
            if (this.isDestroyed())
                return;
            View contentView = getWindow().getDecorView();
            mPopupWindow.showAtLocation(contentView, Gravity.TOP|Gravity.LEFT, padding, top);

            if (mDismissHandler == null)
            {
                mDismissHandler = new Handler();
            }
            // Auto-dismiss 4000 ms after showing, unless the close icon is tapped first.
            mDismissHandler.postDelayed(() -> mPopupWindow.dismiss(), 4000);
        }
    }

    /**
     * Same flow as the string version, except the text comes from the first element of the "data"
     * array, formatted by buildEntrustText. Any further elements are ignored.
     */
    public void processPopWindow(JSONObject jsonObject, int cid)
    {
        if (isSupportWtMsgNotice(cid))
        {
            if (jsonObject == null)
            {
                return;
            }

            // A "data" value that is not a JSON array, or a first element that is not an object,
            // throws ClassCastException here.
            JSONArray data = (JSONArray)jsonObject.get("data");
            if (data == null || data.size() <= 0)
            {
                return;
            }
            JSONObject msgJson = (JSONObject)data.get(0);

            if (mPopupWindow != null && mPopupWindow.isShowing())
            {
                String message = buildEntrustText(msgJson);
                if (mPopMsgView != null)
                {
                    mPopMsgView.setText(message);
                }

                if (mDismissHandler == null)
                {
                    mDismissHandler = new Handler();
                }
                mDismissHandler.postDelayed(() -> mPopupWindow.dismiss(), 4000);

                return;
            }

            mPopupWindow = new PopupWindow(this);

            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.pb_pop_push_msg, null);

            mPopMsgView = (TextView)view.findViewById(R.id.qh_pop_msg);
            mPopCloseView = (ImageView)view.findViewById(R.id.pop_hb_close);
            mPopCloseView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    mPopupWindow.dismiss();
                }
            });

            Rect outRect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
            int top = outRect.top;
            int padding = Dp2Px(this, 5);
            mPopupWindow.setContentView(view);
            float height = getResources().getDimension(R.dimen.pb_public_head_height);
            mPopupWindow.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
            mPopupWindow.setHeight((int)(height + 1));
            String message = buildEntrustText(msgJson);
            mPopMsgView.setText(message);
            mPopupWindow.setFocusable(false);

            Activity activity = this;
            if (activity == null)
                return;
            if (this.isDestroyed())
                return;
            View contentView = getWindow().getDecorView();
            mPopupWindow.showAtLocation(contentView, Gravity.TOP|Gravity.LEFT, padding, top);

            if (mDismissHandler == null)
            {
                mDismissHandler = new Handler();
            }
            mDismissHandler.postDelayed(() -> mPopupWindow.dismiss(), 4000);
        }
    }

    /**
     * Shows no permission check. It returns on a null object or an empty "data" array; otherwise
     * it always shows the dialog.
     */
    public void processPushNoticeDialog(JSONObject jsonObject)
    {
        if (jsonObject == null)
        {
            return;
        }

        JSONArray data = (JSONArray)jsonObject.get("data");
        if (data == null || data.size() <= 0)
        {
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        // Appends field "190" of each element with no separator, skipping elements that lack it.
        // The dialog can therefore show an empty message.
        for (Object o : data)
        {
            JSONObject msgJson = (JSONObject)o;

            String warningInfo = msgJson.getAsString("190");
            if (warningInfo != null)
            {
                stringBuilder.append(warningInfo);
            }
        }

        // The dialog is attached to the stack's current activity, which need not be this one. It
        // cannot be cancelled by back or outside touch, and its only button has an empty click
        // handler.
        new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
                .setTitle("风险提示通知")
                .setTzxxMsg(stringBuilder.toString())
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setNegativeButton("确认", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {

                    }
                }).show();
    }

    /**
     * Turns one order record into a single line of text: exchange name, then in parentheses the
     * instrument name, an optional price, the action label with the quantity and "手", and the
     * order number from "65".
     */
    private String buildEntrustText(JSONObject jsonObject)
    {
        String exchange = jsonObject.getAsString("156");
        String exchangeName = PbViewTools.getWtztName(exchange);
        String gddm = jsonObject.getAsString("63");// 代码
        String gsdm = jsonObject.getAsString("54");// 市场

        StringBuffer buffHQCode = new StringBuffer();
        StringBuffer buffHQName = new StringBuffer();

        // Maps the trade market and code to quote-side values: it fills buffHQCode and buffHQName
        // and returns the quote market id used for the name-table lookup.
        int nHQMarketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(gsdm, gddm, buffHQCode, buffHQName);
        PbNameTable nameTable = null;

        String name = jsonObject.getAsString("64");
        // Name precedence: the quote-side name first, then field "64", then the code in "63".
        if (buffHQName != null && !buffHQName.toString().isEmpty())
        {
            name = buffHQName.toString();
        }
        else if (name == null || name.isEmpty())
        {
            name = jsonObject.getAsString("63");
        }
        String price = jsonObject.getAsString("129");
        price = PbSTD.subZeroAndDot(price);

        String priceStatusStr = jsonObject.getAsString("40");
        boolean isQhStock = false;
        // The name-table item decides whether the instrument belongs to either group that
        // PbDataTools checks. That result chooses which field can turn the price into the
        // market-price label.
        nameTable = PbHQDataManager.getInstance().getNameTable((short)nHQMarketID);
        if (nameTable != null)
        {
            PbNameTableItem pNameItem = new PbNameTableItem();
            nameTable.getItemData(pNameItem, nHQMarketID, buffHQCode.toString());
            if (pNameItem != null)
            {
                isQhStock = PbDataTools.isStockQH(pNameItem.MarketID, pNameItem.GroupFlag);
                isQhStock = isQhStock || PbDataTools.isStockQHQiQuan(pNameItem.MarketID, pNameItem.GroupFlag);
            }
        }

        // For those instruments, "40" equal to "1" shows the market-price label. For the rest, a
        // first byte of "127" other than '0' or zero does: "0" keeps the numeric price, "1" swaps
        // it, and an empty value keeps it.
        if (isQhStock)
        {
            if (priceStatusStr != null)
            {
                if (priceStatusStr.equalsIgnoreCase(String.valueOf('1')))
                {
                    price = "市价";
                }
            }
        }
        else
        {
            String covered = jsonObject.getAsString("127");
            if (covered != null)
            {
                if (covered.getBytes().length > 0)
                {
                    byte optionType = covered.getBytes()[0];
                    if (optionType != '0' && optionType != 0)
                    {
                        price = "市价";
                    }
                }
            }
        }

        String action = jsonObject.getAsString("112");
        float actionType = PbSTD.StringToValue(action);
        // Buy when "112" parses to 0. Open when "117" parses to 0; a non-zero "117" also selects
        // close (1) or close-today (2).
        boolean isBuy = actionType == 0;

        action = jsonObject.getAsString("117");
        float movement = PbSTD.StringToValue(action);
        boolean isOpen = movement == 0;

        action = jsonObject.getAsString("261");
        float execType = PbSTD.StringToValue(action);

        action = jsonObject.getAsString("130");
        float coveredFlag = PbSTD.StringToValue(action);
        // The value from "130" is truncated to int before printing; a parsed 2.0 prints as "2". It
        // also decides the exercise label below.
        int coveredFlagValue = (int) coveredFlag;
        String coveredFlagString = String.valueOf(coveredFlagValue);

        // 行权执行类型：执行1  放弃2
        String textAction;
        // Exercise labels apply only when "261" is 1 or 2 and the order is not an open. With type
        // 1, a zero in "130" gives the give-up-auto-exercise label and any other value gives the
        // exercise label.
        if (execType == 1 && !isOpen) {
            if (coveredFlagValue == 0) {
                textAction = "放弃自动行权";
            } else {
                textAction = "行权";
            }
        }
        else if (execType == 2 && !isOpen)
        {
            textAction = "放弃行权";
        }
        else
        {
            // Otherwise the label comes from direction and movement. For example, "112" = 0 and
            // "117" = 2 give the buy close-today label, while a movement of 3 falls back to the
            // plain close label.
            if (isBuy)
            {
                if (isOpen)
                {
                    textAction = "买开";
                }
                else
                {
                    // 买平、买入平今
                    textAction = "买平";
                    if (movement == 1)
                    {
                        textAction = "买平";
                    }
                    else if (movement == 2)
                    {
                        textAction = "买入平今";
                    }
                }
            }
            else
            {
                if (isOpen)
                {
                    textAction = "卖开";
                }
                else
                {
                    // 卖平、卖出平今
                    textAction = "卖平";
                    if (movement == 1)
                    {
                        textAction = "卖平";
                    }
                    else if (movement == 2)
                    {
                        textAction = "卖出平今";
                    }
                }
            }
        }

        String wtBh = "委托号";

        String buffShow;

        // Any non-zero "261" drops the price, even when the label came from the buy/sell branch.
        // The give-up-auto label also drops the quantity. With "261" = 0, "112" = 0, "117" = 0,
        // price 10.5 and "130" = 3, the text reads exchange(name,10.5,买开3手,委托号:order number).
        if (execType != 0.0)
        {
            if (textAction.equals("放弃自动行权" ))
            {
                buffShow = exchangeName + "(" + name + "," + textAction + "," + wtBh + ":" + jsonObject.getAsString("65") + ")";
            }
            else
            {
                buffShow = exchangeName + "(" + name + "," + textAction + coveredFlagString
                        + "手" + "," + wtBh + ":" + jsonObject.getAsString("65") + ")";
            }
        }
        else
        {
            buffShow = exchangeName + "(" + name + "," + price + "," + textAction + coveredFlagString
                    + "手" + "," + wtBh + ":" + jsonObject.getAsString("65") + ")";
        }

        return buffShow;
    }

    /**
     * Returns false for a null or empty login type and for any type other than "8" or "6". Those
     * two each read their own switch from "MySettingConfig", and a switch that was never saved
     * counts as on.
     */
    public boolean isSupportWtMsgNotice(int cid)
    {
        String loginType = PbJYDataManager.getInstance().getLoginTypeByCid(cid);
        if (loginType != null)
        {
            if (loginType.isEmpty())
            {
                return false;
            }
            else
            {
                boolean isSwitchOn = true;

                if (loginType.equalsIgnoreCase("8"))
                {
                    isSwitchOn = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_JYHB_FDTS_Set_QH", true);

                }
                else if (loginType.equalsIgnoreCase("6"))
                {
                    isSwitchOn = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_JYHB_FDTS_Set_QQ", true);
                }
                else
                {
                    return false;
                }

                return isSwitchOn;
            }

        }
        else
        {
            return false;
        }
    }

    /**
     * Rounds half up through the int cast; 5 dp at density 2.75 gives 13.75 + 0.5 = 14.25, which
     * becomes 14.
     */
    public int Dp2Px(Context context, float dp)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dp * scale + 0.5f);
    }

    protected void procZqOpenAccount()
    {
        // Delegates with a fixed package, prompt and download link, so the opening still works
        // when the app is not installed.
        doWithThirdApp("com.cairh.khapp.dbzq", "开户APP未安装，是否前往下载！",
                "https://203.0.113.10:8086/account-app.apk");
    }

    /**
     * 启动第三方应用，未安装时提示前往下载
     *
     * @param packageName
     *            第三方应用包名
     * @param message
     *            未安装时的提示信息
     * @param downloadUrl
     *            下载地址
     */
    protected void doWithThirdApp(String packageName, String message, final String downloadUrl)
    {
        // Silently does nothing unless all three arguments are non-null and non-empty.
        if (packageName != null && !packageName.isEmpty() && message != null && !message.isEmpty() && downloadUrl != null)
        {
            if (downloadUrl.isEmpty())
            {
                return;
            }

            // The launch intent is null when the package is not installed or has no launchable
            // activity. In that case a confirmation dialog is shown instead.
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
            if (launchIntent != null)
            {
                startActivity(launchIntent);
                return;
            }

            new PbAlertDialog(this).builder()
                    .setTitle("提示")
                    .setMsg(message)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setNegativeButton("取消", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {

                        }
                    })
                    .setPositiveButton("确定", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Opens the download link with ACTION_VIEW. When no app can handle it,
                            // the exception is only printed.
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(downloadUrl));
                            try
                            {
                                startActivity(intent);
                            }
                            catch (ActivityNotFoundException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }).show();
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void finish()
    {
        // Drops this activity from the stack before finishing, so the stack no longer returns it
        // during teardown; onDestroy removes it again through removeActivity.
        PbActivityStack.getInstance().remove(this);
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_MENU:
                // A long press of the menu key is logged and consumed. Every other key event,
                // including a short menu press, gets the default handling.
                if (event.isLongPress())
                {
                    PbLog.i(TAG, "menu long press");
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Page tracking starts first, so the title read there reflects the layout as it stands on
        // resume.
        updatePageMonitor();

        PbUIManager.getInstance().registerTop(mPagerId);

        // The listener exists only if PbUIManager has one for mPagerId; when absent, only the
        // managers receive the handler.
        mUIListener = PbUIManager.getInstance().getUIListener(mPagerId);

        if (mUIListener != null)
        {
            mUIListener.regHandler(mBaseHandler);
        }
        PbUpgradeManager.getInstance().setUIHandler(mBaseHandler);
        PbRegisterManager.getInstance().setUIHandler(mBaseHandler);
        // Of the handlers set here, onPause clears all except the one given to PbJYDataManager.
        PbJYDataManager.getInstance().setHandler(mBaseHandler);

        PbQualerexManager.getInstance().setUIHandler(mBaseHandler, this);
    }

    /**
     * Re-registers or clears the handler on the listener cached by the last onResume or onPause.
     * Before the first resume both methods do nothing.
     */
    public void regHandler()
    {
        if (mUIListener != null)
        {
            mUIListener.regHandler(mBaseHandler);
        }
    }

    public void unRegHandler()
    {
        if (mUIListener != null)
        {
            mUIListener.regHandler(null);
        }
    }

    private void updatePageMonitor()
    {
        // The class name is the fallback page name. A title view, when found, replaces it even if
        // its text is empty.
        mPageName = getClass().getName();// 默认
        TextView title = null;
        // The two stock detail screens keep their title in a different view, so they are checked
        // first.
        if (this instanceof PbMarketDetailActivity || this instanceof PbOneStockMarketDetailActivity)
        {
            title = (TextView)findViewById(R.id.tv_llayout_middle_up);// 股票详情页
        }
        else
        {
            title = (TextView)findViewById(R.id.tv_public_head_middle_name);
        }
        if (title != null)
        {
            mPageName = title.getText().toString();// 页面title
        }
        // The same mPageName is passed when tracking ends in onPause, so start and end events
        // match.
        PbBaiduMonitor.switchMonitorPage(true, this, mPageName);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Ends tracking before the handlers are detached, using the name stored at resume.
        PbBaiduMonitor.switchMonitorPage(false, this, mPageName);

        // Fetches the listener afresh rather than trusting the cached one, then unregisters
        // through it.
        mUIListener = PbUIManager.getInstance().getUIListener(mPagerId);

        if (mUIListener != null)
        {
            mUIListener.unRegHandler();
        }
        PbUpgradeManager.getInstance().setUIHandler(null);
        PbRegisterManager.getInstance().setUIHandler(null);
        PbQualerexManager.getInstance().setUIHandler(null, null);


    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // Teardown order: receiver, stack entry, popup, then every pending dismiss. The last step
        // keeps a queued dismiss from running against a destroyed activity.
        if (mConnReceiver != null)
        {
            unregisterReceiver(mConnReceiver);
            mConnReceiver = null;
        }
        PbActivityStack.getInstance().removeActivity(this);

        if (mPopupWindow != null)
        {
            mPopupWindow.dismiss();
        }

        if (mDismissHandler != null)
        {
            mDismissHandler.removeCallbacksAndMessages(null);
        }

        super.onDestroy();
    }

    /**
     * 用于暂停设置的推送用户代码数组（实时行情模式）
     *
     * @param markettype
     *            Markettype
     * @param aFlag
     *            aFlag
     * @param codeCount
     *            Code数量
     * @param Codes
     *            股票代码
     * @return -1 失败
     */
    protected int pauseHQSubscribe(int markettype, int aFlag, int codeCount, String Codes)
    {
        // Asks the platform controller for the "PbModuleHQ" module and returns -1 when it is not
        // found. Otherwise it forwards the arguments to HQUnSubscribe and returns that result
        // unchanged.
        PbModuleObject moduleObj = new PbModuleObject();
        if (moduleObj.mModuleObj == null)
        {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObj);

        }
        if (moduleObj.mModuleObj == null)
            return -1;

        PbHQService hqService = (PbHQService) moduleObj.mModuleObj;
        return hqService.HQUnSubscribe(markettype, aFlag, codeCount, Codes);

    }

    /**
     * 切换显示fragment
     * @param fragmentFrom
     * @param fragmentTo
     * @param frameLayoutId
     * @param bundle 包含fragmentTo所需参数
     */
    protected void turnToFragment(Fragment fragmentFrom, Fragment fragmentTo, int frameLayoutId, Bundle bundle){
        // With no current fragment, the target is added or shown directly. Two fragments of the
        // same class, compared case-insensitively by name, leave everything unchanged.
        if (fragmentFrom == null)
        {
            addOrShowFragment(frameLayoutId, fragmentTo);
            mCurrentFragment = fragmentTo;
            return;
        }

        if (mFragmentManager == null){
            mFragmentManager = getSupportFragmentManager();
        }

        String fromName = fragmentFrom.getClass().getName();
        String toName = fragmentTo.getClass().getName();
        if (fromName.equalsIgnoreCase(toName))
        {
            return;
        }
        // The extra bundle is merged into the target's existing arguments, so the target must
        // already have an arguments Bundle when a non-empty bundle is passed.
        if (bundle != null && !bundle.isEmpty()) {
            fragmentTo.getArguments().putAll(bundle);
        }

        FragmentTransaction transaction = mFragmentManager.beginTransaction();

        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                android.R.anim.fade_in,
                android.R.anim.fade_out);

        // Runs earlier pending transactions first so that isAdded is accurate; otherwise a target
        // whose add is still queued would be added a second time.
        mFragmentManager.executePendingTransactions();

        // Hides the old fragment and either adds the target under its class-name tag or shows it
        // again, all with fade animations.
        if (!fragmentTo.isAdded()) {
            transaction.hide(fragmentFrom).add(frameLayoutId, fragmentTo, toName);
        } else {
            transaction.hide(fragmentFrom).show(fragmentTo);
        }
        mCurrentFragment = fragmentTo;
        // Commits even after the activity's state is saved, without throwing.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 显示fragement：如果已添加则显示，否则新增fragement
     * @param frameLayoutId
     * @param fragementToAdd
     */
    private void addOrShowFragment(int frameLayoutId, Fragment fragementToAdd){
        if (mFragmentManager == null){
            mFragmentManager = getSupportFragmentManager();
        }

        // Uses the class name as the tag, matching turnToFragment. Unlike that method, it does not
        // flush pending transactions before checking isAdded.
        String tag = fragementToAdd.getClass().getName();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (fragementToAdd.isAdded()) {
            transaction.show(fragementToAdd);
        } else {
            transaction.add(frameLayoutId, fragementToAdd, tag);
        }

        mCurrentFragment = fragementToAdd;

        transaction.commitAllowingStateLoss();
    }
}
