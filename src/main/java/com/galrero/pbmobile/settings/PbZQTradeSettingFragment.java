/*
 * Builds a stock-trading settings screen in code and keeps it in step with the MySettingConfig
 * preferences. initView creates a radio row for the default price mode and two number fields, and
 * initData then fills them from stored values, so it must run after initView. saveSettings writes
 * them back whenever the fragment pauses or is hidden. The stored price mode is the radio button's
 * index, carried in its tag.
 */
package com.galrero.pbmobile.settings;

import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.constants.PbAppConstants;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;

/**
 * 股票交易设置：默认委托价格、默认委托数量和数量加减的步长，离开页面时保存
 * (PbZQTradeBuyFragment 下单时读取)
 */
public class PbZQTradeSettingFragment extends PbBaseFragment {

    private static final String PREF_FILE = "MySettingConfig";
    /**
     * Fallback for both the default order count and its step when nothing is stored yet.
     */
    private static final int DEFAULT_COUNT = 100;
    /**
     * 可选的默认委托价格：对手价、最新价、挂单价(下标即保存的值)
     */
    private static final int ORDER_PRICE_MODE_COUNT = 3;

    private RadioGroup orderPriceGroup;
    private EditText orderCountEdit;
    private EditText addNumEdit;

    /**
     * Installed as the base handler in initView; every message goes to the base class's
     * preHandleMessage.
     */
    PbHandler handler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            preHandleMessage(msg);
        }
    };

    @Override
    public View initView() {
        mBaseHandler = handler;
        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        // 12dp converted to pixels, for example 36px at density 3.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        root.addView(createLabel(R.string.IDS_ZQ_Setting_OrderPrice));
        orderPriceGroup = new RadioGroup(mActivity);
        orderPriceGroup.setOrientation(RadioGroup.HORIZONTAL);
        for (int i = 0; i < ORDER_PRICE_MODE_COUNT; i++) {
            RadioButton rb = new RadioButton(mActivity);
            // RadioGroup tracks its checked child by view id, so each button needs a distinct one
            // for getCheckedRadioButtonId to work in saveSettings.
            rb.setId(View.generateViewId());
            // Labels come from the first three entries of that array, so it must hold at least
            // ORDER_PRICE_MODE_COUNT strings.
            rb.setText(PbQqSJPopWindow.sKjbjTypesSH[i]);
            rb.setTag(i);
            orderPriceGroup.addView(rb);
        }
        root.addView(orderPriceGroup);

        root.addView(createLabel(R.string.IDS_ZQ_Setting_OrderCount));
        orderCountEdit = createNumberEdit();
        root.addView(orderCountEdit);

        root.addView(createLabel(R.string.IDS_ZQ_Setting_AddNum));
        addNumEdit = createNumberEdit();
        root.addView(addNumEdit);

        ScrollView scrollView = new ScrollView(mActivity);
        scrollView.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return scrollView;
    }

    private TextView createLabel(int textRes) {
        TextView label = new TextView(mActivity);
        label.setText(textRes);
        label.setGravity(Gravity.CENTER_VERTICAL);
        return label;
    }

    private EditText createNumberEdit() {
        EditText edit = new EditText(mActivity);
        edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        edit.setSingleLine(true);
        return edit;
    }

    @Override
    public void initData() {
        PbPreferenceEngine pref = PbPreferenceEngine.getInstance();
        int mode = pref.getInt(PREF_FILE, PbAppConstants.PREF_KEY_DEFAULT_ORDER_MODE_ZQ, 0);
        // A stored value outside 0..2 falls back to the first mode, so getChildAt below always
        // finds a button.
        if (mode < 0 || mode >= ORDER_PRICE_MODE_COUNT) {
            mode = 0;
        }
        ((RadioButton) orderPriceGroup.getChildAt(mode)).setChecked(true);
        orderCountEdit.setText(PbSTD.IntToString(
                pref.getInt(PREF_FILE, PbAppConstants.PREF_KEY_DEFAULT_ORDER_COUNT_ZQ, DEFAULT_COUNT)));
        addNumEdit.setText(PbSTD.IntToString(
                pref.getInt(PREF_FILE, PbAppConstants.PREF_KEY_DEFAULT_ORDER_COUNT_ADDNUM_ZQ, DEFAULT_COUNT)));
    }

    /**
     * 保存设置；数量为空或不大于0时保留原来的值
     */
    private void saveSettings() {
        PbPreferenceEngine pref = PbPreferenceEngine.getInstance();
        // With nothing checked the id is -1 and findViewById returns null, so the stored mode is
        // left as it was.
        View checked = orderPriceGroup.findViewById(orderPriceGroup.getCheckedRadioButtonId());
        if (checked != null) {
            pref.saveInt(PREF_FILE, PbAppConstants.PREF_KEY_DEFAULT_ORDER_MODE_ZQ, (Integer) checked.getTag());
        }
        int count = PbSTD.StringToInt(orderCountEdit.getText().toString().trim());
        if (count > 0) {
            pref.saveInt(PREF_FILE, PbAppConstants.PREF_KEY_DEFAULT_ORDER_COUNT_ZQ, count);
        }
        // Each number is checked on its own, so a valid count is still saved when the step field
        // holds nothing usable.
        int addNum = PbSTD.StringToInt(addNumEdit.getText().toString().trim());
        if (addNum > 0) {
            pref.saveInt(PREF_FILE, PbAppConstants.PREF_KEY_DEFAULT_ORDER_COUNT_ADDNUM_ZQ, addNum);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        saveSettings();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment switched out with hide() gets no onPause, so saving on hide keeps the values
        // in that case too.
        if (hidden) {
            saveSettings();
        }
    }
}
