/*
 * Shows a quote page of index groups, each group having six rows, and lets the user open a group
 * or a single index. initData inflates the layout and wires the four group headers. loadIndexData
 * then takes four code lists from PbGlobalData and merges them into allCodeInfos, and bindViews
 * fills each row with a contract name and three quote values looked up in PbHQDataManager.
 * updateView runs bindViews again to refresh the rows. A header click sends UI command 801107 with
 * a group key. A row click reads the row's shown name, and openQuote matches it against
 * allCodeInfos to send command 801001 or show the register page.
 */
package com.galrero.pbmobile.hq.pager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBasePager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbMyListener;
import com.galrero.pbmobile.customui.PbPullToRefreshLayout;
import com.galrero.pbmobile.hq.PbGuPiaoFragment;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

/**
 * 行情-指数
 */

public class PbZhiShuPager extends PbBasePager implements View.OnClickListener {
    /**
     * SHANGZ through QUANQ are the values onClick puts under "KEY" for the four header rows, with
     * the group named in the comment beside each.
     */
    public static final int SHANGZ = 1; // 上证
    public static final int SHENGZ = 2; // 深证
    public static final int GUZHI = 3; // 股指
    public static final int QUANQ = 4; // 全球
    public static final int HANGYE = 5; // 行业
    public static final int DIQU = 6; // 地区
    public static final int GAILIAN = 7;// 概念
    public static final int GEGUPAIXU = 8; // 个股排序

    private int tabIndex = SHANGZ;

    private PbGuPiaoFragment fragment;

    private View rootView;
    private RelativeLayout shangzLayout;

    private RelativeLayout shenzLayout;

    private RelativeLayout guzhiLayout;

    private RelativeLayout quanqiuLayout;
    private View shangzInclude;
    private View shenzInclude;
    private View quanqiuInclude;

    private View guzhiInclude;
    private ImageView shangzIcon;
    private ImageView shenzIcon;
    private ImageView guzhiIcon;
    private ImageView quanqiuIcon;



    /**
     * Merged list of all four groups, in the order gzZhiSzInfos, gnZhiShengzInfos, gnZhiGzqhInfos,
     * guZhiQqInfos. openQuote searches it by contract name, so when two groups hold the same name,
     * the entry from the earlier group wins.
     */
    private ArrayList<PbCodeInfo> allCodeInfos;
    /**
     * The four lists fill the rows as follows: gzZhiSzInfos fills the shangz rows,
     * gnZhiShengzInfos the shenz rows, gnZhiGzqhInfos the guzhi rows and guZhiQqInfos the quanqiu
     * rows. Entry i goes to row i, and any entries past the sixth are never shown.
     */
    private ArrayList<PbCodeInfo> gzZhiSzInfos;
    private ArrayList<PbCodeInfo> gnZhiShengzInfos;
    private ArrayList<PbCodeInfo> gnZhiGzqhInfos;
    private ArrayList<PbCodeInfo> guZhiQqInfos;

    /**
     * Each of these lists holds exactly one container view, so the collecting loops in bindViews
     * run once per group.
     */
    private ArrayList<View> shangzIncludes;
    private ArrayList<View> shenzIncludes;
    private ArrayList<View> guzhiIncludes;
    private ArrayList<View> quanqiuIncludes;

    /**
     * Six row views per group, in the order their ids are added in bindViews. onClick's get(0) to
     * get(5) depend on that order matching the row ids.
     */
    private ArrayList<View> shangzItemViews;
    private ArrayList<View> shenzItemViews;
    private ArrayList<View> guzhiItemViews;
    private ArrayList<View> quanqiuItemViews;

    /**
     * onClick sets both fields just before calling openQuote, and openQuote reads only
     * selectedName.
     */
    private View selectedView;
    private String selectedName;

    public static final int VIEW_ONE = 1;
    public static final int VIEW_TWO = 2;
    public static final int VIEW_THREE = 3;
    public static final int VIEW_FOUR = 4;
    public static final int VIEW_FIVE = 5;
    public static final int VIEW_SIX = 6;

    private Context activityContext;

