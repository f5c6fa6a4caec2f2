/*
 * Pops up a price keypad with two modes: a limit-price panel (digits, point, plus/minus and
 * quick-price keys) and a market-price list built from sjDataList. priceType records the mode, and
 * upateKeyboardView applies it through setXjSj, which swaps xjLayout and sjListView. The same call
 * shows the limit/market tabs only when the list has entries. Key and tab taps go to the caller's
 * click listener, and list taps go to the listener set by setSJListViewItemClick. priceType
 * changes only through setCurrentPriceType and ResetKeyboard; the list contents are replaced in
 * place so the adapter keeps the same list.
 */
package com.galrero.pbmobile.customui.keyboard;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbTradeKeyboardShijiaAdapter;

import java.util.ArrayList;

public class PbTradeOrderCodePriceKeyBoard extends PopupWindow {

    private View view;
    private Context context;
    private View.OnClickListener clickListener;
    private StringBuffer input;
    private EditText editText;
    private TextView[] digitViews;
    private TextView pointButton;
    private TextView wcButton;
    private LinearLayout delButton;
    private TextView counterpartyPriceButton;
    private TextView latestPriceButton;
    private TextView chaoPriceButton;
    private TextView restingPriceButton;
    private TextView xjText;
    private TextView sjText;
    private TextView keyText;
    private LinearLayout xjLayout;
    private ListView sjListView;
    /**
     * Owned list, never reassigned, so the adapter created in initKeyDigits stays bound to it;
     * updateSJListView refills it in place.
     */
    private ArrayList<String> sjDataList;

    private ImageView fokIcon;
    private ImageView fakIcon;

    private ImageView settingIcon;
    private TextView jiaButton;
    private TextView jianButton;
    public PbTradeKeyboardShijiaAdapter adapter;
    private AdapterView.OnItemClickListener sjItemClickListener;

    public static final int KEYBOARD_XIANJIA = 110;
    public static final int KEYBOARD_SHIJIA = 111;
    /**
     * Starts in limit mode and returns there on ResetKeyboard.
     */
    private int priceType = KEYBOARD_XIANJIA;

    /**
     * Reloads input from edit and sets the mode field to limit; views change only on the next
     * upateKeyboardView, and editText keeps the constructor's field.
     */
    public void ResetKeyboard(EditText edit) {
        this.input.setLength(0);
        this.input.append(edit.getText().toString());
        priceType = KEYBOARD_XIANJIA;
    }

