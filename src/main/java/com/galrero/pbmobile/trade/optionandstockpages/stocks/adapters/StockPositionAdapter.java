/*
 * Adapter for the stock position list, built from StockConfig's position JSON; its rows carry buy,
 * sell and market buttons. getStringFromField derives several cells. Key "141" computes an income
 * amount and percentage from the latest quote held by PbHQDataManager against the "139" and "135"
 * values. Key "138" shows the latest quoted price, and other keys restyle or reformat values from
 * tradeInfo. After each getView, one OnExtraButtonsClickedListener per row is attached to all
 * three buttons. It does its lookups on a computation thread, then runs a UI command or switches
 * the PbTradeDetailActivity order page on the main thread; notifyDataSetChanged is ignored while
 * the list is not idle.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.trade.optionandstockpages.BaseExtraInfosAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.BaseOptionAndStockAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.datamanagers.StockConfig;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.views.StockPositionListItem;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 股票持仓
 */
public class StockPositionAdapter extends BaseOptionAndStockAdapter<Object, StockPositionListItem, Activity> {

    /**
     * Click handler shared by one row's three buttons, which it tells apart by their view tags
     * ("marketBtn", "buyBtn", "sellBtn"). It holds the row's tradeInfo and caches the code,
     * market, HQ market and quote record that bind() loads.
     */
    private static class OnExtraButtonsClickedListener implements View.OnClickListener {

        private Activity activity;
        private JSONObject tradeInfo;
        private String code,market;
        private PbStockRecord record;
        private short hqMarket;

        /**
         * The constructor only stores tradeInfo; code, market and hqMarket stay unset until bind()
         * runs inside a click.
         */
        OnExtraButtonsClickedListener(Activity activity, JSONObject tradeInfo) {
            this.activity = activity;
            this.tradeInfo = tradeInfo;
        }

        /**
         * Reads the code from "63" and the market from "54", maps them to an HQ market through
         * PbTradeData, and fills a fresh PbStockRecord from PbHQDataManager. It runs on the
         * computation thread inside onClick and must run before hqMarket or code are used.
         */
        void bind(JSONObject tradeInfo) {
            this.tradeInfo = tradeInfo;
            code = this.tradeInfo.getAsString("63");
            market = this.tradeInfo.getAsString("54");
            record = new PbStockRecord();
            hqMarket = (short) PbTradeData.GetHQMarketFromTradeMarket(market, code);
            PbHQDataManager.getInstance().getHQData(record, hqMarket, code, false);
        }