    /**
     * The fragment is kept so that initData can record this pager as the fragment's current page.
     */
    public PbZhiShuPager(Activity activity,PbGuPiaoFragment fragment) {
        super(activity);
        activityContext = activity;
        this.fragment = fragment;
    }

    @Override
    public void initData() {
        // 各个页面的视图不同,重写该方法,并实现各自的视图
        rootView = View.inflate(mActivity, R.layout.pb_hq_gupiao_guzhi_pager, null);
        // Marks the owning fragment's current page as the index page each time this pager builds
        // its view.
        fragment.mCurrentPager = fragment.GP_ZHISHU_PAGE;
        shangzLayout = (RelativeLayout) rootView.findViewById(R.id.rl_shangz);

        shenzLayout = (RelativeLayout) rootView.findViewById(R.id.rl_shenz);

        guzhiLayout = (RelativeLayout) rootView.findViewById(R.id.rl_guzhi);

        quanqiuLayout = (RelativeLayout) rootView.findViewById(R.id.rl_quanqiu);



        // These header rows lead to the 801107 branches of onClick, which carry the group key.
        shangzLayout.setOnClickListener(this);
        shenzLayout.setOnClickListener(this);
        guzhiLayout.setOnClickListener(this);
        quanqiuLayout.setOnClickListener(this);


        // The list is created only once. loadIndexData appends to it and never clears it.
        if (allCodeInfos == null) {
            allCodeInfos = new ArrayList<>();
        }

        PbPullToRefreshLayout refreshLayout = (PbPullToRefreshLayout) rootView.findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(new PbMyListener());


        // 1.初始化指数信息
        loadIndexData();

        // 2.绑定指数上下的UI
        bindViews();

        // 将自定义的布局文件添加到frameLayout中
        mflContent.addView(rootView);
    }


    /**
     * 初始化指数信息
     */
    private void loadIndexData() {
        // All four lists are fetched again if any one of them is null. Once all four are set,
        // later calls reuse the same list objects.
        if (gzZhiSzInfos == null || gnZhiShengzInfos == null || gnZhiGzqhInfos == null || guZhiQqInfos == null) {
            gzZhiSzInfos = PbGlobalData.getInstance().getGZZhiSZArray();
            gnZhiShengzInfos = PbGlobalData.getInstance().getGNZhiShengZArray();
            gnZhiGzqhInfos = PbGlobalData.getInstance().getGNZhiGZQHArray();
            guZhiQqInfos = PbGlobalData.getInstance().getGuZhiQQArray();
        }

        // Every call appends all four lists again. Repeated entries don't change openQuote,
        // because it acts on the first entry whose name matches.
        if (allCodeInfos != null && gzZhiSzInfos != null && gnZhiShengzInfos != null && gnZhiGzqhInfos != null && guZhiQqInfos != null) {
            allCodeInfos.addAll(gzZhiSzInfos);
            allCodeInfos.addAll(gnZhiShengzInfos);
            allCodeInfos.addAll(gnZhiGzqhInfos);
            allCodeInfos.addAll(guZhiQqInfos);
        }

        // rootView must already be inflated here, because bindViews looks up every view through
        // it. Since initData calls bindViews again right after this, the rows get filled twice
        // during setup.
        bindViews();
    }

