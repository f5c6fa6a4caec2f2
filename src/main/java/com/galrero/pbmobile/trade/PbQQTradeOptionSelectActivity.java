/*
 * Screen for choosing an option contract: a back button and two radio tabs switch one list area
 * between PbQQTradeSelectAllFragment and PbQQTradeSelectSelfStockFragment.
 */
package com.galrero.pbmobile.trade;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;

public class PbQQTradeOptionSelectActivity extends PbBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private ImageView backButton;
    private FragmentManager fragmentManager;
    private RadioGroup optionGroup;
    private RadioButton allOptionRadio;
    private RadioButton selfStockRadio;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        // The layout has to be set before updatePageMonitor looks up its views.
        setContentView(R.layout.pb_trade_qq_option_select_activity);

        PbSystemBarEngine systemBarEngine = new PbSystemBarEngine(this);
        systemBarEngine.setBlueStatusBarTint();

        updatePageMonitor();
    }

    /**
     * The first tab's fragment is added directly, and then its radio button is checked. Because
     * the listener is already attached, a real change of the checked state calls onCheckedChanged,
     * which replaces that fragment with a fresh one.
     */
    private void updatePageMonitor() {
        //返回按钮
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);

        //全部、自选
        optionGroup = (RadioGroup) findViewById(R.id.rgroup_public_head_jiaoyi_licai);
        optionGroup.setOnCheckedChangeListener(this);
        optionGroup.setVisibility(View.VISIBLE);

        allOptionRadio = (RadioButton) findViewById(R.id.rb_trade_or_all);
        allOptionRadio.setText(getResources().getString(R.string.IDS_QuanBu));
        selfStockRadio = (RadioButton) findViewById(R.id.rb_licai_or_mystock);
        selfStockRadio.setText(getResources().getString(R.string.IDS_ZiXuan));

        fragmentManager = getSupportFragmentManager();
        PbQQTradeSelectAllFragment fragment = new PbQQTradeSelectAllFragment();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.trade_option_list_framelayout, fragment);
        ft.commit();

        RadioButton options = (RadioButton) optionGroup.findViewById(R.id.rb_trade_or_all);
        options.setChecked(true);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch(id) {
            case R.id.img_public_head_left_back: {
                finish();
            }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each switch replaces the list with a new fragment instance, so the previous tab's list
        // state is not kept. Other ids do nothing.
        switch (checkedId) {
            case R.id.rb_trade_or_all:
                FragmentTransaction ft1 = fragmentManager.beginTransaction();
                ft1.replace(R.id.trade_option_list_framelayout, new PbQQTradeSelectAllFragment());
                ft1.commit();
                break;
            case R.id.rb_licai_or_mystock:
                FragmentTransaction ft2 = fragmentManager.beginTransaction();
                ft2.replace(R.id.trade_option_list_framelayout, new PbQQTradeSelectSelfStockFragment());
                ft2.commit();
                break;
        }
    }
}
