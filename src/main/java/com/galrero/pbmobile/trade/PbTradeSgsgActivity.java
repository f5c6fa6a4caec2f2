/*
 * Lets the user place new-share subscription orders by hand. It loads shareholder accounts for the
 * "SHSE-A" and "SZSE-A" markets from the current trade data. Each time the screen resumes, it
 * requests the subscribable quota (9118) and the issue list (9112); mTradeHandler turns the
 * replies into per-market caps and list rows. Tapping a row copies its code, price and a capped
 * quantity into the form and picks that market's account. The quantity can then be changed with a
 * custom keypad, plus/minus steps or ratio keys, and confirming sends the subscription with the
 * form values.
 */
package com.galrero.pbmobile.trade;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbZqGdPopWindow;
import com.galrero.pbmobile.customui.keyboard.PbZqOrderCountKeyBoard;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.adapter.PbXgsgSgsgListViewAdapter;
import com.galrero.uimanager.data.PbGdzhData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbTradeSgsgActivity extends PbBaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener
{
    protected char mMMLB;
    /**
     * Code and market of the list row last tapped. Set in onItemClick and read by requestXGSG and
     * fillCountByRatio; both fields stay null until a row is tapped.
     */
    class SGOption
    {
        String code;
        String market;
    };

    /**
     * Shareholder accounts built by loadAccountList, with Shanghai entries first and then
     * Shenzhen; the account popup's positions index straight into this list.
     */
    private ArrayList<PbGdzhData> mGdzhList;

    /**
     * Ids returned by the trade data manager for queries; created with five slots in initData.
     */
    private int[] mRequestIds;

    private View mBackView;
    private PbAlertDialog mAlertDialog;

    private String mSelectedGdzh = "";
    /**
     * First account of each market, used when a row of that market is tapped; either stays null if
     * the trade data has no account for that market.
     */
    private String mShGdzh;
    private String mSzGdzh;

    private TextView mTitleText;
    private TextView mGdzhText;
    private RelativeLayout mGdzhLayout;
    public ArrayList<Integer> mWTRequestCodeArray;
    private PbZqGdPopWindow mGdzhPopWindow;

    /**
     * Quantity last written to the limit field by onItemClick; fillCountByRatio divides this
     * value, not the current edit text.
     */
    private String mOrderCount = "";
    private TextView mCountLimitText;

    private Button mSubmitButton;
    private Button mResetButton;

    private JSONArray mRecordArray;
    private ListView mListView;
    private PbXgsgSgsgListViewAdapter mListAdapter;

    private TextView mStockCodeText;
    private TextView mPriceText;

    private EditText mCountEdit;

    private SGOption mOption;

    public TextView mReduceText;
    private RelativeLayout mReduceLayout;
    public TextView mAddText;
    private RelativeLayout mAddLayout;
    /**
     * Step used by the plus and minus controls; replaced by the stored setting in
     * loadDefaultCount.
     */
    private int mDefaultOrderCount = 100; // 手动添加量
    public static final int ESTIMATE_MONEY_POP_SHOW_TIME = 3;
    public static final int PRICE_MODE_DSJ = 0;
    public static final int PRICE_MODE_ZXJ = 1;
    public static final int PRICE_MODE_GDJ = 2;
    private PbZqOrderCountKeyBoard mKeyBoard;

    /**
     * Per-market caps parsed from the 9118 reply. They are zero until that reply arrives, so a row
     * tapped earlier gets quantity 0: for example, min(300, 0) gives 0.
     */
    private int mShMaxCount = 0;
    private int mSzMaxCount = 0;

    private TextView mShQuantityText;
    private TextView mSzQuantityText;

    private int mModuleId;
    private int mSubModuleId;

    /**
     * setContentView must run before updatePageMonitor, which looks up every view by id. initData
     * must run before any click can read mOption.
     */
    @Override
    public void onPreCreated()
    {
        super.onPreCreated();
        setContentView(R.layout.pb_xg_sgsg_activity);
        new PbSystemBarEngine(this).setBlueStatusBarTint();
        updatePageMonitor();
        initData();
        loadAccountList();
    }

    public void initData()
    {
        // These ids are passed as module and sub-module with every request made here, and also
        // serve as the page id.
        mModuleId = 802151;
        mSubModuleId = 802151;
        mPagerId = 802151;
        // Makes mTradeHandler the base class's handler, so request replies for this page reach it.
        mBaseHandler = mTradeHandler;
        mRequestIds = new int[5];

        mOption = new SGOption();
    }

    /**
     * Both queries run again on every resume, so caps and the issue list refresh whenever the
     * screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        queryXGED();
        queryXG();
    }

    /*
     * 查询可申购额度
     */
    public void queryXGED()
    {
        // The reply is handled under function 9118 in mTradeHandler, which sets mShMaxCount,
        // mSzMaxCount and their labels.
        mRequestIds[0] = PbJYDataManager.getInstance().Request_ListQuery(9118,
                mModuleId, mSubModuleId, -1, null);
    }

    /**
     * The reply is handled under function 9112 in mTradeHandler, which replaces the contents of
     * mRecordArray and refreshes the list.
     */
    public void queryXG()
    {
        mRequestIds[0] = PbJYDataManager.getInstance().Request_ListQuery(9112,
                mModuleId, mSubModuleId, -1, null);
    }

    /**
     * Binds views and listeners. Submit and reset start disabled and are enabled only by
     * SgTextWatcher once the limit field has text.
     */
    private void updatePageMonitor()
    {
        mBackView = findViewById(R.id.img_public_head_left_back);
        mBackView.setVisibility(View.VISIBLE);
        mBackView.setOnClickListener(this);

        mTitleText = (TextView) findViewById(R.id.tv_public_head_middle_name);
        mTitleText.setText("手工申购");
        mTitleText.setVisibility(View.VISIBLE);

        mShQuantityText = (TextView) findViewById(R.id.xgsg_ha);
        mSzQuantityText = (TextView) findViewById(R.id.xgsg_sa);

        mGdzhText = (TextView) findViewById(R.id.tv_zq_chose_gudong);
        mGdzhLayout = (RelativeLayout)findViewById(R.id.zq_zh_choose_lay);
        mGdzhLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A new popup is built on each tap from the current mGdzhList; picking an entry
                // calls selectGdzh with its position and then closes the popup.
                mGdzhPopWindow = new PbZqGdPopWindow(PbTradeSgsgActivity.this, mGdzhList, mGdzhText,
                        new AdapterView.OnItemClickListener()
                        {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                            {
                                selectGdzh(position);
                                if (null != mGdzhPopWindow)
                                {
                                    mGdzhPopWindow.dismiss();
                                }
                            }
                        });
                mGdzhPopWindow.showAsDropDown(mGdzhText, 0, 0);
            }
        });

        mCountLimitText = (TextView) findViewById(R.id.tv_zq_chose_zdks);
        // The limit field, not the quantity field, controls whether submit and reset are enabled.
        mCountLimitText.addTextChangedListener(new SgTextWatcher(mCountLimitText));

        mResetButton = (Button) findViewById(R.id.sgsg_reset);

        mSubmitButton = (Button) findViewById(R.id.sgsg_sg);

        mSubmitButton.setEnabled(false);
        mSubmitButton.setOnClickListener(this);

        mResetButton.setEnabled(false);
        mResetButton.setOnClickListener(this);

        mReduceLayout = (RelativeLayout) findViewById(R.id.zq_reduceamount);
        mReduceLayout.setOnClickListener(this);

        mAddLayout = (RelativeLayout) findViewById(R.id.zq_addamount);
        mAddLayout.setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.pb_qh_trade_cj_listview);
        mListView.setOnItemClickListener(this);
        // The adapter keeps this same JSONArray instance. The handler clears and refills it in
        // place, so reassigning the field would leave the list showing stale data.
        mRecordArray = new JSONArray();
        mListAdapter = new PbXgsgSgsgListViewAdapter(this, mRecordArray, mTradeHandler);
        mListView.setAdapter(mListAdapter);

        mStockCodeText = (TextView) findViewById(R.id.tv_zq_chose_sggp);
        mPriceText = (TextView) findViewById(R.id.tv_zq_chose_sgjg);
        mCountEdit = (EditText) findViewById(R.id.tv_zq_chose_sgsl);
        initCountInput();

        mReduceText = (TextView) findViewById(R.id.zqdownmin2);
        mAddText = (TextView) findViewById(R.id.zqupmin2);

        loadDefaultCount();

    }

    /**
     * TradeTextWatcher keeps the caret at the end of the quantity field. The touch listener swaps
     * the system keyboard for the custom keypad.
     */
    private void initCountInput(){

        mCountEdit.addTextChangedListener(new TradeTextWatcher(mCountEdit, null));
        mCountEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int inputType = InputType.TYPE_NULL;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // On finger release, TYPE_NULL plus hiding the soft keyboard stops the system
                    // input method. The keypad is created once and reused after that through
                    // ResetKeyboard.
                    mCountEdit.setInputType(inputType);
                    hideKeyboard(mCountEdit);

                    if (null == mKeyBoard) {

                        mKeyBoard = new PbZqOrderCountKeyBoard(
                                PbTradeSgsgActivity.this, itemsOnClick, mCountEdit);
                        mKeyBoard.goneRadioGroup();
                    }
                    else {

                        mKeyBoard.ResetKeyboard(mCountEdit);
                    }

                    mKeyBoard.setOutsideTouchable(true);
                    mKeyBoard.setFocusable(false);

                    mKeyBoard.showAtLocation((View) 
                            findViewById(R.id.zq_jy_frame),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                // Returning false leaves the touch unconsumed, so the EditText still handles it
                // (focus and caret) as usual.
                return false;
            }
        });
    }

    // 读配置，刷新显示
    private void loadDefaultCount() {
        // Reads the step from "MySettingConfig", falling back to 100, and shows the same value on
        // both the plus and minus labels.
        mDefaultOrderCount = PbPreferenceEngine.getInstance().getInt(
                "MySettingConfig",
                "DefaultOrderCount_AddNum_ZQ", 100);
        mAddText.setText(PbSTD.IntToString(mDefaultOrderCount));
        mReduceText.setText(PbSTD.IntToString(mDefaultOrderCount));
        int defaultOrderCount = PbPreferenceEngine.getInstance().getInt(
                "MySettingConfig",
                "DefaultOrderCount_ZQ", 100);
    }

    /**
     * 软键盘隐藏
     */
    private void hideKeyboard(EditText editText) {
        // Asks for the soft keyboard to be hidden only when the input method manager reports
        // itself active.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * mSelectedGdzh is taken from the chosen entry in every case. The label text is built only
     * inside the two market branches and stays empty otherwise.
     */
    private void selectGdzh(int position)
    {
        PbGdzhData gdzhData = mGdzhList.get(position);
        StringBuilder msg = new StringBuilder();
        if (gdzhData.mTradeMarket == "SHSE-A")
        {
            msg.append("沪A-");
            msg.append(gdzhData.mGdzh);
        }
        else if (gdzhData.mTradeMarket == "SZSE-A")
        {
            msg.append("深A-");
            msg.append(gdzhData.mGdzh);
        }
        mSelectedGdzh = gdzhData.mGdzh;
        mGdzhText.setText(msg.toString());
    }

    @Override
    public void onClick(View v)
    {
        // Routes clicks by view id to back, reset, submit, minus and plus.
        int id = v.getId();
        if (id == R.id.img_public_head_left_back)
        {
            finish();
        }
        else if (id == R.id.sgsg_reset)
        {
            clearInputs();
        }
        else if (id == R.id.sgsg_sg)
        {
            showSubmitConfirm();
        }
        else if (id == R.id.zq_reduceamount)
        {
            reduceCount();
        }
        else if (id == R.id.zq_addamount)
        {
            addCount();
        }
    }

    /**
     * Starts from a fresh empty list, so the size check below always passes here. If there is no
     * current trade data, it returns with the list empty and both first accounts unset.
     */
    private void loadAccountList()
    {
        mGdzhList = new ArrayList<>();
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (null == tradeData)
        {
            return;
        }
        ArrayList<String> shList = tradeData.GetStockGDZHFromMarket("SHSE-A");
        ArrayList<String> szList = tradeData.GetStockGDZHFromMarket("SZSE-A");

        // Shanghai accounts are added before Shenzhen ones. Each loop records element 0 of its
        // market as the default account for that market.
        if (mGdzhList.size() <= 0)
        {
            if (shList.size() > 0)
            {
                for (int i = 0; i < shList.size(); i++)
                {
                    PbGdzhData data = new PbGdzhData("SHSE-A", shList.get(i));
                    mGdzhList.add(data);
                    mShGdzh = shList.get(0);
                }
            }
            if (szList.size() > 0)
            {
                for (int i = 0; i < szList.size(); i++)
                {
                    PbGdzhData data = new PbGdzhData("SZSE-A", szList.get(i));
                    mGdzhList.add(data);
                    mSzGdzh = szList.get(0);
                }
            }
        }
    }

    /**
     * Keeps one dialog for the activity, dismissing and clearing it before setting it up again.
     * Only the positive button sends the request; the negative listener does nothing itself.
     */
    private void showSubmitConfirm()
    {
        if (mAlertDialog != null)
        {
            mAlertDialog.dismiss();
        }
        else
        {
            mAlertDialog = new PbAlertDialog(this).builder();
        }

        mAlertDialog.clear();
        mAlertDialog.setTitle("申购确认").setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        requestXGSG();
                    }
                }).setNegativeButton("取消", new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        }).show();
    }

    /**
     * Sends the typed quantity, the displayed price, the chosen account and the seat number looked
     * up for mOption.market. It needs a row to have been tapped first, so that the market is set,
     * and it needs current trade data.
     */
    public void requestXGSG()
    {
        String sgCount = mCountEdit.getText().toString();
        String sgPrice = mPriceText.getText().toString();
        String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(mOption.market);
        PbJYDataManager.getInstance().Request_XGSG(-1, mModuleId, mSubModuleId,mOption.market, mOption.code, '0', '0',sgCount, sgPrice, mSelectedGdzh, xwh, 0, '0');
    }

    /**
     * Emptying the limit field fires SgTextWatcher, which disables submit and reset again.
     */
    private void clearInputs()
    {
        mStockCodeText.setText("");
        mPriceText.setText("");
        mCountEdit.setText("");
        mCountLimitText.setText("");
    }

    /**
     * If the field is empty, nothing changes. Integer parsing is tried first, then a double that
     * is truncated: "250.7" becomes 250. The step is subtracted and the result clamped at 0, so
     * 150 with step 100 gives 50 and 80 gives 0.
     */
    private void reduceCount()
    {
        String buyCount = mCountEdit.getText().toString();
        if (buyCount.length() > 0)
        {

            int count = 0;
            try
            {
                count = Integer.parseInt(buyCount);
            }
            catch (Exception e)
            {
                count = (int)Double.parseDouble(buyCount);
            }
            if(count < 0)
            {
                mCountEdit.setText("0");
                return;
            }
            count = count - mDefaultOrderCount;
            if (count < 0)
            {
                count = 0;
            }
            mCountEdit.setText(String.valueOf(count));
        }
    }

    /**
     * Same parsing as reduceCount, and an empty field is also left unchanged. For example, 300
     * with step 100 becomes 400; there is no upper cap here.
     */
    private void addCount()
    {
        int count = 0;
        String buyCount = mCountEdit.getText().toString();
        if (buyCount.length() > 0)
        {
            try
            {
                count = Integer.parseInt(buyCount);
            }
            catch (Exception e)
            {
                count = (int)Double.parseDouble(buyCount);
            }
            count = count + mDefaultOrderCount;
            mCountEdit.setText(String.valueOf(count));
        }
    }

    /**
     * Fills the form from the tapped row: field "512" is the code, "562" the price, "563" the
     * quantity and "54" the market. The quantity is capped by that market's limit, so 1500 with a
     * Shanghai cap of 1000 gives 1000. Writing the limit field enables the buttons.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
    {
        if (mRecordArray != null && position < mRecordArray.size())
        {
            PbStockRecord record = new PbStockRecord();
            JSONObject object = (JSONObject) mRecordArray.get(position);
            String code = object.getAsString("512");
            String price = object.getAsString("562");
            String quantity = object.getAsString("563");
            mOption.code = object.getAsString("512");
            mOption.market = object.getAsString("54");
            int quantityInt =  PbSTD.StringToInt(quantity);
            // For a market other than the two known ones, the quantity is not capped and the
            // selected account is left as it was.
            if (mOption.market.equals("SZSE-A"))
            {
                mGdzhText.setText("深A-" + mSzGdzh);
                mSelectedGdzh = mSzGdzh;
                quantityInt = (quantityInt < mSzMaxCount) ? quantityInt : mSzMaxCount;
            }
            else if (mOption.market.equals("SHSE-A"))
            {
                mGdzhText.setText("沪A-" + mShGdzh);
                mSelectedGdzh = mShGdzh;
                quantityInt = (quantityInt < mShMaxCount) ? quantityInt : mShMaxCount;
            }

            mStockCodeText.setText(mOption.code);
            mPriceText.setText(price);

            mOrderCount = String.valueOf(quantityInt);
            mCountLimitText.setText(mOrderCount);

            mCountEdit.setText(String.valueOf(quantityInt));
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i)
    {

    }

    /**
     * Divides mOrderCount by the ratio and rounds up to a multiple of 500 for Shenzhen or 1000 for
     * Shanghai. For example, 6000 / 4 = 1500 stays 1500 for Shenzhen but becomes 2000 for
     * Shanghai. With no row tapped or another market, the field is left unchanged.
     */
    private void fillCountByRatio(int ratio) {
        String countStr = mCountEdit.getText().toString();
        if (countStr == null) {
            return;
        }

        int nBuyMax = PbSTD.StringToInt(mOrderCount)/ratio;
        if (mOption.market == null) {
            return;
        }
        if (mOption.market.equals("SZSE-A")) {
            if (nBuyMax % 500 != 0) {
                nBuyMax = (nBuyMax / 500 + 1) * 500;
            }
        }
        else if (mOption.market.equals("SHSE-A")){
            if (nBuyMax % 1000 != 0) {
                nBuyMax = (nBuyMax / 1000 + 1) * 1000;
            }
        }
        else {
            return;
        }

        mCountEdit.setText(String.valueOf(nBuyMax));
    }

    /**
     * After every change, the caret moves to the end so that keypad input always lands after the
     * existing digits. The companion TextView is cleared when the field empties; it is null for
     * the quantity field.
     */
    class TradeTextWatcher implements TextWatcher
    {
        private EditText editText;
        private TextView textView;

        public TradeTextWatcher(EditText editText, TextView textView)
        {
            super();
            this.editText = editText;
            this.textView = textView;
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            int length = editText.getText().length();
            editText.setSelection(length);
            if (length == 0 && null != textView)
            {
                textView.setText("");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {


        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }
    }

    /**
     * Enables submit and reset exactly when the watched text is non-empty, and disables both
     * otherwise.
     */
    class SgTextWatcher implements TextWatcher
    {
        private TextView textView;

        public SgTextWatcher(TextView textView)
        {
            super();
            this.textView = textView;
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            if (textView.getText().length() == 0)
            {
                mSubmitButton.setEnabled(false);
                mResetButton.setEnabled(false);
            }
            else
            {
                mSubmitButton.setEnabled(true);
                mResetButton.setEnabled(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {


        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }
    }

    /**
     * Messages rejected by preHandleMessage or arriving without a bundle are ignored. For what
     * 1000, the "jData" object is read: a non-negative field "1" means success and "functionNO"
     * picks the branch, while a negative field "1" shows field "2" in an alert.
     */
    PbHandler mTradeHandler = new PbHandler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if(!preHandleMessage(msg))
            {
                return;
            }

            Bundle bundle = msg.getData();
            if (bundle == null)
            {
                return;
            }

            int functionNo = bundle.getInt("functionNO");
            switch (msg.what)
            {
                case 1000:
                    JSONObject obj = (JSONObject) bundle.getSerializable("jData");

                    if (obj == null)
                    {
                        return;
                    }

                    int errId = PbSTD.StringToInt(obj.getAsString("1"));
                    if (errId >= 0)
                    {


                        if (functionNo == 9112)
                        {
                            JSONObject result = obj;
                            // A deep copy of the reply's "data" array is copied into the existing
                            // mRecordArray, which keeps the adapter's reference valid.
                            JSONArray array = (JSONArray) PbTradeData.deepCopy(result).get("data");
                            mRecordArray.clear();
                            mRecordArray.addAll(array);

                            mListAdapter.notifyDataSetChanged();
                        }
                        else if (functionNo == 9118)
                        {
                            String shMaxCount = "";
                            String szMaxCount = "";
                            JSONArray array = (JSONArray)obj.get("data");
                            // An item whose field "54" is "SHSE-A" sets the Shanghai cap from
                            // field "559". Any other item, including one with no market, sets the
                            // Shenzhen cap. The labels show the raw strings, or stay empty if no
                            // item matched.
                            for (int i = 0; i < array.size(); i++) {
                                JSONObject itemObject = (JSONObject) array.get(i);
                                String marketId = itemObject.getAsString("54");
                                if (marketId != null && marketId.equals("SHSE-A")) {
                                    shMaxCount = itemObject.getAsString("559");
                                    mShMaxCount = PbSTD.StringToInt(shMaxCount);
                                }
                                else {
                                    szMaxCount = itemObject.getAsString("559");
                                    mSzMaxCount = PbSTD.StringToInt(szMaxCount);
                                }
                            }

                            mShQuantityText.setText(shMaxCount);
                            mSzQuantityText.setText(szMaxCount);
                        }
                    }
                    else
                    {
                        String errMsg = obj.getAsString("2");
                        new PbAlertDialog(PbTradeSgsgActivity.this).builder()
                                .setMsg(errMsg).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                            }
                        }).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles the custom keypad. Digit keys and "00" append their label text, clear empties the
     * field, delete drops the last character, and done closes the keypad. The four ratio keys call
     * fillCountByRatio with 4, 3, 2 and 1.
     */
    public View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_price_0
                    || id == R.id.btn_price_1
                    || id == R.id.btn_price_2
                    || id == R.id.btn_price_3
                    || id == R.id.btn_price_4
                    || id == R.id.btn_price_5
                    || id == R.id.btn_price_6
                    || id == R.id.btn_price_7
                    || id == R.id.btn_price_8
                    || id == R.id.btn_price_9
                    || id == R.id.btn_count_1
                    || id == R.id.btn_count_2
                    || id == R.id.btn_count_3
                    || id == R.id.btn_count_4
                    || id == R.id.btn_count_5
                    || id == R.id.btn_count_6
                    || id == R.id.btn_count_7
                    || id == R.id.btn_count_8
                    || id == R.id.btn_count_9
                    || id == R.id.btn_count_0
                    || id == R.id.btn_count_00) {
                // 0-9
                String content = ((Button) v).getText().toString();
                if (content == null) {
                    return;
                }
                String old = mCountEdit.getText()
                        .toString();
                String newOrder = old + content;
                mCountEdit.setText(newOrder);
            } else if (id == R.id.btn_count_clear) {
                // 清空
                mCountEdit.setText("");
            } else if (id == R.id.btn_count_del) {
                // 删除
                if (mCountEdit.getText().length() <= 0)
                    return;
                String old = mCountEdit.getText().toString();
                // The length check above guarantees at least one character, so this substring
                // cannot go negative.
                String newOrder = old.substring(0, old.length() - 1);
                mCountEdit.setText(newOrder);
            } else if (id == R.id.btn_count_wc) {
                // 完成
                mKeyBoard.dismiss();
            } else if (id == R.id.btn_count_first) {
                fillCountByRatio(4);
            } else if (id == R.id.btn_count_second) {
                fillCountByRatio(3);
            } else if (id == R.id.btn_count_third) {
                fillCountByRatio(2);
            } else if (id == R.id.btn_count_fourth) {
                fillCountByRatio(1);
            }
        }
    };

}