    /**
     * 绑定各view
     */
    private void bindViews() {
        /*---------------------上下视图start-------------------------*/
        shangzInclude = rootView.findViewById(R.id.incl_shangz);
        shenzInclude = rootView.findViewById(R.id.incl_shenz);
        guzhiInclude = rootView.findViewById(R.id.incl_guzhi);
        quanqiuInclude = rootView.findViewById(R.id.incl_quanqiu);

        // The lists are rebuilt on every call, so after updateView the get(i) calls in onClick
        // index the newest row views instead of stale ones.
        shangzIncludes = new ArrayList<>();
        shenzIncludes = new ArrayList<>();
        guzhiIncludes = new ArrayList<>();
        quanqiuIncludes = new ArrayList<>();

        shangzIncludes.add(shangzInclude);
        shenzIncludes.add(shenzInclude);
        guzhiIncludes.add(guzhiInclude);
        quanqiuIncludes.add(quanqiuInclude);

        // The include containers get this listener, but onClick has no branch for their ids, so
        // clicks on them do nothing.
        shangzInclude.setOnClickListener(this);
        shenzInclude.setOnClickListener(this);
        guzhiInclude.setOnClickListener(this);
        quanqiuInclude.setOnClickListener(this);

        shangzItemViews = new ArrayList<>();
        for (View shangzIncludeTmp : shangzIncludes) {
            // The order of these six ids sets the row index. Row k shows entry k of gzZhiSzInfos
            // and is fetched as get(k) in onClick.
            shangzItemViews.add(shangzIncludeTmp.findViewById(R.id.incld_one));
            shangzItemViews.add(shangzIncludeTmp.findViewById(R.id.incld_two));
            shangzItemViews.add(shangzIncludeTmp.findViewById(R.id.incld_three));
            shangzItemViews.add(shangzIncludeTmp.findViewById(R.id.incld_four));
            shangzItemViews.add(shangzIncludeTmp.findViewById(R.id.incld_five));
            shangzItemViews.add(shangzIncludeTmp.findViewById(R.id.incld_six));
        }

        // Row clicks reach the incld_* branches of onClick, which open a single quote.
        for (View shangzItemView : shangzItemViews) {
            shangzItemView.setOnClickListener(this);
        }


        shenzItemViews = new ArrayList<>();
        for (View shenzIncludeTmp : shenzIncludes) {
            shenzItemViews.add(shenzIncludeTmp.findViewById(R.id.incld_shenzhenone));
            shenzItemViews.add(shenzIncludeTmp.findViewById(R.id.incld_shenzhentwo));
            shenzItemViews.add(shenzIncludeTmp.findViewById(R.id.incld_shenzhenthree));
            shenzItemViews.add(shenzIncludeTmp.findViewById(R.id.incld_shenzhenfour));
            shenzItemViews.add(shenzIncludeTmp.findViewById(R.id.incld_shenzhenfive));
            shenzItemViews.add(shenzIncludeTmp.findViewById(R.id.incld_shenzhensix));
        }

        for (View shenzItemView : shenzItemViews) {
            shenzItemView.setOnClickListener(this);
        }


        guzhiItemViews = new ArrayList<>();
        for (View guzhiIncludeTmp : guzhiIncludes) {
            guzhiItemViews.add(guzhiIncludeTmp.findViewById(R.id.incld_oneb));
            guzhiItemViews.add(guzhiIncludeTmp.findViewById(R.id.incld_twob));
            guzhiItemViews.add(guzhiIncludeTmp.findViewById(R.id.incld_threeb));
            guzhiItemViews.add(guzhiIncludeTmp.findViewById(R.id.incld_fourb));
            guzhiItemViews.add(guzhiIncludeTmp.findViewById(R.id.incld_fiveb));
            guzhiItemViews.add(guzhiIncludeTmp.findViewById(R.id.incld_sixb));
        }

        for (View guzhiItemView : guzhiItemViews) {
            guzhiItemView.setOnClickListener(this);
        }


        quanqiuItemViews = new ArrayList<>();
        for (View quanqiuIncludeTmp : quanqiuIncludes) {
            quanqiuItemViews.add(quanqiuIncludeTmp.findViewById(R.id.incld_onec));
            quanqiuItemViews.add(quanqiuIncludeTmp.findViewById(R.id.incld_twoc));
            quanqiuItemViews.add(quanqiuIncludeTmp.findViewById(R.id.incld_threec));
            quanqiuItemViews.add(quanqiuIncludeTmp.findViewById(R.id.incld_fourc));
            quanqiuItemViews.add(quanqiuIncludeTmp.findViewById(R.id.incld_fivec));
            quanqiuItemViews.add(quanqiuIncludeTmp.findViewById(R.id.incld_sixc));
        }

        for (View quanqiuItemView : quanqiuItemViews) {
            quanqiuItemView.setOnClickListener(this);
        }/*---------------------上下视图end---------------------------*/

        // 数据
        int tagIndex = 0;
        // Reused holder for one row's four cells: the name, the two price cells and the change
        // cell. It is refilled for every row of every group.
        TextView[] textViews = new TextView[4];



        // 全球
        for (View quanqiuItemViewTmp : quanqiuItemViews) {
            // tagIndex is shared by all four fill loops and is reset to 0 when it reaches 6. Each
            // group has six rows, so the reset fires on the first row of the next group. For
            // example, after the six global rows tagIndex is 6, and the first Shanghai row starts
            // again at entry 0.
            if (tagIndex == 6) {
                tagIndex = 0;
            }
            textViews[0] = (TextView) quanqiuItemViewTmp.findViewById(R.id.tv_name);
            textViews[1] = (TextView) quanqiuItemViewTmp.findViewById(R.id.tv_detail_now_price);
            textViews[2] = (TextView) quanqiuItemViewTmp.findViewById(R.id.tv_detail_price);
            textViews[3] = (TextView) quanqiuItemViewTmp.findViewById(R.id.tv_detail_zd);
            // An empty global list returns from bindViews altogether, so the Shanghai, Shenzhen
            // and index-futures rows are not filled on this pass.
            if (guZhiQqInfos.size() <= 0) {
                return;
            }
            // A row with no matching entry is skipped, but tagIndex still advances so the count
            // reaches 6 at the end of the group. With four global entries, rows 4 and 5 are
            // skipped, tagIndex ends at 6, and the next group starts at entry 0.
            if (tagIndex >= guZhiQqInfos.size()) {
                tagIndex++;
                continue;
            }
            // The name is written before the quote search, so it shows even when no quote record
            // is found.
            textViews[0].setText(guZhiQqInfos.get(tagIndex).ContractName);
            // search fills this new record for the entry's MarketID and ContractID, and the
            // record's fields are read only when search returns true.
            PbStockRecord stockTmpRecord = new PbStockRecord();
            if (PbHQDataManager.getInstance().getHQData_Other().search(stockTmpRecord, guZhiQqInfos.get(tagIndex).MarketID, guZhiQqInfos.get(tagIndex).ContractID)) {
                // Each cell's text and color come from PbViewTools for a numeric field ID of the
                // record. The change cell takes its text from field 24 and its color from field
                // 23.
                textViews[1].setText(PbViewTools.getStringByFieldID(stockTmpRecord, 17));
                textViews[1].setTextColor(PbViewTools.getColorByFieldID(stockTmpRecord, 17));
                textViews[2].setText(PbViewTools.getStringByFieldID(stockTmpRecord, 5));
                textViews[2].setTextColor(PbViewTools.getColorByFieldID(stockTmpRecord, 5));
                textViews[3].setText(PbViewTools.getStringByFieldID(stockTmpRecord, 24));
                textViews[3].setTextColor(PbViewTools.getColorByFieldID(stockTmpRecord, 23));
            } else {
                // With no quote found, the three value cells show "--" while the name stays. Their
                // text colors are not reset here.
                textViews[1].setText("--");
                textViews[2].setText("--");
                textViews[3].setText("--");
            }

            tagIndex++;
        }

        // 上证
        for (View shangzItemViewTmp : shangzItemViews) {
            if (tagIndex == 6) {
                tagIndex = 0;
            }
            textViews[0] = (TextView) shangzItemViewTmp.findViewById(R.id.tv_name);
            textViews[1] = (TextView) shangzItemViewTmp.findViewById(R.id.tv_detail_now_price);
            textViews[2] = (TextView) shangzItemViewTmp.findViewById(R.id.tv_detail_price);
            textViews[3] = (TextView) shangzItemViewTmp.findViewById(R.id.tv_detail_zd);

            // Rows past the end of this group's list are skipped, and tagIndex still advances.
            // The Shenzhen loop below does the same.
            if (tagIndex >= gzZhiSzInfos.size()) {
                tagIndex++;
                continue;
            }
            // Same fill as the global loop: name first, then the three value cells from the record
            // found for this entry's market and contract.
            textViews[0].setText(gzZhiSzInfos.get(tagIndex).ContractName);
            PbStockRecord stockTmpRecord = new PbStockRecord();
            if (PbHQDataManager.getInstance().getHQData_Other().search(stockTmpRecord, gzZhiSzInfos.get(tagIndex).MarketID, gzZhiSzInfos.get(tagIndex).ContractID)) {
                textViews[1].setText(PbViewTools.getStringByFieldID(stockTmpRecord, 17));
                textViews[1].setTextColor(PbViewTools.getColorByFieldID(stockTmpRecord, 17));
                textViews[2].setText(PbViewTools.getStringByFieldID(stockTmpRecord, 5));
                textViews[2].setTextColor(PbViewTools.getColorByFieldID(stockTmpRecord, 5));
                textViews[3].setText(PbViewTools.getStringByFieldID(stockTmpRecord, 24));
                textViews[3].setTextColor(PbViewTools.getColorByFieldID(stockTmpRecord, 23));
            } else {
                // No quote was found for this Shanghai entry, so the value cells show "--".
                textViews[1].setText("--");
                textViews[2].setText("--");
                textViews[3].setText("--");
            }




            tagIndex++;
        }

        // 深证
        for (View shenzItemViewTmp : shenzItemViews) {
            // On the first Shenzhen row tagIndex is 6 from the Shanghai rows and resets to 0 here.
            if (tagIndex == 6) {
                tagIndex = 0;
            }

            textViews[0] = (TextView) shenzItemViewTmp.findViewById(R.id.tv_name);
            textViews[1] = (TextView) shenzItemViewTmp.findViewById(R.id.tv_detail_now_price);
            textViews[2] = (TextView) shenzItemViewTmp.findViewById(R.id.tv_detail_price);
            textViews[3] = (TextView) shenzItemViewTmp.findViewById(R.id.tv_detail_zd);
            if (tagIndex >= gnZhiShengzInfos.size()) {
                tagIndex++;
                continue;
            }
            // The name comes from gnZhiShengzInfos at the same index as the row.
            textViews[0].setText(gnZhiShengzInfos.get(tagIndex).ContractName);

            PbStockRecord stockTmpRecord = new PbStockRecord();
            if (PbHQDataManager.getInstance().getHQData_Other().search(stockTmpRecord, gnZhiShengzInfos.get(tagIndex).MarketID, gnZhiShengzInfos.get(tagIndex).ContractID)) {
                textViews[1].setText(PbViewTools.getStringByFieldID(stockTmpRecord, 17));
                textViews[1].setTextColor(PbViewTools.getColorByFieldID(stockTmpRecord, 17));
                textViews[2].setText(PbViewTools.getStringByFieldID(stockTmpRecord, 5));
                textViews[2].setTextColor(PbViewTools.getColorByFieldID(stockTmpRecord, 5));
                textViews[3].setText(PbViewTools.getStringByFieldID(stockTmpRecord, 24));
                textViews[3].setTextColor(PbViewTools.getColorByFieldID(stockTmpRecord, 23));
            } else {
                textViews[1].setText("--");
                textViews[2].setText("--");
                textViews[3].setText("--");
            }

            tagIndex++;
        }


        // 股指
        for (View guzhiItem : guzhiItemViews) {
            // The same reset to 0 at 6 as in the loops above, written as a conditional expression.
            tagIndex = tagIndex == 6 ? 0 : tagIndex;

            // Unlike the other loops, this skip does not advance tagIndex, so every row after the
            // first missing entry is skipped too. With two entries, rows 0 and 1 are filled,
            // tagIndex stays at 2, and rows 2 to 5 keep whatever text they had. This is the last
            // loop, so the other groups are not affected.
            if (tagIndex >= gnZhiGzqhInfos.size()) continue;

            textViews[0] = (TextView) guzhiItem.findViewById(R.id.tv_name);
            textViews[1] = (TextView) guzhiItem.findViewById(R.id.tv_detail_now_price);
            textViews[2] = (TextView) guzhiItem.findViewById(R.id.tv_detail_price);
            textViews[3] = (TextView) guzhiItem.findViewById(R.id.tv_detail_zd);

            textViews[0].setText(gnZhiGzqhInfos.get(tagIndex).ContractName);

            // Same lookup as the other groups, against the gnZhiGzqhInfos entry for this row.
            PbStockRecord stockRecord = new PbStockRecord();
            if (PbHQDataManager.getInstance().getHQData_Other().search(stockRecord, gnZhiGzqhInfos.get(tagIndex).MarketID, gnZhiGzqhInfos.get(tagIndex).ContractID)) {
                textViews[1].setText(PbViewTools.getStringByFieldID(stockRecord, 17));
                textViews[1].setTextColor(PbViewTools.getColorByFieldID(stockRecord, 17));
                textViews[2].setText(PbViewTools.getStringByFieldID(stockRecord, 5));
                textViews[2].setTextColor(PbViewTools.getColorByFieldID(stockRecord, 5));
                textViews[3].setText(PbViewTools.getStringByFieldID(stockRecord, 24));
                textViews[3].setTextColor(PbViewTools.getColorByFieldID(stockRecord, 23));
            } else {
                textViews[1].setText("--");
                textViews[2].setText("--");
                textViews[3].setText("--");
            }


            tagIndex++;
        }


    }


