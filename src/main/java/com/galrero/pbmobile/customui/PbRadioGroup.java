/*
 * A horizontal radio group of trade tabs. initRadioButton picks a title set from the module id
 * string and creates one equally weighted RadioButton per title, with the view id set to its
 * index; it only does this once. setConditionButtonEnable later enables or disables the "条件单" tab,
 * found by its text.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbWordsMapper;

import java.util.ArrayList;

public class PbRadioGroup extends RadioGroup
{
	public static final int RADIO_1 = 1;
	public static final int RADIO_2 = 2;
	public static final int RADIO_3 = 3;
	public static final int RADIO_4 = 4;

	private String[] basicTabTitles = { "下单", "委托", "成交", "持仓" };
	private String[] conditionTabTitles = { "下单", "委托", "成交", "持仓", "条件单" };
	private String[] sideTabTitles = { "买入","卖出","委托", "成交", "持仓" };
	private String[] holdingTabTitles = { "下单", "委托", "成交" , "持仓" };
	/**
	 * The last title is passed through PbWordsMapper, so it may differ from the literal "持仓" used
	 * in the other sets.
	 */
	private String[] cloudTabTitles = { "下单", "委托", "成交" , PbWordsMapper.share().ss_cash_trade("持仓") };
	private int buttonCount = 4;
	private int backgroundColor = Color.rgb(243, 243, 243);
	/**
	 * Set at the end of initRadioButton, which both methods check, so tabs are built only once.
	 */
	private boolean initialized = false;

	public PbRadioGroup(Context context)
	{
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	public PbRadioGroup(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	/**
	 * currentModuleID must be non-null. Ids other than 6, 8, 0, 7 and 10 leave the list empty: no
	 * buttons are added, yet the group still counts as initialized, so later calls with a valid id
	 * are ignored.
	 */
	public void initRadioButton(Context context,String currentModuleID)
	{
		if (initialized == true)
			return;
		
		ArrayList<String> tabsArray = new ArrayList<String>();
		
		if (currentModuleID.equals("6"))
		{
			for(int i = 0; i < basicTabTitles.length; i++)
			{
				tabsArray.add(basicTabTitles[i]);
			}
		}
		else if (currentModuleID.equals("8"))
		{
			for(int i = 0; i < conditionTabTitles.length; i++)
			{
				// 不支持云交易或未登录的访客隐藏条件单
				boolean isCloudTradeSupport = (PbGlobalData.getInstance().checkCloudTradeSupport(-1,-1) && !PbRegisterManager.getInstance().isVisitorWithoutToken());
				if (isCloudTradeSupport ||  !conditionTabTitles[i].equals("条件单")) {
					tabsArray.add(conditionTabTitles[i]);
				}
			}
		}
		else if (currentModuleID.equals("0"))
		{
			for(int i = 0; i < sideTabTitles.length; i++)
			{
				tabsArray.add(sideTabTitles[i]);
			}
		}
		else if (currentModuleID.equals("7"))
		{
			for(int i = 0; i < holdingTabTitles.length; i++)
			{
				tabsArray.add(holdingTabTitles[i]);
			}
		}
		else if (currentModuleID.equals("10"))
		{
			for(int i = 0; i < cloudTabTitles.length; i++)
			{
				tabsArray.add(cloudTabTitles[i]);
			}
		}
		buttonCount = tabsArray.size();
		for (int i = 0; i < buttonCount; i++)
		{
			RadioButton radioButton = new RadioButton(context);
			Drawable drawableTop = getContext().getResources().getDrawable(R.drawable.pb_newtrade_radiogroup_bottomview_selector);
			// setCompoundDrawables draws nothing for a drawable without bounds, so bounds are set
			// to its intrinsic size first.
			drawableTop.setBounds(0, 0, drawableTop.getIntrinsicWidth(), drawableTop.getIntrinsicHeight());
			radioButton.setCompoundDrawables(null, null, null, drawableTop);			
			radioButton.setText(tabsArray.get(i));
			radioButton.setGravity(Gravity.CENTER);
			// A transparent button drawable hides the standard radio circle, leaving only the text
			// and the bottom indicator.
			radioButton.setButtonDrawable(new ColorDrawable(0x00000000));
			radioButton.setTextColor(getResources().getColorStateList(R.drawable.pb_newtrade_bottom_view_type_text_selector));
			// Ids run 0..n-1 in title order, so a checked id is the tab's position.
			radioButton.setId(i);
			LayoutParams layoutParams_line = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			layoutParams_line.width = 0;
			layoutParams_line.weight = 1;
			// 通过循环设置RadioButton平分父布局。
			addView(radioButton, layoutParams_line);
		}
		setBackgroundColor(context.getResources().getColor(R.color.pb_color23));
		initialized = true;
	}
	
	/**
	 * Matching by text rather than position works for any module layout. It does nothing before
	 * initialization or when no "条件单" tab exists.
	 */
	public void setConditionButtonEnable(short userType,short serverType)
	{
		if (initialized != true)
			return;
		
		View childView = null;
		for (int i = 0; i< getChildCount(); i++)
		{
			childView = getChildAt(i);
			if (childView instanceof RadioButton)
			{
				RadioButton radioButton = (RadioButton)childView;
				CharSequence text = radioButton.getText();
				if (text.equals("条件单"))
				{
					boolean conditionEnable = PbYTZUtils.isConditionEnable(userType,serverType);
					childView.setEnabled(conditionEnable);
				}
			}
		}
	}
}
