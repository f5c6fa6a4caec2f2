/*
 * Feeds a GridView of name:value cells shown when a trade list row is expanded. The constructor
 * picks the extraInfo array out of the subclass's row config and uses it as the data set. Each
 * cell is built from one entry's name plus the value of that entry's field in the current row
 * JSON. setResultData swaps that row in before a redraw. Text is assembled on the inherited
 * processingPool and applied on the main thread.
 */
package com.galrero.pbmobile.trade.optionandstockpages;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.galrero.pbmobile.trade.optionandstockpages.publicviews.PublicExtraInfoViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.BaseTradeAdapter;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public abstract class BaseExtraInfosAdapter extends BaseTradeAdapter<Object,PublicExtraInfoViewHolder,Context> {
    private final GridView gridView;
    protected JSONObject item;
    protected JSONArray extraInfos;

    public BaseExtraInfosAdapter(Context context,GridView gridView, JSONObject item) {
        super(context);
        this.gridView = gridView;
        this.item = item;
        // The config must be non-empty, since its last element is read first. When that element is
        // not flagged isExtra, the loop scans every entry without stopping, so the last flagged
        // entry wins. With no flagged entry, extraInfos and dataSets stay null.
        JSONArray wholeConfig = getConfigJson();
        JSONObject last = (JSONObject) wholeConfig.get(wholeConfig.size() -1);
        if ("true".equalsIgnoreCase(last.getAsString("isExtra"))){
            extraInfos = (JSONArray) last.get("extraInfo");
        }else {
            for (JSONObject jsonObject : (Iterable<JSONObject>) (Iterable) wholeConfig){
                if (!"true".equalsIgnoreCase(jsonObject.getAsString("isExtra"))){
                    continue;
                }
                extraInfos = (JSONArray) jsonObject.get("extraInfo");
            }
        }
        dataSets = extraInfos;
    }

    @Override
    protected PublicExtraInfoViewHolder getItemViewHolder(Context context) {
        return new PublicExtraInfoViewHolder(context);
    }

    @Override
    protected void onGetViewFinishedConvertingView(PublicExtraInfoViewHolder holder,@NonNull Object data, int position, View convertView, ViewGroup parent) {
        // Example: an entry with name N and field F, on a row where F is 12, yields N:12. A row
        // lacking F yields N:----, and with no row set at all the text is just N:.
        Observable.create((ObservableOnSubscribe<StringBuilder>) emitter -> {//异步获取文本
            StringBuilder content = new StringBuilder();
            JSONObject item = (JSONObject) data;
            content.append(item.getAsString("name")).append(":");
            String field = item.getAsString("field");
            CharSequence text = "";
            if (this.item != null){
                text = getFieldValue(field);
                if (TextUtils.isEmpty(text))
                    text = "----";
            }
            content.append(text);
            emitter.onNext(content);
            emitter.onComplete();
        }).observeOn(AndroidSchedulers.mainThread(), false, 100)
                .subscribeOn(Schedulers.from(processingPool))
                .subscribe((Consumer<StringBuilder>) content->{
                    //设置数据
                    holder.setText(content.toString());
                });
    }

    private String getFieldValue(String field){
        return item.getAsString(field);
    }

    protected abstract JSONArray getConfigJson();

    /**
     * Replaces the row whose fields are looked up and redraws every cell, so each cell rebuilds
     * its text from the new row.
     */
    public void setResultData(JSONObject jsonObject){
        this.item = jsonObject;
        notifyDataSetChanged();
    }
}
