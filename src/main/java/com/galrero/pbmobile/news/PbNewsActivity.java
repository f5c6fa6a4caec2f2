/*
 * Hosts two switchable web tabs, a PbNewsListFragment and a PbNewsCJRLFragment, in one fragment
 * container under a common header. onPreCreated binds the header views, then readIntent reads a
 * page id and an optional jump URL from the intent extras and calls showTab. showTab creates the
 * chosen tab's fragment, hands it the URL, sets the title and adds the fragment. Later tab changes
 * go through switchFragment, which hides the current fragment, adds or shows the target and keeps
 * currentFragment in step. mNewsHandler receives platform messages and turns a popup request into
 * processPopWindow.
 */
package com.galrero.pbmobile.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;

import net.minidev.json.JSONObject;

public class PbNewsActivity extends PbBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{

    private ImageView backButton;//返回按钮
    private RadioGroup headTabGroup;
    private RadioButton newsTab;
    private RadioButton cjrlTab;

    private FragmentManager fragmentManager;
    /**
     * The fragment now visible in the container. It stays null until the first fragment is added,
     * and that null is what sends switchFragment down its add-only path.
     */
    private Fragment currentFragment = null;
    private PbNewsListFragment listFragment = null;
    private PbNewsCJRLFragment cjrlFragment = null;

    /**
     * URL from the intent's "url" extra. Only the fragment shown at startup receives it, because
     * onCheckedChanged creates the other tab's fragment without passing it on.
     */
    public String mJumpUrl;

    private static final int TAB_NEWS = 0;
    private static final int TAB_CJRL = 1;
    /**
     * Starts on the news tab, so a missing or unrecognised page id shows news.
     */
    private int tabIndex = TAB_NEWS;

