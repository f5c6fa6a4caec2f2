/*
 * Shows a bottom popup keyboard for typing an order quantity into a given EditText, with ten digit
 * keys, a double-zero key, four preset count keys, plus, minus, delete and other keys. Every key
 * except the settings icon is wired to the single click listener the caller passes in, so the
 * caller does the actual input handling; the popup only holds the target field and a copy of its
 * text. The four preset labels come from preferences, with the set of keys picked by the trade
 * type string. ResetKeyboard retargets the popup to another field and reloads the presets, so
 * values changed in the settings screen show up when the popup is reused.
 */
package com.galrero.pbmobile.customui.keyboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.PbTradeKeyBoradSettingActivity;

public class PbTradeOrderCountKeyBoard extends PopupWindow  {
    public static final int KEYBOARD_LAYER_DIGIT = 1;

    private View keyboardView;

    private Context context;

    private View.OnClickListener clickListener;
    private EditText inputEdit;
    /**
     * Copy of the target field's text, taken in the constructor and refilled by ResetKeyboard.
     */
    private StringBuffer inputBuffer;
    private TextView[] digitButtons;
    private TextView firstFixButton, secondFixButton, thirdFixButton,fourthFixButton, zeroDoubleButton, wcButton, plusButton,minusButton;
    private LinearLayout deleteButtonLayout, deleteLayout ;
    private ImageView keySettingView, nextSettingView;
    /**
     * Picks the preference key set in loadFixCounts and is sent to the settings screen; it must be
     * non-null because loadFixCounts calls equalsIgnoreCase on it.
     */
    private String tradeType = "8";


    @SuppressWarnings("deprecation")
    public PbTradeOrderCountKeyBoard(String type, Context context, View.OnClickListener clickListener, EditText input) {
        super(context);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with a null parent, so the size comes from the setWidth and setHeight calls
        // below rather than from the layout root.
        keyboardView = inflater.inflate(R.layout.pb_sl_count_keyboard, null);
        this.clickListener = clickListener;
        this.tradeType = type;

        this.setContentView(keyboardView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        this.setFocusable(true);
        this.setAnimationStyle(R.style.ActionSheetDialogAnimation);

        // Semi-transparent black background; PopupWindow needs a background drawable for
        // outside-touch and back-key dismissal on older platform versions.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);

        inputBuffer = new StringBuffer();

        inputEdit = input;
        // The input field must be non-null here, since its text is read at once.
        inputBuffer.append(inputEdit.getText().toString());

        // Runs after the view is inflated and clickListener is stored, because it looks up views
        // and attaches that listener.
        initKeyDigits();

    }

    /**
     * Clears the buffer before appending, so no text from the earlier field is kept.
     */
    public void ResetKeyboard(EditText input) {
        inputBuffer.setLength(0);
        inputBuffer.append(input.getText().toString());
        inputEdit = input;
        loadFixCounts();
    }

    /**
     * Every id looked up here must exist in the inflated layout, otherwise findViewById returns
     * null and the following setOnClickListener call throws.
     */
    protected void initKeyDigits() {
        digitButtons = new TextView[10];

        for (int i=0; i<10; i++) {
            // Ids are resolved by name, so array index equals the key's digit, e.g. i=7 looks up
            // "btn_count_7".
            String name = String.format("btn_count_%d", i);
            int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
            digitButtons[i] = (TextView) keyboardView.findViewById(id);
            digitButtons[i].setOnClickListener(clickListener);
        }

        zeroDoubleButton = (TextView) keyboardView.findViewById(R.id.btn_count_00);
        firstFixButton = (TextView) keyboardView.findViewById(R.id.btn_count_first);
        secondFixButton = (TextView) keyboardView.findViewById(R.id.btn_count_second);
        thirdFixButton = (TextView) keyboardView.findViewById(R.id.btn_count_third);
        fourthFixButton = (TextView) keyboardView.findViewById(R.id.btn_count_fourth);
        deleteLayout =  (LinearLayout) keyboardView.findViewById(R.id.btn_count_del);
        wcButton = (TextView) keyboardView.findViewById(R.id.btn_count_wc);
        plusButton = (TextView)keyboardView.findViewById(R.id.btn_count_jia);
        minusButton = (TextView)keyboardView.findViewById(R.id.btn_count_jian);
        deleteButtonLayout = (LinearLayout)keyboardView.findViewById(R.id.btn_count_del);
        nextSettingView = (ImageView)keyboardView.findViewById(R.id.pb_next_setting);
        nextSettingView.setOnClickListener(clickListener);

        zeroDoubleButton.setOnClickListener(clickListener);
        firstFixButton.setOnClickListener(clickListener);
        secondFixButton.setOnClickListener(clickListener);
        thirdFixButton.setOnClickListener(clickListener);
        fourthFixButton.setOnClickListener(clickListener);
        wcButton.setOnClickListener(clickListener);
        deleteLayout.setOnClickListener(clickListener);
        plusButton.setOnClickListener(clickListener);
        minusButton.setOnClickListener(clickListener);
        deleteButtonLayout.setOnClickListener(clickListener);

        keySettingView = (ImageView) keyboardView.findViewById(R.id.pb_key_setting);
        //设置、
        keySettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PbTradeKeyBoradSettingActivity.class);
                intent.putExtra("HyType", tradeType);
                context.startActivity(intent);
            }
        });

        // Called last because the preset buttons must already be found before their labels are
        // set.
        initFixCountKeys();

    }

    public void initFixCountKeys() {
        // 配置固定数量key

        loadFixCounts();

    }

    /**
     * The four literals serve both as the values for a trade type outside the four checked and as
     * fallbacks for any key not yet saved; e.g. type "6" with no saved "set_count2_qq" gives 10
     * for the second key.
     */
    private void loadFixCounts() {
        int count1 = 5;
        int count2 = 10;
        int count3 = 15;
        int count4 = 20;
        // each trade type keeps its own preset counts
        if(tradeType.equalsIgnoreCase("8")){
            count1 = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count1", 5);
            count2 = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count2", 10);
            count3 = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count3", 15);
            count4 = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count4", 20);
        }else if(tradeType.equalsIgnoreCase("6")){
            count1 = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count1_qq", 5);
            count2 = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count2_qq", 10);
            count3 = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count3_qq", 15);
            count4 = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count4_qq", 20);
        }else if(tradeType.equalsIgnoreCase("7")){
            count1 = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count1_gjs", 5);
            count2 = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count2_gjs", 10);
            count3 = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count3_gjs", 15);
            count4 = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count4_gjs", 20);
        }else if(tradeType.equalsIgnoreCase("10")){
            count1 = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count1_xh", 5);
            count2 = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count2_xh", 10);
            count3 = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count3_xh", 15);
            count4 = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count4_xh", 20);
        }
        // Each label is the count followed by the unit character, e.g. 15 becomes "15手".
        firstFixButton.setText(String.format("%d手", count1));
        secondFixButton.setText(String.format("%d手", count2));
        thirdFixButton.setText(String.format("%d手", count3));
        fourthFixButton.setText(String.format("%d手", count4));

    }

}