    /**
     * A null or empty datasList leaves the market list empty, which later hides both tabs and
     * skips the arrow under the limit tab.
     */
    public PbTradeOrderCodePriceKeyBoard(Context context, boolean showFak, View.OnClickListener listener, EditText edit, boolean bShowSJPanel, ArrayList<String> datasList) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.pb_jg_price_keyboard, null);
        sjDataList = new ArrayList<String>();
        // Copying the entries keeps later changes to the caller's list from reaching the adapter.
        if (null != datasList && !datasList.isEmpty()) {
            sjDataList.addAll(datasList);
        }
        this.clickListener = listener;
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
        digitViews = new TextView[10];
        for (int i =0; i<10; i++){
            String buttonName = String.format("btn_price_%d", i);
            int buttonId =  context.getResources().getIdentifier(buttonName, "id", context.getPackageName());
            digitViews[i] =  (TextView) view.findViewById(buttonId);
            digitViews[i].setOnClickListener(clickListener);
        }

        // 小数点
        pointButton = (TextView) view.findViewById(R.id.btn_price_point);
        pointButton.setOnClickListener(clickListener);

        // 完成
        wcButton = (TextView) view.findViewById(R.id.btn_price_wc);
        wcButton.setOnClickListener(clickListener);

        // 对手价
        counterpartyPriceButton = (TextView) view.findViewById(R.id.btn_price_duishoujia);
        counterpartyPriceButton.setOnClickListener(clickListener);

        // 最新价
        latestPriceButton = (TextView) view.findViewById(R.id.btn_price_zuixinjia);
        latestPriceButton.setOnClickListener(clickListener);

        // 挂单价
        restingPriceButton = (TextView) view.findViewById(R.id.btn_price_guadanjia);
        restingPriceButton.setOnClickListener(clickListener);

        // 超价
        chaoPriceButton = (TextView) view.findViewById(R.id.btn_price_chaojia);
        chaoPriceButton.setOnClickListener(clickListener);
        // 现价
        xjText = (TextView) view.findViewById(R.id.pb_key_xj);
        keyText = (TextView) view.findViewById(R.id.pb_key);
        // 市价
        sjText = (TextView) view.findViewById(R.id.pb_key_sj);

        sjText.setOnClickListener(clickListener);
        // 删除
        delButton = (LinearLayout) view.findViewById(R.id.btn_price_del);
        delButton.setOnClickListener(clickListener);

        xjLayout = (LinearLayout) view.findViewById(R.id.linearlayout);

        // 市价列表
        sjListView = (ListView)view.findViewById(R.id.listview);
        adapter = new PbTradeKeyboardShijiaAdapter(context, sjDataList);
        sjListView.setAdapter(adapter);

        // 加减按钮
        jiaButton = (TextView) view.findViewById(R.id.btn_price_jia);
        jiaButton.setOnClickListener(clickListener);
        jianButton = (TextView) view.findViewById(R.id.btn_price_jian);
        jianButton.setOnClickListener(clickListener);

        fokIcon = (ImageView) view.findViewById(R.id.pb_key_fok);
        fokIcon.setOnClickListener(clickListener);
        fakIcon = (ImageView) view.findViewById(R.id.pb_key_fak);
        fakIcon.setOnClickListener(clickListener);

        // With market choices present, the limit tab starts styled as active. setCompoundDrawables
        // draws with the bounds set here, so they must be set first.
        if (sjDataList.size() > 0) {
            Drawable arrow = context.getResources().getDrawable(R.drawable.pb_hq_blue_gdt_short);
            arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
            xjText.setCompoundDrawables(null, null, null, arrow);
            xjText.setTextColor(context.getResources().getColorStateList(R.color.pb_color1));
            xjText.setGravity(Gravity.CENTER);
        }
        xjText.setOnClickListener(clickListener);

        // 下一个键设置
        settingIcon = (ImageView) view.findViewById(R.id.pb_price_next_setting);
        settingIcon.setOnClickListener(clickListener);
    }

    /**
     * Applies priceType and tab visibility. Example: KEYBOARD_SHIJIA with three entries shows the
     * list, hides the keypad and shows the tabs. With an empty list in the same mode, the list
     * panel still shows but the tabs are hidden.
     */
    public void upateKeyboardView() {
        if (priceType == KEYBOARD_SHIJIA) {
            setXjSj(true);
        }
        else {
            setXjSj(false);
        }
        xjText.setVisibility(sjDataList.size() > 0 ? View.VISIBLE : View.GONE);
        sjText.setVisibility(sjDataList.size() > 0 ? View.VISIBLE : View.GONE);
        keyText.setVisibility(sjDataList.size() > 0 ? View.VISIBLE : View.GONE);
    }

    public void setCurrentPriceType(int type) {
        priceType = type;
    }

    public int getCurrentPriceType() {
        return priceType;
    }

    public ArrayList<String> getSjDataList() {
        return sjDataList;
    }

    /**
     * Accepts an index inside the list or -1 and redraws the list; anything else is ignored.
     * Example: with three entries, 2 is applied and 3 is dropped.
     */
    public void setSJListAdapterSelectIndex(int index) {
        if (null != adapter) {
            if (index >=0 && index < sjDataList.size()) {
                adapter.setSelectPosition(index);
                adapter.notifyDataSetChanged();
            }
            else if (index == -1){
                adapter.setSelectPosition(index);
                adapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Only the first listener is installed; later calls are ignored, even with a different
     * listener.
     */
    public void setSJListViewItemClick(AdapterView.OnItemClickListener listener) {
        if (sjItemClickListener == null) {
            this.sjItemClickListener = listener;
            sjListView.setOnItemClickListener(this.sjItemClickListener);
        }
    }

    /**
     * A null list keeps the current entries but still refreshes the adapter. Tab visibility is not
     * touched here, so upateKeyboardView is needed if the list turns empty or non-empty.
     */
    public void updateSJListView(ArrayList<String> datasList) {
        if (null != datasList) {
            sjDataList.clear();
            sjDataList.addAll(datasList);
        }
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    public ListView getListView() {
        return sjListView;
    }

    public TextView getXj() {
        return xjText;
    }

    public TextView getSj() {
        return sjText;
    }

    /**
     * Only swaps the two panels; priceType and tab styling stay as they are.
     */
    public void setXjSj(boolean isSj) {
        if (isSj) {
            xjLayout.setVisibility(View.GONE);
            sjListView.setVisibility(View.VISIBLE);
        }
        else {
            sjListView.setVisibility(View.GONE);
            xjLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Styles the limit tab as active, clears the market tab's drawable and shows the keypad.
     * priceType is left unchanged, so a later upateKeyboardView still follows it.
     */
    public void resetXianJia() {
        Drawable arrow = context.getResources().getDrawable(R.drawable.pb_hq_blue_gdt_short);
        arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
        xjText.setCompoundDrawables(null, null, null, arrow);
        xjText.setTextColor(context.getResources().getColorStateList(R.color.pb_color1));
        xjText.setGravity(Gravity.CENTER);
        sjText.setCompoundDrawables(null, null, null, null);
        sjText.setTextColor(context.getResources().getColorStateList(R.color.pb_color18));
        sjText.setGravity(Gravity.CENTER);
        setXjSj(false);
    }

    public void setFokSelected(boolean isSelected) {
        this.fokIcon.setSelected(isSelected);
    }

    public void setFakSelected(boolean isSelected) {
        this.fakIcon.setSelected(isSelected);
    }

    /**
     * A disabled over-price key stops delivering clicks to the listener.
     */
    public void setChaoYiEnable(boolean bEnable) {
        chaoPriceButton.setEnabled(bEnable);
    }

    public boolean getChaoYiEnable() {
        return chaoPriceButton.isEnabled();
    }

    /**
     * FOK and FAK are always switched together, both clickable and enabled, which also gives them
     * their disabled drawable state when off.
     */
    public void setFOKFAKEnabled(boolean bEnable) {
        if (bEnable) {
            fokIcon.setClickable(true);
            fokIcon.setEnabled(true);
            fakIcon.setClickable(true);
            fakIcon.setEnabled(true);
        }
        else {
            fokIcon.setClickable(false);
            fokIcon.setEnabled(false);
            fakIcon.setClickable(false);
            fakIcon.setEnabled(false);
        }
    }
}