        @Override
        public void onClick(View v) {
            // A listener with no tradeInfo ignores clicks.
            if (null == tradeInfo) return;
            // Each button must carry a tag, because its string decides which branch runs.
            String buttonType = v.getTag().toString();
            if ("marketBtn".equalsIgnoreCase(buttonType)) {//行情
                Observable.create((ObservableOnSubscribe<PbUICommand>) e -> {
                    // A visitor without a token is sent to the register page when global data
                    // requires a registration check for this page. In that case nothing is
                    // emitted, so no command runs.
                    if (PbRegisterManager.getInstance().isVisitorWithoutToken()
                            && PbGlobalData.getInstance().isNeedCheckRegLogin(
                                PbSTD.IntToString(801001), false)) {
                        PbRegisterManager.getInstance().showRegisterPage(false);
                        e.onComplete();
                        return;
                    }

                    bind(tradeInfo);
                    // Without a name table for hqMarket the click ends silently.
                    PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(hqMarket);
                    if (null == nameTable) {
                        e.onComplete();
                        return;
                    }
                    PbNameTableItem stockItem = new PbNameTableItem();
                    nameTable.getItemData(stockItem, hqMarket, code);
                    // The intent carries the market, contract and group flag from the name table
                    // entry, plus fixed "hideflag" and "langflag" values of "1".
                    Intent intent = new Intent();
                    intent.putExtra("market", stockItem.MarketID);
                    intent.putExtra("code", stockItem.ContractID);
                    intent.putExtra("groupflag", stockItem.GroupFlag);
                    intent.putExtra("hideflag", "1");
                    intent.putExtra("langflag", "1");
                    PbUICommand uiCommand = new PbUICommand(801001,
                            activity, intent, false);
                    // The command is built on the computation thread; the subscriber below
                    // executes it on the main thread.
                    e.onNext(uiCommand);
                    e.onComplete();
                })
                        .observeOn(AndroidSchedulers.mainThread(), false, 100)
                        .subscribeOn(Schedulers.computation())
                        .subscribe((Consumer<PbUICommand>) uiCommand -> {
                            PbUIManager.getInstance().execUICommand(uiCommand);
                        });
            }
            else {//买卖
                // Every tag other than "marketBtn" takes this branch, which casts the activity.
                // Buy and sell therefore need the adapter to have been created with a
                // PbTradeDetailActivity.
                PbTradeDetailActivity pbTradeDetailActivity = (PbTradeDetailActivity) activity;
                Observable
                        .create((ObservableOnSubscribe<Object>) e -> {
                            bind(tradeInfo);
                            PbCodeInfo codeInfo = new PbCodeInfo();
                            codeInfo.MarketID = hqMarket;
                            codeInfo.ContractID = code;

                            // The global current option is set to this row's contract on the
                            // computation thread, before the page index is emitted.
                            PbGlobalData.getInstance().setCurrentOption(codeInfo);

                            // "buyBtn" emits page index 0 and "sellBtn" emits index 1. Any other
                            // tag emits nothing, so the order page does not change.
                            if ("buyBtn".equalsIgnoreCase(buttonType)) {
                                int currentPagerIndex = 0;//买
                                e.onNext(currentPagerIndex);
                                e.onComplete();
                            }
                            else if ("sellBtn".equalsIgnoreCase(buttonType)) {
                                int currentPagerIndex = 1;//卖
                                e.onNext(currentPagerIndex);
                                e.onComplete();
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread(), false, 100)
                        .subscribeOn(Schedulers.computation())
                        .subscribe((Consumer<Object>) currentPagerIndex -> {
                            int index = (int) currentPagerIndex;
                            // Switches the order page to the emitted index on the main thread.
                            pbTradeDetailActivity.setOrderPageChecked(index);
                        });
            }
        }
    }

    /**
     * Takes an Activity because the click listener needs one, both as the UI command's context
     * and, for buy and sell, as a PbTradeDetailActivity.
     */
    public StockPositionAdapter(Activity activity) {
        super(activity);
    }

    @Override
    protected StockPositionListItem getItemViewHolder(Activity context) {
        return new StockPositionListItem(context);
    }

    @Override
    protected JSONArray getConfigJson() {
        return StockConfig.getInstance().getPositionJson();
    }

    @Override
    protected boolean onConfigTraversed(StockPositionListItem viewHolder, JSONObject config, Object dataItem, int position) {
        return false;
    }

    @Override
    protected CharSequence getStringFromField(JSONObject tradeInfo, String key) {
        CharSequence charSequence = null;

        // An empty or null key shows "----" and skips the lookups below.
        if (TextUtils.isEmpty(key)) {
            charSequence = "----";
        }
        else if ("141".equalsIgnoreCase(key)) {
            SpannableStringBuilder stockNameCodeBuilder = new SpannableStringBuilder();
            // The row's "54" market and "63" code locate a name table entry, whose PriceDecimal
            // sets the decimals used for the amount and the ratio scale.
            String stockCode = tradeInfo.getAsString("63");
            PbNameTableItem item = PbTradeData.GetNameTableItemFromTradeMarketAndCode
                    (tradeInfo.getAsString("54"), stockCode);
            int digit = 3;
            if (null != item) {
                digit = item.PriceDecimal;
            }

            PbStockRecord record = new PbStockRecord();
            // The quote is read only when an entry exists; the short-circuit avoids dereferencing
            // a null item.
            boolean recordJson =
                (item != null) && PbHQDataManager.getInstance().getHQData_Other().
                    getData(record, item.MarketID, item.ContractID, false);
            // Without a name table entry or a stored quote, the cell shows the placeholder
            // "----.--\r\n----".
            if (null == item ||! recordJson) {
                charSequence = "----.--\r\n----";
            }
            else {
                BigDecimal nowPrice = OptionStockUtils.getStockNowPrice(record);
                BigDecimal exchange =
                    new BigDecimal(tradeInfo.getAsString("135"));
                BigDecimal averagePrice =
                        new BigDecimal(tradeInfo.getAsString("139"));
                BigDecimal realIncome;
                BigDecimal incomeRate;
                int color = R.color.pb_color18;
                // Example: a latest price of 10.50, a "139" value of 10.00 and a "135" value of
                // 200 give (10.50 − 10.00) × 200 = 100.00, which is then formatted to digit
                // decimals.
                realIncome = nowPrice.subtract(averagePrice).multiply(exchange);

                String realIncomeString =
                    PbTradeDetailUtils.formatWithDigits(String.valueOf(realIncome), digit);
                SpannableString realIncomeSpan = new SpannableString(realIncomeString);
                    // A positive amount uses pb_color2, a negative one pb_color3, and zero keeps
                    // pb_color18. The same color is reused for the percentage line.
                    if (realIncome.compareTo(BigDecimal.ZERO) > 0) {
                        color = R.color.pb_color2;
                    }
                    else if(realIncome.compareTo(BigDecimal.ZERO) < 0){
                        color = R.color.pb_color3;
                    }
                realIncomeSpan.setSpan(new ForegroundColorSpan(
                        context.getResources().getColor(color)), 0,
                        realIncomeString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                stockNameCodeBuilder.append(realIncomeSpan);
                stockNameCodeBuilder.append("\r\n");

                // Scaling both prices by 1000 leaves their ratio unchanged: 10500 − 10000 = 500,
                // and 500 / 10000 = 0.05.
                averagePrice = averagePrice.multiply(new BigDecimal(1000));
                nowPrice = nowPrice.multiply(new BigDecimal(1000));
                incomeRate = nowPrice.subtract(averagePrice);
                // The ratio line stays "----" when the average price equals zero or the division
                // throws.
                String s = "----";
                SpannableString ratio = new SpannableString(s);
                if (!averagePrice.equals(BigDecimal.ZERO)) {
                    try {
                        // Rounds half up to digit + 2 places. With digit 3, the quotient 0.05 is
                        // kept as 0.05000, and times 100 gives 5.00000, printed as "5.00%".
                        BigDecimal div = incomeRate.divide(averagePrice, digit + 2, BigDecimal.ROUND_HALF_UP);
                        BigDecimal multiplied = div.multiply(new BigDecimal(100));
                        s = String.format("%.2f", multiplied) + "%";
                        ratio = new SpannableString(s);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ratio.setSpan(new ForegroundColorSpan(
                        context.getResources().getColor(color)), 0,
                        ratio.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                stockNameCodeBuilder.append(ratio);

                charSequence = stockNameCodeBuilder;
            }
        }
        else if ("64".equalsIgnoreCase(key)) {
            // The plain "64" value goes on the first line and the "142" value, in pb_color1, on
            // the second.
            SpannableStringBuilder nameValueBuilder = new SpannableStringBuilder();
            String name = tradeInfo.getAsString(key);
            key = "142";
            String marketValue = tradeInfo.getAsString(key);
            SpannableString spannable = new SpannableString(marketValue);
            spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.pb_color1)), 0, spannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            nameValueBuilder.append(name).append("\r\n").append(spannable);

            charSequence = nameValueBuilder;
        }
        else if ("135".equalsIgnoreCase(key)) {
            // The "135" value is shown unchanged apart from pb_color1.
            SpannableString spannable = new SpannableString(tradeInfo.getAsString(key));
            spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.pb_color1)), 0, spannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            charSequence = spannable;
        }
        else if ("136".equalsIgnoreCase(key)) {
            StringBuffer codeInfoBuffer = new StringBuffer();
            StringBuffer nameInfoBuffer = new StringBuffer();
            int market = PbTradeDetailUtils.getMarketInfoFromTradeInfo(tradeInfo, codeInfoBuffer, nameInfoBuffer);

            String code = codeInfoBuffer.toString();
            // Uses one more decimal than the market default: if the market keeps 2 decimals, the
            // "136" value shows 3.
            int decimalReserved = PbTradeDetailUtils.getMarketReservedDecimal(market, code) + 1;
            String originalPrice = tradeInfo.getAsString(key);
            String formattedPrice = PbTradeDetailUtils.formatWithDigits(originalPrice, decimalReserved);

            SpannableString averagePriceSpan = new SpannableString(formattedPrice);
            averagePriceSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.pb_color1)), 0, averagePriceSpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            charSequence = averagePriceSpan;
        }
        else if ("138".equalsIgnoreCase(key)) {
            StringBuffer codeInfoBuffer = new StringBuffer();
            StringBuffer nameInfoBuffer = new StringBuffer();
            int market = PbTradeDetailUtils.getMarketInfoFromTradeInfo(tradeInfo, codeInfoBuffer, nameInfoBuffer);

            String code = codeInfoBuffer.toString();
            int decimalReserved = PbTradeDetailUtils.getMarketReservedDecimal(market, code);
            String originalPrice = null;
            // 最新价
            PbStockRecord record = new PbStockRecord();
            // The latest price comes from PbHQDataManager's stored quote for the row's market and
            // code; the "138" value in tradeInfo is not read.
            PbHQDataManager.getInstance().getHQData_Other().
                getData(record, (short)market, code, false);
            originalPrice = OptionStockUtils.getShownStockNowPrice(record);
            // A shown price that is not numeric is displayed as it is, without digit formatting.
            if (!PbTradeDetailUtils.isNumeric(originalPrice)) {
                charSequence = originalPrice;
            }
            else {
                String formattedPrice = PbTradeDetailUtils.formatWithDigits(originalPrice, decimalReserved);

                charSequence = formattedPrice;
            }
        }
        else {
            charSequence = super.getStringFromField(tradeInfo, key);
        }

