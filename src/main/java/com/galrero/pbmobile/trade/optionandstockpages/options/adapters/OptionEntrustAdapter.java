/*
 * Renders the rows of the option order (entrust) list on BaseOptionAndStockAdapter, using the
 * entrust column config from OptionListConfigs. The value of status column 156 decides whether a
 * row's cancel button is visible. When visible, the button is wired to an
 * OptionCancelTransactionListener that holds the row position, the context and the Handler given
 * to the constructor. Field 129 is formatted by OptionStockUtils.getPrice, and other fields fall
 * through to the base class. Rows are always expandable, and OptionEntrustExtraInfoAdapter
 * supplies the extra details.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.adapters;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.galrero.pbmobile.trade.optionandstockpages.BaseExtraInfosAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.BaseOptionAndStockAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers.OptionListConfigs;
import com.galrero.pbmobile.trade.optionandstockpages.options.views.OptionEntrustListItem;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionCancelTransactionListener;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;
import com.galrero.uimanager.data.tools.PbDataTools;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 期权委托列表adapter
 */
public class OptionEntrustAdapter extends BaseOptionAndStockAdapter<Object, OptionEntrustListItem<Context>, Context> {
    /**
     * Handed on to each cancel listener. This adapter does not post to it itself.
     */
    private final Handler handler;

    public OptionEntrustAdapter(Context mContext, Handler mainHandler) {
        super(mContext);
        this.handler = mainHandler;
    }

    @Override
    protected boolean onConfigTraversed(OptionEntrustListItem<Context> listItem, JSONObject configJsonObject, Object dataEntity,
                                        int position) {
        JSONObject dataJson = (JSONObject) dataEntity;

        String colKey = configJsonObject.getAsString("subscriptionInfo");
        // The order of the checks matters. A status that counts as succeeded hides the button even
        // if isCDStatusEnabled would also accept it. A status matching neither check also hides
        // it, so a recycled row never keeps a visible button from an earlier order.
        if ("156".equalsIgnoreCase(colKey)) {
            String status = dataJson.getAsString("156");
            if (PbDataTools.isTradeSucceed(status)) {//成交
                listItem.getCancelBtn().setVisibility(View.INVISIBLE);
            } else if (PbDataTools.isCDStatusEnabled(status)) {//未成交
                listItem.getCancelBtn().setVisibility(View.VISIBLE);
                // A fresh listener is set on every bind, so it holds this row's position rather
                // than the position of the row the view was recycled from.
                listItem.getCancelBtn().setOnClickListener(new OptionCancelTransactionListener(position, context, handler));
            } else {
                listItem.getCancelBtn().setVisibility(View.INVISIBLE);
            }
        }
        return false;
    }

    @Override
    protected CharSequence getStringFromField(JSONObject dataJson, String fieldId) {
        CharSequence fieldStr = "";
        if ("129".equalsIgnoreCase(fieldId)) {//委托价格
            // Only field 129 is handled here. Its text comes entirely from
            // OptionStockUtils.getPrice, using the whole row.
            fieldStr = OptionStockUtils.getPrice(dataJson);
            return fieldStr;
        }
        return super.getStringFromField(dataJson, fieldId);
    }


    @Nullable
    @Override
    protected BaseExtraInfosAdapter getExtraInfosAdapter(final OptionEntrustListItem<Context> listItem, @NonNull final JSONObject configJsonObject) {
        return new OptionEntrustExtraInfoAdapter(context, listItem.getGvExtras(), configJsonObject);
    }

    @Override
    protected JSONArray getConfigJson() {
        return OptionListConfigs.getInstance().getEntrustJson();
    }

    @Override
    protected OptionEntrustListItem<Context> getItemViewHolder(Context mContext) {
        return new OptionEntrustListItem<>(mContext);
    }

    @NonNull
    @Override
    protected String getDefaultUnrenderedText() {
        return "----";
    }

    @Override
    protected boolean isListItemExpandable(int position) {
        return true;
    }

}
