/*
 * Lets the user build an options screening filter and persists it as one pipe-separated string in
 * preferences. The filter covers the underlying contract, a rising or falling horizon, a
 * price-move step, a leverage bucket and an activity level. On creation the saved string is read,
 * or a default is written, and its values are pushed into the widgets. The widget listeners then
 * update the activity's fields, and only the start button writes them back. Choosing an
 * underlying, changing the horizon or releasing the slider recomputes a target price from the
 * underlying's quoted price and the move step, and shows it in a popup above the slider.
 */
package com.galrero.pbmobile.hq;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbBottomTargetListDialog;
import com.galrero.pbmobile.customui.PbGridView;
import com.galrero.pbmobile.customui.PbSheetDialogSelectAdapter;
import com.galrero.pbmobile.hq.adapter.PbCorrectHotGridViewAdapter;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbOptionFilterCondition;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * The activity is its own listener for clicks, grid picks, both radio groups and the slider, so
 * each callback tells its source apart by view or button ID.
 */
public class PbQHQQSaiXuanSettingActivity extends PbBaseActivity implements View.OnClickListener
        , AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener , SeekBar.OnSeekBarChangeListener{
    private Context context;

    private View titleBarView;
    private TextView titleText;
    private ImageView leftBackImage;
    private ImageView rightSearchImage;
    private Button startOptionalButton;
    private RadioGroup gangganRadioGroup;//杠杆RadioGroup
    private RadioButton gangganRadio0;
    private RadioButton gangganRadio1;
    private RadioButton gangganRadio2;
    private RadioButton gangganRadio3;//四个杠杆按钮
    private LinearLayout marketLayout;//市场
    private TextView stockNameText;//标的显示
    private LinearLayout stockNameLayout;
    private GridView optionGridView;//gridview 期权行权日
    private PbCorrectHotGridViewAdapter optionAdapter;//期权行权日adapter
    private PbBottomTargetListDialog targetListDialog;//标的选择弹框
    private ArrayList<PbCodeInfo> codeInfos;//品种列表
    private PbOptionFilterCondition filterCondition;//筛选条件
    private String selectedContractName;   //当前选中的名称
    private ArrayList<String> contractNames;//底部弹框标的列表
    /**
     * Index of the chosen grid cell, 0–5. Cells 0–2 are the rising horizons and 3–5 the falling
     * ones, which decides the title text and the sign of the price move.
     */
    private int filterPeriod = 0;
    private TextView fluctuationTitleText;//涨跌幅度title
    private RelativeLayout zdRelativeLayout;
    private SeekBar zdfSeekBar;
    /**
     * Move fraction; releasing the slider snaps it to one of 0.05, 0.1, 0.15, 0.2, 0.3 or 0.5.
     */
    public float stock_hq_zdf = 0;
    /**
     * Leverage code kept in the saved string. Code 3 maps to the first radio button and codes 0–2
     * to the next three, so the default 3 means the first button.
     */
    public int stock_LeverId = 3;
    /**
     * Takes 0 or 1, matching the two activity buttons.
     */
    public int stock_Vitality = 0;//活跃度
    private RadioGroup vitalityRadioGroup;//活跃度RadioGroup
    private RadioButton vitalityRadio0;//活跃度1
    private RadioButton vitalityRadio1;//活跃度2
    private PopupWindow popupWindow;
    private LinearLayout popupLayout;
    private TextView popupText;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_hq_qq_saixuan);
        context = this;
        // Order matters: lists exist before any callback fills them, views are bound before saved
        // values are pushed into them, and the condition is read before updatePageMonitor uses
        // filterCondition.
        initLists();
        bindViews();
        readDetailScreen();
        updatePageMonitor();
    }

    /**
     * 读取筛选条件的缓存数据
     */
    public void readDetailScreen() {
        // The saved condition holds seven fields joined by '|': contract ID, market ID, contract
        // name, period, move fraction, leverage code and activity, in that order.
        String screen = PbPreferenceEngine.getInstance().getString("com.rizhaodazong.preference.application",
                "hq_qhqh_query_condition", "");

        filterCondition = new PbOptionFilterCondition();

        // With nothing saved, defaults are set (all underlyings, period 4, move 0.05, leverage 3,
        // activity 0) and written back at once, so later reads take the parse branch.
        if (screen.isEmpty()) {
            filterCondition.setContractID("All");
            filterCondition.setMarketID((short) 0);
            filterCondition.setContractName("全部标的");
            filterCondition.setFilterPeriod((short) 4);
            filterCondition.setZDF((float) 0.05);
            filterCondition.setLeverId((short) 3);
            filterCondition.setVitality((short) 0);

            screen = filterCondition.getContractID()
                    + "|"
                    + filterCondition.getMarketID()
                    + "|"
                    + filterCondition.getContractName()
                    + "|"
                    + filterCondition.getFilterPeriod()
                    + "|"
                    + filterCondition.getZDF()
                    + "|"
                    + filterCondition.getLeverId()
                    + "|"
                    + filterCondition.getVitality();

            PbPreferenceEngine.getInstance().saveString("com.rizhaodazong.preference.application",
                    "hq_qhqh_query_condition", screen);
        } else {
            // Field positions 1 to 7 follow the same order that saveCondition and the default
            // branch write.
            filterCondition.setContractID(PbSTD.GetValue(screen, 1, '|'));
            filterCondition.setMarketID((short) PbSTD.StringToInt(PbSTD.GetValue(screen, 2, '|')));
            filterCondition.setContractName(PbSTD.GetValue(screen, 3, '|'));
            filterCondition.setFilterPeriod((short) PbSTD.StringToInt(PbSTD.GetValue(screen, 4, '|')));
            filterCondition.setZDF((float) PbSTD.StringToValue(PbSTD.GetValue(screen, 5, '|')));
            filterCondition.setLeverId((short) PbSTD.StringToInt(PbSTD.GetValue(screen, 6, '|')));
            filterCondition.setVitality((short) (PbSTD.StringToInt(PbSTD.GetValue(screen, 7, '|'))));
        }
    }

    /**
     * 根据筛选条件确定界面显示
     */
    private void updatePageMonitor() {
        // Copies the condition into the fields the listeners update, so saving without any change
        // writes back the same values.
        selectedContractName = filterCondition.getContractName();
        filterPeriod = filterCondition.getFilterPeriod();
        stock_hq_zdf = filterCondition.getZDF();
        stock_LeverId = filterCondition.getLeverId();
        stock_Vitality = filterCondition.getVitality();
        //标的名称
        stockNameText.setText(!selectedContractName.isEmpty() && selectedContractName != null
                ? selectedContractName : "全部标的");

        //GridView
        setupOptionGrid();
        // setupOptionGrid builds a new adapter, so the selection must be set after it;
        // optionAdapter stays null until this runs.
        optionAdapter.setSeclection(filterCondition.getFilterPeriod());

        //杠杆
        if (stock_LeverId == 0) {
            // Checking a button inside the group also fires onCheckedChanged, which maps the
            // button back to the same leverage code. A code outside 0–3 leaves the buttons as the
            // layout set them.
            gangganRadio1.setChecked(true);
        } else if (stock_LeverId == 1) {
            gangganRadio2.setChecked(true);
        } else if (stock_LeverId == 2) {
            gangganRadio3.setChecked(true);
        } else if (stock_LeverId == 3) {
            gangganRadio0.setChecked(true);
        }
        //活跃度
        if (stock_Vitality == 0) {
            // Colors are set here as well as in onCheckedChanged: pb_color15 marks the checked
            // button and pb_color17 the other one.
            vitalityRadio0.setChecked(true);
            vitalityRadio0.setTextColor(getResources().getColor(R.color.pb_color15));
            vitalityRadio1.setTextColor(getResources().getColor(R.color.pb_color17));
        } else if (stock_Vitality == 1) {
            vitalityRadio1.setChecked(true);
            vitalityRadio1.setTextColor(getResources().getColor(R.color.pb_color15));
            vitalityRadio0.setTextColor(getResources().getColor(R.color.pb_color17));
        }
        //涨跌幅度
        if (stock_hq_zdf == 0.05f) {
            // Each snap value maps to progress 0, 10, 20, 30, 40 or 50, the inverse of
            // onStopTrackingTouch. Any other stored fraction leaves the slider where the layout
            // put it.
            zdfSeekBar.setProgress(0);
        } else if (stock_hq_zdf == 0.1f) {
            zdfSeekBar.setProgress(10);
        } else if (stock_hq_zdf == 0.15f) {
            zdfSeekBar.setProgress(20);
        } else if (stock_hq_zdf == 0.2f) {
            zdfSeekBar.setProgress(30);
        } else if (stock_hq_zdf == 0.3f) {
            zdfSeekBar.setProgress(40);
        } else if (stock_hq_zdf == 0.5f) {
            zdfSeekBar.setProgress(50);
        }
        // Periods 0–2 take the rising-move title and 3–5 the falling-move one, so the default
        // period 4 shows the falling title.
        if (filterPeriod < 3) {
            this.fluctuationTitleText.setText(this.getResources().getString(R.string.IDS_kanzhanghudu));
        } else {
            this.fluctuationTitleText.setText(this.getResources().getString(R.string.IDS_kandiehudu));
        }
    }

    /**
     * 初始化集合
     */
    private void initLists() {
        // The name list is recreated on each call, while codeInfos is created only if it is still
        // null.
        contractNames = new ArrayList<String>();
        if (codeInfos == null) {
            codeInfos = new ArrayList<PbCodeInfo>();//品种列表
        }
    }


    /**
     * 绑定控件
     */
    private void bindViews() {
        //head
        titleBarView = findViewById(R.id.incl_head_titlebar);
        titleText = (TextView) findViewById(R.id.tv_public_head_middle_name);
        leftBackImage = (ImageView) findViewById(R.id.img_public_head_left_back);
        rightSearchImage = (ImageView) findViewById(R.id.img_public_head_right_search);

        leftBackImage.setOnClickListener(this);
        leftBackImage.setVisibility(View.VISIBLE);
        rightSearchImage.setOnClickListener(this);
        rightSearchImage.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(getResources().getText(R.string.IDS_qhqqsaixuan));

        //杠杆
        gangganRadioGroup = (RadioGroup) findViewById(R.id.ganggan_radiogroup);
        gangganRadio0 = (RadioButton) findViewById(R.id.ganggan_0);
        gangganRadio1 = (RadioButton) findViewById(R.id.ganggan_1);
        gangganRadio2 = (RadioButton) findViewById(R.id.ganggan_2);
        gangganRadio3 = (RadioButton) findViewById(R.id.ganggan_3);
        gangganRadioGroup.setOnCheckedChangeListener(this);

        startOptionalButton = (Button) findViewById(R.id.correct_hot_page_start_optional_btn);
        startOptionalButton.setOnClickListener(this);
        marketLayout = (LinearLayout) findViewById(R.id.ll_shichang);
        stockNameLayout = (LinearLayout) findViewById(R.id.ll_biaodiwu);
        stockNameText = (TextView) findViewById(R.id.tv_biaodiwu);
        stockNameLayout.setOnClickListener(this);
        optionGridView = (GridView) findViewById(R.id.correct_hotoption_gv);
        fluctuationTitleText = (TextView) findViewById(R.id.tv_zdtitle);
        zdRelativeLayout = (RelativeLayout) findViewById(R.id.rlayout_qhqq_saixuan_zd);
        zdfSeekBar = (SeekBar) findViewById(R.id.seekbar_zdtitle);
        zdfSeekBar.setOnSeekBarChangeListener(this);

        //活跃度
        vitalityRadioGroup = (RadioGroup) findViewById(R.id.huoyue_radiogroup);
        vitalityRadio0 = (RadioButton) findViewById(R.id.huoyue_0);
        vitalityRadio1 = (RadioButton) findViewById(R.id.huoyue_1);
        // One listener serves both radio groups; onCheckedChanged separates them by button ID.
        vitalityRadioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * 设置行权日grid
     */
    private void setupOptionGrid() {
        List<PbGridView> gridViewList = new ArrayList<PbGridView>();
        // Six cells: the first three are rising horizons and the last three falling ones, so a
        // cell's grid position equals filterPeriod.
        String[] firstStr = {"短期看涨", "中期看涨", "长期看涨 ", "短期看跌 ", "中期看跌", "长期看跌"};
        String[] middleStr = {"约一个月", "1~3个月", "3~12个月", "一个月左右", "1~3个月", "3~12个月"};
        for (int j = 0; j < firstStr.length; j++) {
            PbGridView pbGridView = new PbGridView();
            pbGridView.setUptext(firstStr[j]);
            pbGridView.setDowntext(middleStr[j]);
            gridViewList.add(pbGridView);
        }

        optionAdapter = new PbCorrectHotGridViewAdapter(gridViewList,this);
        optionGridView.setAdapter(optionAdapter);
        optionGridView.setOnItemClickListener(this);
    }

    /**
     * 保存筛选条件
     */
    private void saveCondition() {
        // This local condition shadows the field, so the condition read at start-up stays
        // unchanged.
        PbOptionFilterCondition filterCondition = new PbOptionFilterCondition();

        // Contract ID is written empty and market ID 0 whatever was chosen; only the contract name
        // carries the selection into the saved string.
        filterCondition.setContractID("");
        filterCondition.setMarketID((short) 0);
        filterCondition.setContractName(selectedContractName);
        filterCondition.setFilterPeriod((short) filterPeriod);
        filterCondition.setZDF((float) stock_hq_zdf);
        filterCondition.setLeverId((short) stock_LeverId);
        filterCondition.setVitality((short) stock_Vitality);
        String screen = filterCondition.getContractID()+
                "|"+filterCondition.getMarketID()+
                "|"+filterCondition.getContractName()+
                "|"+filterCondition.getFilterPeriod()+
                "|"+filterCondition.getZDF()+
                "|"+filterCondition.getLeverId()+
                "|"+filterCondition.getVitality();

        // Uses the same key that readDetailScreen reads, so the next opening of this screen
        // restores these values.
        PbPreferenceEngine.getInstance().saveString("com.rizhaodazong.preference.application", "hq_qhqh_query_condition", screen);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.correct_hot_page_start_optional_btn:
                // Only this button saves. The back arrow finishes without saving, which drops the
                // changes made here.
                saveCondition();
                finish();
                break;
            case R.id.img_public_head_left_back:
                finish();
                break;
            case R.id.img_public_head_right_search:
                Intent intent = new Intent();
                intent.setClass(this, PbStockSearchActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_biaodiwu:
                // A new dialog is built on each tap from the current quote list.
                targetListDialog = new PbBottomTargetListDialog(context);
                //获取所有的合约品种
                ArrayList<PbCodeInfo> tmpCodeInfos = getContractList();
                //获取所有的合约列表
                if (tmpCodeInfos != null) {
                    contractNames.clear();
                    for (int i = 0; i < tmpCodeInfos.size(); i++) {
                        // Names lose their trailing digits, so contracts of one underlying whose
                        // names differ only in the ending number collapse to one entry.
                        String mTextName = stripTrailingDigits(tmpCodeInfos.get(i).ContractName);
                        contractNames.add(mTextName);
                    }
                }
                // Duplicates are removed through a HashSet and the result is sorted in natural
                // String order. The field is replaced by this list, which is also the list handed
                // to the adapter, so the callback's position indexes the same entries the user
                // saw.
                HashSet setContname = new HashSet(contractNames);
                contractNames = new ArrayList(setContname);//去重
                Collections.sort(contractNames);//升序排序
                PbSheetDialogSelectAdapter adapterTarget = new PbSheetDialogSelectAdapter(context, contractNames, stockNameText.getText());
                targetListDialog.setTitle("标的物:");
                targetListDialog.setContent(adapterTarget);
                targetListDialog.setDialogCallback(new PbBottomTargetListDialog.TargetListDialogCallback() {
                    @Override
                    public void callback(int position) {
                        selectedContractName = contractNames.get(position);
                        filterByContract(selectedContractName);
                        stockNameText.setText(selectedContractName);
                    }
                });
                targetListDialog.show();
                break;
        }
    }

    /**
     * 根据选中合约轮询出同一合约下的不同档位号
     * @param name
     */
    private void filterByContract(String name) {
        // Rebuilds codeInfos from every quote-list entry whose stripped name equals the chosen
        // name.
        if (this.codeInfos == null) {
            this.codeInfos = new ArrayList<PbCodeInfo>();
        }
        codeInfos.clear();
        ArrayList<PbCodeInfo> biaodiList = getContractList();//获取品种列表
        for (int i = 0; i < biaodiList.size(); i++) {
            PbCodeInfo tmpCodeInfo = biaodiList.get(i);
            String mTextName = stripTrailingDigits(tmpCodeInfo.ContractName);//将名称末尾的数字去除
            if (name.equals(mTextName)) {
                codeInfos.add(tmpCodeInfo);
                // The hint is refreshed on each match, and refreshPriceHint reads
                // codeInfos.get(0), so the first matching entry decides the price shown.
                refreshPriceHint();
            }
        }
    }
    /**
     * 去掉品种名末尾的数字
     *
     * @param str 截取前的品种名称
     * @return 返回截取后品种名称
     */
    private String stripTrailingDigits(String str) {
        char[] ch = str.toCharArray();
        if (str == null)
            return str;
        // i holds the start of the current digit run, and any non-digit resets it to -1. After the
        // loop it marks where the trailing digits begin: "AB12" gives i=2 and returns "AB", while
        // "A1B" ends with i=-1 and comes back unchanged.
        int i = -1, j;
        for (j = 0; j < ch.length; j++) {
            if (Character.isDigit(ch[j]) && i == -1) {
                i = j;
            }else if(!Character.isDigit(ch[j])) {
                i = -1;
            }
        }
        // An i of 0 means the whole name is digits, and then the name is returned unchanged rather
        // than emptied.
        if (i > 0) {
            char[] temch = new char[i];
            for (int k = 0; k < temch.length; k++) {
                temch[k] = ch[k];
            }
            return String.valueOf(temch);
        }
        return String.valueOf(ch);
    }
    /**
     * 杠杆值及活跃度 setChecked
     *
     * @param group
     * @param checkedId
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Buttons map to codes as ganggan_0→3, ganggan_1→0, ganggan_2→1 and ganggan_3→2, the
        // inverse of the mapping in updatePageMonitor.
        if (checkedId == R.id.ganggan_0) {
            stock_LeverId = 3;
        } else if (checkedId == R.id.ganggan_1) {
            stock_LeverId = 0;
        } else if (checkedId == R.id.ganggan_2) {
            stock_LeverId = 1;
        } else if (checkedId == R.id.ganggan_3) {
            stock_LeverId = 2;
        } else if (checkedId == R.id.huoyue_0) {//活跃度
            stock_Vitality = 0;
            vitalityRadio0.setTextColor(getResources().getColor(R.color.pb_color15));
            vitalityRadio1.setTextColor(getResources().getColor(R.color.pb_color17));
        } else if (checkedId == R.id.huoyue_1) {
            stock_Vitality = 1;
            vitalityRadio1.setTextColor(getResources().getColor(R.color.pb_color15));
            vitalityRadio0.setTextColor(getResources().getColor(R.color.pb_color17));
        }
    }

    /**
     * 点击行权日执行的方法
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both the adapter's highlighted cell and filterPeriod follow the tapped position, 0–5.
        optionAdapter.setSeclection(position);
        optionAdapter.notifyDataSetChanged();
        this.filterPeriod = position;

        if (filterPeriod < 3) {
            this.fluctuationTitleText.setText(this.getResources().getString(R.string.IDS_kanzhanghudu));
        } else {
            this.fluctuationTitleText.setText(this.getResources().getString(R.string.IDS_kandiehudu));
        }
        // Recomputes the hint for the new direction using the underlying last picked into
        // codeInfos; with none picked, nothing is shown.
        refreshPriceHint();
    }

    /**
     * 获取行情码表中的品种列表
     * @return 返回合约所有品种
     */
    private ArrayList<PbCodeInfo> getContractList() {
        ArrayList<PbCodeInfo> codeInfoArrayList = new ArrayList<PbCodeInfo>();

        // Entry 0 is a synthetic all-underlyings item with market 0.
        ArrayList<PbCodeInfo> biaodiList = PbHQDataManager.getInstance().getHQData_QHQQ().getBiaoDiListWithDeal();
        PbCodeInfo tmpCodeInfo2 = new PbCodeInfo();
        tmpCodeInfo2.ContractName = context.getResources().getString(R.string.IDS_QuanBuBiaoDi);
        tmpCodeInfo2.ContractID = "All";
        tmpCodeInfo2.MarketID = 0;
        tmpCodeInfo2.GroupFlag = 0;
        codeInfoArrayList.add(tmpCodeInfo2);

        for (int i = 0; i < biaodiList.size(); i++) {
            PbCodeInfo tmpCodeInfo = (PbCodeInfo) biaodiList.get(i);

            // Real entries with market 0 or an empty ID or name are skipped, so market 0 appears
            // only on the synthetic first entry.
            if ((tmpCodeInfo.MarketID == 0)
                    || TextUtils.isEmpty(tmpCodeInfo.ContractID)
                    || TextUtils.isEmpty(tmpCodeInfo.ContractName))
                continue;
            codeInfoArrayList.add(tmpCodeInfo);
        }

        return codeInfoArrayList;
    }

    /**
     * seekbar 事件
     * @param seekBar
     * @param progress
     * @param fromUser
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Snaps the released position to the nearest multiple of 10 in 0–50 and sets the matching
        // move fraction. For example, progress 23 snaps to 20 and gives 0.15, and progress 45
        // snaps to 50 and gives 0.5.
        if(seekBar.getId()==R.id.seekbar_zdtitle){
            int progress = zdfSeekBar.getProgress();
            if (progress < 5) {
                zdfSeekBar.setProgress(0);
                stock_hq_zdf = 0.05f;
            } else if (progress >= 5 && progress < 15) {
                zdfSeekBar.setProgress(10);
                stock_hq_zdf = 0.1f;
            } else if (progress >= 15 && progress < 25) {
                zdfSeekBar.setProgress(20);
                stock_hq_zdf = 0.15f;
            } else if (progress >= 25 && progress < 35) {
                zdfSeekBar.setProgress(30);
                stock_hq_zdf = 0.2f;
            } else if (progress >= 35 && progress < 45) {
                zdfSeekBar.setProgress(40);
                stock_hq_zdf = 0.3f;
            } else if (progress >= 45) {
                zdfSeekBar.setProgress(50);
                stock_hq_zdf = 0.5f;
            }
            // The hint is redrawn, by re-running filterByContract, only once an underlying has
            // been chosen.
            if(selectedContractName!=null && !selectedContractName.isEmpty()){
                filterByContract(selectedContractName);
            }
        }else{
            zdfSeekBar.setProgress(1);
        }
    }

    /**
     * 刷新最新价
     */
    private void refreshPriceHint() {
        // A blank record is used when nothing has been chosen yet, so the check below skips the
        // lookup.
        PbCodeInfo codeInfo = new PbCodeInfo();
        if (codeInfos != null && !codeInfos.isEmpty()) {
            codeInfo = codeInfos.get(0);
        }
        // Market 0 belongs to the synthetic all-underlyings entry, so picking that entry shows no
        // hint.
        if(codeInfo.ContractID != null && codeInfo.MarketID != 0){
            PbStockRecord stockRecord = new PbStockRecord();
            PbHQDataManager.getInstance().getHQData_QHQQ().searchBiaoDi(stockRecord, codeInfo.MarketID, codeInfo.ContractID);
            // Rising periods (0–2) raise the quoted price by the move fraction and falling periods
            // lower it. A price of 100 with 0.1 gives 110 for period 1 and 90 for period 4.
            int mGroupKaiCang = filterPeriod >= 3 ? 0 : 1;
            // The base price is read with field ID 5 from the record that searchBiaoDi filled.
            float mPrice = PbViewTools.getFloatPriceByFieldID(stockRecord,5);
            if (mGroupKaiCang != 0) {
                mPrice = mPrice * (1 + stock_hq_zdf);
            } else {
                mPrice = mPrice * (1 - stock_hq_zdf);
            }
            // The result is formatted with the record's own PriceDecimal.
            String mPriceStr = PbViewTools.getStringByFloatPrice(mPrice, 0, stockRecord.PriceDecimal);
            showPricePopup(mPriceStr);
        }
    }

    /**
     * pop 显示提示信息
     * @param priceStr
     */
    private void showPricePopup(String priceStr) {
        // The popup's layout and text view are built once and reused; only the text changes on
        // each call.
        if (popupLayout == null) {
            popupLayout = new LinearLayout(PbQHQQSaiXuanSettingActivity.this);
            popupLayout.setBackground(getResources().getDrawable(R.drawable.pb_qq_shaixuan_pop));
            popupLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            popupText = new TextView(PbQHQQSaiXuanSettingActivity.this);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupText.setLayoutParams(lp);
            popupText.setTextColor(Color.WHITE);
            popupLayout.addView(popupText);
        }

        popupText.setText(priceStr);

        if (popupWindow == null) {
            popupWindow = new PopupWindow(popupLayout,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }else if (popupWindow.isShowing()){
            popupWindow.dismiss();
        }

        // 获取进度条在屏幕上的位置
        int[] location1 = new int[2];
        zdfSeekBar.getLocationOnScreen(location1);
        int seekX1 = location1[0];
        int seekY1 = location1[1];
        int seekWidth1 = zdfSeekBar.getMeasuredWidth();

        // 获取进度条所在布局在屏幕上的位置
        int[] location2 = new int[2];
        zdRelativeLayout.getLocationOnScreen(location2);
        int seekX2 = location2[0];
        int seekY2 = location2[1];

        // 使用measure方法先计算
        popupWindow.getContentView().measure(0, 0);

        // The x offset is the slider's offset within its layout, plus the thumb's share of the
        // width (progress out of 50), minus half the popup width to centre it. With width 500,
        // progress 20 and a popup 80 wide, it is that offset plus 200 minus 40.
        int xoff = seekX1-seekX2 + (int)((double)seekWidth1/50.0*zdfSeekBar.getProgress()) - popupWindow.getContentView().getMeasuredWidth() / 2;
        // The y offset puts the popup's bottom edge at the top of the slider's layout.
        int yoff = seekY2-popupWindow.getContentView().getMeasuredHeight();
        popupWindow.showAtLocation(zdRelativeLayout, Gravity.TOP|Gravity.LEFT, xoff, yoff);
    }
}
