/*
 * Shows trade positions as a list inside a LinearLayout that inflates one layout holding a
 * ListView and its column titles. The adapter is built once around a single JSONArray, and
 * updateData refills that same array in place from the object's "data" field before notifying the
 * adapter. The handler and flag given to the constructor pass straight to the adapter.
 * updateTopTitle relabels the column headers through PbWordsMapper.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbXHTradePositionListViewAdapter;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbOption;
import com.galrero.uimanager.data.PbWordsMapper;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbXhCCView extends LinearLayout implements AdapterView.OnItemClickListener{

    private View contentView;                       // 整个布局View
    protected Context mContext;                     // 上下文
    private Handler handler;
    private PbXHTradePositionListViewAdapter adapter;         // 适配器
    private ArrayList<PbOption> optionList;
    private JSONArray dataArray;
    private ListView listView;                      // 列表
    private DisplayMetrics screenMetrics;           // 屏幕
    private boolean enableFlag = false;


    /**
     * 初始化
     *
     * @param context
     * @param handler
     * @param flag
     */
    public PbXhCCView(Context context, Handler handler,boolean flag) {
        super(context);
        mContext = context;
        this.handler = handler;
        // Must be set before initListView, because the adapter receives the flag when it is
        // created.
        enableFlag = flag;
        initScreenSize(); // 获取屏幕尺寸
        initListView(context);
        // Runs after initListView, because it looks up the title views in contentView.
        updateTopTitle();
    }

    private void initScreenSize() {
        screenMetrics = PbViewTools.getScreenSize(mContext);
    }

    private void initListView(Context context) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.pb_jy_qh_cc_view, null, false);
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(viewParams);
        setFocusable(true);
        setFocusableInTouchMode(true);

        if (listView == null) {
            listView = (ListView) contentView
                    .findViewById(R.id.pb_qq_trade_cc_listview);
            // The adapter keeps this array instance, so later updates change its contents and
            // never replace it.
            if (dataArray == null) {
                dataArray = new JSONArray();
            }
            adapter = new PbXHTradePositionListViewAdapter(mContext, dataArray,handler,enableFlag);
            listView.setAdapter(adapter);
        }

        addView(contentView);
        setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void updateDataInternal(JSONObject obj) {
        fillData(obj);
        notifyDataSet();
    }

    public void notifyDataSet() {
        adapter.notifyDataSetChanged();
    }

    public void resetCurrentIndex() {
        // Passes -1 as the checked index and then redraws the rows.
        adapter.setCheckedIndex(-1);
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears and refills the array instead of reassigning it, so the adapter's reference stays
     * valid. A missing "data" field empties the list, and a non-array value throws
     * ClassCastException at the cast.
     */
    private void fillData(JSONObject obj) {
        JSONArray array = (JSONArray) obj.get("data");
        if (array != null) {
            dataArray.clear();
            dataArray.addAll(array);
        } else {
            dataArray.clear();
        }

    }



    public void updateData(JSONObject jsonObject) {
        // A null object is ignored and the current rows stay as they are.
        if (jsonObject == null) {
            return;
        }
        updateDataInternal(jsonObject);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    public void updateTopTitle() {
        // In any of the three PbGlobalData modes, this relabels the contract and position columns
        // and hides the ky column with INVISIBLE, which keeps its space in the row.
        if (PbGlobalData.getInstance().isWxbxg()
                ||PbGlobalData.getInstance().isHxc()
                ||PbGlobalData.getInstance().isMgl()) {
            TextView mName = (TextView) contentView.findViewById(R.id.qh_jy_contract);
            mName.setText(PbWordsMapper.share().ss_cash_trade("合约"));
            TextView mCount = (TextView) contentView.findViewById(R.id.qh_jy_kcky);
            mCount.setText(PbWordsMapper.share().ss_cash_trade("持仓/可用"));

            TextView mAvable = (TextView) contentView.findViewById(R.id.qh_jy_ky);
            mAvable.setText(PbWordsMapper.share().ss_cash_trade("/可用"));
            mAvable.setTextColor(getResources().getColor(R.color.pb_color17));
            mAvable.setVisibility(View.INVISIBLE);
        }

        // The average-price title is set in every mode.
        TextView mAverageName = (TextView) contentView.findViewById(R.id.tv_average_price);
        mAverageName.setText(PbWordsMapper.share().ss_cash_trade("开仓")+"均价");
    }
}
