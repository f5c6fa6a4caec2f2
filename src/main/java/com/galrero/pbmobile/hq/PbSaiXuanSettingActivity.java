/*
 * Edits the stock option filter condition and stores it for the filter pages to read. On creation
 * the views are bound first, then the stored condition is read into the fields and shown, so the
 * listeners are already attached when the stored choices are checked. Taps on the grid, radio
 * groups, seek bar and underlying dialog only update the fields. Only "Start" writes the fields
 * back as one "|"-separated string, and the back button leaves the stored condition untouched.
 */
package com.galrero.pbmobile.hq;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

import java.util.ArrayList;

/**
 * Filter settings of the stock option filter (PbQQSaiXuanActivity, PbHQSaiXuanActivity): the
 * underlying (or all), the period (short, middle or long term, call or put), the expected rise
 * or fall of the underlying, the lever range and the liveliness. "Start" saves them as the
 * condition "contract|market|name|period|rise or fall|lever|liveliness" under
 * hq_query_condition, which the filter pages read when they show again.
 */
public class PbSaiXuanSettingActivity extends PbBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener
{
    /**
     * Store and key shared with the filter pages; both sides must use the same pair for the
     * condition to carry over.
     */
    private static final String PREFERENCE = "com.rizhaodazong.preference.application";
    private static final String KEY = "hq_query_condition";
    private static final String ALL = "All";
    /** Rise or fall steps and their seek bar positions. */
    private static final float[] ZDF_STEPS = {0.05f, 0.1f, 0.15f, 0.2f, 0.3f, 0.5f};

    private TextView mStockNameText;
    private TextView mFluctuationTitleText;
    private SeekBar mZdfSeekBar;
    private RadioButton[] mLeverRadios;
    private RadioButton mVitalityRadio0;
    private RadioButton mVitalityRadio1;
    private PbCorrectHotGridViewAdapter mPeriodAdapter;

    /**
     * Rebuilt on every opening of the dialog; its order matches the dialog's name list, so a
     * chosen position indexes both lists.
     */
    private final ArrayList<PbCodeInfo> mBiaoDiList = new ArrayList<PbCodeInfo>();
    /**
     * Condition fields, each written to saveCondition's string in the order they are declared
     * here; the defaults hold until a stored condition overwrites them.
     */
    private String mContractID = ALL;
    private short mMarketID = 0;
    private String mContractName = "全部标的";
    private int mFilterPeriod = 0;
    private float mZdf = 0.05f;
    /**
     * Lever id 3 means any range, so the first lever radio is the default.
     */
    private int mLeverId = 3;
    private int mVitality = 0;

    @Override
    public void onPreCreated()
    {
        super.onPreCreated();
        setContentView(R.layout.pb_hq_qq_saixuan);
        bindViews();
        readCondition();
        showCondition();
    }

    private void bindViews()
    {
        TextView titleText = (TextView) findViewById(R.id.tv_public_head_middle_name);
        ImageView backImage = (ImageView) findViewById(R.id.img_public_head_left_back);
        ImageView searchImage = (ImageView) findViewById(R.id.img_public_head_right_search);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(getResources().getText(R.string.IDS_qiquansaixuan));
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(this);
        searchImage.setVisibility(View.VISIBLE);
        searchImage.setOnClickListener(this);

        ((RadioGroup) findViewById(R.id.ganggan_radiogroup)).setOnCheckedChangeListener(this);
        // Lever radio order matters: index 0 is "any" (id 3) and indexes 1 to 3 map to ids 0 to 2,
        // both in showCondition and onCheckedChanged.
        mLeverRadios = new RadioButton[]{(RadioButton) findViewById(R.id.ganggan_0), (RadioButton) findViewById(R.id.ganggan_1),
                (RadioButton) findViewById(R.id.ganggan_2), (RadioButton) findViewById(R.id.ganggan_3)};
        ((RadioGroup) findViewById(R.id.huoyue_radiogroup)).setOnCheckedChangeListener(this);
        mVitalityRadio0 = (RadioButton) findViewById(R.id.huoyue_0);
        mVitalityRadio1 = (RadioButton) findViewById(R.id.huoyue_1);

        ((Button) findViewById(R.id.correct_hot_page_start_optional_btn)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.ll_biaodiwu)).setOnClickListener(this);
        mStockNameText = (TextView) findViewById(R.id.tv_biaodiwu);
        mFluctuationTitleText = (TextView) findViewById(R.id.tv_zdtitle);
        mZdfSeekBar = (SeekBar) findViewById(R.id.seekbar_zdtitle);
        // With six steps the maximum is 50, which gives the bar room to be dragged between steps
        // before onStopTrackingTouch snaps it.
        mZdfSeekBar.setMax((ZDF_STEPS.length - 1) * 10);
        mZdfSeekBar.setOnSeekBarChangeListener(this);

