package com.galrero.pbmobile.trade;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoCompleteTextView;
import com.galrero.pbmobile.customui.PbGoldMxView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.PbTrendLineView;
import com.galrero.pbmobile.customui.PbXhKCView;
import com.galrero.pbmobile.customui.PbXhSelfView;
import com.galrero.pbmobile.customui.keyboard.PbQHOrderCountKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockZMKeyBoard;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.PbWordsMapper;

import java.util.ArrayList;
import java.util.Timer;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Trading order screen: code search with popup keyboards, price and quantity entry, and tabs for
 * holdings, revocable orders, deal details, trend, watchlist and five-level quotes. All server
 * replies and list-row actions arrive through the handler below.
 */
public class PbXHTradeOrderFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener
{
    private static final float ZERO_FLOAT = 0;

    /**
     * Two modes for building the deal-detail list from the same raw deal records. Case 12 of the
     * handler checks currentMode to pick the filtered list or the per-stock list.
     */
    private int MODE_FILTER = 1000;
    private int MODE_GEGU = 1001;
    private int currentMode = MODE_FILTER;

    /**
     * Tab indices. They must match the order of tabTitles, because currentTab is compared against
     * these constants to decide which view gets refreshed.
     */
    final private int tabHolding = 0;
    final private int tabRevocable = 1;
    final private int tabDetail = 2;
    final private int tabTrend = 3;
    final private int tabSelf = 4;
    final private int tabFiveLevel = 5;
    /**
     * Only the first title goes through the word mapper. The others are literals, and some carry
     * trailing spaces that end up in the displayed text.
     */
    private String[] tabTitles = { PbWordsMapper.share().ss_cash_trade("持仓"), "可撤", "明细", "走势 ",
            "自选  ", "五档" };

    public View mView;

    private RadioGroup radioGroup;
    private PbAutoCompleteTextView codeInput;
    private EditText priceEdit;
    private EditText amountEdit;

    ArrayList<PbStockSearchDataItem> searchResults;
    ArrayList<PbStockSearchDataItem> stockSearchHistory;

    private PbXhKCView kcView;
    private PbGoldMxView goldMxView;
    private PbTrendLineView trendLineView;
    private PbXhSelfView selfView;

    private int currentTab;


    private PbCodeInfo currentCodeInfo = null;

    private int[] kmslValues;

    private ArrayList<PbTrendRecord> trendRecords ;
    private float priceStep = 0;
    private PbStockRecord currentStockRecord = null;

    private ArrayList<PbDealRecord> dealRecords ;
    private ArrayList<PbCJListData> cjListData ;

    private JSONArray drwtCdArray;

    /**
     * -1 means the price was typed by hand. 0, 1 and 2 are quick price types that index
     * PbQqSJPopWindow.sKjbjTypesSH, as the counterparty, latest and pending-price buttons show.
     */
    private int orderMode = -1;
    private boolean chaoyiOrderMode = false;
    /**
     * Deal rows kept for the detail tab. The threshold passed to the list builders is five fewer,
     * so with 25 rows it is 20.
     */
    int dealRowLimit = 25;
    int dealFilterThreshold = dealRowLimit - 5;

    private Timer refreshTimer = null;
    private int[] requestCodes;
    /**
     * Set back to true whenever an order, batch-order or cancel reply (6021, 6019, 6022) completes
     * or fails.
     */
    private boolean flagThird = true;
    /**
     * Request numbers of a batch submission still waiting for a reply. Entries are removed as
     * replies arrive, and flagThird is restored only when the list is empty.
     */
    public ArrayList<Integer> mWTRequestCodeArray;

    private Timer holdRefreshTimer = null;

    private long lastRefreshTime = 0;
    private Timer delayTimer = null;
    private boolean directReadProfitLoss = false;

