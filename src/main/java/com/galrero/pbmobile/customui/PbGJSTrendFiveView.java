/*
 * Inflates a quote layout and shows the values of fields 5, 1, 70 and 71 in four header views,
 * plus five buy levels and five sell levels of one record. updateData stores the record and fills
 * the views, and setField and setLevel read that stored record, so they must only run after it is
 * set. Each level row gets a listener bound to that row's price view. A tap sends the handler a
 * message with what 11 and the price text currently shown, so a row never filled sends whatever
 * text the layout started with.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * 贵金属下单页的五档视图：现价、涨停、跌停和买卖五档。
 * 点击某档把该档价格文字发给页面（what=11，obj 为价格），页面填入委托价。
 */
public class PbGJSTrendFiveView extends LinearLayout
{
	protected Context mContext;
	/**
	 * Receives the level taps, and when it is null taps do nothing.
	 */
	private Handler handler;
	/**
	 * The last record passed to updateData, which setField and setLevel read instead of taking it
	 * as a parameter.
	 */
	private PbStockRecord stockRecord;
	private View rootView;

	private TextView latestPriceView;
	private TextView indexView;
	private TextView limitUpView;
	private TextView limitDownView;

	// 下标 0 是第一档
	private View[] buyRows;
	private View[] sellRows;
	/**
	 * These are parallel arrays: buyRows[i], buyPriceViews[i] and buyVolumeViews[i] describe the
	 * same level, and the sell arrays pair the same way.
	 */
	private TextView[] buyPriceViews;
	private TextView[] buyVolumeViews;
	private TextView[] sellPriceViews;
	private TextView[] sellVolumeViews;

	public PbGJSTrendFiveView(Context context, Handler handler)
	{
		super(context);
		mContext = context;
		this.handler = handler;
		initView();
	}

	private void initView()
	{
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated without a parent, so its root layout params are dropped, which is
		// why they are set on the next line.
		rootView = inflater.inflate(R.layout.pb_jy_zq_five_trend_view, null);
		rootView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		addView(rootView);

		setFocusable(true);
		setFocusableInTouchMode(true);

		latestPriceView = (TextView) findViewById(R.id.pb_jy_zq_xj_amount);
		indexView = (TextView) findViewById(R.id.pb_jy_zq_zs_amount);
		limitUpView = (TextView) findViewById(R.id.pb_jy_zq_zt_amount);
		limitDownView = (TextView) findViewById(R.id.pb_jy_zq_dt_amount);

		// findViewById searches the inflated tree because rootView was just added, and listing ids
		// in order makes index 0 the first level.
		buyRows = findViews(R.id.buy1, R.id.buy2, R.id.buy3, R.id.buy4, R.id.buy5);
		sellRows = findViews(R.id.sell1, R.id.sell2, R.id.sell3, R.id.sell4, R.id.sell5);
		buyPriceViews = findTexts(R.id.maij1_price, R.id.maij2_price, R.id.maij3_price, R.id.maij4_price, R.id.maij5_price);
		buyVolumeViews = findTexts(R.id.maij1_amount, R.id.maij2_amount, R.id.maij3_amount, R.id.maij4_amount, R.id.maij5_amount);
		sellPriceViews = findTexts(R.id.maic1_price, R.id.maic2_price, R.id.maic3_price, R.id.maic4_price, R.id.maic5_price);
		sellVolumeViews = findTexts(R.id.maic1_amount, R.id.maic2_amount, R.id.maic3_amount, R.id.maic4_amount, R.id.maic5_amount);

		// Each listener holds its row's price view rather than a price, so a tap reads the text
		// shown at the moment of the tap.
		for (int i = 0; i < 5; i++)
		{
			buyRows[i].setOnClickListener(new LevelClickListener(buyPriceViews[i]));
			sellRows[i].setOnClickListener(new LevelClickListener(sellPriceViews[i]));
		}

		setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private View[] findViews(int... ids)
	{
		View[] views = new View[ids.length];
		for (int i = 0; i < ids.length; i++)
		{
			views[i] = findViewById(ids[i]);
		}
		return views;
	}

	private TextView[] findTexts(int... ids)
	{
		TextView[] views = new TextView[ids.length];
		for (int i = 0; i < ids.length; i++)
		{
			views[i] = (TextView) findViewById(ids[i]);
		}
		return views;
	}

	/**
	 * 用合约的最新行情刷新；null 时保持原样。
	 */
	public void updateData(PbStockRecord record)
	{
		// The record is stored before the null check, so a null record clears the stored record
		// but leaves every view unchanged.
		stockRecord = record;
		if (stockRecord == null)
		{
			return;
		}
		setField(latestPriceView, 5);
		setField(indexView, 1);
		setField(limitUpView, 70);
		setField(limitDownView, 71);

		// A record with fewer than five levels leaves the remaining rows with their old text.
		// buyVolume must be at least as long as buyPrice, and the same holds for the sell arrays.
		int levels = Math.min(5, stockRecord.HQRecord.buyPrice.length);
		for (int i = 0; i < levels; i++)
		{
			setLevel(buyPriceViews[i], buyVolumeViews[i], stockRecord.HQRecord.buyPrice[i], stockRecord.HQRecord.buyVolume[i]);
		}
		levels = Math.min(5, stockRecord.HQRecord.sellPrice.length);
		for (int i = 0; i < levels; i++)
		{
			setLevel(sellPriceViews[i], sellVolumeViews[i], stockRecord.HQRecord.sellPrice[i], stockRecord.HQRecord.sellVolume[i]);
		}
	}

	private void setField(TextView view, int fieldId)
	{
		view.setText(PbViewTools.getStringByFieldID(stockRecord, fieldId));
		view.setTextColor(PbViewTools.getColorByFieldID(stockRecord, fieldId));
	}

	private void setLevel(TextView priceView, TextView volumeView, int price, long volume)
	{
		// The raw integer price is formatted with the record's PriceDecimal and PriceRate. Its
		// colour comes from PbViewTools.getColor comparing the level price with
		// HQRecord.nLastClear.
		priceView.setText(PbViewTools.getStringByPrice(price, 0, stockRecord.PriceDecimal, stockRecord.PriceRate));
		priceView.setTextColor(PbViewTools.getColor(price, stockRecord.HQRecord.nLastClear));
		// A VolUnit of 0 or less is treated as 1 so the division below cannot divide by zero. With
		// a unit of 100, a volume of 2550 shows as 25, because integer division drops the
		// remainder.
		long unit = stockRecord.VolUnit > 0 ? stockRecord.VolUnit : 1;
		volumeView.setText(PbViewTools.getStringByVolume(volume / unit, stockRecord.MarketID, 1, 6, false, false));
		volumeView.setTextColor(Color.BLACK);
	}

	private class LevelClickListener implements OnClickListener
	{
		private final TextView priceView;

		LevelClickListener(TextView priceView)
		{
			this.priceView = priceView;
		}

		@Override
		public void onClick(View v)
		{
			if (handler == null)
			{
				return;
			}
			// obtainMessage takes a Message from the pool with its target already set to this
			// handler.
			Message message = handler.obtainMessage();
			message.what = 11;
			// The message carries the formatted text as displayed, not the raw integer price.
			message.obj = priceView.getText().toString();
			handler.sendMessage(message);
		}
	}
}
