/*
 * Binds pre-formatted JSON deal records to deal rows, where each record supplies its own row
 * height and direction color along with its display strings.
 */
package com.galrero.pbmobile.trade.tradedetailpages.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.listitems.DealingsListItem;

import net.minidev.json.JSONObject;

public class DealListAdapter extends BaseTradeAdapter<Object, DealingsListItem, Activity> {
    public DealListAdapter(Activity context) {
        super(context);
    }

    @Override
    protected void onGetViewFinishedConvertingView(DealingsListItem viewHolder, @NonNull Object data, int position, View convertView, ViewGroup parent) {
        JSONObject jsonObject = (JSONObject) data;
        ViewGroup.LayoutParams layoutParams = viewHolder.container.getLayoutParams();
        // Without layout params the row is returned with nothing bound.
        if (layoutParams == null) return;

        int listHeightPx = jsonObject.getAsNumber("listHeight").intValue();
        // A negative value is used directly as a layout height constant, for example -2 becomes
        // WRAP_CONTENT; zero or above is resolved as a dimension resource id into pixels.
        int perListHeight = listHeightPx < 0 ? listHeightPx : context.getResources().getDimensionPixelSize(listHeightPx);
        layoutParams.height = perListHeight;
        viewHolder.setContainerLayoutParam(layoutParams);

        viewHolder.setDealName(jsonObject.getAsString("contractName"));
        viewHolder.setTradeDirection(jsonObject.getAsString("tradeDirection"));
        viewHolder.setPrice(jsonObject.getAsString("price"));
        viewHolder.setDealQuantity(jsonObject.getAsString("dealQuantity"));
        viewHolder.setDealTime(jsonObject.getAsString("dealTime"));
        // The record's tradeColor number is passed on as an int.
        viewHolder.setTradeDirectionColor(jsonObject.getAsNumber("tradeColor").intValue());
    }

    @Override
    protected DealingsListItem getItemViewHolder(Activity context) {
        return new DealingsListItem(context);
    }
}
