/*
 * Single-line marquee strip of index quotes. initData copies the code list, and each updateData
 * call rebuilds the whole text. For every code it fetches a fresh PbStockRecord from
 * PbHQDataManager and picks a display name. It then appends three formatted fields, coloured by
 * the colour of field 5. Between entries it inserts the separator.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * Scrolling one-line strip of the index quotes shown above the watch list: for each index its
 * name, price, change and change rate, coloured by direction. initData sets the indexes,
 * updateData rereads their quotes from PbHQDataManager.
 */
public class PbMarqueeView extends TextView
{
    private static final String SEPARATOR = "    ";

    private final ArrayList<PbCodeInfo> mCodes = new ArrayList<PbCodeInfo>();

    public PbMarqueeView(Context context)
    {
        this(context, null);
    }

    public PbMarqueeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // A marquee runs only when the text is single-line, ellipsized as MARQUEE and the view is
        // selected; -1 repeats the scroll without limit.
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
        setHorizontallyScrolling(true);
        setSelected(true);
    }

    public void initData(ArrayList<PbCodeInfo> codes)
    {
        // The entries are copied into this view's own list, so later changes to the caller's list
        // do not change the strip.
        mCodes.clear();
        if (codes != null)
        {
            mCodes.addAll(codes);
        }
    }

    public void updateData()
    {
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (PbCodeInfo code : mCodes)
        {
            if (code == null)
            {
                continue;
            }
            // A new record for each code means no value can carry over from the previous code.
            PbStockRecord record = new PbStockRecord();
            PbHQDataManager.getInstance().getHQData(record, code.MarketID, code.ContractID, false);
            // The name is chosen in this order: the quote's name, then the code entry's name, then
            // the contract ID.
            String name = TextUtils.isEmpty(record.ContractName) ? code.ContractName : record.ContractName;
            if (TextUtils.isEmpty(name))
            {
                name = code.ContractID;
            }
            // The separator goes only between entries, never before the first.
            if (text.length() > 0)
            {
                text.append(SEPARATOR);
            }
            text.append(name).append(' ');
            // The span starts after the name, so the name keeps the default text colour and only
            // the quote fields are coloured.
            int start = text.length();
            text.append(PbViewTools.getStringByFieldID(record, 5)).append(' ')
                    .append(PbViewTools.getStringByFieldID(record, 32)).append(' ')
                    .append(PbViewTools.getStringByFieldID(record, 24));
            int color = PbViewTools.getColorByFieldID(record, 5);
            // A colour value of 0 is fully transparent, so it is replaced by gray to keep the
            // quote text visible.
            text.setSpan(new ForegroundColorSpan(color == 0 ? Color.GRAY : color), start, text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
        // Selection is set again after the text changes, because the marquee needs the selected
        // state to run.
        setSelected(true);
    }
}
