/*
 * Edits four preset quick-order amounts. The intent extra "FixMoneyOrCount" chooses money mode or
 * count mode, and that mode's comma-separated values and unit are loaded from preferences into
 * four inputs and their labels. Leaving through the header back button or the back key writes the
 * four values back, replacing any that are not positive with that position's default.
 */
package com.galrero.pbmobile.trade;

import android.os.Bundle;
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

public class PbZQAmountKeyBoradSettingActivity extends PbBaseActivity implements View.OnClickListener{
    //head
    private ImageView backButton;
    private TextView titleView;

    //content
    private EditText firstCountInput;
    private EditText secondCountInput;
    private EditText thirdCountInput;
    private EditText fourthCountInput;

    private TextView firstCountLabel;
    private TextView secondCountLabel;
    private TextView thirdCountLabel;
    private TextView fourthCountLabel;

    /**
     * Stays false when the intent has no extras, so leaving then saves the inputs as count values.
     */
    private boolean fixMoneyMode;
    private String fixMoneyUnit;
    private String fixCountUnit;
    private String fixMoneyValues;
    private String fixCountValues;

    @Override
    public void onPreCreated() {
        super.onPreCreated();

        // The layout is set and the views are found before loadSettings, because loading writes
        // straight into them.
        setContentView(R.layout.pb_order_fixed_count_setting_activity);
        new PbSystemBarEngine(this).setBlueStatusBarTint();

        updatePageMonitor();
        loadSettings();
    }

    private void updatePageMonitor() {
        initHeader();
        initCountInputs();
    }

    private void initHeader() {
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        TextView textView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        textView.setVisibility(View.VISIBLE);
        textView.setText(getResources().getString(R.string.IDS_SheZhi));
    }

    private void initCountInputs() {
        titleView = (TextView) findViewById(R.id.tv_count_setting_title);

        firstCountInput = (EditText) findViewById(R.id.et_count_first);
        secondCountInput = (EditText) findViewById(R.id.et_count_second);
        thirdCountInput = (EditText) findViewById(R.id.et_count_third);
        fourthCountInput = (EditText) findViewById(R.id.et_count_fourth);

        firstCountLabel = (TextView) findViewById(R.id.tv_count_first);
        secondCountLabel = (TextView) findViewById(R.id.tv_count_second);
        thirdCountLabel = (TextView) findViewById(R.id.tv_count_third);
        fourthCountLabel = (TextView) findViewById(R.id.tv_count_fourth);
    }

    private void loadSettings() {
        Bundle extras = getIntent().getExtras();
        // Without extras, the inputs stay empty and the mode stays count mode.
        if (extras == null)
            return;

        fixMoneyMode = extras.getBoolean("FixMoneyOrCount");
        if (fixMoneyMode) {
            loadFixMoneySettings();
        } else {
            loadFixCountSettings();
        }
    }

    private void loadFixMoneySettings() {
        titleView.setText(getResources().getString(R.string.IDS_ZQ_GudingJinEXiaDan));

        // When nothing is stored, the unit and "5,10,50,100" defaults are used.
        fixMoneyUnit = PbPreferenceEngine.getInstance().getString("com.rizhaodazong.preference.application","set_fix_money_unit","万元");
        fixMoneyValues = PbPreferenceEngine.getInstance().getString("com.rizhaodazong.preference.application","set_fix_money","5,10,50,100");
        fillInputs(fixMoneyValues, fixMoneyUnit);
    }

    private void loadFixCountSettings() {
        titleView.setText(getResources().getString(R.string.IDS_ZQ_GudingShuLiangXiaDan));

        fixCountUnit = PbPreferenceEngine.getInstance().getString("com.rizhaodazong.preference.application","set_fix_count_unit","万股");
        fixCountValues = PbPreferenceEngine.getInstance().getString("com.rizhaodazong.preference.application","set_fix_count","5,10,50,100");
        fillInputs(fixCountValues, fixCountUnit);
    }

    private void fillInputs(String values, String unit) {
        if (values == null || values.isEmpty())
            return;

        String valueArr[] = values.split(",");
        // Fewer than four parts leaves every input blank, while extra parts beyond the fourth are
        // ignored. For example, "5,10,50" fills nothing.
        if (valueArr == null || valueArr.length < 4) {
            return;
        }

        firstCountInput.setText(valueArr[0]);
        secondCountInput.setText(valueArr[1]);
        thirdCountInput.setText(valueArr[2]);
        fourthCountInput.setText(valueArr[3]);

        // Puts the cursor at the end of each loaded value.
        firstCountInput.setSelection(valueArr[0].length());
        secondCountInput.setSelection(valueArr[1].length());
        thirdCountInput.setSelection(valueArr[2].length());
        fourthCountInput.setSelection(valueArr[3].length());

        firstCountLabel.setText(unit);
        secondCountLabel.setText(unit);
        thirdCountLabel.setText(unit);
        fourthCountLabel.setText(unit);
    }

    @Override
    public void onClick(View view) {
        // The header back button saves before closing the screen.
        if (view.getId() == backButton.getId()) {
            saveSettings();

            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key also saves, then lets the default key handling close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveSettings();
        }

        return super.onKeyDown(keyCode, event);
    }

    private void saveSettings() {
        if (fixMoneyMode) {
            fixMoneyValues = readInputValues();
            saveFixMoneyValues();
        } else {
            fixCountValues = readInputValues();
            saveFixCountValues();
        }
    }

    private String readInputValues() {
        // Each input is parsed on its own, and a result of zero or less falls back to the default
        // at its position. For example, inputs -3, 20, 0, 80 give "5,20,50,80".
        int defaultValues[] = {5,10,50,100};
        int valueArr[] = new int[4];

        valueArr[0] = PbSTD.StringToInt(firstCountInput.getText().toString());
        valueArr[0] = (valueArr[0] > 0) ? valueArr[0] : defaultValues[0];

        valueArr[1] = PbSTD.StringToInt(secondCountInput.getText().toString());
        valueArr[1] = (valueArr[1] > 0) ? valueArr[1] : defaultValues[1];

        valueArr[2] = PbSTD.StringToInt(thirdCountInput.getText().toString());
        valueArr[2] = (valueArr[2] > 0) ? valueArr[2] : defaultValues[2];

        valueArr[3] = PbSTD.StringToInt(fourthCountInput.getText().toString());
        valueArr[3] = (valueArr[3] > 0) ? valueArr[3] : defaultValues[3];

        return "" + valueArr[0] + "," + valueArr[1] + "," + valueArr[2] + "," + valueArr[3];
    }

    private void saveFixMoneyValues() {
        // Only the values are written; the unit preference is left unchanged.
        PbPreferenceEngine.getInstance().saveString("com.rizhaodazong.preference.application","set_fix_money",fixMoneyValues);
    }

    private void saveFixCountValues() {
        PbPreferenceEngine.getInstance().saveString("com.rizhaodazong.preference.application","set_fix_count",fixCountValues);
    }
}
