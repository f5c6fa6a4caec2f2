/*
 * Builds one drawer menu row by inflating an icon-plus-label layout into this RelativeLayout and,
 * when created from XML, filling the label and icon from the view's custom attributes;
 * setEnableStyle only recolors the label.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;

public class Pb_trade_drawer_menu_item extends RelativeLayout {

    ImageView thumbnail;
    TextView title;

    public Pb_trade_drawer_menu_item(Context context) {
        super(context);
        initView();
    }

    public Pb_trade_drawer_menu_item(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        // loadAttributes has to follow initView, because it writes into title and thumbnail, which
        // stay null until the layout is inflated.
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs){
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Pb_trade_drawer_menu_item);

        if (typedArray != null){
            String menuText = typedArray.getString(R.styleable.Pb_trade_drawer_menu_item_menu_text);
            // If the thumb_id attribute is absent, getResourceId returns the pb_stop_loss drawable
            // instead.
            int thumbId = typedArray.getResourceId(R.styleable.Pb_trade_drawer_menu_item_thumb_id, R.drawable.pb_stop_loss);

            title.setText(menuText);
            thumbnail.setImageResource(thumbId);

            // The TypedArray goes back to the framework here and must not be read afterwards.
            typedArray.recycle();
        }
    }

    /**
     * Only the label's text color changes; the row's enabled state and click handling are left
     * untouched.
     */
    public void setEnableStyle(boolean isEnable){
        if (!isEnable){
            title.setTextColor(getResources().getColor(R.color.pb_color17));
        }
        else {
            title.setTextColor(getResources().getColor(R.color.pb_color18));
        }
    }

    public void initView(){
        // Passing this as the root attaches the inflated children directly to this layout, so
        // findViewById below can locate them.
        LayoutInflater.from(getContext()).inflate(R.layout.pb_trade_drawer_menu_item, this);

        thumbnail = (ImageView) findViewById(R.id.thumbnail);
        title = (TextView) findViewById(R.id.title);
    }
}
