/*
 * Adapter for the stock entrust list, built from StockConfig's entrust JSON; its rows show a
 * cancel button only when the entrust status allows it. As each config entry is traversed for a
 * row, the status check runs on an io thread and its result is applied on the main thread.
 * boundItems guards that step so a recycled view holder is not updated with an older row's result.
 * Keys "130" and "129" get custom formatting, unrendered cells show "----", and the expanded part
 * uses a StockEntrustExtraInfoAdapter.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks.adapters;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.galrero.pbmobile.trade.optionandstockpages.BaseExtraInfosAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.datamanagers.StockConfig;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.views.StockEntrustListItem;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionCancelTransactionListener;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.tools.PbDataTools;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.util.Map;
import java.util.WeakHashMap;

public class StockEntrustAdapter extends BaseStockAdapter<StockEntrustListItem> {

    /**
     * Passed on to every OptionCancelTransactionListener created for a cancel button.
     */
    private Handler handler;

    // Data item each view holder is currently bound to.
    private final Map<StockEntrustListItem, Object> boundItems = new WeakHashMap<>();

    public StockEntrustAdapter(Context ctx, Handler handler) {
        super(ctx);
        this.handler = handler;
    }

    @Override
    protected StockEntrustListItem getItemViewHolder(Context context) {
        return new StockEntrustListItem(context);
    }

    @Override
    protected JSONArray getConfigJson() {
        return StockConfig.getInstance().getEntrustJson();
    }

    @Override
    protected boolean onConfigTraversed(StockEntrustListItem viewHolder, JSONObject config, Object dataItem, int position) {
        // Records the newest item for this holder before the async work starts. The callback
        // compares against it by identity and drops results for a row the holder no longer shows.
        // Weak keys keep discarded holders from being held by the map.
        boundItems.put(viewHolder, dataItem);
        Observable.create((ObservableOnSubscribe<Boolean>) e -> {
            JSONObject entrustInfo = (JSONObject) dataItem;
            // Only the config entry whose subscriptionInfo is "156" emits anything. For other
            // entries the observable neither emits nor completes, so the cancel button is left as
            // it was.
            if ("156".equalsIgnoreCase(config.getAsString("subscriptionInfo"))) {
                String entrustStatus = entrustInfo.getAsString("156");

                Boolean canCancel = false;
                // Cancelling is offered only when isTradeSucceed is false and isCDStatusEnabled is
                // true for the "156" status; both must hold.
                if (!PbDataTools.isTradeSucceed(entrustStatus) && PbDataTools.isCDStatusEnabled(entrustStatus)) {
                    canCancel = true;
                }
                else {
                    canCancel = false;
                }
                e.onNext(canCancel);
                e.onComplete();
            }
        })
                .observeOn(AndroidSchedulers.mainThread(), false, 100)
                .subscribeOn(Schedulers.io())
                .subscribe((Consumer<Boolean>) aBoolean -> {
                    // If the holder was rebound to another data item while the io work ran, this
                    // result belongs to the old row and is discarded.
                    if (boundItems.get(viewHolder) != dataItem) {
                        return;
                    }
                    if (aBoolean) {
                        viewHolder.getCancelBtn().setVisibility(View.VISIBLE);
                        // The listener captures the row position, the context and the handler at
                        // the time of binding.
                        viewHolder.getCancelBtn().setOnClickListener(new OptionCancelTransactionListener(position,context, handler));
                    } else {
                        // INVISIBLE rather than GONE keeps the button's space in the row layout.
                        viewHolder.getCancelBtn().setVisibility(View.INVISIBLE);
                    }
                });

        return false;
    }

    @NonNull
    @Override
    protected String getDefaultUnrenderedText() {
        // Placeholder shown for cells that are not rendered.
        return "----";
    }

    @Override
    protected boolean isListItemExpandable(int index_displayed) {
        return true;
    }

    @Override
    protected CharSequence getStringFromField(JSONObject tradeInfo, String key) {
        if ("130".equalsIgnoreCase(key)) {
            String amountText = tradeInfo.getAsString(key);

            // The "130" value is formatted with zero decimal digits.
            return PbTradeDetailUtils.formatWithDigits(amountText, 0);
        }
        else if ("129".equalsIgnoreCase(key)) {
            // The whole tradeInfo, not just this key's value, is passed to
            // OptionStockUtils.getStockPrice.
            return OptionStockUtils.getStockPrice(tradeInfo);
        }

        return super.getStringFromField(tradeInfo, key);
    }

    @Nullable
    @Override
    protected BaseExtraInfosAdapter getExtraInfosAdapter(StockEntrustListItem viewHolder, @NonNull JSONObject tradeInfo) {
        return new StockEntrustExtraInfoAdapter(context, viewHolder.getGvExtras(), tradeInfo);
    }
}
