/*
 * Hosts three fragments in one container and swaps between them as the radio group changes,
 * starting on the first tab. Each tab's fragment is looked up by its class-name tag before a new
 * one is created, so a fragment the FragmentManager restored is reused. Switching hides the
 * current fragment and adds or shows the target with fade animations. mCurrentFragment, from the
 * base activity, records which fragment is showing.
 */
package com.galrero.pbmobile.trade;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;

public class PbTradeXgsgActivity extends PbBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private View titleView;
    private View backView;
    private FragmentManager fragmentManager;
    protected RadioButton mXgsgSg;
    protected RadioButton mXgsgZq;
    protected RadioButton mXgsgPh;
    private PbXgsgFragment sgFragment;
    private PbXgsgZqFragment zqFragment;
    private PbXgsgPhFragment phFragment;
    private RadioGroup tabGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pb_jy_other_activity);
        PbSystemBarEngine engine = new PbSystemBarEngine(this);
        engine.setBlueStatusBarTint();
        updatePageMonitor();
    }

    private void updatePageMonitor() {
        backView = findViewById(R.id.img_public_head_left_back);
        titleView = findViewById(R.id.tv_public_head_middle);

        backView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);

        backView.setOnClickListener(this);

        // The tab listener is attached before switchTab(1) shows the first fragment, so later
        // radio changes route through onCheckedChanged.
        tabGroup = findViewById(R.id.rg_gg_news);
        mXgsgSg = findViewById(R.id.rb_sg);
        mXgsgZq = findViewById(R.id.rb_zq);
        mXgsgPh = findViewById(R.id.rb_ph);
        tabGroup.setOnCheckedChangeListener(this);

        switchTab(1);
    }

    private void switchTab(int tab) {
        // Tabs 1, 2 and 3 map to the three fragment types, and any other value does nothing. When
        // nothing is showing yet, the fragment is added directly; otherwise switchFragment hides
        // the current one.
        switch (tab) {
            case 1:
                if (sgFragment == null) {
                    // Looking up the tag first avoids adding a second instance when the activity
                    // is recreated with its fragments restored.
                    sgFragment = (PbXgsgFragment) getSupportFragmentManager().findFragmentByTag(PbXgsgFragment.class.getName());
                }
                if (sgFragment == null) {
                    sgFragment = new PbXgsgFragment();
                }
                if (mCurrentFragment != null) {
                    switchFragment(mCurrentFragment,sgFragment,null);
                } else {
                    addOrShowFragment(R.id.pb_framelayout_trade_other_activity,sgFragment);
                }
                break;
            case 2:
                if (zqFragment == null) {
                    zqFragment = (PbXgsgZqFragment) getSupportFragmentManager().findFragmentByTag(PbXgsgZqFragment.class.getName());
                }
                if (zqFragment == null) {
                    zqFragment = new PbXgsgZqFragment();
                }
                if (mCurrentFragment != null) {
                    switchFragment(mCurrentFragment,zqFragment,null);
                } else {
                    addOrShowFragment(R.id.pb_framelayout_trade_other_activity,zqFragment);
                }
                break;
            case 3:
                if (phFragment == null) {
                    phFragment = (PbXgsgPhFragment) getSupportFragmentManager().findFragmentByTag(PbXgsgPhFragment.class.getName());
                }
                if (phFragment == null) {
                    phFragment = new PbXgsgPhFragment();
                }
                if (mCurrentFragment != null) {
                    switchFragment(mCurrentFragment,phFragment,null);
                } else {
                    addOrShowFragment(R.id.pb_framelayout_trade_other_activity,phFragment);
                }
                break;
            default:

                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_public_head_left_back) {
            finish();
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        if (i == R.id.rb_sg) {
            switchTab(1);
        } else if (i == R.id.rb_zq) {
            switchTab(2);
        } else if (i == R.id.rb_ph) {
            switchTab(3);
        }
    }
    private void addOrShowFragment(int id, Fragment fragment) {
        if (fragmentManager == null)
            fragmentManager = getSupportFragmentManager();

        String tag = fragment.getClass().getName();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Pending transactions run before isAdded is tested, so a fragment added by an earlier
        // commit that has not executed yet is shown rather than added twice.
        // commitAllowingStateLoss lets the change proceed after state has been saved.
        fragmentManager.executePendingTransactions();
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(id, fragment, tag);
        }
        mCurrentFragment = fragment;
        transaction.commitAllowingStateLoss();
    }
    private void switchFragment(Fragment fragment, Fragment toFragment, Bundle arguments) {

        // Falls back to a plain add when nothing is current.
        if (fragment == null) {
            addOrShowFragment(R.id.pb_framelayout_trade_other_activity, toFragment);
            mCurrentFragment = toFragment;
            return;
        }
        if (fragmentManager == null)
            fragmentManager = getSupportFragmentManager();
        String currentTag = fragment.getClass().getName();
        String nextTag = toFragment.getClass().getName();
        // Tags are class names, so picking the tab that is already showing returns here with no
        // transaction.
        if (currentTag.equalsIgnoreCase(nextTag)) {
            return;
        }
        if (!(arguments == null || arguments.isEmpty())) {
            // Non-empty arguments are merged into the target's existing bundle, so the target must
            // already have arguments set.
            Bundle bundle = toFragment.getArguments();
            bundle.putAll(arguments);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                android.R.anim.fade_in, android.R.anim.fade_out);
        fragmentManager.executePendingTransactions();
        if (!toFragment.isAdded()) {    // 先判断是否被add过
            transaction.hide(fragment).add(R.id.pb_framelayout_trade_other_activity, toFragment, nextTag); // 隐藏当前的fragment，add下一个到Activity中
        } else {
            transaction.hide(fragment).show(toFragment); // 隐藏当前的fragment，显示下一个
        }
        // Updated before the commit, so the next switch hides this fragment even though the
        // transaction runs later.
        mCurrentFragment = toFragment;
        transaction.commitAllowingStateLoss();
    }

}
