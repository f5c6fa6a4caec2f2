/*
 * Hosts a right-side panel of two radio groups, one picking the technical indicator and one
 * picking the FQ type, for the KLine view it was built with. The layout it inflates depends on
 * useGroupLayout, and initView must have run before the setters are used, since it looks up both
 * groups and installs their listeners. Checking a button, by touch or through setTechType or
 * setFQEnable, reaches the matching listener, which passes a number to klineView.drawTechLine or
 * klineView.drawFQType. When klineView is null the listeners return without drawing.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbStockRecord;

public class Pb_LandScape_Ctrl_Kline_RightPanel extends LinearLayout {
	public static final String TAG = "Pb_LandScape_Ctrl_Kline_RightPanel";
	protected View mView = null;
	protected Context mContext = null;

	private PbStockRecord stockRecord;

	/**
	 * Indicator number in the range 1 to 8, starting at 1; setTechType changes it only for
	 * in-range values.
	 */
	private int techType = 1;
	
	/**
	 * True inflates pb_kline_radiobutton_right_panel and false inflates
	 * pb_kline_radiobutton_gp_right_panel; false also lets setFQEnable force the bfq button on
	 * when disabling.
	 */
	private boolean useGroupLayout = true;

	private RadioGroup techGroup;

	private RadioGroup fqGroup;
	
	/**
	 * Set only by the three-argument constructor, so it stays null for panels built from a Context
	 * alone or from XML.
	 */
	private PbLandScapeKLineView.KLine klineView;

	/**
	 * This constructor does not call initView, so mView, fqGroup and techGroup stay null until
	 * initView is called by hand.
	 */
	public Pb_LandScape_Ctrl_Kline_RightPanel(Context context) {
		super(context);
		mContext = context;
	}

	public Pb_LandScape_Ctrl_Kline_RightPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public Pb_LandScape_Ctrl_Kline_RightPanel(Context context, PbLandScapeKLineView.KLine klineView, boolean useGroupLayout) {
		super(context);
		mContext = context;
		this.klineView = klineView;
		this.useGroupLayout = useGroupLayout;
		initView();
	}

	public View getView() {
		return mView;
	}

	public void initView() {
		PbLog.i(TAG, "initView");
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		// On a repeat call the existing mView is kept, but the groups are looked up again and
		// given fresh listeners.
		if (mView == null) {
			if (!useGroupLayout) {
				mView = LayoutInflater.from(mContext).inflate(R.layout.pb_kline_radiobutton_gp_right_panel, null);
			} else {
				mView = LayoutInflater.from(mContext).inflate(R.layout.pb_kline_radiobutton_right_panel, null);
			}
			addView(mView);

			// Inflating with a null root gives no params, so addView on this LinearLayout supplies
			// default ones first; they are then widened to MATCH_PARENT so the panel fills this
			// layout.
			ViewGroup.LayoutParams fl = mView.getLayoutParams();
			fl.width = LayoutParams.MATCH_PARENT;
			fl.height = LayoutParams.MATCH_PARENT;
			mView.setLayoutParams(fl);
		}

		fqGroup = (RadioGroup) mView.findViewById(R.id.rg_pb_kline_right_panel_fq);
		techGroup = (RadioGroup) mView.findViewById(R.id.rg_pb_kline_right_panel_zb);

		fqGroup.setOnCheckedChangeListener(new checkedChangeListenerFQ());
		techGroup.setOnCheckedChangeListener(new checkedChangeListenerZB());
	}

	public void updateData(PbStockRecord stockRecord, int klineFQType) {
	
		this.stockRecord = stockRecord;

		updateCtrls(klineFQType);
	}

	public void updateCtrls(int klineFQType) {
		// With a null record the method logs an error and returns.
		if (null == stockRecord) {
			PbLog.e(TAG, "updateCtrls--->mOptionData == null");
			return;
		}
		
	}

	/**
	 * 复权选项是否可以点击 true 可以点击，false，不可以点击
	 */
	public void setFQEnable(boolean isEnable) {
		// Checking bfq before the buttons are disabled fires the FQ listener, which calls
		// drawFQType(0) when klineView is set and bfq was not already checked.
		if (!isEnable && !useGroupLayout) {
			RadioButton rb = (RadioButton) findViewById(R.id.rb_pb_kline_right_panel_bfq);
			rb.setChecked(true);
		}

		// Enables or disables every child of the FQ group, whatever its type.
		for (int i = 0; i < fqGroup.getChildCount(); i++) {
			fqGroup.getChildAt(i).setEnabled(isEnable);
		}
	}

	public void setTechType(int techType) {
		// Values outside 1 to 8 return at once and leave techType and the checked button as they
		// were.
		if (techType < 1 || techType > 8) {
			return;
		}

		this.techType = techType;
		switch (this.techType) {
		case 1:
			// RadioGroup.check fires the listener only when the id changes, so setTechType(2)
			// after a cjl check calls drawTechLine(2), while a second setTechType(2) draws
			// nothing.
			this.techGroup.check(R.id.rb_pb_kline_right_panel_cjl);
			break;
		case 2:
			this.techGroup.check(R.id.rb_pb_kline_right_panel_macd);
			break;
		case 3:
			this.techGroup.check(R.id.rb_pb_kline_right_panel_kdj);
			break;
		case 4:
			this.techGroup.check(R.id.rb_pb_kline_right_panel_rsi);
			break;
		case 5:
			this.techGroup.check(R.id.rb_pb_kline_right_panel_bias);
			break;
		case 6:
			this.techGroup.check(R.id.rb_pb_kline_right_panel_wr);
			break;
		case 7:
			this.techGroup.check(R.id.rb_pb_kline_right_panel_atr);
			break;
		case 8:
			this.techGroup.check(R.id.rb_pb_kline_right_panel_dmi);
			break;
		default:
			break;
		}
	}

	/**
	 * Maps each indicator button to the same number setTechType uses for it, so bias gives 5 and
	 * wr gives 6.
	 */
	private class checkedChangeListenerZB implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			if (checkedId == R.id.rb_pb_kline_right_panel_cjl) {
				if(klineView==null){
					return;
				}
				klineView.drawTechLine(1);
			} else if (checkedId == R.id.rb_pb_kline_right_panel_macd) {
				if(klineView==null){
					return;
				}
				klineView.drawTechLine(2);
			} else if (checkedId == R.id.rb_pb_kline_right_panel_kdj) {
				if(klineView==null){
					return;
				}
				klineView.drawTechLine(3);
			} else if (checkedId == R.id.rb_pb_kline_right_panel_rsi) {
				if(klineView==null){
					return;
				}
				klineView.drawTechLine(4);
			} else if (checkedId == R.id.rb_pb_kline_right_panel_wr) {
				if(klineView==null){
					return;
				}
				klineView.drawTechLine(6);
			} else if (checkedId == R.id.rb_pb_kline_right_panel_bias) {
				if(klineView==null){
					return;
				}
				klineView.drawTechLine(5);
			} else if (checkedId == R.id.rb_pb_kline_right_panel_atr) {
				if(klineView==null){
					return;
				}
				klineView.drawTechLine(7);
			} else if (checkedId == R.id.rb_pb_kline_right_panel_dmi) {
				if(klineView==null){
					return;
				}
				klineView.drawTechLine(8);
			}
		}
	}

	/**
	 * Maps bfq, qfq and hfq to FQ types 0, 1 and 2; with no klineView the choice is not passed on.
	 */
	private class checkedChangeListenerFQ implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			if (checkedId == R.id.rb_pb_kline_right_panel_bfq) {
				if(klineView==null){
					return;
				}
				klineView.drawFQType(0);
			} else if (checkedId == R.id.rb_pb_kline_right_panel_qfq) {
				if(klineView==null){
					return;
				}
				klineView.drawFQType(1);
			} else if (checkedId == R.id.rb_pb_kline_right_panel_hfq) {
				if(klineView==null){
					return;
				}
				klineView.drawFQType(2);
			}
		}
	}

}