    @Override
    public void onClick(View v) {
        // A new Intent and Bundle are built on every click, though only the four header branches
        // use them.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.putExtra("STOCKBUNDLE",bundle);
        // Header click: the group key goes under "KEY" in the "STOCKBUNDLE" bundle, and command
        // 801107 is run through PbUIManager.
        if (v.getId() == R.id.rl_shangz) {

            bundle.putInt("KEY", SHANGZ);
            intent.putExtra("STOCKBUNDLE",bundle);
            PbUICommand command  = new PbUICommand(801107,mActivity,intent,false);
            PbUIManager.getInstance().execUICommand(command);


        } else if (v.getId() == R.id.rl_shenz) {
            // Same as the Shanghai header, but with SHENGZ as the key.
            bundle.putInt("KEY", SHENGZ);
            intent.putExtra("STOCKBUNDLE",bundle);
            PbUICommand command  = new PbUICommand(801107,mActivity,intent,false);
            PbUIManager.getInstance().execUICommand(command);

        } else if (v.getId() == R.id.rl_guzhi) {
            // Same header path, with GUZHI as the key.
            bundle.putInt("KEY", GUZHI);
            intent.putExtra("STOCKBUNDLE",bundle);
            PbUICommand command  = new PbUICommand(801107,mActivity,intent,false);
            PbUIManager.getInstance().execUICommand(command);

        } else if (v.getId() == R.id.rl_quanqiu) {
            // Same header path, with QUANQ as the key.
            bundle.putInt("KEY", QUANQ);
            intent.putExtra("STOCKBUNDLE",bundle);
            PbUICommand command  = new PbUICommand(801107,mActivity,intent,false);
            PbUIManager.getInstance().execUICommand(command);


        }


        /*--------------zhishu和各指数的点击实现---------------------*/
        else if (v.getId() == R.id.incld_one) {
            // selectedView is row 0 of the Shanghai group. findViewById on a view checks the
            // view's own id first, so looking up incld_one returns the row itself, and its tv_name
            // is then read. The name is taken from the screen, so a row skipped during binding
            // passes whatever text it still holds.
            selectedView = shangzItemViews.get(0);
            TextView tv = (TextView) selectedView.findViewById(R.id.incld_one).findViewById(R.id.tv_name);
            selectedName = tv.getText().toString();

            openQuote();

        } else if (v.getId() == R.id.incld_two) {
            // Each following branch repeats this pattern for the next row index of the same group.
            selectedView = shangzItemViews.get(1);
            TextView tv = (TextView) selectedView.findViewById(R.id.incld_two).findViewById(R.id.tv_name);
            selectedName = tv.getText().toString();
            openQuote();

        } else if (v.getId() == R.id.incld_three) {
            selectedView = shangzItemViews.get(2);
            TextView tv = (TextView) selectedView.findViewById(R.id.incld_three).findViewById(R.id.tv_name);
            selectedName = tv.getText().toString();
            openQuote();

        } else if (v.getId() == R.id.incld_four) {
            selectedView = shangzItemViews.get(3);
            TextView tv = (TextView) selectedView.findViewById(R.id.incld_four).findViewById(R.id.tv_name);
            selectedName = tv.getText().toString();
            openQuote();

        } else if (v.getId() == R.id.incld_five) {
            selectedView = shangzItemViews.get(4);
            TextView tv = (TextView) selectedView.findViewById(R.id.incld_five).findViewById(R.id.tv_name);
            selectedName = tv.getText().toString();
            openQuote();

        } else if (v.getId() == R.id.incld_six) {
            selectedView = shangzItemViews.get(5);
            TextView tv = (TextView) selectedView.findViewById(R.id.incld_six).findViewById(R.id.tv_name);
            selectedName = tv.getText().toString();
            openQuote();

        } else if (v.getId() == R.id.incld_shenzhenone) {
            // The Shenzhen rows follow the same pattern, indexing shenzItemViews by the row's
            // position.
            selectedView = shenzItemViews.get(0);
            TextView tv = (TextView) selectedView.findViewById(R.id.incld_shenzhenone).findViewById(R.id.tv_name);
            selectedName = tv.getText().toString();
            openQuote();

        } else if (v.getId() == R.id.incld_shenzhentwo) {
            selectedView = shenzItemViews.get(1);
            TextView tv = (TextView) selectedView.findViewById(R.id.incld_shenzhentwo).findViewById(R.id.tv_name);
            selectedName = tv.getText().toString();
            openQuote();

        } else if (v.getId() == R.id.incld_shenzhenthree) {
            selectedView = shenzItemViews.get(2);
            TextView tv = (TextView) selectedView.findViewById(R.id.incld_shenzhenthree).findViewById(R.id.tv_name);
            selectedName = tv.getText().toString();
            openQuote();

        } else if (v.getId() == R.id.incld_shenzhenfour) {
            selectedView = shenzItemViews.get(3);
            TextView tv = (TextView) selectedView.findViewById(R.id.incld_shenzhenfour).findViewById(R.id.tv_name);
            selectedName = tv.getText().toString();
            openQuote();

        } else if (v.getId() == R.id.incld_shenzhenfive) {

            // Row 4 of the Shenzhen group, read and opened the same way.
            selectedView = shenzItemViews.get(4);
            TextView tv = (TextView) selectedView.findViewById(R.id.incld_shenzhenfive).findViewById(R.id.tv_name);
            selectedName = tv.getText().toString();
            openQuote();
        } else if (v.getId() == R.id.incld_shenzhensix) {
            selectedView = shenzItemViews.get(5);
            TextView tv = (TextView) selectedView.findViewById(R.id.incld_shenzhensix).findViewById(R.id.tv_name);
            selectedName = tv.getText().toString();
            openQuote();

        } else if (v.getId() == R.id.incld_oneb) {
            // The index-futures rows follow the same pattern, indexing guzhiItemViews.
            selectedView = guzhiItemViews.get(0);
            TextView tv = (TextView) selectedView.findViewById(R.id.incld_oneb).findViewById(R.id.tv_name);
            selectedName = tv.getText().toString();
            openQuote();

        } else if (v.getId() == R.id.incld_twob) {
            selectedView = guzhiItemViews.get(1);
            TextView tv = (TextView) selectedView.findViewById(R.id.incld_twob).findViewById(R.id.tv_name);
            selectedName = tv.getText().toString();
            openQuote();

        } else if (v.getId() == R.id.incld_threeb) {
            selectedView = guzhiItemViews.get(2);
            TextView tv = (TextView) selectedView.findViewById(R.id.incld_threeb).findViewById(R.id.tv_name);
            selectedName = tv.getText().toString();
            openQuote();

        } else if (v.getId() == R.id.incld_fourb) {
            selectedView = guzhiItemViews.get(3);
            TextView tv = (TextView) selectedView.findViewById(R.id.incld_fourb).findViewById(R.id.tv_name);
            selectedName = tv.getText().toString();
            openQuote();

        } else if (v.getId() == R.id.incld_fiveb) {
            selectedView = guzhiItemViews.get(4);
            TextView tv = (TextView) selectedView.findViewById(R.id.incld_fiveb).findViewById(R.id.tv_name);
            selectedName = tv.getText().toString();
            openQuote();

        } else if (v.getId() == R.id.incld_sixb) {
            selectedView = guzhiItemViews.get(5);
            TextView tv = (TextView) selectedView.findViewById(R.id.incld_sixb).findViewById(R.id.tv_name);
            selectedName = tv.getText().toString();
            openQuote();

        } else if (v.getId() == R.id.incld_onec) {
            // The global rows follow the same pattern, indexing quanqiuItemViews.
            selectedView = quanqiuItemViews.get(0);
            TextView tv = (TextView) selectedView.findViewById(R.id.incld_onec).findViewById(R.id.tv_name);
            selectedName = tv.getText().toString();
            openQuote();

        } else if (v.getId() == R.id.incld_twoc) {
            selectedView = quanqiuItemViews.get(1);
            TextView tv = (TextView) selectedView.findViewById(R.id.incld_twoc).findViewById(R.id.tv_name);
            selectedName = tv.getText().toString();
            openQuote();

        } else if (v.getId() == R.id.incld_threec) {
            selectedView = quanqiuItemViews.get(2);
            TextView tv = (TextView) selectedView.findViewById(R.id.incld_threec).findViewById(R.id.tv_name);
            selectedName = tv.getText().toString();
            openQuote();

        } else if (v.getId() == R.id.incld_fourc) {
            selectedView = quanqiuItemViews.get(3);
            TextView tv = (TextView) selectedView.findViewById(R.id.incld_fourc).findViewById(R.id.tv_name);
            selectedName = tv.getText().toString();
            openQuote();

        } else if (v.getId() == R.id.incld_fivec) {
            selectedView = quanqiuItemViews.get(4);
            TextView tv = (TextView) selectedView.findViewById(R.id.incld_fivec).findViewById(R.id.tv_name);
            selectedName = tv.getText().toString();
            openQuote();

        } else if (v.getId() == R.id.incld_sixc) {
            selectedView = quanqiuItemViews.get(5);
            TextView tv = (TextView) selectedView.findViewById(R.id.incld_sixc).findViewById(R.id.tv_name);
            selectedName = tv.getText().toString();
            openQuote();

        }
        /*-------------------------click end-------------------------*/
    }


