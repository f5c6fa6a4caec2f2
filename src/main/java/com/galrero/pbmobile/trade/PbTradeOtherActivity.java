/*
 * Single-fragment trade host: the intent's pageId chooses which exercise fragment is added and
 * which title is shown, and mPagerId is set to the chosen page. A missing or unknown page number
 * falls back to 802204 and the option exercise fragment.
 */
package com.galrero.pbmobile.trade;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.optionandstockpages.options.PbOptionAutoExerciseFragment;

/**
 * 交易的单页功能，按打开时的页面号("pageId")放一个页面：
 * 802204 期权行权，802209 期权自动行权，802310 期货期权行权。
 */
public class PbTradeOtherActivity extends PbBaseActivity implements View.OnClickListener {

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_jy_other_activity);
        PbSystemBarEngine engine = new PbSystemBarEngine(this);
        engine.setBlueStatusBarTint();

        View backView = findViewById(R.id.img_public_head_left_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);
        // 新股申购页的分页标签，这里不用
        findViewById(R.id.rg_gg_news).setVisibility(View.GONE);

        int pageId = getIntent().getIntExtra("pageId", 802204);
        Fragment fragment;
        int titleId;
        switch (pageId) {
            case 802209:
                fragment = new PbOptionAutoExerciseFragment();
                titleId = R.string.IDS_trade_auto_exercise_title;
                break;
            case 802310:
                fragment = new PbQHQQTradeXingQuanFragment();
                titleId = R.string.IDS_trade_exercise_title;
                break;
            default:
                // Resetting pageId keeps mPagerId in step with the fragment actually shown; for
                // example, a pageId of 123 becomes 802204.
                pageId = 802204;
                fragment = new PbQQTradeXingQuanFragment();
                titleId = R.string.IDS_trade_exercise_title;
                break;
        }
        mPagerId = pageId;

        TextView titleView = (TextView) findViewById(R.id.tv_public_head_middle);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(titleId);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.pb_framelayout_trade_other_activity, fragment, fragment.getClass().getName());
        mCurrentFragment = fragment;
        // commitAllowingStateLoss lets the add go ahead even if the activity state has already
        // been saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_public_head_left_back) {
            finish();
        }
    }
}
