package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.uimanager.data.PbStockBaseInfoRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * Base of the detail screens' quote panels (pankou): a table of label and value pairs, two
 * pairs a row, each value read from the record through PbViewTools by field id and coloured
 * by that field (or by the field named as its colour field).
 */
public abstract class PbFieldPanelView extends LinearLayout
{
    /** Field id of the value, label, and field whose colour the value takes (0: no colour). */
    protected static class Field
    {
        /**
         * A field with fromBaseInfo takes its value from the share data and is never coloured.
         */
        final int fieldId;
        final String label;
        final int colorFieldId;
        final boolean fromBaseInfo;
        /**
         * Set by the panel's constructor. The Field objects are written to, so one array serves
         * only one panel.
         */
        TextView valueView;

        Field(int fieldId, String label, int colorFieldId, boolean fromBaseInfo)
        {
            this.fieldId = fieldId;
            this.label = label;
            this.colorFieldId = colorFieldId;
            this.fromBaseInfo = fromBaseInfo;
        }
    }

    /**
     * f builds a record field; base builds a share-data field.
     */
    protected static Field f(int fieldId, String label, int colorFieldId)
    {
        return new Field(fieldId, label, colorFieldId, false);
    }

    protected static Field base(int fieldId, String label)
    {
        return new Field(fieldId, label, 0, true);
    }

    private static final int LABEL_COLOR = 0xFF888888;
    private static final int VALUE_COLOR = 0xFF333333;

    protected final Context mContext;
    private final Field[] mFields;

    protected PbFieldPanelView(Context context, Field[] fields)
    {
        super(context);
        mContext = context;
        mFields = fields;
        setOrientation(VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
        setPadding(pad, pad / 2, pad, pad / 2);

        // A new row starts at every even index. With an odd count, the last row holds one pair in
        // its left half.
        LinearLayout row = null;
        for (int i = 0; i < fields.length; i++)
        {
            if (i % 2 == 0)
            {
                row = new LinearLayout(context);
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            TextView label = new TextView(context);
            label.setText(fields[i].label);
            label.setTextColor(LABEL_COLOR);
            label.setPadding(0, pad / 2, 0, pad / 2);
            // Label and value each take weight 1, giving four equal columns per row.
            row.addView(label, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            TextView value = new TextView(context);
            value.setText("--");
            value.setTextColor(VALUE_COLOR);
            value.setGravity(Gravity.RIGHT);
            value.setPadding(0, pad / 2, pad, pad / 2);
            row.addView(value, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            fields[i].valueView = value;
        }
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Fills every value from record; other is the related record (an option's underlying), and
     * baseInfo the stock's share data. A null record shows "--" everywhere.
     */
    protected void refresh(PbStockRecord record, PbStockRecord other, PbStockBaseInfoRecord baseInfo)
    {
        for (Field field : mFields)
        {
            // A null record blanks every field; share-data fields are blanked too when baseInfo is
            // null.
            if (record == null || (field.fromBaseInfo && baseInfo == null))
            {
                field.valueView.setText("--");
                field.valueView.setTextColor(VALUE_COLOR);
                continue;
            }
            String text = field.fromBaseInfo
                    ? PbViewTools.getStringByFieldID(record, baseInfo, field.fieldId)
                    : PbViewTools.getStringByFieldID(record, field.fieldId, other);
            // A null or empty text shows "--".
            field.valueView.setText(text == null || text.isEmpty() ? "--" : text);
            // A colorFieldId of 0 or less keeps the fixed value colour.
            if (field.colorFieldId > 0)
            {
                int color = PbViewTools.getColorByFieldID(record, field.colorFieldId);
                // A colour of 0 is taken as no colour, so a fully transparent result also falls
                // back to VALUE_COLOR.
                field.valueView.setTextColor(color == 0 ? VALUE_COLOR : color);
            }
            else
            {
                field.valueView.setTextColor(VALUE_COLOR);
            }
        }
    }
}