    /**
     * Opens the quote for the contract whose name matches selectedName. If no entry matches,
     * nothing happens.
     */
    private void openQuote() {
        for (PbCodeInfo codeInfoTmp : allCodeInfos) {
            // The match is by display name only. Among entries with equal names, the first in
            // allCodeInfos order is the one tried first.
            if (codeInfoTmp.ContractName.equals(selectedName)) {
                if (allCodeInfos != null && allCodeInfos.size() > 0) {
                    // There is one name table per market. If it is null for this entry, the loop
                    // goes on to any later entry with the same name.
                    PbNameTable pNameTable = PbHQDataManager.getInstance().getNameTable(codeInfoTmp.MarketID);
                    if (pNameTable != null) {
                        PbNameTableItem hItem = new PbNameTableItem();
                        // getItemData fills hItem with the market, contract and group flag passed
                        // on below. Its return value is not checked.
                        pNameTable.getItemData(hItem, codeInfoTmp.MarketID, codeInfoTmp.ContractID);
                        // hItem was just constructed, so this test holds, and the first matching
                        // entry that has a name table decides the outcome.
                        if (hItem != null) {
                            // A visitor without a token, when a register check is needed for
                            // command 801001, sees the register page instead of the quote.
                            if (PbRegisterManager.getInstance().isVisitorWithoutToken() &&
                                    PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001), false)) {
                                PbRegisterManager.getInstance().showRegisterPage(false);
                            } else {
                                Intent intent = new Intent();
                                // The quote command receives the market, code and group flag from
                                // the name-table item, not from the PbCodeInfo entry.
                                intent.putExtra("market",hItem.MarketID);
                                intent.putExtra("code",hItem.ContractID);
                                intent.putExtra("groupflag",hItem.GroupFlag);
                                PbUICommand command = new PbUICommand(801001, mActivity, intent,false);
                                PbUIManager.getInstance().execUICommand(command);
                            }
                            // Stops after the first handled match, so later entries with the same
                            // name are never opened.
                            return;
                        }
                    }
                }
            }
        }


    }

    /**
     * 刷新视图
     */
    @Override
    public void updateView() {
        // The refresh re-finds every view, rebuilds the row lists and listeners, and refills the
        // rows from the current quote data. rootView must have been set by initData first.
        bindViews();

    }
}
