/*
 * Detail screen for one stock quote, filled from a PbStockRecord fetched for the static market and
 * code. onPreCreated fetches the record first. initView then looks up the header, price, info and
 * button views and paints the header and data panels green. refreshViews fills the header status
 * and the price and info fields by numeric field ID from the record. Clicks on header controls
 * show toasts, and the dropdown arrow folds or unfolds the extra data panel.
 */
package com.galrero.pbmobile.stockdetail;

import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbKDateTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.Date;

public class PbOneStockMarketDetailActivity extends PbBaseActivity implements GestureDetector.OnGestureListener,
        View.OnClickListener, RadioGroup.OnCheckedChangeListener
{
    /**
     * Static and public, so whatever values these hold when the activity is created decide which
     * record is fetched; the defaults are code 600000 in market 1000.
     */
    public static String mCode = "600000";
    public static short mMarket = 1000;
    private PbSystemBarEngine systemBarEngine;
    
    private PbStockRecord stockRecord;
    private LinearLayout middleLayout;//标题中间的布局
    
    
    @Override
    public void onPreCreated()
    {
    	super.onPreCreated();
        setContentView(R.layout.pb_hq_detail_one_stock_activity);
        
        // Order matters: the record must exist before refreshViews reads it, and initView must
        // find every view before refreshViews calls setText on them.
        updatePageMonitor();
        
        initView();
        refreshViews();
    }
    
    /**
     * Creates the system-bar engine and fetches the quote record; no status-bar tint call is made
     * here.
     */
    private void updatePageMonitor()
    {
        systemBarEngine = new PbSystemBarEngine(this);
        
        stockRecord = new PbStockRecord();
        // Hands stockRecord to the data manager's getData with the current market and code; every
        // bind method later reads only from this record.
        PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord,mMarket, mCode, false);
        
    }

    /**  抬头 */
    private ImageView backImage;/**  抬头左侧的返回按钮 */
    private ImageView searchImage;/**  抬头右侧的搜索按钮 */
    
    private ImageView upLeftImage;/**  上个合约切换三角 */
    private ImageView upRightImage;/**  下个合约切换三角 */
    private TextView upperMiddleText;/**  合约名称 */
    private TextView lowerMiddleText;/**  交易状态 */
    
    /**  价格信息 */
    private TextView nowPriceText;/**  最新价 */
    private TextView changeText;/**  涨跌 */
    private TextView changePctText;/**  涨跌幅 */
    private ImageView dropdownImage;/**  下拉的图片 */
    private TextView openNameText;
    private TextView openValueText;/**  开盘值 */
    private TextView highNameText;
    private TextView highValueText;/**  最高值 */
    private TextView lowNameText;
    private TextView lowValueText;/**  最低值 */
    private TextView yearTagText;
    private TextView yearValueText;
    private TextView volumeNameText;/**  成交量 */
    private TextView volumeValueText;/**  成交量之“值” */
    private TextView turnoverNameText;/**  换手率 */
    private TextView turnoverValueText;/**  换手率之“值” */
    
    /**  个股信息 */
    private TextView prevCloseNameText;
    private TextView prevCloseValueText;/**  昨收 */
    private TextView amplitudeNameText;
    private TextView amplitudeValueText;/**  振幅 */
    private TextView marketCapNameText;
    private TextView marketCapValueText;/**  总市值 */
    private TextView innerNameText;
    private TextView innerValueText;/**  内盘 */
    private TextView outerNameText;
    private TextView outerValueText;/**  外盘 */
    private TextView peNameText;
    private TextView peValueText;/**  市盈率 */
    private TextView vrNameText;
    private TextView vrValueText;/**  委比 */
    private TextView volumeRatioNameText;
    private TextView volumeRatioValueText;/**  量比 */
    private TextView pbNameText;
    private TextView pbValueText;/**  市净率 */

    /**  按钮相关 */
    private Button buyButton;/**  买入 */
    private Button sellButton;/**  卖出 */
    private Button secondaryButton;
    private Button addWatchButton;/**  加自选 */
    private Button tertiaryButton;
    private Button quaternaryButton;
    private Button tradeButton;/**  交易 */

    /**
     * Each lookup here has to finish before refreshViews, since the bind methods call setText on
     * these fields without null checks.
     */
    public void initView()
    {
        findCommonViews();
        initPriceViews();
        initInfoViews();
        initButtons();
        initColors();
    }
    
    private void refreshViews()
    {
        updateStatus();
        updatePriceFields();
        updateInfoFields();
        bindActions();
    }
    
    /**
     * Wires the header, including the middle title block with its previous and next arrows; all
     * four clickable images are handled by this activity's onClick.
     */
    private void findCommonViews()
    {
    	backImage = (ImageView) findViewById(R.id.img_public_head_left_back);
    	searchImage = (ImageView) findViewById(R.id.img_public_head_right_search);
    	middleLayout = (LinearLayout) findViewById(R.id.llayout_middle_layout);
        
    	backImage.setVisibility(View.VISIBLE);
    	searchImage.setVisibility(View.VISIBLE);
    	middleLayout.setVisibility(View.VISIBLE);
        
    	backImage.setOnClickListener(this);
    	searchImage.setOnClickListener(this);
        
    	upLeftImage = (ImageView) findViewById(R.id.img_llayout_middle_up_left);
    	upRightImage = (ImageView) findViewById(R.id.img_llayout_middle_up_right);
        
    	upperMiddleText = (TextView) findViewById(R.id.tv_llayout_middle_up);
    	lowerMiddleText = (TextView) findViewById(R.id.tv_llayout_middle_down);
        
    	upLeftImage.setOnClickListener(this);
    	upRightImage.setOnClickListener(this);
    }
    
    private void initPriceViews()
    {
        findPriceViews();
        initDetailViews();
        initExtraViews();
    }

    private void initInfoViews()
    {
        findInfoViews();
    }
    
    private void findPriceViews()
    {
    	nowPriceText = (TextView) findViewById(R.id.tv_detail_gg_now_price);
    	changeText = (TextView) findViewById(R.id.tv_detail_gg_zd);
    	changePctText = (TextView) findViewById(R.id.tv_detail_gg_zdf);
        
    	openNameText = (TextView) findViewById(R.id.tv_detail_gg_kaipan_name);
    	highNameText = (TextView) findViewById(R.id.tv_detail_gg_zuigao_name);
    	lowNameText = (TextView) findViewById(R.id.tv_detail_gg_zuidi_name);
        
    	yearTagText = (TextView) findViewById(R.id.tv_detail_gg_niangjiu);
        
    	volumeNameText = (TextView) findViewById(R.id.tv_detail_gg_cjl_name);
    	turnoverNameText = (TextView) findViewById(R.id.tv_detail_gg_hsl_name);
        
    	openValueText = (TextView) findViewById(R.id.tv_detail_gg_kaipan_zhi);
    	highValueText = (TextView) findViewById(R.id.tv_detail_gg_zuigao_zhi);
    	lowValueText = (TextView) findViewById(R.id.tv_detail_gg_zuidi_zhi);
        
    	yearValueText = (TextView) findViewById(R.id.tv_detail_gg_niangjiuzhi);
        
    	volumeValueText = (TextView) findViewById(R.id.tv_detail_gg_cjl_zhi);
    	turnoverValueText = (TextView) findViewById(R.id.tv_detail_gg_hsl_zhi);
        
    	dropdownImage = (ImageView) findViewById(R.id.img_detail_gg_xiala);
        
    	// The arrow's clicks reach onClick, which toggles middleDropdownView.
    	dropdownImage.setOnClickListener(this);
    }
    
    private void findInfoViews()
    {
    	prevCloseNameText = (TextView) findViewById(R.id.tv_detail_gg_zuoshou_name);
    	amplitudeNameText = (TextView) findViewById(R.id.tv_detail_gg_zhenfu_name);
    	marketCapNameText = (TextView) findViewById(R.id.tv_detail_gg_zongshizhi_name);
    	innerNameText = (TextView) findViewById(R.id.tv_detail_gg_neipan_name);
    	outerNameText = (TextView) findViewById(R.id.tv_detail_gg_waipan_name);
    	peNameText = (TextView) findViewById(R.id.tv_detail_gg_shiyinglv_name);
    	vrNameText = (TextView) findViewById(R.id.tv_detail_gg_weibi_name);
    	volumeRatioNameText = (TextView) findViewById(R.id.tv_detail_gg_liangbi_name);
    	pbNameText = (TextView) findViewById(R.id.tv_detail_gg_shijinglv_name);
        
    	prevCloseValueText = (TextView) findViewById(R.id.tv_detail_gg_zuoshou_zhi);
    	amplitudeValueText = (TextView) findViewById(R.id.tv_detail_gg_zhenfu_zhi);
    	marketCapValueText = (TextView) findViewById(R.id.tv_detail_gg_zongshizhi_zhi);
    	innerValueText = (TextView) findViewById(R.id.tv_detail_gg_neipan_zhi);
    	outerValueText = (TextView) findViewById(R.id.tv_detail_gg_waipan_zhi);
    	peValueText = (TextView) findViewById(R.id.tv_detail_gg_shiyinglv_zhi);
    	vrValueText = (TextView) findViewById(R.id.tv_detail_gg_weibi_zhi);
    	volumeRatioValueText = (TextView) findViewById(R.id.tv_detail_gg_liangbi_zhi);
    	pbValueText = (TextView) findViewById(R.id.tv_detail_gg_shijinglv_zhi);
    }
    
    private void initButtons()
    {
    	// Four of the bottom buttons are looked up here and made visible.
    	buyButton = (Button) findViewById(R.id.btn_detail_buttom_buy);
    	sellButton = (Button) findViewById(R.id.btn_detail_buttom_sell);
    	addWatchButton = (Button) findViewById(R.id.btn_detail_buttom_add_zixuan);
    	tradeButton = (Button) findViewById(R.id.btn_detail_buttom_trade);
        
    	buyButton.setVisibility(View.VISIBLE);
    	sellButton.setVisibility(View.VISIBLE);
    	tradeButton.setVisibility(View.VISIBLE);
    	addWatchButton.setVisibility(View.VISIBLE);
    }

    /**
     * Mirrors middleDropdownView: false until the first tap or after the panel is shown again,
     * true after it is hidden.
     */
    private boolean dropdownCollapsed = false;/**  价格栏是否折叠 */

    /**  颜色相关 */
    private View headView;/**  抬头绿色栏 */
    private View middleTvsView;/**  中间数据栏 */
    private View middleDropdownView;/**  可折叠的下拉数据栏 */
    private View placeholderView;
    private View placeholderView2;
    private View placeholderView3;
    private View placeholderView4;

    private void initColors()
    {
    	headView = findViewById(R.id.ind_pb_hq_detail_gg_head);
    	middleTvsView = findViewById(R.id.ind_pb_hq_detail_gg_middle_tvs);
    	middleDropdownView = findViewById(R.id.ind_pb_hq_detail_gg_middle_tvs_xiala);

    	// One green, rgb 41, 180, 98, is applied to the header and both data panels so they share
    	// a background.
    	headView.setBackgroundColor(Color.rgb( 41, 180, 98));
    	middleTvsView.setBackgroundColor(Color.rgb( 41, 180, 98));
    	middleDropdownView.setBackgroundColor(Color.rgb( 41, 180, 98));
    }
    
    private void bindActions()
    {
    }
    
    @Override
    public void onClick(View v)
    {
        // Only the four header cases set this text; the dropdown case and the default case return
        // before any toast is shown.
        String toastString = "";
        switch (v.getId())
        {
            case R.id.img_public_head_left_back:
                //抬头左边返回按钮
                toastString = "抬头左边返回";
                break;
            case R.id.img_public_head_right_search:
                //抬头右边搜索按钮
                toastString = "抬头右边搜索";
                break;
            case R.id.img_llayout_middle_up_left:
                //上个合约
                toastString = "上个合约";
                break;
            case R.id.img_llayout_middle_up_right:
                //下个合约
                toastString = "下个合约";
                break;
            case R.id.img_detail_gg_xiala:
            	//折叠放大详情数据
            	if (!dropdownCollapsed) {
            		middleDropdownView.setVisibility(View.GONE);
            		dropdownCollapsed = true;
            		return;
            	} else {
            		middleDropdownView.setVisibility(View.VISIBLE);
            		dropdownCollapsed = false;
            		return;
            	}
            default:
                return;
        }
        
        Toast.makeText(this, toastString, Toast.LENGTH_SHORT).show();
    }
    
    private void bindPriceValues()
    {
    	// Each text comes from PbViewTools.getStringByFieldID for one numeric field ID of
    	// stockRecord. yearValueText uses the same ID 5 as nowPriceText, so both show the same
    	// text.
    	nowPriceText.setText(PbViewTools.getStringByFieldID(stockRecord, 5));
    	changeText.setText(PbViewTools.getStringByFieldID(stockRecord, 32));
    	changePctText.setText(PbViewTools.getStringByFieldID(stockRecord, 24));
    	
    	openValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 2));
        highValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 3));
        lowValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 4));
        yearValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 5));
        
        volumeValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 6));
        turnoverValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 15));
    }

    private void bindVolumeValues()
    {
    	
    }

    private void bindTurnoverValues()
    {
    	
    }
    
    /**
     * This uses the same field lookup as bindPriceValues.
     */
    private void bindSideValues()
    {
    	prevCloseValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 1));
        amplitudeValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 25));
        marketCapValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 85));
        innerValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 62));
        outerValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 75));
        peValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 16));
        vrValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 40));
        volumeRatioValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 14));
        pbValueText.setText(PbViewTools.getStringByFieldID(stockRecord, 26));
    }
    
    private void bindMarketValues()
    {
    	
    }
    
    private void bindRatioValues()
    {
    	
    }
  
    private void updateStatus()
    {
    	// Joins two record fields as first(second); for example, values A and B give A(B).
    	upperMiddleText.setText(PbViewTools.getStringByFieldID(stockRecord, 22)+ "(" + PbViewTools.getStringByFieldID(stockRecord, 10) + ")");
        
    	// The record's update time divided by 100000 goes to IsInTradeTime together with the
    	// record; a false result goes straight to 闭市.
    	boolean isTradingTime =PbKDateTools.IsInTradeTime( stockRecord.HQRecord.nUpdateTime / 100000, stockRecord);        
        Date nowDate = new Date();
        // Packs the local clock as hour*100+minute, so 14:35 becomes 1435, and compares it
        // directly against each segment's Start and End.
        int nowTime = PbKDateTools.getHour(nowDate)*100 + PbKDateTools.getMinute(nowDate);
            if (isTradingTime)
            {
            	lowerMiddleText.setVisibility(View.VISIBLE);
            	lowerMiddleText.setText("交易中");
            	// With no trade segments, outsideAll starts false and the text stays 交易中;
            	// otherwise it starts true and any segment that contains nowTime clears it.
            	boolean outsideAll = stockRecord.TradeFields > 0;
            	for(int i=0;i<stockRecord.TradeFields;i++)
                {
                    short tmpStart = stockRecord.Start[i];
                    short tmpEnd = stockRecord.End[i];
                    // A segment whose start is after its end runs past midnight.
                    boolean outside = tmpStart <= tmpEnd ? (nowTime < tmpStart || nowTime > tmpEnd)
                            : (nowTime < tmpStart && nowTime > tmpEnd);
                    // For a wrapping segment with Start 2100, End 230 and nowTime 100, 100<2100
                    // holds but 100>230 fails, so outside is false and the segment counts as open.
                    // For a plain segment from 930 to 1130, a nowTime of 1200 is outside.
                    if (!outside)
                    {
                        outsideAll = false;
                    }
                }
                // The "闭市" override applies only when nowTime lies outside every segment.
                if (outsideAll)
                {   
                	// Replaces 交易中 when IsInTradeTime reported trading but the local clock lies
                	// past every segment.
                	lowerMiddleText.setVisibility(View.VISIBLE);
                	lowerMiddleText.setText("闭市");
                }
            }
            else
            {
            	lowerMiddleText.setVisibility(View.VISIBLE);
            	lowerMiddleText.setText("闭市");
            }
    }
    
    private void initDetailViews()
    {
        
    }

    private void initExtraViews()
    {
       
    }

    private void updatePriceFields()
    {
        bindPriceValues();
        bindVolumeValues();
        bindTurnoverValues();
    }

    private void updateInfoFields()
    {
        bindSideValues();
        bindMarketValues();
        bindRatioValues();
    }
    
    /**
     * None of the gesture callbacks consumes an event: each boolean one returns false and each
     * void one does nothing.
     */
    @Override
    public boolean onDown(MotionEvent e)
    {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {
        
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {
        
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        return false;
    }

    /**
     * Selection changes in a radio group are ignored.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        
    }
    
    
}
