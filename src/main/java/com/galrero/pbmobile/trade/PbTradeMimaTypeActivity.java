/*
 * Picker for the password type used by the password-change page. The passed names are listed with
 * the current index checked. A tap returns the tapped index under
 * PbTradePwdChangeActivity.KEY_MIMA_TYPE_INDEX with that class's RESULT_CODE_MIMA_TYPE, and then
 * the screen closes. Taking the key and the code from the caller's class keeps both sides in step.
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
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.adapter.PbTradeLeiXingAdapter;

import java.util.ArrayList;

/**
 * 修改密码页的密码类型选择：列出传来的类型名("TypeNameArray")，勾选当前类型("MimaTypeIndex")。
 * 点选一行后以 RESULT_CODE_MIMA_TYPE 返回所选下标(KEY_MIMA_TYPE_INDEX)。
 */
public class PbTradeMimaTypeActivity extends PbBaseActivity implements View.OnClickListener {

    private PbTradeLeiXingAdapter adapter;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_trade_mima_type_activity);
        PbSystemBarEngine engine = new PbSystemBarEngine(this);
        engine.setBlueStatusBarTint();

        ImageView backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_trade_mima_type_title);

        Intent intent = getIntent();
        ArrayList<String> typeNames = intent.getStringArrayListExtra("TypeNameArray");
        // A missing extra becomes an empty list, so the screen shows no rows.
        if (typeNames == null) {
            typeNames = new ArrayList<>();
        }
        adapter = new PbTradeLeiXingAdapter(this, typeNames);
        // Defaults to 0, checking the first row; unlike the other pickers, there is no way to show
        // no check.
        adapter.setSelection(intent.getIntExtra("MimaTypeIndex", 0));

        ListView listView = (ListView) findViewById(R.id.lv_trade_mima_type);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelection(position);
                adapter.notifyDataSetChanged();
                Intent data = new Intent();
                data.putExtra(PbTradePwdChangeActivity.KEY_MIMA_TYPE_INDEX, position);
                setResult(PbTradePwdChangeActivity.RESULT_CODE_MIMA_TYPE, data);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_public_head_left_back) {
            // Leaving by back sets no result, so the caller receives the default cancelled code
            // and no index.
            finish();
        }
    }
}
