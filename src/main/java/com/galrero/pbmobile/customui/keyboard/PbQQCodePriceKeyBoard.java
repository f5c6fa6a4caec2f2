/*
 * Pops up a price keypad with digits, decimal point, done, delete, clear, and the counterparty,
 * latest, resting and over-price keys, plus FOK, FAK and next icons. Every key and icon forwards
 * to the one click listener passed in, so all price editing happens in the caller. This class only
 * builds the views and exposes setters for the icons' visibility and selected state and for the
 * over-price key's enabled state.
 */
package com.galrero.pbmobile.customui.keyboard;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.galrero.pbmobile.R;

public class PbQQCodePriceKeyBoard extends PopupWindow {
    private View view;
    private RelativeLayout uplayLayout;
    private Context context;
    private View.OnClickListener clickListener;
    /**
     * Copy of the bound field's text, filled in the constructor and in ResetKeyboard.
     */
    private StringBuffer input;
    private EditText editText;
    public static final int KEYBOARD_LAYER_DIGIT = 1;
    private Button[] digitButtons;
    private Button pointButton;
    private Button wcButton;
    private Button delButton;
    private Button counterpartyPriceButton;
    private Button latestPriceButton;
    private Button chaoPriceButton;
    private Button clearButton;
    private Button restingPriceButton;

    private ImageView fokIcon;
    private ImageView fakIcon;
    private ImageView nextIcon;

    private boolean showFak = false;

    /**
     * Reloads input from edit, but unlike the count keyboard it keeps editText pointing at the
     * field given to the constructor.
     */
    public void ResetKeyboard(EditText edit) {
        this.input.setLength(0);
        this.input.append(edit.getText().toString());
    }

    /**
     * showFak only sets the FAK icon's visibility at construction; the listener and edit must be
     * non-null because both are used right away.
     */
    public PbQQCodePriceKeyBoard(Context context, boolean showFak, View.OnClickListener listener, EditText edit) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.pb_xd_keyboard, null);
        this.clickListener = listener;
        this.showFak = showFak;
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.ActionSheetDialogAnimation);
        this.setBackgroundDrawable(new ColorDrawable(0xB0000000));

        input = new StringBuffer();
        editText = edit;
        input.append(editText.getText().toString());
        initKeyDigits();
    }

    protected void initKeyDigits() {
        digitButtons = new Button[10];

        // Key i is found by the resource name btn_price_i, so digitButtons[i] is digit i; the
        // layout must define all ten ids.
        for (int i =0; i<10; i++){
            String buttonName = String.format("btn_price_%d", i);
            int buttonId =  context.getResources().getIdentifier(buttonName, "id", context.getPackageName());
            digitButtons[i] =  (Button) view.findViewById(buttonId);
            digitButtons[i].setOnClickListener(clickListener);

        }

        // 小数点
        pointButton = (Button) view.findViewById(R.id.btn_price_point);
        pointButton.setOnClickListener(clickListener);

        // 完成
        wcButton = (Button) view.findViewById(R.id.btn_price_wc);
        wcButton.setOnClickListener(clickListener);

        // 对手价
        counterpartyPriceButton = (Button) view.findViewById(R.id.btn_price_duishoujia);
        counterpartyPriceButton.setOnClickListener(clickListener);

        // 最新价
        latestPriceButton = (Button) view.findViewById(R.id.btn_price_zuixinjia);
        latestPriceButton.setOnClickListener(clickListener);

        // 挂单价
        restingPriceButton = (Button) view.findViewById(R.id.btn_price_guadanjia);
        restingPriceButton.setOnClickListener(clickListener);

        // 超价
        chaoPriceButton = (Button) view.findViewById(R.id.btn_price_chaojia);
        chaoPriceButton.setOnClickListener(clickListener);

        // 清空
        clearButton = (Button) view.findViewById(R.id.btn_price_clear);
        clearButton.setOnClickListener(clickListener);

        // 删除
        delButton = (Button) view.findViewById(R.id.btn_price_del);
        delButton.setOnClickListener(clickListener);

        fokIcon = (ImageView) view.findViewById(R.id.pb_key_fok);
        fokIcon.setOnClickListener(clickListener);

        fakIcon = (ImageView) view.findViewById(R.id.pb_key_fak);
        // INVISIBLE keeps the icon's space, so the other icons do not shift; setFaKEnabled(false)
        // uses GONE instead and collapses it.
        fakIcon.setVisibility(showFak ? View.VISIBLE : View.INVISIBLE);
        fakIcon.setOnClickListener(clickListener);

        nextIcon = (ImageView) view.findViewById(R.id.pb_key_price_sz_next);
        nextIcon.setOnClickListener(clickListener);
    }

    /**
     * Looks the toolbar row up on first call and collapses it with GONE so the keypad gets
     * shorter. Nothing in this class makes the row visible again, and uplayLayout stays null until
     * this runs.
     */
    public void hideToolBar(){
        uplayLayout = (RelativeLayout) view.findViewById(R.id.pb_qq_price_uplay);
        uplayLayout.setVisibility(View.GONE);
    }

    /**
     * Changes only the icon's drawable state; what a tap means is still decided by the listener.
     */
    public void setFokSelected(boolean isSelected){
        this.fokIcon.setSelected(isSelected);
    }

    /**
     * GONE removes the icon from layout entirely, so neighbouring views close the gap.
     */
    public void setFoKEnabled(boolean enabled){
        this.fokIcon.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setFaKEnabled(boolean enabled){
        this.fakIcon.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setFakSelected(boolean isSelected){
        this.fakIcon.setSelected(isSelected);
    }

    /**
     * A disabled key no longer triggers onClick, so the over-price choice stops reaching the
     * listener.
     */
    public void setChaoYiEnable(boolean bEnable) {
        chaoPriceButton.setEnabled(bEnable);
    }

    /**
     * The button's own enabled flag is the only store of this setting.
     */
    public boolean getChaoYiEnable() {
        return chaoPriceButton.isEnabled();
    }

}
