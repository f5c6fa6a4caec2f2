/*
 * Picker for the trade login type, opened by the login page for a result. Each entry of the passed
 * list is turned into a display name, keeping the list order, and the adapter checks the current
 * index. A tap returns that row's index, not the type value, with result code LOGIN_TYPE_TRANS,
 * and then the screen closes. The back button closes the screen without setting a result.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.constants.PbAppConstants;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.adapter.PbTradeLeiXingAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易类型选择：列出登录页传来的交易类型("LoginTypeList")，勾选当前类型("CurrentLoginTypeIndex"，
 * 输入框为空时("InputNull")不勾选)。点选一行后以 LOGIN_TYPE_TRANS 返回所选下标("LoginTypeIndex")。
 */
public class PbTradeLeiXingActivity extends PbBaseActivity implements View.OnClickListener {

    /** 登录页 onActivityResult 认的返回码 */
    public static final int LOGIN_TYPE_TRANS = 11;

    /**
     * Typed List<?> because the extra may be a JSONArray or a plain list; its elements are read
     * only through String.valueOf.
     */
    private List<?> loginTypeList;
    private PbTradeLeiXingAdapter adapter;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_trade_login_type_activity);
        PbSystemBarEngine engine = new PbSystemBarEngine(this);
        engine.setBlueStatusBarTint();

        ImageView backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_trade_login_type_title);

        Intent intent = getIntent();
        // 登录页传的是 JSONArray；经 Intent 传递后可能成为普通 List
        loginTypeList = (List<?>) intent.getSerializableExtra("LoginTypeList");
        // A missing extra becomes an empty list, so the loop and the adapter still run and the
        // screen simply shows no rows.
        if (loginTypeList == null) {
            loginTypeList = new ArrayList<>();
        }
        ArrayList<String> names = new ArrayList<>();
        for (Object type : loginTypeList) {
            // String.valueOf treats numbers and strings alike: both 5 and "5" become "5", which
            // maps to the margin name.
            names.add(getLoginTypeName(String.valueOf(type)));
        }
        adapter = new PbTradeLeiXingAdapter(this, names);
        // InputNull set to true forces -1, so no row is checked; otherwise the passed index is
        // used, 0 by default.
        adapter.setSelection(intent.getBooleanExtra("InputNull", false) ? -1 : intent.getIntExtra("CurrentLoginTypeIndex", 0));

        ListView listView = (ListView) findViewById(R.id.lv_trade_login_type);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelection(position);
                adapter.notifyDataSetChanged();
                Intent data = new Intent();
                data.putExtra("LoginTypeIndex", position);
                // Uses code 11 instead of RESULT_OK, so the caller must test for LOGIN_TYPE_TRANS
                // to read LoginTypeIndex.
                setResult(LOGIN_TYPE_TRANS, data);
                finish();
            }
        });
    }

    /**
     * 交易类型的显示名，与登录页的类型名一致；未知类型显示类型号本身
     */
    private String getLoginTypeName(String type) {
        // Exact string match: for example "6" gives TRADE_TYPENAME_QQ, while "9" has no branch and
        // is shown as "9".
        if ("0".equals(type)) {
            return PbAppConstants.TRADE_TYPENAME_ZQ;
        } else if ("5".equals(type)) {
            return PbAppConstants.TRADE_TYPENAME_MARGIN;
        } else if ("6".equals(type)) {
            return PbAppConstants.TRADE_TYPENAME_QQ;
        } else if ("7".equals(type)) {
            return PbAppConstants.TRADE_TYPENAME_HJ;
        } else if ("8".equals(type)) {
            return PbAppConstants.TRADE_TYPENAME_QH;
        } else if ("10".equals(type)) {
            return PbAppConstants.TRADE_TYPENAME_XH;
        }
        return type;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_public_head_left_back) {
            finish();
        }
    }
}
