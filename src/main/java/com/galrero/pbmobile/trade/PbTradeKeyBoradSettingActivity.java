/*
 * Edits four saved quantity values for one type taken from the intent. The type code picks the
 * preference key suffix: "8" uses none, "6" uses _qq, "7" uses _gjs and "10" uses _xh.
 * onPreCreated reads the four stored values, falling back to 5, 10, 15 and 20, and puts them into
 * four edit fields. Leaving through the header back button or the back key saves all four fields
 * back under the same keys. Each field falls back to its default when its parsed value is zero or
 * less.
 */
package com.galrero.pbmobile.trade;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;

public class PbTradeKeyBoradSettingActivity extends PbBaseActivity implements View.OnClickListener{

    /**
     * Header back button. onClick compares against its id to save the values and close.
     */
    private ImageView backButton;

    private EditText   countFirstEdit;
    private EditText   countSecondEdit;
    private EditText   countThirdEdit;
    private EditText   countFourthEdit;

    // 合约类型，缺省为"8"
    private String hyType;

    @Override
    public void onPreCreated()
    {
        super.onPreCreated();

        // Defaults to "8" when the intent has no "HyType" extra. The value decides every
        // preference key read and written by this page.
        hyType = getIntent().getStringExtra("HyType");
        if(hyType == null)
        {
            hyType = "8";
        }

        setContentView(R.layout.pb_order_fixed_count_setting_activity);
        PbSystemBarEngine engine = new PbSystemBarEngine(this);
        engine.setBlueStatusBarTint();

        updatePageMonitor();

        // Must run after updatePageMonitor, because it writes into the edit fields that
        // initCountEdits looks up.
        showCounts();
    }

    private void updatePageMonitor()
    {
        initHeader();
        initCountEdits();
    }

