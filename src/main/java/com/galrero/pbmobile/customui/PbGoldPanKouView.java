/*
 * Shows a quote panel of sixteen value fields for one PbStockRecord, in one of two layouts picked
 * by isXhLayout. The constructor inflates the layout and binds every TextView before anything is
 * drawn, so refreshValues can set them without lookups. Callers hand in a record and a second
 * record through updateData. refreshValues then asks PbViewTools for each field's text by numeric
 * field id, passing the second record along, and for most fields also a color. A null record
 * blanks every field to "--".
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

public class PbGoldPanKouView extends LinearLayout{
	protected Context mContext;
	private PbStockRecord stockRecord;
	private PbStockRecord otherRecord;
	private View rootView;
	private DisplayMetrics screenMetrics;

	private TextView zxjiaText,kaipanText,zhangdieText,zuigaoText,fuduText,zuidiText,
					junjiaText,zongshouText,xianshouText,zuojieText,chicangText,cangchaText,
					zhangtiText,dietingText,waipanText,neipanText;
	
	/**
	 * The constructor argument replaces this default before initLayout reads it.
	 */
	private boolean isXhLayout = true;
	public PbGoldPanKouView(Context context,boolean isXhLayout) {
		super(context);
		mContext = context;
		this.isXhLayout = isXhLayout;
		initScreenSize();
		initLayout(context);
	}

	private void initScreenSize(){
		screenMetrics = PbViewTools.getScreenSize(mContext);
	}
	
	private void initLayout(Context context){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int layoutId;
		if (isXhLayout) {
			layoutId = R.layout.pb_jy_gis_xh_pankou_view;
		} else {
			layoutId = R.layout.pb_jy_gjs_yq_pankou_view;
		}
		
		// bindLayout must follow inflation, because every lookup goes through rootView.
		rootView = inflater.inflate(layoutId, null);
		bindLayout();
		
		LinearLayout.LayoutParams ssParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		rootView.setLayoutParams(ssParam);
		setFocusable(true);
		setFocusableInTouchMode(true);
		
		this.addView(rootView);
		this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
	private void bindLayout(){
		zxjiaText = (TextView) rootView.findViewById(R.id.tv_zxjia_content);
		kaipanText = (TextView) rootView.findViewById(R.id.tv_kaipan_content);
		zhangdieText = (TextView) rootView.findViewById(R.id.tv_zhangdie_content);
		zuigaoText = (TextView) rootView.findViewById(R.id.tv_zuigao_content);
		fuduText = (TextView) rootView.findViewById(R.id.tv_fudu_content);
		zuidiText = (TextView) rootView.findViewById(R.id.tv_zuidi_content);
		zongshouText = (TextView) rootView.findViewById(R.id.tv_zongshou_content);
		junjiaText = (TextView) rootView.findViewById(R.id.tv_junjia_content);
		xianshouText = (TextView) rootView.findViewById(R.id.tv_xianshou_content);
		zuojieText = (TextView) rootView.findViewById(R.id.tv_zuojie_content);
		chicangText = (TextView) rootView.findViewById(R.id.tv_chicang_content);
		cangchaText = (TextView) rootView.findViewById(R.id.tv_cangcha_content);
		zhangtiText = (TextView) rootView.findViewById(R.id.tv_zhangti_content);
		dietingText = (TextView) rootView.findViewById(R.id.tv_dieting_content);
		waipanText = (TextView) rootView.findViewById(R.id.tv_waipan_content);
		neipanText = (TextView) rootView.findViewById(R.id.tv_neipan_content);
	}
	
	/**
	 * Both records are stored in fields and the view is redrawn at once; passing null for
	 * stockRecord shows placeholders.
	 */
	public void updateData(PbStockRecord stockRecord,PbStockRecord otherRecord){
		this.stockRecord = stockRecord;
		this.otherRecord = otherRecord;
		refreshValues();
	}
	
	private void refreshValues(){
		if (stockRecord!=null) {
			
			// The text for each field comes from getStringByFieldID with otherRecord as the third
			// argument, while getColorByFieldID gets only stockRecord. Some views take their color
			// from another field's id: zhangdie and fudu use 5 like zxjia, and waipan and neipan
			// use 70 and 71, the same ids as zhangti and dieting.
			zxjiaText.setText(PbViewTools.getStringByFieldID(stockRecord, 5, otherRecord));
			zxjiaText.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 5));
			kaipanText.setText(PbViewTools.getStringByFieldID(stockRecord, 2, otherRecord));
			kaipanText.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 2));
			zhangdieText.setText(PbViewTools.getStringByFieldID(stockRecord, 32, otherRecord));
			zhangdieText.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 5));
			zuigaoText.setText(PbViewTools.getStringByFieldID(stockRecord, 3, otherRecord));
			zuigaoText.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 3));
			fuduText.setText(PbViewTools.getStringByFieldID(stockRecord, 23, otherRecord));
			fuduText.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 5));
			zuidiText.setText(PbViewTools.getStringByFieldID(stockRecord, 4, otherRecord));
			zuidiText.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 4));
			junjiaText.setText(PbViewTools.getStringByFieldID(stockRecord, 18, otherRecord));
			junjiaText.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 18));
			// zongshou, xianshou and chicang get no color here, so they keep whatever color they
			// had before.
			zongshouText.setText(PbViewTools.getStringByFieldID(stockRecord, 6, otherRecord));
			xianshouText.setText(PbViewTools.getStringByFieldID(stockRecord, 8, otherRecord));
			zuojieText.setText(PbViewTools.getStringByFieldID(stockRecord, 163, otherRecord));
			zuojieText.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 163));
			
			chicangText.setText(PbViewTools.getStringByFieldID(stockRecord, 305, otherRecord));
			cangchaText.setText(PbViewTools.getStringByFieldID(stockRecord, 306, otherRecord));
			cangchaText.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 306));
			
			zhangtiText.setText(PbViewTools.getStringByFieldID(stockRecord, 70, otherRecord));
			zhangtiText.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 70));
			dietingText.setText(PbViewTools.getStringByFieldID(stockRecord, 71, otherRecord));
			dietingText.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 71));
			waipanText.setText(PbViewTools.getStringByFieldID(stockRecord, 75, otherRecord));
			waipanText.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 70));
			neipanText.setText(PbViewTools.getStringByFieldID(stockRecord, 62, otherRecord));
			neipanText.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 71));
			// refreshValues can show the linear_gold section but never hides it. That happens only
			// on the non-xh layout, when PbDataTools.isStockSHGoldTD accepts the record's MarketID
			// and GroupFlag, and the section then stays visible for later records until
			// linearPankou(false) is called.
			if (!isXhLayout && PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag)) {
				this.linearPankou(true);
			}

		} else {
			// Only the text is reset, so colors set by an earlier record remain on these views.
			zxjiaText.setText("--");
			kaipanText.setText("--");
			zhangdieText.setText("--");
			zuigaoText.setText("--");
			fuduText.setText("--");
			zuidiText.setText("--");
			junjiaText.setText("--");
			zongshouText.setText("--");
			xianshouText.setText("--");
			zuojieText.setText("--");

			chicangText.setText("--");
			cangchaText.setText("--");

			zhangtiText.setText("--");
			dietingText.setText("--");
			waipanText.setText("--");
			neipanText.setText("--");
		}
	}
	
	/**
	 * Looks up linear_gold by id on each call. It uses GONE rather than INVISIBLE, so the hidden
	 * section also gives up its space in the layout.
	 */
	public void linearPankou(boolean linear){
		LinearLayout linearLayout = (LinearLayout)rootView.findViewById(R.id.linear_gold);
		linearLayout.setVisibility(linear?View.VISIBLE:View.GONE);
	}
}
