/*
 * Displays a five-level order book for a quote record and forwards a tapped row's price text to a
 * Handler. The constructors call initScreenSize and then initView, which inflates the layout, adds
 * it as the only child and then caches the header and level TextViews. updateData stores a
 * PbStockRecord and fills the header fields and the buy and sell levels from it. clearView blanks
 * the same views. Taps on a level row send a Message carrying that level's displayed price.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

public class PbZqTrendFiveView extends LinearLayout
{
    public static final String TAG = "PbZqTrendFiveView";
    protected Context mContext;
    /**
     * Receives the what == 1 messages built in FiveClickListener.onClick; set only by the Handler
     * constructor.
     */
    private Handler handler;
    /**
     * Record last passed to updateData; the update methods read it and return early while it is
     * null.
     */
    private PbStockRecord stockRecord;
    private DisplayMetrics screenMetrics;
    /**
     * Shared by all ten buy and sell row views, so one onClick distinguishes rows by view id.
     */
    private FiveClickListener clickListener;
    private View trendView;

    private TextView latestPriceView;
    private TextView indexView;
    private TextView limitUpView;
    private TextView limitDownView;

    /**
     * Each of these four arrays holds five views, where index i is level i + 1; FiveClickListener
     * and clearView rely on that order and length.
     */
    private TextView[] buyPriceViews;
    private TextView[] buyVolumeViews;
    private TextView[] sellPriceViews;
    private TextView[] sellVolumeViews;

    /**
     * Only this constructor creates the click listener and stores a Handler, so rows built here
     * post a message when tapped.
     */
    public PbZqTrendFiveView( Context context, Handler handler)
    {
        super( context);
        this.mContext = context;
        this.handler = handler;
        clickListener = new FiveClickListener();
        initScreenSize();
        initView();
    }


    public PbZqTrendFiveView( Context context, AttributeSet attrs)
    {
        super( context, attrs);
        this.mContext = context;
        initScreenSize();
        initView();
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
    }

    @Override
    protected void onLayout( boolean changed, int l, int t, int r, int b)
    {
        super.onLayout( changed, l, t, r, b);
    }
    /**
     * 初始化屏幕尺寸
     */
    private void initScreenSize()
    {
        screenMetrics = PbViewTools.getScreenSize( mContext);
    }

    /**
     * 初始化控件
     */
    public void initView()
    {

        // The layout is inflated with a null parent, so its layout params are set by hand before
        // addView.
        LayoutInflater inflater = ((LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

        trendView = inflater.inflate(R.layout.pb_jy_zq_five_trend_view, null);

        LinearLayout.LayoutParams stParams = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        trendView.setLayoutParams( stParams);

        // The lookups in initNowPrices and initCtrls search this view's children, so they must run
        // after the inflated layout is added here.
        addView( trendView);

        this.setFocusable( true);
        this.setFocusableInTouchMode( true);

        initNowPrices();
        initCtrls();

        // Replaces any layout params this view had with MATCH_PARENT in both directions.
        LayoutParams report_params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(report_params);
    }

    public void initNowPrices()
    {
        this.latestPriceView = (TextView) this.findViewById(R.id.pb_jy_zq_xj_amount);
        this.indexView = (TextView) this.findViewById(R.id.pb_jy_zq_zs_amount);
        this.limitUpView = (TextView) this.findViewById(R.id.pb_jy_zq_zt_amount);
        this.limitDownView = (TextView) this.findViewById(R.id.pb_jy_zq_dt_amount);
    }

    public void initCtrls()
    {
        // These are the tappable row containers, separate from the price and volume TextViews
        // inside them.
        View[] buy = { this.findViewById(R.id.buy1), this.findViewById(R.id.buy2), this.findViewById(R.id.buy3),
                this.findViewById(R.id.buy4), this.findViewById(R.id.buy5) };
        View[] sell = { this.findViewById(R.id.sell1), this.findViewById(R.id.sell2), this.findViewById(R.id.sell3),
                this.findViewById(R.id.sell4), this.findViewById(R.id.sell5) };

        TextView[] sellPrice = { (TextView) this.findViewById(R.id.maic1_price),
                (TextView) this.findViewById(R.id.maic2_price), (TextView) this.findViewById(R.id.maic3_price),
                (TextView) this.findViewById(R.id.maic4_price), (TextView) this.findViewById(R.id.maic5_price) };

        TextView[] sellVolume = { (TextView) this.findViewById(R.id.maic1_amount),
                (TextView) this.findViewById(R.id.maic2_amount), (TextView) this.findViewById(R.id.maic3_amount),
                (TextView) this.findViewById(R.id.maic4_amount), (TextView) this.findViewById(R.id.maic5_amount) };

        TextView[] buyPrice = { (TextView) this.findViewById(R.id.maij1_price), (TextView) this.findViewById(R.id.maij2_price),
                (TextView) this.findViewById(R.id.maij3_price), (TextView) this.findViewById(R.id.maij4_price),
                (TextView) this.findViewById(R.id.maij5_price) };

        TextView[] buyVolume = { (TextView) this.findViewById(R.id.maij1_amount), (TextView) this.findViewById(R.id.maij2_amount),
                (TextView) this.findViewById(R.id.maij3_amount), (TextView) this.findViewById(R.id.maij4_amount),
                (TextView) this.findViewById(R.id.maij5_amount) };

        this.buyPriceViews = buyPrice;
        this.buyVolumeViews = buyVolume;
        this.sellPriceViews = sellPrice;
        this.sellVolumeViews = sellVolume;

        // The loop uses sellPrice.length, which is five, as the bound for both row arrays because
        // all of them have five entries.
        for (int i = 0; i < sellPrice.length; i++)
        {
            buy[i].setOnClickListener( clickListener);
            sell[i].setOnClickListener( clickListener);
        }
    }

    /**
     * The record is stored before both refresh methods run because they read the field rather than
     * a parameter.
     */
    public void updateData(PbStockRecord stockRecord)
    {
        this.stockRecord = stockRecord;
        updateNowPrices();
        updateCtrls();
    }

    /**
     * 刷新当前最新价区域
     */
    public void updateNowPrices()
    {
        // With no record the existing text is kept, so a null call neither clears nor throws.
        if ( null == stockRecord)
        {
            return;
        }
        // 最新价
        String latestPrice = PbViewTools.getStringByFieldID(stockRecord, 5);
        this.latestPriceView.setText(latestPrice);
        int fontColor = PbViewTools.getColorByFieldID(stockRecord, 5);
        this.latestPriceView.setTextColor( fontColor);

        String index = PbViewTools.getStringByFieldID(stockRecord, 1);
        this.indexView.setText(index);
        fontColor = PbViewTools.getColorByFieldID(stockRecord, 1);
        this.indexView.setTextColor( fontColor);

        // 涨停
        String limitUp = PbViewTools.getStringByFieldID(stockRecord, 70);
        this.limitUpView.setText(limitUp);
        fontColor = PbViewTools.getColorByFieldID(stockRecord, 70);
        this.limitUpView.setTextColor( fontColor);

        // 跌停
        String limitDown = PbViewTools.getStringByFieldID(stockRecord, 71);
        this.limitDownView.setText( limitDown);
        fontColor = PbViewTools.getColorByFieldID(stockRecord, 71);
        this.limitDownView.setTextColor( fontColor);
    }

    public void updateCtrls()
    {
        if ( null == stockRecord)
        {
            return;
        }

        // Reused as scratch for each formatted price and volume string.
        String temp = new String();

        // The loop bound comes from the record, so its sellPrice array must have no more than five
        // entries, the size of sellPriceViews, and sellVolume must be at least as long.
        for (int i = 0; i < stockRecord.HQRecord.sellPrice.length; i++)
        {
            //卖盘价格
            temp = PbViewTools.getStringByPrice(stockRecord.HQRecord.sellPrice[i], 0, stockRecord.PriceDecimal, stockRecord.PriceRate);
            this.sellPriceViews[i].setText( temp);
            // Each level's price colour is chosen by PbViewTools.getColor from that level's price
            // together with nLastClear, the same pair for every row.
            int fontColor = PbViewTools.getColor(stockRecord.HQRecord.sellPrice[i], stockRecord.HQRecord.nLastClear);
            this.sellPriceViews[i].setTextColor( fontColor);

            //卖盘数量
            temp = PbViewTools.getStringByVolume(stockRecord.HQRecord.sellVolume[i] / stockRecord.VolUnit, stockRecord.MarketID, 1, 6, false,true);
            this.sellVolumeViews[i].setText( temp);
            // Volumes are always black whatever the price colour.
            this.sellVolumeViews[i].setTextColor( Color.BLACK);
        }

        // Buy levels follow the same rules as sell levels, with buyPrice bounding the loop and
        // indexing buyVolume and buyPriceViews.
        for (int i = 0; i < stockRecord.HQRecord.buyPrice.length; i++)
        {
            //买盘价格
            temp = PbViewTools.getStringByPrice(stockRecord.HQRecord.buyPrice[i], 0, stockRecord.PriceDecimal, stockRecord.PriceRate);
            this.buyPriceViews[i].setText( temp);
            int fontColor = PbViewTools.getColor(stockRecord.HQRecord.buyPrice[i], stockRecord.HQRecord.nLastClear);
            this.buyPriceViews[i].setTextColor( fontColor);

            //买盘数量
            temp = PbViewTools.getStringByVolume(stockRecord.HQRecord.buyVolume[i] / stockRecord.VolUnit, stockRecord.MarketID, 1, 6, false,true);
            this.buyVolumeViews[i].setText( temp);
            this.buyVolumeViews[i].setTextColor( Color.BLACK);
        }

    }

    public void clearView()
    {
        // Header fields show the dash placeholder while level rows are emptied, so a tap on a
        // cleared row sends an empty string.
        this.latestPriceView.setText("---");
        this.indexView.setText("---");
        this.limitUpView.setText("---");
        this.limitDownView.setText("---");

        // Fixed at five to match the view arrays, not the length of any record's arrays.
        for (int i = 0; i < 5; i++)
        {
            this.buyPriceViews[i].setText("");
            this.buyVolumeViews[i].setText("");
            this.sellPriceViews[i].setText("");
            this.sellVolumeViews[i].setText("");
        }
    }

    /**
     * Turns a row tap into a Handler message whose obj is the text currently shown in that level's
     * price view; for example, tapping sell3 sends sellPriceViews[2]'s text, such as a formatted
     * price.
     */
    class FiveClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            // The Message comes from handler's pool and goes back to the same handler, so handler
            // must be set before any row is tapped.
            Message msg = handler.obtainMessage();
            msg.what = 1;
            // Stays empty when the clicked id matches none of the ten rows, so such a tap still
            // sends a what == 1 message with an empty string.
            String m_strClickedMsg = "";
            int id = v.getId();
            if (id == R.id.buy1) {
                m_strClickedMsg = buyPriceViews[0].getText().toString();
            } else if (id == R.id.buy2) {
                m_strClickedMsg = buyPriceViews[1].getText().toString();
            } else if (id == R.id.buy3) {
                m_strClickedMsg = buyPriceViews[2].getText().toString();
            } else if (id == R.id.buy4) {
                m_strClickedMsg = buyPriceViews[3].getText().toString();
            } else if (id == R.id.buy5) {
                m_strClickedMsg = buyPriceViews[4].getText().toString();
            } else if (id == R.id.sell1) {
                m_strClickedMsg = sellPriceViews[0].getText().toString();
            } else if (id == R.id.sell2) {
                m_strClickedMsg = sellPriceViews[1].getText().toString();
            } else if (id == R.id.sell3) {
                m_strClickedMsg = sellPriceViews[2].getText().toString();
            } else if (id == R.id.sell4) {
                m_strClickedMsg = sellPriceViews[3].getText().toString();
            } else if (id == R.id.sell5) {
                m_strClickedMsg = sellPriceViews[4].getText().toString();
            }
            // The displayed text is sent rather than the numeric price, so the receiver gets the
            // formatted value exactly as shown.
            msg.obj = m_strClickedMsg;
            handler.sendMessage(msg);
        }
    }
}
