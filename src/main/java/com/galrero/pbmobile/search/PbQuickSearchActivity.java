/*
 * Hosts a search screen that swaps between two selection-list fragments inside one content
 * container, chosen by a radio group in the header. onPreCreated sets the layout, installs
 * mHandler as the base handler and then calls setupViews, which shows the first fragment right
 * away so the screen does not open empty. The radio group's checked-change callback switches
 * fragments, creating each one lazily on first use and reusing it afterwards, and the back image
 * finishes the activity.
 */
package com.galrero.pbmobile.search;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.hq.PbQHQQSelectAllFragment;
import com.galrero.pbmobile.hq.PbQHSelectAllFragment;
import com.galrero.uimanager.data.PbGlobalData;

public class PbQuickSearchActivity extends PbBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private RadioGroup groupQhQq;
    private PbQHSelectAllFragment qhFragment;
    private PbQHQQSelectAllFragment qqFragment;
    private ImageView backButton;
    private RadioButton rbQq;
    private RadioButton rbQh;

    /**
     * Installed as mBaseHandler in onPreCreated; only message code 1000 leads to any work, and
     * messages without a data bundle are dropped before the switch.
     */
    public PbHandler mHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle msgData = msg.getData();
            if (msgData == null) {
                return;
            }
            int moduleID = msgData.getInt("moduleId");
            int reservID = msgData.getInt("reservId");
            int requestNO = msgData.getInt("requestNO");
            int bodyLength = msgData.getInt("functionNO");
            switch (msg.what) {
                case 1000: {
                    PbStartupDataQuery.getInstance().checkHQDataReturn(null);
                }
                break;
            }
        }
    };

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_quick_search_layout);
        // Both base-class fields are assigned here, before setupViews runs and the first fragment
        // is shown.
        mPagerId = 801201;
        mBaseHandler = mHandler;
        setupViews();
    }

    private void setupViews() {
        groupQhQq = (RadioGroup) findViewById(R.id.rgroup_public_head_qh_qq);
        groupQhQq.setOnCheckedChangeListener(this);
        groupQhQq.setVisibility(View.VISIBLE);
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);
        rbQq = (RadioButton)findViewById(R.id.rb_search_qq);
        rbQh = (RadioButton)findViewById(R.id.rb_search_qh);
        // When the global data does not support the option list, both radio buttons are hidden, so
        // the first fragment is the only list the user can reach.
        if (!PbGlobalData.getInstance().isHqSupportQHQQ()) {
            rbQq.setVisibility(View.GONE);
            rbQh.setVisibility(View.GONE);
        }
        if (qhFragment == null) {
            qhFragment = new PbQHSelectAllFragment();

        }
        qhFragment.setTrade(true);
        turnToFragment(mCurrentFragment, qhFragment, R.id.flayout_content_main, null);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        if (i == R.id.rb_search_qh) {
            if (qhFragment == null) {
                qhFragment = new PbQHSelectAllFragment();
            }
            qhFragment.setTrade(true);
            turnToFragment(mCurrentFragment, qhFragment, R.id.flayout_content_main, null);
        } else if (i == R.id.rb_search_qq) {
            // If checkHQQuerying(true) reports true, the switch is abandoned and the fragment
            // currently in the container stays shown.
            if (PbStartupDataQuery.getInstance().checkHQQuerying(true)) {
                return;
            }
            if (qqFragment == null) {
                qqFragment = new PbQHQQSelectAllFragment();
            }
            qqFragment.setTrade(true);
            turnToFragment(mCurrentFragment, qqFragment, R.id.flayout_content_main, null);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_public_head_left_back) {
            finish();
        }
    }
}
