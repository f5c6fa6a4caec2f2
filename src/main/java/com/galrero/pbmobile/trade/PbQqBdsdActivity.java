/*
 * Lets the user lock or unlock an underlying holding. On creation it asks for the holdings (6106)
 * and the day's non-trade orders (6103). Tapping a holding stores it in selectedHold and asks for
 * the lockable or unlockable amount (6104), and the confirm button sends the typed amount (6105).
 * Every answer arrives in messageHandler as message 1000 keyed by functionNO, and the lists and
 * the maximum are then rebuilt from the current PbTradeData, not from the message itself. bdType
 * follows the radio group and is sent with each 6104 and 6105 request.
 */
package com.galrero.pbmobile.trade;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.adapter.PbTradeBDListViewAdapter;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.util.ArrayList;

/**
 * 备兑锁定/解锁（页面 802208）。
 * 上面选锁定或解锁、点标的证券持仓（6106）里的一行选标的，查可锁定/可解锁数量（6104），
 * 输入数量后提交（6105）；下面列出当日的锁定/解锁委托（6103 中状态为锁定、解锁的）。
 */
public class PbQqBdsdActivity extends PbBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private static final char TYPE_LOCK = '3';   // 锁定
    private static final char TYPE_UNLOCK = '4'; // 解锁

    private TextView codeText;
    private TextView maxText;
    private EditText amountEdit;
    private Button confirmButton;

    private ArrayList<JSONObject> holdItems;      // 标的证券持仓
    private ArrayList<JSONObject> entrustItems;   // 当日锁定/解锁委托
    private PbTradeBDListViewAdapter holdAdapter;
    private PbTradeBDListViewAdapter entrustAdapter;

    /**
     * Starts as lock so that it matches the radio button checked in onPreCreated.
     */
    private char bdType = TYPE_LOCK;
    private JSONObject selectedHold;              // 选中的标的，未选时为 null

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_jy_qq_bdsd_activity);
        PbSystemBarEngine engine = new PbSystemBarEngine(this);
        engine.setBlueStatusBarTint();

        // mPagerId is passed as both page arguments of every request, and messageHandler becomes
        // the page's handler for the answers.
        mPagerId = 802208;
        mBaseHandler = messageHandler;

        ImageView backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_trade_bdsd_title);

        RadioGroup typeGroup = (RadioGroup) findViewById(R.id.rg_bdsd_type);
        // check() runs before the listener is attached, so setting the initial lock choice does
        // not call onCheckedChanged.
        typeGroup.check(R.id.rb_bdsd_lock);
        typeGroup.setOnCheckedChangeListener(this);

        codeText = (TextView) findViewById(R.id.tv_bdsd_code);
        maxText = (TextView) findViewById(R.id.tv_bdsd_max);
        amountEdit = (EditText) findViewById(R.id.et_bdsd_amount);
        confirmButton = (Button) findViewById(R.id.btn_bdsd_confirm);
        confirmButton.setOnClickListener(this);

        holdItems = new ArrayList<>();
        holdAdapter = new PbTradeBDListViewAdapter(this, holdItems, true);
        ListView holdList = (ListView) findViewById(R.id.lv_bdsd_hold);
        holdList.setAdapter(holdAdapter);
        holdList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes holdItems directly, because the adapter was built on that same
                // list.
                selectHold(holdItems.get(position));
            }
        });

        entrustItems = new ArrayList<>();
        entrustAdapter = new PbTradeBDListViewAdapter(this, entrustItems, false);
        ListView entrustList = (ListView) findViewById(R.id.lv_bdsd_entrust);
        entrustList.setAdapter(entrustAdapter);

        requestLists();
    }

    // 标的证券持仓和非交易委托
    private void requestLists() {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        // With no current trade account nothing is requested, and both lists stay empty.
        if (tradeData == null) {
            return;
        }
        PbJYDataManager.getInstance().Request_ListQuery(6106, mPagerId, mPagerId, -1, null);
        PbJYDataManager.getInstance().Request_ListQuery(6103, mPagerId, mPagerId, -1, null);
    }

    private void selectHold(JSONObject hold) {
        selectedHold = hold;
        String name = hold.getAsString("64");
        String code = hold.getAsString("63");
        // Shows "name code", or only the code when field 64 is empty. The old maximum is cleared
        // because it belonged to the previously selected holding.
        codeText.setText(TextUtils.isEmpty(name) ? code : name + " " + code);
        maxText.setText("");
        requestBDSL(6104, "");
    }

    /**
     * 6104 查可锁定/可解锁数量，6105 提交锁定/解锁。
     */
    private int requestBDSL(int functionNo, String qty) {
        // Returns -1 without sending anything when there is no account or no selected holding;
        // otherwise it returns what Request_BDSL returns. Market and code come from fields 54 and
        // 63 of the selected row, and the shareholder account and seat are looked up for that
        // market. The 6104 query sends an empty quantity.
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null || selectedHold == null) {
            return -1;
        }
        String market = selectedHold.getAsString("54");
        String code = selectedHold.getAsString("63");
        return PbJYDataManager.getInstance().Request_BDSL(tradeData.cid, mPagerId, mPagerId, market, code, qty, bdType,
                tradeData.GetGDZHFromMarket(market), tradeData.GetXWHFromMarket(market), functionNo);
    }

    private void submit() {
        if (selectedHold == null) {
            showAlert(getString(R.string.IDS_trade_bdsd_no_code));
            return;
        }
        String qty = amountEdit.getText().toString().trim();
        // The amount must convert to a positive integer: for example "0" is refused, while "100"
        // is sent exactly as typed.
        if (PbSTD.StringToInt(qty) <= 0) {
            showAlert(getString(R.string.IDS_trade_bdsd_no_amount));
            return;
        }
        requestBDSL(6105, qty);
    }

    private void showAlert(String msg) {
        new PbAlertDialog(this).builder().setTitle("提示").setMsg(msg)
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    private void updateHoldList() {
        // The list is cleared before it is filled, so a repeated 6106 answer replaces the rows
        // instead of appending. The adapter is notified even when a missing account leaves the
        // list empty.
        holdItems.clear();
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData != null) {
            addRows(holdItems, (JSONArray) tradeData.GetBDCC().get("data"));
        }
        holdAdapter.notifyDataSetChanged();
    }

    private void updateEntrustList() {
        entrustItems.clear();
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData != null) {
            // true：只留状态为锁定、解锁的非交易委托
            addRows(entrustItems, tradeData.GetFJYWT(true));
        }
        entrustAdapter.notifyDataSetChanged();
    }

    private void addRows(ArrayList<JSONObject> rows, JSONArray data) {
        // A null array adds nothing, and each element is cast to JSONObject as it is added.
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            rows.add((JSONObject) data.get(i));
        }
    }

    // 6104 的应答按锁定/解锁分开存放，数量在 "265"（与请求里的数量同一字段）
    private void updateMaxAmount() {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }
        // Answers to 6104 are stored separately for unlock and lock, so the one matching the
        // current bdType is read. Only the first row is used, and its value is cast to int, which
        // drops any fraction. A missing or empty array leaves the maximum blank.
        JSONObject result = bdType == TYPE_UNLOCK ? tradeData.GetBDKJDSL() : tradeData.GetBDKDJSL();
        JSONArray data = (JSONArray) result.get("data");
        String max = "";
        if (data != null && !data.isEmpty()) {
            max = PbSTD.IntToString((int) PbSTD.StringToValue(((JSONObject) data.get(0)).getAsString("265")));
        }
        maxText.setText(max);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any checked button other than unlock counts as lock. The maximum is cleared because it
        // was for the other type, and it is asked for again only when a holding is selected.
        bdType = checkedId == R.id.rb_bdsd_unlock ? TYPE_UNLOCK : TYPE_LOCK;
        confirmButton.setText(bdType == TYPE_UNLOCK ? R.string.IDS_trade_bdsd_unlock : R.string.IDS_trade_bdsd_lock);
        maxText.setText("");
        if (selectedHold != null) {
            requestBDSL(6104, "");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_public_head_left_back) {
            finish();
        } else if (id == R.id.btn_bdsd_confirm) {
            submit();
        }
    }

    private PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            // preHandleMessage runs first and can stop the message before anything here is
            // touched.
            if (!preHandleMessage(msg)) {
                return;
            }
            Bundle bundle = msg.getData();
            if (bundle == null || msg.what != 1000) {
                return;
            }
            int functionNo = bundle.getInt("functionNO");
            JSONObject jData = (JSONObject) bundle.getSerializable("jData");
            if (jData == null) {
                return;
            }
            // Field 1 of the answer is the result code, and a negative value means failure. On a
            // failed 6105, field 2 is the text shown in the alert.
            boolean ok = PbSTD.StringToInt(jData.getAsString("1")) >= 0;
            switch (functionNo) {
                // 6106 and 6103 refresh from the stored data whether or not ok is true.
                case 6106:
                    updateHoldList();
                    break;
                case 6103:
                    updateEntrustList();
                    break;
                case 6104:
                    if (ok) {
                        updateMaxAmount();
                    }
                    break;
                case 6105:
                    if (!ok) {
                        showAlert(jData.getAsString("2"));
                        break;
                    }
                    // On success the amount box is emptied, and the holdings, the orders and the
                    // maximum are all asked for again, because the lock changes them.
                    Toast.makeText(PbQqBdsdActivity.this, R.string.IDS_trade_bdsd_sent, Toast.LENGTH_SHORT).show();
                    amountEdit.setText("");
                    requestLists();
                    requestBDSL(6104, "");
                    break;
                default:
                    break;
            }
        }
    };
}