    private PbQQCodePriceKeyBoard priceKeyBoard;
    private PbQHOrderCountKeyBoard orderCountKeyBoard;
    private PbStockZMKeyBoard zmKeyBoard;
    private PbStockDigitKeyBoard digitKeyBoard;

    boolean autoRefreshFlag = false;

    public PbXHTradeOrderFragment()
    {
        // Required empty public constructor
    }

    /**
     * Dispatches replies and list actions on the handler's thread. Every message needs a data
     * bundle and must pass preHandleMessage. Trade replies (module 90002) belonging to another
     * connection id are dropped, so a stale session cannot update this screen.
     */
    PbHandler handler = new PbHandler()
    {

        @Override
        public void handleMessage(Message msg)
        {

            int what = msg.what;
            Bundle bundle = null;

            bundle = msg.getData();
            if (bundle == null) {
                return;
            }
            if(preHandleMessage(msg)==false){
                return;
            }
            int moduleId = bundle.getInt("moduleId");
            int sessionId = bundle.getInt("reservId");
            int requestNo = bundle.getInt("requestNO");
            int functionNO = bundle.getInt("functionNO");
            JSONObject jData = (JSONObject) bundle.getSerializable("jData");
            if (moduleId == 90002 && sessionId != PbJYDataManager.getInstance().getCurrentCid())
            {
                return;
            }
            switch (what) {
                // Request/response replies. Field "1" of jData carries the status; a negative
                // value means failure.
                case 1000: {

                    if (jData == null) {
                        return;
                    }

                    String reservField = bundle.getString("reservId");
                    int sessionID = PbSTD.StringToInt(reservField);
                    String loginData = PbJYDataManager.getInstance().getLoginTypeByCid(sessionID);
                    // Login type "10" with error code -7 turns on auto refresh and closes the
                    // progress dialog before normal status handling continues.
                    if(!TextUtils.isEmpty(loginData) && loginData.equalsIgnoreCase("10"))
                    {
                        String errorCode = bundle.getString("errorCode");
                        int iErrorCode = PbSTD.StringToInt(errorCode);
                        if(iErrorCode==-7)
                        {
                            autoRefreshFlag = true;
                            dissmissProgress();
                        }
                    }
                    final int status = PbSTD.StringToInt(jData.getAsString("1"));
                    if (status < 0)
                    {
                        // A failure of 6040 only closes the progress dialog. All other failures
                        // show the server message.
                        if(functionNO == 6040)//过滤该状态信息
                            dissmissProgress();
                        else
                        {
                            final String remind = getErrorMessage(jData);
                            showTradeAlert("委托", remind);
                            dissmissProgress();
                            // A failed order, batch order or cancel must release flagThird, or the
                            // next submission would stay blocked.
                            if (functionNO == 6021 || functionNO == 6019 || functionNO == 6022)
                            {
                                flagThird = true;
                            }

                        }

                    }
                    else
                    {
                        if (functionNO == 6021) {
                            // Replies to the request numbers stored in slots 5 and 10 are single
                            // orders. They refresh today's orders and holdings, and show the order
                            // number taken from field "65" of the first data row. If there are no
                            // rows, an empty number is shown.
                            if ((requestNo == requestCodes[5])
                                    || (requestNo == requestCodes[10]))
                            {
                                flagThird = true;
                                dissmissProgress();
                                requestDRWT();

                                JSONArray data = (JSONArray) jData.get("data");
                                String strID = "";
                                if (data != null && data.size() > 0) {
                                    JSONObject obj = (JSONObject) data.get(0);
                                    if (obj != null) {
                                        strID = obj.getAsString("65");
                                    }
                                }

                                String message = String.format("委托已发送,委托编号：%s", strID);
                                Toast.makeText(PbActivityStack.getInstance().currentActivity(), message, Toast.LENGTH_LONG).show();
                                requestHoldStock();
                                return;
                            }
                            else
                            {
                                // Any other 6021 reply counts only if its request number is still
                                // pending in the batch list. Unknown or already handled numbers
                                // are ignored, so duplicate replies produce no second toast.
                                if (mWTRequestCodeArray == null)
                                {
                                    return;
                                }
                                if (mWTRequestCodeArray.size() > 0)
                                {
                                    if (mWTRequestCodeArray.contains(requestNo))
                                    {
                                        mWTRequestCodeArray.remove(Integer.valueOf(requestNo));
                                    }
                                    else
                                    {
                                        return;
                                    }
                                    if (mWTRequestCodeArray.size() == 0)
                                    {
                                        flagThird = true;
                                    }
                                    dissmissProgress();
                                    // This branch sits inside the success path, where status is
                                    // already non-negative, so only the else part runs here.
                                    if (status < 0)
                                    {
                                        final String remind = getErrorMessage(jData);
                                        showTradeAlert("委托", remind);
                                    }
                                    else
                                    {
                                        requestDRWT();
                                        String message = String.format("委托已发送");
                                        Toast.makeText(PbActivityStack.getInstance().currentActivity(), message, Toast.LENGTH_LONG).show();
                                    }
                                }
                                return;
                            }
                        }
                        else if (functionNO == 6019) {
                            flagThird = true;
                            dissmissProgress();
                            // Takes a fresh snapshot of the revocable orders before the revocable
                            // tab redraws from it.
                            drwtCdArray = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
                            requestHoldStock();
                            if (currentTab == tabRevocable && kcView != null) {
                                kcView.updateData();
                            }
                        }
                        else if(functionNO == 6022) {
                            flagThird = true;
                            dissmissProgress();
                            final String remind = jData.getAsString("2");
                            if (status < 0) {

                                Toast.makeText(mActivity, remind, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mActivity, "撤单请求已发送成功", Toast.LENGTH_SHORT).show();
                            }
                            // Blocks the handler's thread for 1.5 s before requesting today's
                            // orders again. Nothing else is handled during that time.
                            try {
                                Thread.sleep(1500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            requestDRWT();
                        }
                        else if (functionNO == 6013)
                        {
                            requestHoldStock();
                        }
                        else if (functionNO == 6012)
                        {
                            loadMoneyData();
                        }
                        else if (requestCodes[3] == requestNo && functionNO == 12)
                        {
                            if (currentStockRecord == null)
                            {
                                return;
                            }

                            updateModeForCode(currentStockRecord.MarketID,
                                    currentStockRecord.GroupFlag);

                            ArrayList<PbDealRecord> parsedDealRecords = PbHQDataManager
                                    .getInstance().parseHQDetailData(jData);

                            // A null parse keeps the previous records instead of clearing the
                            // list.
                            if (parsedDealRecords != null)
                            {
                                dealRecords.clear();
                                dealRecords.addAll(parsedDealRecords);
                            }

                            // The display list is rebuilt only while the detail tab is visible.
                            // The raw records above are updated regardless.
                            if (currentTab == tabDetail)
                            {
                                ArrayList<PbCJListData> parsedCJData = null;

                                if (currentMode == MODE_FILTER)
                                {
                                    parsedCJData = PbHQDataManager.getInstance()
                                            .getFilterDealList(currentStockRecord,
                                                    dealRecords, dealFilterThreshold);
                                    if (parsedCJData != null)
                                    {
                                        cjListData.clear();
                                        cjListData.addAll(parsedCJData);
                                    }

                                }
                                else if (currentMode == MODE_GEGU)
                                {
                                    parsedCJData = PbHQDataManager.getInstance().getGeguDealList(currentStockRecord, dealRecords, dealFilterThreshold);
                                    if (parsedCJData != null)
                                    {
                                        cjListData.clear();
                                        cjListData.addAll(parsedCJData);
                                    }
                                }

                                if (goldMxView != null) {
                                    goldMxView.updateData(cjListData);
                                }
                            }
                        }
                        else if (functionNO == 11) // 获取走势
                        {
                            ArrayList<PbTrendRecord> parsedTrendData = PbHQDataManager
                                    .getInstance().parseHQTrendData(jData,
                                            currentStockRecord);

                            // As with the deal records, a failed parse leaves the old trend data
                            // in place.
                            if (parsedTrendData != null)
                            {
                                trendRecords.clear();
                                trendRecords.addAll(parsedTrendData);
                            }
                            if (currentTab == tabTrend) {
                                if (trendLineView != null) {
                                    trendLineView.updateData(
                                            currentStockRecord, null);
                                }

                                trendLineView.updateAllView();
                            }
                        }
                        else if (functionNO == 6014)
                        {
                            updateChiCang(true);
                        }
                        else if (functionNO == 6044) {
                            // Available quantity is redrawn only when the reply has at least one
                            // data row. The values come from kmslValues, not from that row.
                            JSONArray data = (JSONArray) jData.get("data");
                            if (data != null && data.size() > 0) {
                                JSONObject obj = (JSONObject) data.get(0);
                                updateKMSLView(kmslValues);
                                refreshMonitorPage();
                            }
                        }
                    }
                    break;
                }
                // Pushed updates. The whole case is skipped while no trade data is loaded.
                case 1002:
                {
                    if (PbJYDataManager.getInstance().getCurrentTradeData() == null)
                        break;

                    if (moduleId == 90000) {
                        if (currentTab == tabSelf && selfView != null) {
                            selfView.updateData();
                        }

                        // Quote push. The watchlist is refreshed first; function 0 stops after
                        // that. Otherwise the current code, holdings and order state are refreshed
                        // too.
                        if (functionNO == 0)
                        {
                            break;
                        }
                        if (currentCodeInfo != null) {
                            onCurrentOptionChanged("", true, currentCodeInfo);
                        }
                        updateChiCang(false);
                        checkDrwtUpdates();
                        break;

                    }
                    else if (moduleId == 90002){
                        // Trade push. Field "223" status 1 reloads the revocable orders; status 5
                        // reloads holdings.
                        if (functionNO == 56004)
                        {
                            final int status = PbSTD.StringToInt(jData.getAsString("223"));
                            if (status == 1)
                            {
                                drwtCdArray = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
                                if (currentTab == tabRevocable) {
                                    if (kcView != null) {
                                        kcView.updateData();
                                    }
                                }
                            }
                            else if (status == 5)
                            {
                                updateChiCang(true);
                            }
                        }
                    }

                    break;
                }
                // List-row actions. arg1 carries the row index.
                case 100000:
                {
                    int index = msg.arg1;
                    loadCurrentOption(index);
                    break;
                }
                case 100001:
                {
                    int index = msg.arg1;
                    closePosition(index);
                    break;
                }
                case 100002:
                {
                    int index = msg.arg1;
                    submitQuickCloseOrder(index);
                    break;
                }
                // When the search has exactly one hit and the typed text equals its name, external
                // code, code or short spelling (ignoring case), the hit is applied without the
                // user picking it.
                case 100003://搜索的结果为一只证券
                {
                    if(searchResults.size()==1)
                    {
                        PbStockSearchDataItem item = searchResults.get(0);
                        String input_text = codeInput.getText().toString();
                        if(input_text.equalsIgnoreCase(item.name) || input_text.equalsIgnoreCase(item.extcode) || input_text.equalsIgnoreCase(item.code) || input_text.equalsIgnoreCase(item.jianpin))
                        {
                            procAutoSetSearchResult(item);
                        }
                    }
                    break;
                }
                case 100005:
                {
                    int index = msg.arg1;
                    openStockDetail(index);
                    break;
                }
                case 100011:
                {
                    int index = msg.arg1;
                    showRevokeDialog(index);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Handles the code keyboards. Digit, prefix, letter and space keys append their label to the
     * code input, or set it when the input is empty. The ABC and 123 keys swap between the two
     * popups, creating each one the first time it is needed. Later uses rebind the existing popup
     * to the input.
     */
    private View.OnClickListener clickListenerFirst = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            String keyText = null;
            switch (view.getId()) {
                case R.id.btn_digit_0:
                case R.id.btn_digit_1:
                case R.id.btn_digit_2:
                case R.id.btn_digit_3:
                case R.id.btn_digit_4:
                case R.id.btn_digit_5:
                case R.id.btn_digit_6:
                case R.id.btn_digit_7:
                case R.id.btn_digit_8:
                case R.id.btn_digit_9:
                {
                    TextView bt = (TextView) view;
                    keyText = bt.getText().toString();
                    if(codeInput.getText().length() == 0) {
                        codeInput.setText(keyText);
                    }else{
                        if (keyText == null) {
                            return;
                        }
                        String codeString = codeInput.getText().toString();
                        codeString = codeString + keyText;
                        codeInput.setText(codeString);
                    }

                    break;
                }
                case R.id.btn_digit_600:
                case R.id.btn_digit_601:
                case R.id.btn_digit_000:
                case R.id.btn_digit_002:
                case R.id.btn_digit_300:{
                    Button bt = (Button)view;
                    keyText = bt.getText().toString();
                    if(codeInput.getText().length() == 0) {
                        codeInput.setText(keyText);
                    }else{
                        if (keyText == null) {
                            return;
                        }
                        String codeString = codeInput.getText().toString();
                        codeString = codeString + keyText;
                        codeInput.setText(codeString);
                    }
                    break;
                }
                case R.id.btn_digit_ABC:{
                    digitKeyBoard.dismiss();
                    if(zmKeyBoard==null) {
                        // Not focusable, so the code input keeps focus and the system keyboard
                        // stays hidden while the popup is shown.
                        zmKeyBoard = new PbStockZMKeyBoard(mActivity, clickListenerFirst, codeInput, false);
                        zmKeyBoard.setOutsideTouchable(true);
                        zmKeyBoard.setFocusable(false);
                        zmKeyBoard.showAtLocation(mView.findViewById(R.id.qq_jy_up), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }else{
                        zmKeyBoard.ResetKeyboard(codeInput);
                        zmKeyBoard.setOutsideTouchable(true);
                        zmKeyBoard.setFocusable(false);
                        zmKeyBoard.showAtLocation(mView.findViewById(R.id.qq_jy_up), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }

                    break;
                }
                case R.id.btn_digit_confirm:{
                    digitKeyBoard.dismiss();
                    break;
                }
                case R.id.btn_digit_clear:{
                    if(codeInput.getText().length()>0) {
                        codeInput.setText("");
                    }
                    break;
                }
                case R.id.btn_zm_a:
                case R.id.btn_zm_b:
                case R.id.btn_zm_c:
                case R.id.btn_zm_d:
                case R.id.btn_zm_e:
                case R.id.btn_zm_f:
                case R.id.btn_zm_g:
                case R.id.btn_zm_h:
                case R.id.btn_zm_i:
                case R.id.btn_zm_j:
                case R.id.btn_zm_k:
                case R.id.btn_zm_l:
                case R.id.btn_zm_m:
                case R.id.btn_zm_n:
                case R.id.btn_zm_o:
                case R.id.btn_zm_p:
                case R.id.btn_zm_q:
                case R.id.btn_zm_r:
                case R.id.btn_zm_s:
                case R.id.btn_zm_t:
                case R.id.btn_zm_u:
                case R.id.btn_zm_v:
                case R.id.btn_zm_w:
                case R.id.btn_zm_x:
                case R.id.btn_zm_y:
                case R.id.btn_zm_z:{
                    Button bt = (Button)view;
                    keyText = bt.getText().toString();
                    if(codeInput.getText().length() == 0) {
                        codeInput.setText(keyText);
                    }else{
                        if (keyText == null) {
                            return;
                        }
                        String codeString = codeInput.getText().toString();
                        codeString = codeString + keyText;
                        codeInput.setText(codeString);
                    }
                    break;
                }
                case R.id.btn_zm_space:{
                    Button bt = (Button)view;
                    keyText = bt.getText().toString();
                    if(codeInput.getText().length() == 0) {
                        codeInput.setText(keyText);
                    }else{
                        if (keyText == null) {
                            return;
                        }
                        String codeString = codeInput.getText().toString();
                        codeString = codeString + keyText;
                        codeInput.setText(codeString);
                    }
                    break;
                }
                case R.id.btn_zm_123:{
                    zmKeyBoard.dismiss();
                    if(digitKeyBoard==null) {
                        digitKeyBoard = new PbStockDigitKeyBoard(mActivity, clickListenerFirst,codeInput);
                        digitKeyBoard.setOutsideTouchable(true);
                        digitKeyBoard.setFocusable(false);
                        digitKeyBoard.showAtLocation(mView.findViewById(R.id.qq_jy_up), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }else{
                        digitKeyBoard.ResetKeyboard(codeInput);
                        digitKeyBoard.setOutsideTouchable(true);
                        digitKeyBoard.setFocusable(false);
                        digitKeyBoard.showAtLocation(mView.findViewById(R.id.qq_jy_up), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                    break;
                }
                case R.id.btn_zm_confirm:{
                    zmKeyBoard.dismiss();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Handles the price and quantity keyboards. Price keys end in handlePollDelay(100). Keys that
     * return early skip it.
     */
    private View.OnClickListener clickListenerSecond = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            String keyText = null;
            switch (view.getId()){
                case R.id.btn_price_1:
                case R.id.btn_price_2:
                case R.id.btn_price_3:
                case R.id.btn_price_4:
                case R.id.btn_price_5:
                case R.id.btn_price_6:
                case R.id.btn_price_7:
                case R.id.btn_price_8:
                case R.id.btn_price_9:
                case R.id.btn_price_0:
                {
                    Button bt = (Button)view;
                    keyText = bt.getText().toString();
                    // A typed digit replaces the price when a quick price type or overprice mode
                    // is active, so the label text is overwritten instead of extended.
                    if((priceEdit.getText().length() == 0) || (orderMode != -1) || chaoyiOrderMode){
                        priceEdit.setText(keyText);
                    }else{
                        if (keyText != null) {
                            String codeString = priceEdit.getText().toString();
                            codeString = codeString + keyText;
                            priceEdit.setText(codeString);
                        }
                    }
                    // Any hand-typed price drops back to manual mode (-1) and clears the counters.
                    applyPriceType(-1);
                    orderMode = -1;
                    updateOrderPriceBtn();
                    resetCounters();
                    break;
                }
                case R.id.btn_count_1:
                case R.id.btn_count_2:
                case R.id.btn_count_3:
                case R.id.btn_count_4:
                case R.id.btn_count_5:
                case R.id.btn_count_6:
                case R.id.btn_count_7:
                case R.id.btn_count_8:
                case R.id.btn_count_9:
                case R.id.btn_count_0:
                // Quantity keys always append. The "00" key adds two zeros, so 5 becomes 500.
                case R.id.btn_count_00:{
                    Button bt = (Button) view;
                    keyText = bt.getText().toString();
                    if (keyText != null) {
                        String codeString = amountEdit.getText().toString();
                        codeString = codeString + keyText;
                        amountEdit.setText(codeString);
                    }
                    updateOrderPriceBtn();
                    resetCounters();
                    break;
                }
                case R.id.btn_price_point:{
                    Button bt = (Button) view;
                    keyText = bt.getText().toString();
                    if ((priceEdit.getText().length() == 0) || (orderMode != -1) || chaoyiOrderMode) {
                        priceEdit.setText(keyText);
                    } else {
                        if (keyText != null) {
                            String codeString = priceEdit.getText().toString();
                            codeString = codeString + keyText;
                            priceEdit.setText(codeString);
                        }
                    }
                    orderMode = -1;
                    applyPriceType(orderMode);
                    updateOrderPriceBtn();
                    resetCounters();
                    break;
                }
                case R.id.btn_price_clear:{
                    priceEdit.setText("");
                    orderMode = -1;
                    applyPriceType(orderMode);
                    updateOrderPriceBtn();
                    resetCounters();
                    break;
                }
                case R.id.btn_count_clear:{
                    amountEdit.setText("");
                    return;
                }
                case R.id.btn_price_del:{
                    // With a quick price type active, delete clears the whole label instead of
                    // removing one character.
                    if ((orderMode != -1) || chaoyiOrderMode) {
                        priceEdit.setText("");
                    } else {
                        if (priceEdit.getText().length() > 0) {
                            String codeString = priceEdit.getText().toString();
                            codeString = codeString.substring(0, codeString.length() - 1);
                            priceEdit.setText(codeString);
                        }
                    }
                    applyPriceType(-1);
                    orderMode = -1;
                    updateOrderPriceBtn();
                    resetCounters();
                    break;
                }
                case R.id.btn_count_del:{
                    if (amountEdit.getText().length() > 0) {
                        String codeString = amountEdit.getText().toString();
                        codeString = codeString.substring(0, codeString.length() - 1);
                        amountEdit.setText(codeString);
                    }
                    updateOrderPriceBtn();
                    return;
                }
                case R.id.btn_price_wc:{
                    priceKeyBoard.dismiss();
                    return;
                }
                case R.id.btn_count_wc:{
                    orderCountKeyBoard.dismiss();
                    return;
                }
                case R.id.btn_count_first:{
                    // Preset quantities are read from preferences, defaulting to 5, 10, 15 and 20
                    // for the four buttons. String.valueOf of an int never returns null.
                    keyText = String.valueOf(PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count1_xh", 5));
                    if (keyText == null) {
                        return;
                    }
                    amountEdit.setText(keyText);
                    return;
                }
                case R.id.btn_count_second:{
                    keyText = String.valueOf(PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count2_xh", 10));
                    if (keyText == null) {
                        return;
                    }
                    amountEdit.setText(keyText);
                    return;
                }
                case R.id.btn_count_third:{
                    keyText = String.valueOf(PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count3_xh", 15));
                    if (keyText == null) {
                        return;
                    }
                    amountEdit.setText(keyText);
                    return;
                }
                case R.id.btn_count_fourth:{
                    keyText = String.valueOf(PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count4_xh", 20));
                    if (keyText == null) {
                        return;
                    }
                    amountEdit.setText(keyText);
                    return;
                }
                case R.id.btn_price_duishoujia:{
                    applyPriceType(0);

                    setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[0]);
                    updateOrderPriceBtn();
                    resetCounters();
                    break;
                }
                case R.id.btn_price_zuixinjia:{
                    applyPriceType(1);
                    setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[1]);
                    updateOrderPriceBtn();
                    resetCounters();
                    break;

                }
                case R.id.btn_price_guadanjia:{
                    applyPriceType(2);
                    setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[2]);
                    updateOrderPriceBtn();
                    resetCounters();
                    break;
                }
                case R.id.btn_price_chaojia:{
                     // Overprice works only when the price keyboard allows it. It reuses the
                     // current orderMode to pick the label shown.
                     if(priceKeyBoard.getChaoYiEnable()==false){
                         return;
                     }
                     if (chaoyiOrderMode == false) {
                         chaoyiOrderMode = true;
                     }
                     keyText = PbQqSJPopWindow.sKjbjTypesSH[orderMode];
                     setPriceEditContent(keyText);
                     updateOrderPriceBtn();
                     resetCounters();
                     break;
                }
                default:
                    return;
            }

            handlePollDelay(100);
        }
    };
}
