/*
 * Picker for the trade server node. The node map passed by the login page is walked from Node1 to
 * NodeN using its NodeCount, and each node's NodeName is listed. The current index is checked
 * unless InputNull is set. A tap returns the 0-based row index with result code SERVER_BACK, so
 * row 0 stands for Node1, and then the screen closes.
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
import com.galrero.pbmobile.trade.adapter.PbTradeServerAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * 交易服务器(营业部节点)选择：列出登录页传来的当前交易类型的节点("NodeList"，
 * 即 {"NodeCount":n, "Node1":{"NodeName":..}, ...})，勾选当前节点("CurrentLoginServerIndex"，
 * 输入框为空时("InputNull")不勾选)。点选一行后以 SERVER_BACK 返回所选下标("LoginServerIndex"，从0起)。
 */
public class PbTradeServerChooseActivity extends PbBaseActivity implements View.OnClickListener {

    /** 登录页 onActivityResult 认的返回码 */
    public static final int SERVER_BACK = 21;

    private PbTradeServerAdapter adapter;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_trade_server_choose_activity);
        PbSystemBarEngine engine = new PbSystemBarEngine(this);
        engine.setBlueStatusBarTint();

        ImageView backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_trade_server_title);

        Intent intent = getIntent();
        ArrayList<String> names = new ArrayList<>();
        // 登录页传的是 JSONObject；经 Intent 传递后可能成为普通 Map
        Map<?, ?> nodeList = (Map<?, ?>) intent.getSerializableExtra("NodeList");
        // NodeCount must be a Number; a missing or string count leaves the list empty.
        if (nodeList != null && nodeList.get("NodeCount") instanceof Number) {
            int nodeCount = ((Number) nodeList.get("NodeCount")).intValue();
            for (int i = 0; i < nodeCount; i++) {
                // A missing node or name still adds an empty row, so row positions keep matching
                // node numbers. For example, with NodeCount 3 and no Node2, the rows are Node1's
                // name, "" and Node3's name.
                Map<?, ?> node = (Map<?, ?>) nodeList.get("Node" + (i + 1));
                Object nodeName = node == null ? null : node.get("NodeName");
                names.add(nodeName == null ? "" : nodeName.toString());
            }
        }
        adapter = new PbTradeServerAdapter(this, names);
        // -1 when InputNull is true, so no row is checked; otherwise the passed index, 0 by
        // default.
        adapter.setCurrentSelection(intent.getBooleanExtra("InputNull", false) ? -1 : intent.getIntExtra("CurrentLoginServerIndex", 0));

        ListView listView = (ListView) findViewById(R.id.lv_trade_server);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setCurrentSelection(position);
                adapter.notifyDataSetChanged();
                Intent data = new Intent();
                data.putExtra("LoginServerIndex", position);
                // Uses code 21 instead of RESULT_OK; the index runs from 0, one less than the node
                // number.
                setResult(SERVER_BACK, data);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_public_head_left_back) {
            finish();
        }
    }
}
