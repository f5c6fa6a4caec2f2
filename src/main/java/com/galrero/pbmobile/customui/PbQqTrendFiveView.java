/*
 * A five-level order book panel. It inflates a layout and collects the price and volume TextViews
 * of five sell and five buy rows into four arrays. updateData stores a PbStockRecord, and
 * updateCtrls writes that record into those arrays. When a row is tapped, the panel sends that
 * row's displayed price to the Handler it was given. initView runs from both constructors, so the
 * arrays exist before any update. The click listener only exists if the Handler constructor
 * created it before initView ran.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

public class PbQqTrendFiveView extends LinearLayout
{
    public static final String TAG = "PbQqTrendFiveView";

    protected Context mContext;
    /**
     * Receives the tapped price as a Message; only the Handler constructor assigns it.
     */
    private Handler handler;

    private View contentView;

    /**
     * Index 0 is level 1 (maic1 / maij1 ids), and so on up to index 4; updateCtrls indexes these
     * in step with the record's price and volume arrays.
     */
    private TextView[] sellPriceViews;
    private TextView[] sellVolumeViews;
    private TextView[] buyPriceViews;
    private TextView[] buyVolumeViews;

    private FiveClickListener clickListener;
    private PbStockRecord stockRecord;
    /**
     * Filled once at construction from PbViewTools.getScreenSize.
     */
    private DisplayMetrics screenSize;

    public PbQqTrendFiveView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.mContext = context;
        initScreenSize();

        initView();
    }

    /**
     * The listener is created before initView because initCtrls attaches whatever clickListener
     * holds at that moment.
     */
    public PbQqTrendFiveView(Context context, Handler handler)
    {
        super(context);

        this.mContext = context;
        this.handler = handler;
        clickListener = new FiveClickListener();

        initScreenSize();

        initView();
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
    }

    private void initScreenSize()
    {
        // 初始化屏幕大小
        screenSize = PbViewTools.getScreenSize(mContext);
    }

    public void initView()
    {
        // With a null root the XML root's own layout params are not applied, so MATCH_PARENT
        // params are set explicitly before adding the view.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 先加载布局，在加载组件
        contentView = inflater.inflate(R.layout.pb_jy_qq_five_trend_view, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(lp);
        // The inflated content must be a child before initCtrls, since findViewById searches this
        // view's children for the row ids.
        addView(contentView);

        setFocusable(true);
        setFocusableInTouchMode(true);

        initCtrls();

        // Replaces this panel's own params so it fills its parent in both directions.
        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);
    }

    /**
     * Builds local arrays and then publishes them to the fields. The row containers buy1..buy5 and
     * sell1..sell5 are only used to attach the click listener and are not kept.
     */
    public void initCtrls()
    {
        View[] buyView = new View[5];
        buyView[0] = findViewById(R.id.buy1);
        buyView[1] = findViewById(R.id.buy2);
        buyView[2] = findViewById(R.id.buy3);
        buyView[3] = findViewById(R.id.buy4);
        buyView[4] = findViewById(R.id.buy5);

        View[] sellView = new View[5];
        sellView[0] = findViewById(R.id.sell1);
        sellView[1] = findViewById(R.id.sell2);
        sellView[2] = findViewById(R.id.sell3);
        sellView[3] = findViewById(R.id.sell4);
        sellView[4] = findViewById(R.id.sell5);

        TextView[] sellPriceViews = new TextView[5];
        sellPriceViews[0] = (TextView) findViewById(R.id.maic1_price);
        sellPriceViews[1] = (TextView) findViewById(R.id.maic2_price);
        sellPriceViews[2] = (TextView) findViewById(R.id.maic3_price);
        sellPriceViews[3] = (TextView) findViewById(R.id.maic4_price);
        sellPriceViews[4] = (TextView) findViewById(R.id.maic5_price);

        TextView[] sellVolumeViews = new TextView[5];
        sellVolumeViews[0] = (TextView) findViewById(R.id.maic1_amount);
        sellVolumeViews[1] = (TextView) findViewById(R.id.maic2_amount);
        sellVolumeViews[2] = (TextView) findViewById(R.id.maic3_amount);
        sellVolumeViews[3] = (TextView) findViewById(R.id.maic4_amount);
        sellVolumeViews[4] = (TextView) findViewById(R.id.maic5_amount);

        TextView[] buyPriceViews = new TextView[5];
        buyPriceViews[0] = (TextView) findViewById(R.id.maij1_price);
        buyPriceViews[1] = (TextView) findViewById(R.id.maij2_price);
        buyPriceViews[2] = (TextView) findViewById(R.id.maij3_price);
        buyPriceViews[3] = (TextView) findViewById(R.id.maij4_price);
        buyPriceViews[4] = (TextView) findViewById(R.id.maij5_price);

        TextView[] buyVolumeViews = new TextView[5];
        buyVolumeViews[0] = (TextView) findViewById(R.id.maij1_amount);
        buyVolumeViews[1] = (TextView) findViewById(R.id.maij2_amount);
        buyVolumeViews[2] = (TextView) findViewById(R.id.maij3_amount);
        buyVolumeViews[3] = (TextView) findViewById(R.id.maij4_amount);
        buyVolumeViews[4] = (TextView) findViewById(R.id.maij5_amount);

        this.sellPriceViews = sellPriceViews;
        this.sellVolumeViews = sellVolumeViews;
        this.buyPriceViews = buyPriceViews;
        this.buyVolumeViews = buyVolumeViews;

        // All arrays have five entries, so the sell price array's length bounds the listener loop
        // for both sides.
        for (int i = 0; i < sellPriceViews.length; i++)
        {
            buyView[i].setOnClickListener(clickListener);
            sellView[i].setOnClickListener(clickListener);
        }

    }

    /**
     * Passing null leaves the rows showing their previous text, because updateCtrls returns early.
     */
    public void updateData(PbStockRecord stockRecord)
    {
        this.stockRecord = stockRecord;
        this.updateCtrls();
    }

    public void updateCtrls()
    {
        if (stockRecord == null)
        {
            return;
        }

        String text = new String();
        int i = 0;

        // Assumes the record's sell and buy arrays have no more than five entries, matching the
        // five views per side.
        for (i = 0; i < stockRecord.HQRecord.sellPrice.length; i++)
        {
            // Formats the price using the record's PriceDecimal and PriceRate. The colour comes
            // from PbViewTools.getColor, which compares the price with HQRecord.nLastClear.
            text = PbViewTools.getStringByPrice(stockRecord.HQRecord.sellPrice[i], 0, stockRecord.PriceDecimal, stockRecord.PriceRate);
            sellPriceViews[i].setText(text);
            sellPriceViews[i].setTextColor(PbViewTools.getColor(stockRecord.HQRecord.sellPrice[i], stockRecord.HQRecord.nLastClear));

            text = PbViewTools.getStringByVolume(stockRecord.HQRecord.sellVolume[i], stockRecord.MarketID, 1, 6, false, false);
            sellVolumeViews[i].setText(text);
            // Volumes are always drawn in black, whatever the price colour.
            sellVolumeViews[i].setTextColor(Color.BLACK);
        }

        for (i = 0; i < stockRecord.HQRecord.buyPrice.length; i++)
        {
            text = PbViewTools.getStringByPrice(stockRecord.HQRecord.buyPrice[i], 0, stockRecord.PriceDecimal, stockRecord.PriceRate);
            buyPriceViews[i].setText(text);
            buyPriceViews[i].setTextColor(PbViewTools.getColor(stockRecord.HQRecord.buyPrice[i], stockRecord.HQRecord.nLastClear));

            text = PbViewTools.getStringByVolume(stockRecord.HQRecord.buyVolume[i], stockRecord.MarketID, 1, 6, false, false);
            buyVolumeViews[i].setText(text);
            buyVolumeViews[i].setTextColor(Color.BLACK);
        }
    }

    /**
     * Maps the tapped row's id to the price TextView of the same level and sends its current text.
     * The message therefore carries the formatted string as shown, not the raw price. An
     * unrecognised id sends an empty string.
     */
    class FiveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The message is obtained from the handler, so sendMessage delivers it back to that
            // same handler with what = 1.
            Message msg = handler.obtainMessage();
            msg.what = 1;
            String priceText = "";
            int id = v.getId();
            if (id == R.id.buy1) {
                priceText = buyPriceViews[0].getText().toString();
            } else if (id == R.id.buy2) {
                priceText = buyPriceViews[1].getText().toString();
            } else if (id == R.id.buy3) {
                priceText = buyPriceViews[2].getText().toString();
            } else if (id == R.id.buy4) {
                priceText = buyPriceViews[3].getText().toString();
            } else if (id == R.id.buy5) {
                priceText = buyPriceViews[4].getText().toString();
            } else if (id == R.id.sell1) {
                priceText = sellPriceViews[0].getText().toString();
            } else if (id == R.id.sell2) {
                priceText = sellPriceViews[1].getText().toString();
            } else if (id == R.id.sell3) {
                priceText = sellPriceViews[2].getText().toString();
            } else if (id == R.id.sell4) {
                priceText = sellPriceViews[3].getText().toString();
            } else if (id == R.id.sell5) {
                priceText = sellPriceViews[4].getText().toString();
            }

            msg.obj = priceText;
            handler.sendMessage(msg);
        }
    }

}
