/*
 * Shows a bottom popup keyboard for typing a stock order quantity, with a radio group that
 * switches among three modes: manual entry, fixed money amounts and fixed share counts. The four
 * preset keys change their labels with the mode: position fractions in manual mode, otherwise
 * values read from preferences as comma-separated strings into two four-slot int arrays with their
 * units. Digit, function and preset keys all go to the caller's click listener, which can ask for
 * the current mode, arrays and units through the getters to work out what a preset press means.
 * The settings icon shows only in the two fixed modes and opens the amount settings screen for
 * that mode. ResetKeyboard retargets the popup, reloads preferences and reapplies the current
 * mode, so edited presets appear on reuse.
 */
package com.galrero.pbmobile.customui.keyboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.PbZQAmountKeyBoradSettingActivity;

public class PbZqOrderCountKeyBoard extends PopupWindow implements  RadioGroup.OnCheckedChangeListener{
    public static final int KEYBOARD_LAYER_DIGIT = 1;

    /**
     * Mode values, stored in inputType and returned by getCurrentInputType.
     */
    public final static int TYPE_INPUT = 0;
    public final static int TYPE_FIX_MONEY = 1;
    public final static int TYPE_FIX_COUNT = 2;

    private View keyboardView;

    private Context context;

    private View.OnClickListener clickListener;
    private EditText inputEdit;
    private StringBuffer inputBuffer;
    private Button[] digitButtons;
    private Button firstFixButton, secondFixButton, thirdFixButton, fourthFixButton, zeroDoubleButton, wcButton, deleteButton, clearButton;
    private ImageView keySettingView, fixCountImage;
    private int inputType = TYPE_INPUT;
    /**
     * Overwritten from preferences by loadFixSettings during construction.
     */
    private String fixMoneyText = "5,10,50,100", fixCountText = "5,10,50,100";
    private String fixMoneyUnit = "万元", fixCountUnit = "万股";
    /**
     * Both arrays have four slots, created in resetFixLists; index 0 to 3 matches the first to
     * fourth preset button.
     */
    private int[] fixMoneyList, fixCountList;


    @SuppressWarnings("deprecation")
    public PbZqOrderCountKeyBoard(Context context, View.OnClickListener clickListener, EditText input) {
        super(context);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        keyboardView = inflater.inflate(R.layout.pb_xd_zq_count_keyboard, null);
        this.clickListener = clickListener;

        this.setContentView(keyboardView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        this.setFocusable(true);
        this.setAnimationStyle(R.style.ActionSheetDialogAnimation);

        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);

        inputBuffer = new StringBuffer();

        inputEdit = input;
        inputBuffer.append(inputEdit.getText().toString());

        initKeyDigits();

    }

    public int getCurrentInputType() {
        return inputType;
    }

    /**
     * Returns the live array, which loadFixSettings refills in place on each reset.
     */
    public int[] getFixMoneyList() {
        return fixMoneyList;
    }

    public int[] getFixCountList() {
        return fixCountList;
    }

    public String getFixMoneyUnit() {
        return fixMoneyUnit;
    }

    public String getFixCountUnit() {
        return fixCountUnit;
    }

    /**
     * Reapplies the current mode after reloading so the labels show the fresh values; setInputType
     * relabels even when the mode is unchanged.
     */
    public void ResetKeyboard(EditText input) {
        inputBuffer.setLength(0);
        inputBuffer.append(input.getText().toString());
        inputEdit = input;
        loadFixSettings();
        setInputType(inputType);
    }

    /**
     * Order matters here: keySettingView is found before initRadioGroup, which hides or shows it,
     * and fixCountImage is only assigned inside initRadioGroup, so its listener is attached
     * afterwards.
     */
    protected void initKeyDigits() {
        digitButtons = new Button[10];

        for (int i=0; i<10; i++) {
            String name = String.format("btn_count_%d", i);
            int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
            digitButtons[i] = (Button) keyboardView.findViewById(id);
            digitButtons[i].setOnClickListener(clickListener);
        }

        zeroDoubleButton = (Button) keyboardView.findViewById(R.id.btn_count_00);
        firstFixButton = (Button) keyboardView.findViewById(R.id.btn_count_first);
        secondFixButton = (Button) keyboardView.findViewById(R.id.btn_count_second);
        thirdFixButton = (Button) keyboardView.findViewById(R.id.btn_count_third);
        fourthFixButton = (Button) keyboardView.findViewById(R.id.btn_count_fourth);
        deleteButton = (Button) keyboardView.findViewById(R.id.btn_count_del);
        clearButton = (Button) keyboardView.findViewById(R.id.btn_count_clear);
        wcButton = (Button) keyboardView.findViewById(R.id.btn_count_wc);

        zeroDoubleButton.setOnClickListener(clickListener);
        firstFixButton.setOnClickListener(clickListener);
        secondFixButton.setOnClickListener(clickListener);
        thirdFixButton.setOnClickListener(clickListener);
        fourthFixButton.setOnClickListener(clickListener);
        wcButton.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);

        keySettingView = (ImageView) keyboardView.findViewById(R.id.pb_key_setting);

        resetFixLists();

        initRadioGroup();

        fixCountImage.setOnClickListener(clickListener);

        keySettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openAmountSettings();
            }
        });

    }

    /**
     * Allocates the arrays once; later loads write into these same arrays.
     */
    private void resetFixLists() {
        fixMoneyList = new int[4];
        fixCountList = new int[4];

        loadFixSettings();
    }

    /**
     * Splits each text on commas and parses slot by slot, e.g. "5,10,50,100" gives [5, 10, 50,
     * 100]; if fewer than four values are saved, the remaining slots keep their earlier contents,
     * which are zeros on the first load.
     */
    private void loadFixSettings() {

        fixMoneyUnit = PbPreferenceEngine.getInstance().getString("com.rizhaodazong.preference.application", "set_fix_money_unit", "万元");
        fixCountUnit = PbPreferenceEngine.getInstance().getString("com.rizhaodazong.preference.application", "set_fix_count_unit", "万股");

        fixMoneyText = PbPreferenceEngine.getInstance().getString("com.rizhaodazong.preference.application", "set_fix_money", "5,10,50,100");
        fixCountText = PbPreferenceEngine.getInstance().getString("com.rizhaodazong.preference.application", "set_fix_count", "5,10,50,100");

        String[] args = fixMoneyText.split(",");
        for (int i=0; i<args.length; i++) {
            fixMoneyList[i] = PbSTD.StringToInt(args[i]);
        }

        String[] args2 = fixCountText.split(",");
        for (int i=0; i<args2.length; i++) {
            fixCountList[i] = PbSTD.StringToInt(args2[i]);
        }

    }

    /**
     * 股票下单：初始化单选按钮的显示内容（全仓／金额／股数）
     */
    private void initRadioGroup() {
        fixCountImage = (ImageView) keyboardView.findViewById(R.id.pb_key_gudingshuliang);
        RadioGroup gt = (RadioGroup) keyboardView.findViewById(R.id.pb_zq_xd_num_typechoose);
        // This popup itself handles mode changes, not the caller's listener.
        gt.setOnCheckedChangeListener(this);
        // 默认手填数量
        setInputType(inputType);
    }

    /**
     * 股票下单：设置单选框隐藏
     */
    public void goneRadioGroup() {

        RelativeLayout HorizontalScrollView = (RelativeLayout) keyboardView.findViewById(R.id.pb_qh_count_uplay);
        HorizontalScrollView.setVisibility(View.GONE);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        int newType = TYPE_INPUT;

        if (checkedId == R.id.pb_zq_xd_num_input_radio) {
            newType = TYPE_INPUT;
        }
        else if (checkedId == R.id.pb_zq_xd_num_fixmoney_radio) {
            newType = TYPE_FIX_MONEY;
        }
        else if (checkedId == R.id.pb_zq_xd_num_fixnum_radio) {
            newType = TYPE_FIX_COUNT;
        }
        else {
            return ;
        }

        setInputType(newType);

    }

    /**
     * Labels and settings icon are refreshed on every call, not only when the mode changes.
     */
    private void setInputType(int type) {

        if (inputType != type) {
            inputType = type;
        }

        switch (inputType) {
            case TYPE_INPUT:
                showPercentLabels();
                setSettingVisible(false);
                break;
            case TYPE_FIX_MONEY:
                showFixMoneyLabels();
                setSettingVisible(true);
                break;
            case TYPE_FIX_COUNT:
                showFixCountLabels();
                setSettingVisible(true);
                break;
        }
    }

    private void showPercentLabels() {

        // Manual mode shows fixed position fractions instead of stored values.
        firstFixButton.setText("1/4 仓");
        secondFixButton.setText("1/3 仓");
        thirdFixButton.setText("1/2 仓");
        fourthFixButton.setText("全 仓");

    }

    private void showFixMoneyLabels() {

        // Each label is the number joined to the unit, e.g. 50 with unit "万元" becomes "50万元".
        firstFixButton.setText(fixMoneyList[0] + fixMoneyUnit);
        secondFixButton.setText(fixMoneyList[1] + fixMoneyUnit);
        thirdFixButton.setText(fixMoneyList[2] + fixMoneyUnit);
        fourthFixButton.setText(fixMoneyList[3] + fixMoneyUnit);

    }

    private void showFixCountLabels() {

        firstFixButton.setText(fixCountList[0] + fixCountUnit);
        secondFixButton.setText(fixCountList[1] + fixCountUnit);
        thirdFixButton.setText(fixCountList[2] + fixCountUnit);
        fourthFixButton.setText(fixCountList[3] + fixCountUnit);

    }

    /**
     * Does nothing in manual mode, where the icon is hidden anyway; otherwise the boolean tells
     * the settings screen which preset set to edit, and the unit goes under a key that differs by
     * mode.
     */
    private void openAmountSettings() {

        Bundle bd = new Bundle();
        if (inputType == TYPE_INPUT) {
            return;
        } else if (inputType == TYPE_FIX_MONEY) {
            bd.putBoolean("FixMoneyOrCount", true);
            bd.putString("FixMoneyUint", fixMoneyUnit);
        } else if (inputType == TYPE_FIX_COUNT) {
            bd.putBoolean("FixMoneyOrCount", false);
            bd.putString("FixCountUnit", fixCountUnit);
        }

        Intent intent = new Intent(context, PbZQAmountKeyBoradSettingActivity.class);
        intent.putExtras(bd);
        context.startActivity(intent);

    }

    private void setSettingVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden icon takes no layout space.
        keySettingView.setVisibility(visible ? View.VISIBLE : View.GONE );
    }

}