        ArrayList<PbGridView> cells = new ArrayList<PbGridView>();
        // Grid positions 0 to 5 are stored directly as the period, so this order must match
        // showFluctuationTitle's split at 3.
        String[] titles = {"短期看涨", "中期看涨", "长期看涨", "短期看跌", "中期看跌", "长期看跌"};
        String[] spans = {"约一个月", "1~3个月", "3~12个月", "约一个月", "1~3个月", "3~12个月"};
        for (int i = 0; i < titles.length; i++)
        {
            PbGridView cell = new PbGridView();
            cell.setUptext(titles[i]);
            cell.setDowntext(spans[i]);
            cells.add(cell);
        }
        mPeriodAdapter = new PbCorrectHotGridViewAdapter(cells, this);
        GridView periodGrid = (GridView) findViewById(R.id.correct_hotoption_gv);
        periodGrid.setAdapter(mPeriodAdapter);
        periodGrid.setOnItemClickListener(this);
    }

    /** Reads the stored condition; the filter pages store the defaults on their first run. */
    private void readCondition()
    {
        String condition = PbPreferenceEngine.getInstance().getString(PREFERENCE, KEY, "");
        if (condition.isEmpty())
        {
            return;
        }
        // Fields are read by position in the same order saveCondition writes them; a reordering on
        // either side shifts every value.
        mContractID = PbSTD.GetValue(condition, 1, '|');
        mMarketID = (short) PbSTD.StringToInt(PbSTD.GetValue(condition, 2, '|'));
        mContractName = PbSTD.GetValue(condition, 3, '|');
        mFilterPeriod = PbSTD.StringToInt(PbSTD.GetValue(condition, 4, '|'));
        // The rise or fall is stored as the float's text, for example "0.15", and only finds its
        // seek bar step again in showCondition if it matches a step to within 0.001.
        mZdf = (float) PbSTD.StringToValue(PbSTD.GetValue(condition, 5, '|'));
        mLeverId = PbSTD.StringToInt(PbSTD.GetValue(condition, 6, '|'));
        mVitality = PbSTD.StringToInt(PbSTD.GetValue(condition, 7, '|'));
    }

    private void showCondition()
    {
        mStockNameText.setText(TextUtils.isEmpty(mContractName) ? "全部标的" : mContractName);
        mPeriodAdapter.setSeclection(mFilterPeriod);
        mPeriodAdapter.notifyDataSetChanged();
        showFluctuationTitle();
        // Lever ids: 3 any, 0 to 2 the three ranges of the radio buttons 1 to 3.
        int leverIndex = mLeverId == 3 ? 0 : mLeverId + 1;
        // An out-of-range stored id, such as 7, leaves every lever radio unchecked.
        if (leverIndex >= 0 && leverIndex < mLeverRadios.length)
        {
            mLeverRadios[leverIndex].setChecked(true);
        }
        (mVitality == 1 ? mVitalityRadio1 : mVitalityRadio0).setChecked(true);
        showVitalityColors();
        // A stored value that matches no step keeps the bar at step 0 while mZdf keeps the stored
        // value, until the user moves the bar.
        int step = 0;
        for (int i = 0; i < ZDF_STEPS.length; i++)
        {
            if (Math.abs(ZDF_STEPS[i] - mZdf) < 0.001f)
            {
                step = i;
            }
        }
        mZdfSeekBar.setProgress(step * 10);
    }

    private void showFluctuationTitle()
    {
        // Periods 0 to 2 are calls (expected rise), 3 to 5 puts (expected fall).
        mFluctuationTitleText.setText(getResources().getString(mFilterPeriod < 3 ? R.string.IDS_kanzhanghudu : R.string.IDS_kandiehudu));
    }

    private void showVitalityColors()
    {
        mVitalityRadio0.setTextColor(getResources().getColor(mVitality == 0 ? R.color.pb_color15 : R.color.pb_color17));
        mVitalityRadio1.setTextColor(getResources().getColor(mVitality == 1 ? R.color.pb_color15 : R.color.pb_color17));
    }

    private void saveCondition()
    {
        // Written as contract|market|name|period|rise or fall|lever|liveliness, matching the
        // positions readCondition reads.
        String condition = mContractID + "|" + mMarketID + "|" + mContractName + "|" + mFilterPeriod
                + "|" + mZdf + "|" + mLeverId + "|" + mVitality;
        PbPreferenceEngine.getInstance().saveString(PREFERENCE, KEY, condition);
    }

    private void showBiaoDiDialog()
    {
        // The "All" entry always comes first, with market 0.
        mBiaoDiList.clear();
        PbCodeInfo all = new PbCodeInfo();
        all.ContractID = ALL;
        all.MarketID = 0;
        all.ContractName = "全部标的";
        mBiaoDiList.add(all);
        // The underlyings always come from the stock option data, whichever filter page opened
        // this screen.
        for (PbCodeInfo code : PbHQDataManager.getInstance().getHQData_QQ().getBiaoDiListWithDeal())
        {
            // Entries with market 0 or no contract id are skipped, so only the "All" entry carries
            // market 0.
            if (code.MarketID != 0 && !TextUtils.isEmpty(code.ContractID))
            {
                mBiaoDiList.add(code);
            }
        }
        ArrayList<String> names = new ArrayList<String>(mBiaoDiList.size());
        for (PbCodeInfo code : mBiaoDiList)
        {
            names.add(TextUtils.isEmpty(code.ContractName) ? code.ContractID : code.ContractName);
        }
        PbBottomTargetListDialog dialog = new PbBottomTargetListDialog(this);
        dialog.setTitle("标的物:");
        dialog.setContent(new PbSheetDialogSelectAdapter(this, names, mStockNameText.getText()));
        dialog.setDialogCallback(new PbBottomTargetListDialog.DialogcallbackTarget()
        {
            @Override
            public void dialogdo(int position)
            {
                PbCodeInfo code = mBiaoDiList.get(position);
                mContractID = code.ContractID;
                mMarketID = code.MarketID;
                // The stored name is the one shown in the dialog, which falls back to the contract
                // id when the name is empty.
                mContractName = names.get(position);
                mStockNameText.setText(mContractName);
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.correct_hot_page_start_optional_btn)
        {
            // Only this path persists the edits; back and search leave the stored condition as it
            // was.
            saveCondition();
            finish();
        }
        else if (id == R.id.img_public_head_left_back)
        {
            finish();
        }
        else if (id == R.id.img_public_head_right_search)
        {
            Intent intent = new Intent();
            intent.setClass(this, PbStockSearchActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.ll_biaodiwu)
        {
            showBiaoDiDialog();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The grid position is the period itself, and it also switches the rise or fall title
        // between call and put.
        mFilterPeriod = position;
        mPeriodAdapter.setSeclection(position);
        mPeriodAdapter.notifyDataSetChanged();
        showFluctuationTitle();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // Both radio groups report here, so the lever loop matches only lever ids and the vitality
        // checks match only their two ids.
        for (int i = 0; i < mLeverRadios.length; i++)
        {
            if (mLeverRadios[i].getId() == checkedId)
            {
                // Maps the radio index to the lever id: 0 to 3, and 1 to 3 to 0 to 2.
                mLeverId = i == 0 ? 3 : i - 1;
            }
        }
        if (checkedId == R.id.huoyue_0)
        {
            mVitality = 0;
            showVitalityColors();
        }
        else if (checkedId == R.id.huoyue_1)
        {
            mVitality = 1;
            showVitalityColors();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    /** Snaps the bar to the nearest step. */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // Rounds to the nearest step; for example progress 27 gives 2.7, rounds to step 3, snaps
        // the bar to 30 and sets the rise or fall to 0.2.
        int step = Math.round(seekBar.getProgress() / 10f);
        // Clamping keeps the step within 0 to 5 so that ZDF_STEPS is never indexed out of range.
        step = Math.max(0, Math.min(ZDF_STEPS.length - 1, step));
        seekBar.setProgress(step * 10);
        mZdf = ZDF_STEPS[step];
    }
}
