/*
 * Shows a five-level buy/sell order book with a header of four quote values, and reports taps on a
 * price level through a Handler. Either constructor inflates the layout into this view, then looks
 * up the header TextViews and the four five-slot arrays of price and volume TextViews. updateData
 * stores a PbStockRecord and repaints the header and the levels from it, while clearView resets
 * every cell. A tap on a buy or sell row sends message what=1 whose obj is the price text
 * currently shown in that row, so the value sent is whatever the last repaint or clear left there.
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

public class PbXhFiveView extends LinearLayout
{
	public static final String TAG = "PbXhFiveView";

	protected Context mContext;
	private DisplayMetrics screenMetrics;
	
	/**
	 * Receiver of the tap messages built in FiveClickListener; only the Context-and-Handler
	 * constructor assigns it.
	 */
	private Handler handler;
	
	/**
	 * Last record given to updateData; both repaint methods read it and return early while it is
	 * null.
	 */
	private PbStockRecord stockRecord;
	
	private View rootView;
	
	// 顶部价格区
	private TextView latestPriceView;
	private TextView indexView;
	private TextView limitUpView;
	private TextView limitDownView;
		
	// 买五、卖五档
	private TextView[] buyPriceViews;
	private TextView[] buyVolumeViews;
	private TextView[] sellPriceViews;
	private TextView[] sellVolumeViews;
	
	/**
	 * Shared by all ten buy and sell rows; onClick tells them apart by view id.
	 */
	private FiveClickListener clickListener;
	
	/**
	 * The listener has to exist before initView, because initCtrls attaches it to every row during
	 * that call.
	 */
	public PbXhFiveView(Context c, Handler h)
	{
		super(c);
		mContext = c;
		handler = h;
		clickListener = new FiveClickListener();
		loadScreenSize();
		initView();
	}
	
	public PbXhFiveView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		loadScreenSize();
		initView();
	}
	
	@Override  
    protected void onFinishInflate() {  
        super.onFinishInflate();  
    }  

    @Override  
    protected void onLayout(boolean changed, int l, int t, int r, int b) {  
        super.onLayout(changed, l, t, r, b);  
    }  
    
    private void loadScreenSize()
    {
    	screenMetrics = PbViewTools.getScreenSize(mContext);
    }
    
    /**
     * 主内容区域视图生成
     * 
     * */
	public void initView()
    {
    	int id = R.layout.pb_jy_zq_five_trend_view;
    	
    	LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// With a null parent the inflated root's own layout parameters are dropped, so
    	// match-parent parameters are set on it explicitly just below.
    	rootView = mInflater.inflate(id, null);
    	
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(lp);
        addView(rootView);
        
        setFocusable(true);
        setFocusableInTouchMode(true);
        
        initNowPrices();
        initCtrls();
        
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(lp2);
    }
    
    /**
     * 顶部现价、涨停、跌停等控件
     * 
     * */
    public void initNowPrices()
    {
    	latestPriceView = (TextView)findViewById(R.id.pb_jy_zq_xj_amount);
    	indexView = (TextView)findViewById(R.id.pb_jy_zq_zs_amount);
    	limitUpView = (TextView)findViewById(R.id.pb_jy_zq_zt_amount);
    	limitDownView = (TextView)findViewById(R.id.pb_jy_zq_dt_amount);
    }
    
    /**
     * 买卖五档的控件
     * 
     * */
    public void initCtrls()
    {
    	// Row containers are clickable targets; each index i lines up with index i of the matching
    	// price array, which onClick relies on.
    	View[] buyLayout = new View[5];
    	buyLayout[0] = findViewById(R.id.buy1);
    	buyLayout[1] = findViewById(R.id.buy2);
    	buyLayout[2] = findViewById(R.id.buy3);
    	buyLayout[3] = findViewById(R.id.buy4);
    	buyLayout[4] = findViewById(R.id.buy5);
    	View[] sellLayout = new View[5];
    	sellLayout[0] = findViewById(R.id.sell1);
    	sellLayout[1] = findViewById(R.id.sell2);
    	sellLayout[2] = findViewById(R.id.sell3);
    	sellLayout[3] = findViewById(R.id.sell4);
    	sellLayout[4] = findViewById(R.id.sell5);

    	// Ids with the maic prefix fill the sell arrays and ids with the maij prefix fill the buy
    	// arrays; keep that pairing if ids are renamed.
    	TextView[] views = new TextView[5];
    	views[0] = (TextView)findViewById(R.id.maic1_price);
    	views[1] = (TextView)findViewById(R.id.maic2_price);
    	views[2] = (TextView)findViewById(R.id.maic3_price);
    	views[3] = (TextView)findViewById(R.id.maic4_price);
    	views[4] = (TextView)findViewById(R.id.maic5_price);
    	sellPriceViews = views;
    	
    	views = new TextView[5];
    	views[0] = (TextView)findViewById(R.id.maic1_amount);
    	views[1] = (TextView)findViewById(R.id.maic2_amount);
    	views[2] = (TextView)findViewById(R.id.maic3_amount);
    	views[3] = (TextView)findViewById(R.id.maic4_amount);
    	views[4] = (TextView)findViewById(R.id.maic5_amount);
    	sellVolumeViews = views;
    	
    	views = new TextView[5];
    	views[0] = (TextView)findViewById(R.id.maij1_price);
    	views[1] = (TextView)findViewById(R.id.maij2_price);
    	views[2] = (TextView)findViewById(R.id.maij3_price);
    	views[3] = (TextView)findViewById(R.id.maij4_price);
    	views[4] = (TextView)findViewById(R.id.maij5_price);
    	buyPriceViews = views;
    	
    	views = new TextView[5];
    	views[0] = (TextView)findViewById(R.id.maij1_amount);
    	views[1] = (TextView)findViewById(R.id.maij2_amount);
    	views[2] = (TextView)findViewById(R.id.maij3_amount);
    	views[3] = (TextView)findViewById(R.id.maij4_amount);
    	views[4] = (TextView)findViewById(R.id.maij5_amount);
    	buyVolumeViews = views;
    	
    	// Both row arrays have five entries, the same as sellPriceViews, so one loop wires buy and
    	// sell rows together.
    	int size = sellPriceViews.length;
    	for(int i=0;i<size;i++)
    	{
    		buyLayout[i].setOnClickListener(clickListener);
    		sellLayout[i].setOnClickListener(clickListener);
    	}
    }
    
    /**
     * Entry point for new quotes: replaces the stored record and repaints the header and then the
     * five levels.
     */
    public void updateData(PbStockRecord record)
    {
    	stockRecord = record;
    	updateNowPrices();
    	updateCtrls();
    }
    
    public void updateNowPrices()
    {
    	if(null == stockRecord)
    	{
    		return;
    	}
    	
    	// Each header cell takes both its text and its colour from PbViewTools for the same
    	// numeric field id, so text and colour always describe one field.
    	String priceText = PbViewTools.getStringByFieldID(stockRecord, 5);
    	latestPriceView.setText(priceText);
    	int color = PbViewTools.getColorByFieldID(stockRecord, 5);
    	latestPriceView.setTextColor(color);
    	
    	priceText = PbViewTools.getStringByFieldID(stockRecord, 1);
    	indexView.setText(priceText);
    	color = PbViewTools.getColorByFieldID(stockRecord, 1);
    	indexView.setTextColor(color);
    	
    	priceText = PbViewTools.getStringByFieldID(stockRecord, 70);
    	limitUpView.setText(priceText);
    	color = PbViewTools.getColorByFieldID(stockRecord, 70);
    	limitUpView.setTextColor(color);
    	
    	priceText = PbViewTools.getStringByFieldID(stockRecord, 71);
    	limitDownView.setText(priceText);
    	color = PbViewTools.getColorByFieldID(stockRecord, 71);
    	limitDownView.setTextColor(color);
    }
    
    /**
     * Fills one row per element of the record's sellPrice and buyPrice arrays, looping over each
     * array's own length, and writes into the view arrays at the same index.
     */
    public void updateCtrls()
    {
    	if(null == stockRecord)
    	{
    		return;
    	}
    	
    	// Constant format argument handed to getStringByVolume for every volume cell.
    	int volFormat = 1;
		
    	String priceText = new String();
    	String volumeText = new String();
    	for(int i=0; i< stockRecord.HQRecord.sellPrice.length; ++i)
    	{
    		// Price text is formatted with the record's PriceDecimal and PriceRate, so the same
    		// raw value can display differently across instruments.
    		priceText =  PbViewTools.getStringByPrice(stockRecord.HQRecord.sellPrice[i], 0, stockRecord.PriceDecimal, stockRecord.PriceRate);
    		sellPriceViews[i].setText(priceText);
    		// Price colour comes from comparing the level price with the record's nLastClear value
    		// through PbViewTools.getColor.
    		int color = PbViewTools.getColor(stockRecord.HQRecord.sellPrice[i], stockRecord.HQRecord.nLastClear);
    		sellPriceViews[i].setTextColor(color);
    		
    		// The raw volume is divided by the record's VolUnit before formatting, so the
    		// displayed figure is in those units rather than the raw count.
    		volumeText = PbViewTools.getStringByVolume(stockRecord.HQRecord.sellVolume[i] / stockRecord.VolUnit, stockRecord.MarketID, volFormat, 6, false, false);
    		sellVolumeViews[i].setText(volumeText);
    		// Volume cells are always black, unlike price cells, which are coloured per price.
    		color = Color.BLACK;
    		sellVolumeViews[i].setTextColor(color);
    	}
    	for(int i=0; i< stockRecord.HQRecord.buyPrice.length; ++i)
    	{
    		priceText =  PbViewTools.getStringByPrice(stockRecord.HQRecord.buyPrice[i], 0, stockRecord.PriceDecimal, stockRecord.PriceRate);
    		buyPriceViews[i].setText(priceText);
    		int color = PbViewTools.getColor(stockRecord.HQRecord.buyPrice[i], stockRecord.HQRecord.nLastClear);
    		buyPriceViews[i].setTextColor(color);

    		volumeText = PbViewTools.getStringByVolume(stockRecord.HQRecord.buyVolume[i] / stockRecord.VolUnit, stockRecord.MarketID, volFormat, 6, false, false);
    		buyVolumeViews[i].setText(volumeText);
    		color = Color.BLACK;
    		buyVolumeViews[i].setTextColor(color);
    	}
    }
    
    /**
     * Does not touch stockRecord, so a later updateNowPrices or updateCtrls call repaints from the
     * old record.
     */
    public void clearView()
    {
    	// Header cells show "---" while level cells are blanked, so a row tapped after clearing
    	// sends an empty price string.
    	latestPriceView.setText("---");
    	indexView.setText("---");
    	limitUpView.setText("---");
    	limitDownView.setText("---");

    	for(int i=0; i< 5; ++i)
    	{
    		buyPriceViews[i].setText("");
    		buyVolumeViews[i].setText("");
    		sellPriceViews[i].setText("");
    		sellVolumeViews[i].setText("");
    	}
    }
    
    /**
     * Resolves the tapped row to its price TextView and forwards that view's text; it sends the
     * displayed text, not a value read from stockRecord.
     */
    class FiveClickListener implements OnClickListener
    {
		@Override
		public void onClick(View v) 
		{
    		Message message = handler.obtainMessage();
    		message.what = 1;
			// Stays empty when the id matches none of the ten rows, and the message is still sent.
			String priceText = new String();
    		int id = v.getId();
    		if(R.id.buy1 == id)
    		{
    			TextView textView = buyPriceViews[0];
    			priceText = textView.getText().toString();
    		}
    		else if(R.id.buy2 == id)
    		{
    			TextView textView = buyPriceViews[1];
    			priceText = textView.getText().toString();
    		}
    		else if(R.id.buy3 == id)
    		{
    			TextView textView = buyPriceViews[2];
    			priceText = textView.getText().toString();
    		}
    		else if(R.id.buy4 == id)
    		{
    			TextView textView = buyPriceViews[3];
    			priceText = textView.getText().toString();
    		}
    		else if(R.id.buy5 == id)
    		{
    			TextView textView = buyPriceViews[4];
    			priceText = textView.getText().toString();
    		}
    		else if(R.id.sell1 == id)
    		{
    			TextView textView = sellPriceViews[0];
    			priceText = textView.getText().toString();
    		}
    		else if(R.id.sell2 == id)
    		{
    			TextView textView = sellPriceViews[1];
    			priceText = textView.getText().toString();
    		}
    		else if(R.id.sell3 == id)
    		{
    			TextView textView = sellPriceViews[2];
    			priceText = textView.getText().toString();
    		}
    		else if(R.id.sell4 == id)
    		{
    			TextView textView = sellPriceViews[3];
    			priceText = textView.getText().toString();
    		}
    		else if(R.id.sell5 == id)
    		{
    			TextView textView = sellPriceViews[4];
    			priceText = textView.getText().toString();
    		}
    		
    		// Dispatched with what=1 to the constructor's Handler, which receives the price as a
    		// String in obj.
    		message.obj = priceText;
    		handler.sendMessage(message);
		}
    }
}
