/*
 * Drives the account summary grid above a position list, one cell per entry of the moneyInfo array
 * found in the subclass's list config. Each cell's tag comes from its entry name, and its content
 * comes from the matching key of the money info JSON set by setMoneyInfo. Field 101 is the
 * exception and shows the floating gain set separately by setFloatingGain. Both setters trigger a
 * redraw. Content strings are built on the computation scheduler and applied on the main thread.
 */
package com.galrero.pbmobile.trade.optionandstockpages;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.options.views.OptionPositionHeaderItem;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.BaseTradeAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public abstract class BasePositionHeaderAdapter<VIEWHOLDER extends OptionPositionHeaderItem> extends BaseTradeAdapter<Object,VIEWHOLDER,Context> {

    protected final GridView parent;

    protected JSONArray headerConfig;
    protected JSONObject moneyInfo;

    public BasePositionHeaderAdapter(Context context,GridView parent) {
        super(context);
        this.parent = parent;
        JSONArray listConfig = getJSONConfig();
        // The config must be non-empty, since the last element is checked first. Unlike the extras
        // lookup, the scan returns at the first flagged entry. With no flagged entry, headerConfig
        // and dataSets stay null.
        JSONObject lastElement = (JSONObject) listConfig.get(listConfig.size() - 1);
        if ("true".equalsIgnoreCase(lastElement.getAsString("isMoneyInfo"))){
            //包含在最后一个位置
            headerConfig = (JSONArray) lastElement.get("moneyInfo");
            dataSets = headerConfig;
        }else {
            //最后一个不是资金信息项，遍历查找
            for (JSONObject item : (Iterable<JSONObject>) (Iterable) listConfig){
                if (!"true".equalsIgnoreCase(item.getAsString("isMoneyInfo"))){
                    continue;
                }
                //记录下来，便于使用
                headerConfig = (JSONArray) item.get("moneyInfo");
                // When the entry is not last, dataSets is set from headerConfig here as well.
                dataSets = headerConfig;
                return;
            }
        }

    }

    public void setMoneyInfo(JSONObject moneyInfo){
        this.moneyInfo = moneyInfo;
        notifyDataSetChanged();
    }

    @Override
    protected void otherInitOptionForView(@NonNull VIEWHOLDER holder) {
        // Visibility is reapplied on every holder setup, based on whether OptionStockUtils reports
        // the header config empty.
        parent.setVisibility(OptionStockUtils.isEmpty(headerConfig) ? View.GONE : View.VISIBLE);
    }

    protected abstract JSONArray getJSONConfig();

    @Override
    protected void onGetViewFinishedConvertingView(VIEWHOLDER holder, @NonNull Object data, int position, View convertView, ViewGroup parent) {
        JSONObject jsonObject = (JSONObject) data;
        // The label is set before the moneyInfo check, so cells show their names before any money
        // info arrives; their content is left unchanged until then.
        holder.setTag(jsonObject.getAsString("name"));
        final String field = jsonObject.getAsString("field");
        if (moneyInfo == null) return;
        //基于字段的取值，获取返回的字符串，进行赋值
        Observable<CharSequence> content = Observable.just(field)
                .map(this::getContentFromField)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread(), false, 100);
        content.subscribe(holder::setContent);

    }

    protected CharSequence getContentFromField(String field){
        // An empty field gives ----. Field 345 falls back to --.--% when its value is empty, and
        // every other moneyInfo field falls back to ----.
        if (TextUtils.isEmpty(field)){
            return new SpannableString("----");
        }
        String content ;
        if ("345".equalsIgnoreCase(field)){
            content = moneyInfo.getAsString(field);
            return TextUtils.isEmpty(content) ? new SpannableString("--.--%") : new SpannableString(content);
        }
        SpannableString returnValue;
        if ("101".equalsIgnoreCase(field)){
            //浮动盈亏
            if (TextUtils.isEmpty(floatingGain)) return "----.--";
            int color;
            if (PbSTD.StringToValue(floatingGain) > 0){
                color = R.color.pb_color2;
                content = "+" + floatingGain;
                returnValue = new SpannableString(content);
            }else if (PbSTD.StringToValue(floatingGain) == 0){
                returnValue = new SpannableString("0.00");
                color = R.color.pb_color1_grey;
            }else {
                returnValue = new SpannableString(floatingGain);
                color = R.color.pb_color3;
            }
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(color));
            returnValue.setSpan(foregroundColorSpan,0,returnValue.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return returnValue;
        }
        content = moneyInfo.getAsString(field);
        return TextUtils.isEmpty(content) ? new SpannableString("----") : new SpannableString(content);
    }

    protected String floatingGain;

    public void setFloatingGain(String floatingGain){
        // The value is stored after PbTradeDetailUtils.formatWithDigits with 2 as the digit count.
        // The redraw lets field 101 cells pick it up.
        this.floatingGain = PbTradeDetailUtils.formatWithDigits(floatingGain,2);
        notifyDataSetChanged();
    }
}