    private void initHeader()
    {
        backButton = (ImageView)findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        TextView titleView = (TextView)findViewById(R.id.tv_public_head_middle_name);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getResources().getString(R.string.IDS_SheZhi));
    }

    private void initCountEdits()
    {
        countFirstEdit = (EditText)this.findViewById(R.id.et_count_first);
        countSecondEdit = (EditText)this.findViewById(R.id.et_count_second);
        countThirdEdit = (EditText)this.findViewById(R.id.et_count_third);
        countFourthEdit = (EditText)this.findViewById(R.id.et_count_fourth);
    }

    /**
     * Fills each field from its getter and puts the cursor at the end of the text, for example at
     * position 2 for "15".
     */
    private void showCounts()
    {
        String countFirst = PbSTD.IntToString(getCount1());
        String countSecond = PbSTD.IntToString(getCount2());
        String countThird = PbSTD.IntToString(getCount3());
        String countFourth = PbSTD.IntToString(getCount4());

        countFirstEdit.setText(countFirst);
        countSecondEdit.setText(countSecond);
        countThirdEdit.setText(countThird);
        countFourthEdit.setText(countFourth);

        countFirstEdit.setSelection(countFirst.length());
        countSecondEdit.setSelection(countSecond.length());
        countThirdEdit.setSelection(countThird.length());
        countFourthEdit.setSelection(countFourth.length());
    }

    /**
     * The first key is chosen by an if/else-if pair and then by two separate ifs. The type codes
     * are distinct digit strings, so at most one branch matches. For example, hyType "7" reads
     * "set_count1_gjs" with default 5.
     */
    private int getCount1()
    {
        // Also the value returned for a type code outside "8", "6", "7" and "10", since no
        // preference is read then.
        int count = 5;
        if(hyType.equalsIgnoreCase("8"))
        {
            count = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count1", 5);
        }
        else if(hyType.equalsIgnoreCase("6"))
        {
            count = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count1_qq", 5);
        }

        // equalsIgnoreCase behaves the same as equals for these digit strings.
        if(hyType.equalsIgnoreCase("7"))
        {
            count = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count1_gjs", 5);
        }

        if(hyType.equalsIgnoreCase("10"))
        {
            count = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count1_xh", 5);
        }

        return count;
    }

    private int getCount2()
    {
        // For example, hyType "6" reads "set_count2_qq" and gets 10 if nothing is stored.
        int count = 10;
        if(hyType.equalsIgnoreCase("8"))
        {
            count = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count2", 10);
        }
        else if(hyType.equalsIgnoreCase("6"))
        {
            count = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count2_qq", 10);
        }

        if(hyType.equalsIgnoreCase("7"))
        {
            count = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count2_gjs", 10);
        }

        if(hyType.equalsIgnoreCase("10"))
        {
            count = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count2_xh", 10);
        }

        return count;
    }

    private int getCount3()
    {
        // Default 15 applies both to a missing stored value and to an unlisted type code.
        int count = 15;

        if(hyType.equalsIgnoreCase("8"))
        {
            count = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count3", 15);
        }
        else if(hyType.equalsIgnoreCase("6"))
        {
            count = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count3_qq", 15);
        }

        if(hyType.equalsIgnoreCase("7"))
        {
            count = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count3_gjs", 15);
        }

        if(hyType.equalsIgnoreCase("10"))
        {
            count = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count3_xh", 15);
        }

        return count;
    }

    private int getCount4()
    {
        // Default 20 follows the same rule as the other three getters.
        int count = 20;

        if(hyType.equalsIgnoreCase("8"))
        {
            count = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count4", 20);
        }
        else if(hyType.equalsIgnoreCase("6"))
        {
            count = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count4_qq", 20);
        }

        if(hyType.equalsIgnoreCase("7"))
        {
            count = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count4_gjs", 20);
        }

        if(hyType.equalsIgnoreCase("10"))
        {
            count = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count4_xh", 20);
        }

        return count;
    }

    /**
     * Parses the first field with PbSTD.StringToInt and stores it under the type's key. For
     * example, an input of "0" or "-3" is saved as 5.
     */
    private void saveCount1()
    {
        String countFirst = countFirstEdit.getText().toString();
        int count = PbSTD.StringToInt(countFirst);
        if(count <= 0)
        {
            count = 5;
        }

        // For a type code outside the four listed, nothing is saved, matching the getters, which
        // read nothing in that case.
        if(hyType.equalsIgnoreCase("8"))
        {
            PbPreferenceEngine.getInstance().saveInt("com.rizhaodazong.preference.application", "set_count1",count);
        }
        else if(hyType.equalsIgnoreCase("6"))
        {
            PbPreferenceEngine.getInstance().saveInt("com.rizhaodazong.preference.application", "set_count1_qq",count);
        }
        else if(hyType.equalsIgnoreCase("7"))
        {
            PbPreferenceEngine.getInstance().saveInt("com.rizhaodazong.preference.application", "set_count1_gjs",count);
        }
        else if(hyType.equalsIgnoreCase("10"))
        {
            PbPreferenceEngine.getInstance().saveInt("com.rizhaodazong.preference.application", "set_count1_xh",count);
        }

    }

    private void saveCount2()
    {
        String countSecond = countSecondEdit.getText().toString();
        int count = PbSTD.StringToInt(countSecond);
        // A parsed value of zero or less falls back to 10, the same default getCount2 uses.
        if(count <= 0)
        {
            count = 10;
        }

        if(hyType.equalsIgnoreCase("8"))
        {
            PbPreferenceEngine.getInstance().saveInt("com.rizhaodazong.preference.application", "set_count2",count);
        }
        else if(hyType.equalsIgnoreCase("6"))
        {
            PbPreferenceEngine.getInstance().saveInt("com.rizhaodazong.preference.application", "set_count2_qq",count);
        }
        else if(hyType.equalsIgnoreCase("7"))
        {
            PbPreferenceEngine.getInstance().saveInt("com.rizhaodazong.preference.application", "set_count2_gjs",count);
        }
        else if(hyType.equalsIgnoreCase("10"))
        {
            PbPreferenceEngine.getInstance().saveInt("com.rizhaodazong.preference.application", "set_count2_xh",count);
        }
    }

    private void saveCount3()
    {
        String countThird = countThirdEdit.getText().toString();
        int count = PbSTD.StringToInt(countThird);
        // A parsed value of zero or less falls back to 15, the same default getCount3 uses.
        if(count <= 0)
        {
            count = 15;
        }
        if(hyType.equalsIgnoreCase("8"))
        {
            PbPreferenceEngine.getInstance().saveInt("com.rizhaodazong.preference.application", "set_count3",count);
        }
        else if(hyType.equalsIgnoreCase("6"))
        {
            PbPreferenceEngine.getInstance().saveInt("com.rizhaodazong.preference.application", "set_count3_qq",count);
        }
        else if(hyType.equalsIgnoreCase("7"))
        {
            PbPreferenceEngine.getInstance().saveInt("com.rizhaodazong.preference.application", "set_count3_gjs",count);
        }
        else if(hyType.equalsIgnoreCase("10"))
        {
            PbPreferenceEngine.getInstance().saveInt("com.rizhaodazong.preference.application", "set_count3_xh",count);
        }
    }

    private void saveCount4()
    {
        String countFourth = countFourthEdit.getText().toString();
        int count = PbSTD.StringToInt(countFourth);
        // A parsed value of zero or less falls back to 20, the same default getCount4 uses.
        if(count <= 0)
        {
            count = 20;
        }
        if(hyType.equalsIgnoreCase("8"))
        {
            PbPreferenceEngine.getInstance().saveInt("com.rizhaodazong.preference.application", "set_count4",count);
        }
        else if(hyType.equalsIgnoreCase("6"))
        {
            PbPreferenceEngine.getInstance().saveInt("com.rizhaodazong.preference.application", "set_count4_qq",count);
        }
        else if(hyType.equalsIgnoreCase("7"))
        {
            PbPreferenceEngine.getInstance().saveInt("com.rizhaodazong.preference.application", "set_count4_gjs",count);
        }
        else if(hyType.equalsIgnoreCase("10"))
        {
            PbPreferenceEngine.getInstance().saveInt("com.rizhaodazong.preference.application", "set_count4_xh",count);
        }
    }

    @Override
    public void onClick(View view)
    {
        // The values are saved before finish, so the next screen reading these preferences sees
        // them.
        if(view.getId() == backButton.getId())
        {
            this.saveAllCounts();
            this.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Saves on the back key without consuming it, so the superclass still handles the back
        // press.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            this.saveAllCounts();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each save is independent, so the order of the four calls does not matter.
     */
    private void saveAllCounts()
    {
        saveCount1();
        saveCount2();
        saveCount3();
        saveCount4();
    }
}