    /**
     * Drops a message when its bundle is null or preHandleMessage rejects it. Of the rest, only
     * message 1002 with function 56005 does anything: it opens a popup with the message's JSON and
     * reservId.
     */
    PbHandler mNewsHandler = new PbHandler() {
        @Override
        public void handleMessage(Message message) {
            Bundle data = message.getData();
            if (data == null) return;
            if (!preHandleMessage(message)) return;
            int reservId = data.getInt("reservId");
            int functionNO = data.getInt("functionNO");
            JSONObject jData = (JSONObject) data.getSerializable("jData");
            switch (message.what) {
                case 1000:
                case 1001:
                case 1003:
                case 1004:
                case 5000:
                    break;
                case 1002:
                    if (functionNO == 56005) {//弹框
                        PbNewsActivity.this.processPopWindow(jData, reservId);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onPreCreated() {

        this.setContentView(R.layout.pb_news_activity);
        PbSystemBarEngine systemBarEngine = new PbSystemBarEngine(this);
        systemBarEngine.setBlueStatusBarTint();

        // Views must be bound before readIntent runs, because showTab writes to the tab buttons
        // and the title view.
        updatePageMonitor();

        readIntent();
    }

    private void updatePageMonitor() {
        backButton = (ImageView)findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        headTabGroup = (RadioGroup)findViewById(R.id.rgroup_public_head_jiaoyi_licai);
        // The tab strip is hidden, but its buttons are still labelled and checked, so their state
        // follows tabIndex.
        headTabGroup.setVisibility(View.GONE);
        newsTab = (RadioButton)findViewById(R.id.rb_trade_or_all);
        newsTab.setText(R.string.IDS_XinWen);
        cjrlTab = (RadioButton)findViewById(R.id.rb_licai_or_mystock);
        cjrlTab.setText(R.string.IDS_cjrl);

        fragmentManager = getSupportFragmentManager();
    }

    private void readIntent(){
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // With no extras the method returns before showTab, so no fragment is added to the
        // container.
        if (bundle == null) return;
        int pageId = bundle.getInt("pageId");
        mJumpUrl = bundle.getString("url");//信息新闻内部跳转 或者 URL跳转
        // Example: pageId 904001 selects the second tab. 904000 or any other value leaves the news
        // tab, and that includes 0 when the key is absent.
        switch (pageId) {
            case 904000:
                tabIndex = TAB_NEWS;
                break;
            case 904001:
                tabIndex = TAB_CJRL;
                break;
            default:
                break;
        }

        showTab();


    }

    private void showTab() {
        switch (tabIndex) {
            case TAB_NEWS:
                newsTab.setChecked(true);
                if(listFragment == null) {
                    listFragment = new PbNewsListFragment();
                }
                // An empty URL is ignored, and the fragment falls back to its own default page.
                if (mJumpUrl != null && !mJumpUrl.isEmpty()) {
                    listFragment.setJumpUrl(mJumpUrl);
                }
                TextView mTitle = (TextView) findViewById(R.id.tv_public_head_middle_name);
                mTitle.setText(getApplication().getString(R.string.IDS_jryw));
                mTitle.setVisibility(View.VISIBLE);
                // On the first call currentFragment is null, so this only adds listFragment.
                switchFragment(currentFragment, listFragment, null);
                break;
            case TAB_CJRL:
                cjrlTab.setChecked(true);
                if(cjrlFragment == null) {
                    cjrlFragment = new PbNewsCJRLFragment();
                }
                if (mJumpUrl != null && !mJumpUrl.isEmpty()) {
                    cjrlFragment.setJumpUrl(mJumpUrl);
                }
                TextView cjrlTitle = (TextView) findViewById(R.id.tv_public_head_middle_name);
                cjrlTitle.setText(getApplication().getString(R.string.IDS_cjrl));
                cjrlTitle.setVisibility(View.VISIBLE);
                switchFragment(currentFragment, cjrlFragment, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Fragments are created lazily and then reused, so returning to a tab shows the existing
        // instance with the page it already loaded.
        if (i == newsTab.getId()) {
            tabIndex = TAB_NEWS;

            if(listFragment == null) {
                listFragment = new PbNewsListFragment();
            }
            switchFragment(currentFragment, listFragment, null);
        } else if (i == cjrlTab.getId()) {
            tabIndex = TAB_CJRL;

            if(cjrlFragment == null) {
                cjrlFragment = new PbNewsCJRLFragment();
            }
            switchFragment(currentFragment, cjrlFragment, null);
        } else {
            return;
        }
    }

    private void switchFragment(Fragment from, Fragment to, Bundle bundle) {
        // First display: there is nothing to hide, so the target is only added or shown.
        if (from == null) {
            addOrShowFragment(R.id.flayout_content_news, to);
            currentFragment = to;
            return;
        }
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        String fromClassName = from.getClass().getName();
        String toClassName = to.getClass().getName();
        // Each tab uses its own fragment class. Equal class names therefore mean the target is
        // already showing, and nothing is done.
        if (fromClassName.equalsIgnoreCase(toClassName)) {
            return;
        }
        if (bundle != null && !bundle.isEmpty()) {
            to.getArguments().putAll(bundle);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Custom animations apply only to operations added after this call, so it has to come
        // before hide and show.
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
        // Running pending transactions first makes the isAdded check below count an earlier add
        // that was committed but not yet executed.
        fragmentManager.executePendingTransactions();

        if (!to.isAdded()) {    // 没有被添加到activity
            // 隐藏当前页面,添加下一个
            transaction.hide(from).add(R.id.flayout_content_news, to, toClassName);
        } else {
            // 隐藏当前, 显示下一个
            transaction.hide(from).show(to);
        }
        // currentFragment is updated before the commit runs, since commitAllowingStateLoss only
        // schedules the transaction.
        currentFragment = to;
        // Allows the commit even after state has been saved. The cost is that the change is lost
        // if the activity is recreated from that saved state.
        transaction.commitAllowingStateLoss();
    }
    private void addOrShowFragment(int id, Fragment tagFragment) {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        // The class name serves as the fragment tag, the same tag switchFragment uses.
        String tag = tagFragment.getClass().getName();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        fragmentManager.executePendingTransactions();

        // 先判断是否被add过
        if (tagFragment.isAdded()) {
            transaction.show(tagFragment);
        } else {
            transaction.add(id, tagFragment, tag);
        }

        currentFragment = tagFragment;
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.img_public_head_left_back:
                // The header back button closes the whole activity, not just the current tab.
                finish();
                break;
        }
    }
}