        return charSequence;
    }

    @Override
    protected boolean isListItemExpandable(int index_displayed) {
        // Every row is expandable, whatever its index.
        return true;
    }

    @Nullable
    @Override
    protected BaseExtraInfosAdapter getExtraInfosAdapter(StockPositionListItem viewHolder, @NonNull JSONObject tradeInfo) {
        // No extra-info adapter is supplied for position rows.
        return null;
    }

    @Override
    public void notifyDataSetChanged() {
        // While isListViewIdle is false the refresh request is dropped, not queued; a later call
        // made while idle is needed to refresh the list.
        if (!isListViewIdle) return;
        super.notifyDataSetChanged();
    }

    @Override
    protected void onGetViewFinishedConvertingView(StockPositionListItem viewHolder, @NonNull Object dataObj, int position, View convertView, ViewGroup parent) {
        super.onGetViewFinishedConvertingView(viewHolder, dataObj, position, convertView, parent);
        // The data object for each row must be a JSONObject.
        JSONObject tradeInfo = (JSONObject) dataObj; //当前条目的返回数据
        // A new listener is created on every getView and shared by the buy, sell and market
        // buttons, so a recycled holder always gets one bound to its current tradeInfo.
        OnExtraButtonsClickedListener listener = new OnExtraButtonsClickedListener(context, tradeInfo);
        viewHolder.setOnBuyClickeListener(listener);
        viewHolder.setOnSellClickeListener(listener);
        viewHolder.setOnMarketClickeListener(listener);
    }
}
