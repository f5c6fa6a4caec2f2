/*
 * Pops up a quantity keypad with ten digit keys, a "00" key, delete, clear, done and four
 * quick-count keys. The quick-count labels are read from preferences chosen by the instrument type
 * in hyType. Every key and the fixed-count icon forward to the single click listener passed in, so
 * the caller does all editing of the field. Only the settings icon is handled here: it opens the
 * keyboard settings screen for the same hyType. ResetKeyboard rebinds the keypad to another
 * EditText and reloads the labels, so counts changed on the settings screen show up when the popup
 * is reused.
 */
package com.galrero.pbmobile.customui.keyboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.PbTradeKeyBoradSettingActivity;

/**
 * 下单数量数字键盘
 */
public class PbQHOrderCountKeyBoard extends PopupWindow {

    private View view;
    private Context context;
    private View.OnClickListener clickListener;
    /**
     * Holds a copy of the target field's text, taken in the constructor and in ResetKeyboard.
     */
    private StringBuffer input;
    private EditText editText;
    public static final int KEYBOARD_LAYER_DIGIT = 1;
    private Button[] digitButtons;
    private Button firstButton;
    private Button secondButton;
    private Button thirdButton;
    private Button fourthButton;
    private Button wcButton;
    private Button delButton;
    private Button doubleZeroButton;
    private Button clearButton;
    private ImageView fixedCountIcon;
    private ImageView settingIcon;

    /**
     * Selects the preference keys in updateCountLabels and is sent to the settings screen. Only
     * "8", "6", "7" and "10" have their own keys; any other value keeps the built-in 5/10/15/20.
     */
    private String hyType = "8";

    /**
     * Empties input, refills it from edit, makes edit the new target and refreshes the quick-count
     * labels; hyType stays as it was.
     */
    public void ResetKeyboard(EditText edit) {
        this.input.setLength(0);
        this.input.append(edit.getText().toString());
        this.editText = edit;

        updateCountLabels();
    }

    /**
     * hyType and edit must be non-null: the constructor reads edit's text, and updateCountLabels
     * calls equalsIgnoreCase on hyType.
     */
    public PbQHOrderCountKeyBoard(String hyType, Context context, View.OnClickListener listener, EditText edit) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root the layout's own root LayoutParams are dropped, which is why the popup
        // sets its width and height itself below.
        view = inflater.inflate(R.layout.pb_xd_count_keyboard, null);
        this.clickListener = listener;
        this.hyType = hyType;
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup receives key events such as Back.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.ActionSheetDialogAnimation);
        // Semi-transparent black fills the area behind the keys; PopupWindow also needs a
        // background to dismiss on outside touches.
        this.setBackgroundDrawable(new ColorDrawable(0xB0000000));

        input = new StringBuffer();
        editText = edit;
        input.append(editText.getText().toString());
        // Must run after view, clickListener and hyType are assigned, because it wires the keys to
        // the listener and finally labels the quick-count keys.
        initKeyDigits();
    }

    protected void initKeyDigits() {
        digitButtons = new Button[10];
        // Key i is found by the resource name btn_count_i, so digitButtons[i] is the key for digit
        // i; the layout must define all ten ids or the cast button is null.
        for (int i = 0; i < 10; i++) {
            String buttonName = String.format("btn_count_%d", i);
            int buttonId = context.getResources().getIdentifier(buttonName, "id", context.getPackageName());
            digitButtons[i] = (Button) view.findViewById(buttonId);
            digitButtons[i].setOnClickListener(clickListener);
        }

        doubleZeroButton = (Button) view.findViewById(R.id.btn_count_00);
        firstButton = (Button) view.findViewById(R.id.btn_count_first);
        secondButton = (Button) view.findViewById(R.id.btn_count_second);
        thirdButton = (Button) view.findViewById(R.id.btn_count_third);
        fourthButton = (Button) view.findViewById(R.id.btn_count_fourth);
        delButton = (Button) view.findViewById(R.id.btn_count_del);
        clearButton = (Button) view.findViewById(R.id.btn_count_clear);
        wcButton = (Button) view.findViewById(R.id.btn_count_wc);

        doubleZeroButton.setOnClickListener(clickListener);
        firstButton.setOnClickListener(clickListener);
        secondButton.setOnClickListener(clickListener);
        thirdButton.setOnClickListener(clickListener);
        fourthButton.setOnClickListener(clickListener);
        wcButton.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
        delButton.setOnClickListener(clickListener);

        fixedCountIcon = (ImageView) view.findViewById(R.id.pb_key_gudingshuliang);
        settingIcon = (ImageView) view.findViewById(R.id.pb_key_setting);

        fixedCountIcon.setOnClickListener(clickListener);
        // This icon is not forwarded to the caller. It starts the settings activity carrying the
        // HyType extra, and because no FLAG_ACTIVITY_NEW_TASK is added, context has to be an
        // Activity context.
        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent keyboardIntent = new Intent(context, PbTradeKeyBoradSettingActivity.class);
                keyboardIntent.putExtra("HyType", hyType);
                context.startActivity(keyboardIntent);
            }
        });

        refresh();
    }

    private void refresh() {
        updateCountLabels();
    }

    /**
     * Reads four counts for the current hyType, falling back to 5, 10, 15 and 20 for keys never
     * set. Example: hyType "6" with only set_count2_qq stored as 3 gives "5手", "3手", "15手", "20手".
     * Type "8" uses the keys without a suffix.
     */
    private void updateCountLabels() {

        int countFirstOne = 5;
        int countSecondOne = 10;
        int countThirdOne = 15;
        int countFourthOne = 20;

        if (hyType.equalsIgnoreCase("8")) {
            countFirstOne = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application",
                    "set_count1", 5);
            countSecondOne = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application",
                    "set_count2", 10);
            countThirdOne = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application",
                    "set_count3", 15);
            countFourthOne = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application",
                    "set_count4", 20);
        }
        else if (hyType.equalsIgnoreCase("6")){
            countFirstOne = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application",
                    "set_count1_qq", 5);
            countSecondOne = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application",
                    "set_count2_qq", 10);
            countThirdOne = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application",
                    "set_count3_qq", 15);
            countFourthOne = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application",
                    "set_count4_qq", 20);
        }
        else if (hyType.equalsIgnoreCase("7")){
            countFirstOne = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application",
                    "set_count1_gjs", 5);
            countSecondOne = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application",
                    "set_count2_gjs", 10);
            countThirdOne = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application",
                    "set_count3_gjs", 15);
            countFourthOne = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application",
                    "set_count4_gjs", 20);
        }
        else if (hyType.equalsIgnoreCase("10")){
            countFirstOne = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application",
                    "set_count1_xh", 5);
            countSecondOne = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application",
                    "set_count2_xh", 10);
            countThirdOne = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application",
                    "set_count3_xh", 15);
            countFourthOne = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application",
                    "set_count4_xh", 20);
        }

        // Each label is the count followed by the 手 unit, matching the button text shown to the
        // user.
        String countFirstOneStr = String.format("%d手", countFirstOne);
        String countSecondOneStr = String.format("%d手", countSecondOne);
        String countThirdOneStr = String.format("%d手", countThirdOne);
        String countFourthOneStr = String.format("%d手", countFourthOne);

        firstButton.setText(countFirstOneStr);
        secondButton.setText(countSecondOneStr);
        thirdButton.setText(countThirdOneStr);
        fourthButton.setText(countFourthOneStr);
    }
}
