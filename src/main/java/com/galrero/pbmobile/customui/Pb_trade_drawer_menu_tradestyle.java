/*
 * Shows a drawer row with two radio buttons for the order-entry style and checks one to match the
 * stored integer "QHOrderUiStyle" in "MySettingConfig": 0 checks the traditional button, 1 the
 * three-key button. The code here only reads that setting and never writes it. A caller reacts to
 * the user's choice through setRadioChangeListener.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;

public class Pb_trade_drawer_menu_tradestyle extends RelativeLayout {

    RadioGroup styleGroup;
    RadioButton traditionalStyle;
    RadioButton threeKeyStyle;

    public Pb_trade_drawer_menu_tradestyle(Context context) {
        super(context);
        initView();
    }

    public Pb_trade_drawer_menu_tradestyle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.pb_trade_drawer_menu_tradestyle, this);

        styleGroup = (RadioGroup) findViewById(R.id.style_selection_rg);
        threeKeyStyle = (RadioButton) findViewById(R.id.three_key_style);
        traditionalStyle = (RadioButton) findViewById(R.id.traditional_style);

        // This first selection happens before any listener can be attached, so it never reaches
        // the caller's listener.
        selectStyle();
    }

    /**
     * Re-reads the setting so the buttons follow a value changed elsewhere; once a listener is
     * attached, a changed check here does reach it.
     */
    public void refreshView(){
        selectStyle();
    }

    private int getQHOrderStyle(){
        // When the key is absent, the fallback 0 selects the traditional style.
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "QHOrderUiStyle", 0);
    }

    private void selectStyle(){
        switch (getQHOrderStyle()){
            case 0:
                traditionalStyle.setChecked(true);
                break;

            case 1:
                threeKeyStyle.setChecked(true);
                break;

            // Any other stored value leaves the current check unchanged.
            default:
                break;
        }
    }

    public void setRadioChangeListener(RadioGroup.OnCheckedChangeListener listener){
        styleGroup.setOnCheckedChangeListener(listener);
    }
}
