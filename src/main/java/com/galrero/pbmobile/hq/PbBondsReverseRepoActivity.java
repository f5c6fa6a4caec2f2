/*
 * Lists Shanghai and Shenzhen reverse repo contracts and keeps their quotes live. On creation it
 * looks up the quote module, sets up the header and the list, and loads the contracts from both
 * markets' name tables into mItems. The adapter, the click handler and the subscription all read
 * mItems. Each resume subscribes to quotes for every loaded contract. Quote pushes only redraw the
 * list, because each row reads its latest quote from PbHQDataManager when drawn. A status 20
 * report from module 90000 reloads the contracts and subscribes again.
 */
package com.galrero.pbmobile.hq;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.util.ArrayList;

/**
 * Bond reverse repo page (802152): the Shanghai and Shenzhen reverse repo contracts from the
 * name tables with their latest annual rate (the price) and change, kept live by subscription.
 * A tap opens the stock order page to lend (sell) that contract.
 */
public class PbBondsReverseRepoActivity extends PbBaseActivity implements View.OnClickListener
{
    private static final int PAGE_ID = 802152;
    private static final int TRADE_PAGE_ID = 802102;
    /**
     * Market ids used to pick both the name table and its data in loadItems.
     */
    private static final short MARKET_SH = 1000;
    private static final short MARKET_SZ = 1001;

    /**
     * Filled by queryModule in onPreCreated; while it holds no module, subscribe sends nothing.
     */
    private final PbModuleObject mHQModule = new PbModuleObject();
    private final ArrayList<PbNameTableItem> mItems = new ArrayList<PbNameTableItem>();
    private RepoAdapter mAdapter;

    private final PbHandler mHandler = new PbHandler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Messages that preHandleMessage turns down are dropped here.
            if (!preHandleMessage(msg))
            {
                return;
            }
            Bundle data = msg.getData();
            if (msg.what == 1002)
            {
                // Only a redraw: getView fetches each row's current quote itself.
                mAdapter.notifyDataSetChanged();
            }
            else if (msg.what == 1004 && data != null && data.getInt("moduleId") == 90000 && data.getInt("status") == 20)
            {
                // loadItems skips markets whose name table is missing, so this later reload can
                // fill the list, and the new contracts are then subscribed.
                loadItems();
                subscribe();
            }
        }
    };

    @Override
    public void onPreCreated()
    {
        super.onPreCreated();
        setContentView(R.layout.pb_hq_bonds_reverse_repo_activity);
        mPagerId = PAGE_ID;
        mOwner = PAGE_ID;
        mReceiver = PAGE_ID;
        mBaseHandler = mHandler;
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, mHQModule);

        TextView title = (TextView) findViewById(R.id.tv_public_head_middle_name);
        title.setVisibility(View.VISIBLE);
        title.setText("国债逆回购");
        ImageView back = (ImageView) findViewById(R.id.img_public_head_left_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);

        ListView listView = (ListView) findViewById(R.id.lv_bonds_reverse_repo);
        listView.setEmptyView(findViewById(R.id.tv_bonds_reverse_repo_empty));
        mAdapter = new RepoAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Positions index mItems directly, since this list adds no header rows.
                PbNameTableItem item = mItems.get(position);
                PbStockRecord record = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData(record, item.MarketID, item.ContractID, true);
                // The record is looked up fresh so the order page opens with this contract's
                // current quote.
                PbQuickTradeManager.getInstance().quickJumpTrade(false, record, TRADE_PAGE_ID);
            }
        });
        // Loads contracts before onResume runs, so its subscribe covers them.
        loadItems();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        subscribe();
    }

    /** Reverse repo contracts of both exchanges, Shanghai first, in name-table order. */
    private void loadItems()
    {
        mItems.clear();
        // Shanghai is read first, so its contracts are listed above Shenzhen's.
        for (short market : new short[]{MARKET_SH, MARKET_SZ})
        {
            PbNameTable table = PbHQDataManager.getInstance().getNameTable(market);
            if (table == null)
            {
                continue;
            }
            for (PbNameTableItem item : table.getData(market))
            {
                // Keeps only the items PbDataTools reports as reverse repo bonds.
                if (PbDataTools.isBondsBackReverse(item))
                {
                    mItems.add(item);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private void subscribe()
    {
        // With no module or no contracts there is nothing to send.
        if (mHQModule.mModuleObj == null || mItems.isEmpty())
        {
            return;
        }
        // Builds {"1":[{"2":market,"3":code},...]} with the market written as text; for example, a
        // Shanghai contract gives "2":"1000".
        JSONArray list = new JSONArray();
        for (PbNameTableItem item : mItems)
        {
            JSONObject code = new JSONObject();
            code.put("2", PbSTD.IntToString(item.MarketID));
            code.put("3", item.ContractID);
            list.add(code);
        }
        // The request is sent with this page id as both owner and receiver.
        JSONObject request = new JSONObject();
        request.put("1", list);
        ((PbHQService) mHQModule.mModuleObj).HQSubscribe(PAGE_ID, PAGE_ID, 0, request.toJSONString());
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.img_public_head_left_back)
        {
            finish();
        }
    }

    private class RepoAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return mItems.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                // Row views are inflated only when none is recycled.
                convertView = LayoutInflater.from(PbBondsReverseRepoActivity.this)
                        .inflate(R.layout.pb_hq_bonds_reverse_repo_item, parent, false);
            }
            PbNameTableItem item = mItems.get(position);
            PbStockRecord record = new PbStockRecord();
            // The return value says whether a quote exists; without one, both the rate and the
            // change show "--".
            boolean hasQuote = PbHQDataManager.getInstance().getHQData(record, item.MarketID, item.ContractID, false);
            ((TextView) convertView.findViewById(R.id.tv_repo_name)).setText(item.ContractName);
            ((TextView) convertView.findViewById(R.id.tv_repo_code)).setText(item.ContractID);
            TextView rate = (TextView) convertView.findViewById(R.id.tv_repo_rate);
            TextView change = (TextView) convertView.findViewById(R.id.tv_repo_zd);
            if (hasQuote)
            {
                // The rate and the change are both colored by the color PbViewTools gives for
                // field 5.
                int color = PbViewTools.getColorByFieldID(record, 5);
                rate.setText(PbViewTools.getStringByFieldID(record, 5));
                rate.setTextColor(color);
                change.setText(PbViewTools.getStringByFieldID(record, 32));
                change.setTextColor(color);
            }
            else
            {
                rate.setText("--");
                change.setText("--");
            }
            return convertView;
        }
    }
}
