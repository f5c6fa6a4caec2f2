/*
 * Binds pre-formatted JSON entrust records to expandable rows, sizes each row by its entrust type,
 * and keeps at most one row expanded. Tapping a row toggles expandedPosition and refreshes the
 * whole list. Each bind then passes that position to changeDropMenuState along with the row's own
 * position, so only the matching row can show its menu. The handler is passed to every row holder
 * when it is created.
 */
package com.galrero.pbmobile.trade.tradedetailpages.adapters;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.listitems.EntrustListItem;

import net.minidev.json.JSONObject;

public class EntrustListAdapter extends BaseTradeAdapter<Object, EntrustListItem, FragmentActivity> {

    private Handler handler;
    /**
     * Expanded row index, or -1 for none; it holds a position rather than an item, so after a data
     * change it refers to whatever row now sits at that index.
     */
    private int expandedPosition = -1;

    public EntrustListAdapter(FragmentActivity context, Handler handler) {
        super(context);
        this.handler = handler;
    }

    @Override
    protected void onGetViewFinishedConvertingView(EntrustListItem viewHolder, @NonNull Object data, final int position, View convertView, ViewGroup parent) {
        // A new listener on each bind captures the row's current position.
        viewHolder.llEntrustItemContainer.setOnClickListener(new onItemClickedListener(position));

        JSONObject jsonData = (JSONObject) data;
        String entrustName, tradeDirection, price, dealQuantity, entrustQuantity, entrustTime, extra, entrustState;
        boolean cancellable, isCancelStatusEnable;

        entrustName = jsonData.getAsString("entrustName");
        tradeDirection = jsonData.getAsString("tradeDirection");
        int tradeDirectionColor = jsonData.getAsNumber("tradeDirectionColor").intValue();
        price = jsonData.getAsString("price");
        dealQuantity = jsonData.getAsString("dealQuantity");
        entrustQuantity = jsonData.getAsString("entrustQuantity");
        entrustTime = jsonData.getAsString("entrustTime");
        extra = jsonData.getAsString("extra");
        entrustState = jsonData.getAsString("entrustState");
        // The "cancellable" and "isCancelStatusEnable" keys must be present; only the exact string
        // "true" counts as true.
        cancellable = jsonData.getAsString("cancellable").equals("true");
        isCancelStatusEnable = jsonData.getAsString("isCancelStatusEnable").equals("true");
        String entrustType = jsonData.getAsString("entrustType");

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)viewHolder.llEntrustItemContainer.getLayoutParams();
        // entrustType must be non-null, since a switch on a null String throws
        // NullPointerException.
        switch (entrustType) {
            // Both option types wrap their content and keep their existing margins.
            case "option_sugar":
                if (layoutParams != null) layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                break;
            case "option":
                if (layoutParams != null) layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                break;
            // All other types use the fixed single-line height and zero vertical margins.
            default: // 除期权之外的其他类型
                if (layoutParams != null) {
                    int singleLineListHeight = convertView.getContext().getResources().getDimensionPixelSize(R.dimen.pb_newtrade_singleline_list_height);
                    layoutParams.height = singleLineListHeight;
                    layoutParams.topMargin = 0;
                    layoutParams.bottomMargin = 0;
                }
        }

        if (layoutParams != null) {
            // Setting the params again makes the changed height and margins take effect.
            viewHolder.llEntrustItemContainer.setLayoutParams(layoutParams);
        }

        viewHolder.setEntrustName(entrustName);
        viewHolder.setDirection(tradeDirection, tradeDirectionColor);
        viewHolder.setPrice(price);
        viewHolder.setQuantity(dealQuantity, entrustQuantity);
        viewHolder.setEntrustTime(entrustTime);
        viewHolder.setExtraInfo(extra);
        viewHolder.setEntrustStateName(entrustState, position, cancellable, isCancelStatusEnable);

        // Opens or closes this row's drop menu depending on whether its position matches
        // expandedPosition.
        viewHolder.changeDropMenuState(expandedPosition, position);
    }

    @Override
    protected EntrustListItem getItemViewHolder(FragmentActivity context) {
        return new EntrustListItem(context, handler);
    }

    public class onItemClickedListener implements View.OnClickListener {
        private int position;

        public onItemClickedListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Toggles the expanded row: with -1 a tap on 3 gives 3, a second tap on 3 gives -1,
            // and a tap on 5 while 3 is open gives 5.
            expandedPosition = (expandedPosition == -1 || expandedPosition != position) ? position : -1;
            notifyDataSetChanged();
        }
    }
}
