/*
 * Base adapter for the option and stock trade lists, rendering each row from a JSON config array
 * whose entries name the row fields to show. For every row it walks the config in order. A
 * subclass hook may consume an entry, and entries flagged isExtra drive a nested
 * BaseExtraInfosAdapter in the row's expansion grid. The remaining entries become text cells,
 * filled from comma-joined field lists with optional dividers. A single selected position, toggled
 * by clicks on expandable rows, tells each holder whether its drop menu is open. Field codes 112,
 * 113, 117 and 156 get word mapping or coloring, while other codes show raw values.
 */
package com.galrero.pbmobile.trade.optionandstockpages;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseListItemViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.BaseTradeAdapter;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.LinkedList;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public abstract class BaseOptionAndStockAdapter<DATA,V extends BaseListItemViewHolder<C>,C extends Context> extends BaseTradeAdapter<DATA,V,C> {
    /**
     * 选中位置
     */
    private int selectedPos = -1;
    /**
     * 是否展开
     */
    private boolean expandedFlag = false;

    /**
     * Position of the row most recently bound; getView overwrites it at the start of every bind so
     * subclass hooks can read it.
     */
    protected int currentPos = -1;
    /**
     * Captured once in the constructor by calling the abstract getConfigJson, before subclass
     * field initializers run. getView calls getConfigJson again on each bind rather than reading
     * this field.
     */
    protected final JSONArray configArray;

    public BaseOptionAndStockAdapter(C context){
        super(context);
        configArray = getConfigJson();
    }


    @Override
    protected void onGetViewFinishedConvertingView(V holder, @NonNull DATA data, int position, View convertView, ViewGroup parent) {
        List<String> fields = new LinkedList<>(),dividers = new LinkedList<>();
        //缓存一份position到local
        currentPos = position;
        final boolean isListItemExpandable = isListItemExpandable(position);
        // Expandable rows get a click listener that toggles selection. Other rows have their
        // listener cleared and are made unclickable, so a recycled view never keeps a listener
        // from an earlier row.
        bindClickListener(holder, isListItemExpandable,position);
        holder.changeDropMenuState(selectedPos,position);
        for (JSONObject jsonObject : (Iterable<JSONObject>) (Iterable) getConfigJson()){
            // Returning true from onConfigTraversed skips the default handling for that entry.
            if (onConfigTraversed(holder, jsonObject,data,position)) continue;
            //处理展开项：
            if ("true".equalsIgnoreCase(jsonObject.getAsString("isExtra")) && holder.getGvExtras() != null){
                //包含展开项属性
                //每次都需要刷新数据
                if (holder.getGvExtras().getAdapter() == null){
                    //当没有数据时，先绑定适配器
                    setupExtraInfoAdapter(holder, (JSONObject) data);
                }else {
                    //有数据时直接刷新单个提交的数据
                    ((BaseExtraInfosAdapter)holder.getGvExtras().getAdapter()).setResultData((JSONObject) data);
                }
                // Extra entries are not text cells, so they add nothing to fields or dividers.
                continue;
            }
            final String divider = jsonObject.getAsString("divider");
            final String field = jsonObject.getAsString("subscriptionInfo");
            // Each field list and its divider are recorded at the same index, with an empty string
            // for a missing divider, so the two lists stay aligned for onListStopScrolling.
            dividers.add(TextUtils.isEmpty(divider) ? "" : divider);
            fields.add(field);
            //获取到具体位置
            TextView textCell = holder.getTextCell(field);
            // A config field with no matching cell in the holder ends the loop, so later entries
            // are not rendered for this row.
            if (textCell == null)break;
            //判断买卖相关
            changeTextCellColor(textCell,(JSONObject) data,field);
            //设置字段内容
            CharSequence content = getStringsFromFields((JSONObject) data,field,divider);
            textCell.setText(content);
            //重新布局
            holder.getPublicContainer().requestLayout();
        }
        // onListStopScrolling runs only while the inherited isListViewIdle flag is set, letting
        // subclasses defer heavier work until scrolling stops.
        if (!isListViewIdle)return;
        onListStopScrolling(holder,(JSONObject) data, fields,dividers);
    }

    protected void onListStopScrolling(V holder, @NonNull JSONObject data, List<String> fields, List<String> dividers) {}

    @NonNull
    protected String getDefaultUnrenderedText(){
        return "----" + "\r\n" + "---- ";
    }

    /**
     * 处理展开项的逻辑
     */
    protected void setupExtraInfoAdapter(V holder, @NonNull JSONObject position){
        BaseExtraInfosAdapter adapter = getExtraInfosAdapter(holder, position);
        // A null adapter from the subclass leaves the grid without one, so the next bind of this
        // holder tries setup again.
        if (adapter == null) return;
        holder.getGvExtras().setAdapter(adapter);
    }

    @Nullable
    protected abstract BaseExtraInfosAdapter getExtraInfosAdapter(V holder, @NonNull JSONObject position);

    /**
     * 由子类自己选择执行
     */
    protected abstract boolean onConfigTraversed(V holder, JSONObject jsonObject, DATA list,int position);

    private void bindClickListener(V holder, boolean b,int position) {
        if (b){
            // A new listener per bind captures the position, so a recycled view always reports the
            // row it currently shows.
            holder.getPublicContainer().setOnClickListener(new onItemClickedListener(position));
        }else {
            holder.getPublicContainer().setOnClickListener(null);
            holder.getPublicContainer().setClickable(false);
        }
    }

    protected abstract boolean isListItemExpandable(int position);

    protected class onItemClickedListener implements View.OnClickListener{

        private int clickedPos ;

        public onItemClickedListener(int clickedPos) {
            this.clickedPos = clickedPos;
        }

        @Override
        public void onClick(View v) {
            // Clicking the selected row clears the selection, and any other click selects that
            // row. For example, with selectedPos 2, clicking row 2 gives -1 and clicking row 5
            // gives 5. The full redraw lets every holder update its drop menu state.
            selectedPos = selectedPos != -1 && selectedPos == clickedPos ? -1 :  clickedPos;
            //刷新数据
            notifyDataSetChanged();
        }
    }

    /**
     * 设置字段的颜色,该方法不只可以，用来对买还是卖进行区分，同时可以设置特殊的颜色
     */
    protected void changeTextCellColor(TextView textCell, JSONObject item, String key) {
        // Only the first comma-separated code decides the color. For key 112,117, a value of 0
        // under 112 gives pb_color2 and any other value gives pb_color3. Keys not starting with
        // 112 stay black.
        String[] splited ;
        if (key.indexOf(",") != -1){
            splited = key.split(",");
        }else {
            splited = new String[]{key};
        }
        int color = Color.BLACK;
        if ("112".equalsIgnoreCase(splited[0])){
            color = "0".equalsIgnoreCase(item.getAsString(splited[0])) ? context.getResources().getColor(R.color.pb_color2)
                    : context.getResources().getColor(R.color.pb_color3);
        }
        textCell.setTextColor(color);
    }

    /**
     * 根据传递过来的取值字段值来转换获取具体字段内容，如果取值字段为空则展示----
     *
     * @param fromField 取值的字段，可以拼接多个字段
     * @param divider   多个字段之间间隔的符号
     */
    protected CharSequence getStringsFromFields(JSONObject item, String fromField, String divider) {
        // An empty field spec shows ----; otherwise the comma list is split and rendered by the
        // array overload.
        if (TextUtils.isEmpty(fromField))
            return "----";
        String[] splited ;
        if (fromField.indexOf(",") != -1){
            splited = fromField.split(",");
        }else {
            splited = new String[]{fromField};
        }
        return getStringsFromFields(item,splited,divider);
    }

    protected CharSequence getStringsFromFields(JSONObject item, String[] fromFields, String divider) {
        // Each value is followed by the divider, then the trailing divider is cut off and a space
        // appended. Example: fields a,b with divider / and values 1 and 2 build 1/2/, then 1/2,
        // then 1/2 with a trailing space. With no divider the values run together.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        boolean appended = false;
        for(String field : fromFields){
            builder.append(new SpannableString(getStringFromField(item,field)));
            if (!TextUtils.isEmpty(divider)) {
                builder.append(divider);
                appended = true;
            }
        }
        if (appended){
            //到这里已经是拼接了多个字段之后的结果，此时最后如果添加了divider的话，则需要删减掉
            builder.delete(builder.length()-divider.length(),builder.length());
        }
        //占位
        builder.append(" ");
        return builder;
    }

    /**
     * 从字段中获取取值，子类可以重写，根据不同的字段值来将值进行转化
     */
    @CallSuper
    protected CharSequence getStringFromField(JSONObject item, String field) {
        SpannableString content;
        ForegroundColorSpan foregroundColorSpan;
        // Only codes 113 and 156 reach the span at the end; every other branch returns early
        // without a color.
        if ("113".equalsIgnoreCase(field)){
            //字段113的值使用pb_color2着色
            content = new SpannableString(item.getAsString(field));
            foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.pb_color2));
        }else if ("156".equalsIgnoreCase(field)){
            //字段156需要经过转换显示对应的文本内容，同时设置颜色
            String statusCode = item.getAsString(field);
            // PbViewTools.getWtztName maps the raw status code to its display text, while the
            // color is still chosen from the raw code.
            content = new SpannableString(PbViewTools.getWtztName(statusCode));
            int color;
            if(String.valueOf('3').equalsIgnoreCase(statusCode)){
                //值为3时使用pb_color2
                color = R.color.pb_color2;
            }else {
                //值为4或5时使用pb_color3，其余使用pb_color18
                color = String.valueOf('5').equalsIgnoreCase(statusCode) || String.valueOf('4').equalsIgnoreCase(statusCode)
                        ? R.color.pb_color3 : R.color.pb_color18;
            }
            foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(color));
        }else {
            //如果是买卖,将相应的买、卖文字转换
            String tradeFlag = item.getAsString(field);
            if("112".equalsIgnoreCase(field)){
                // Any value other than 0, including null, renders as 卖.
                return "0".equalsIgnoreCase(tradeFlag) ? new SpannableString("买") : new SpannableString("卖");
            }
            else if("117".equalsIgnoreCase(field)){
                // Values of 117 outside 0, 1 and 2 fall through to the raw value below, where null
                // becomes an empty string.
                if("0".equalsIgnoreCase(tradeFlag)){
                    return new SpannableString("开");
                }
                else if("1".equalsIgnoreCase(tradeFlag)){
                   return new SpannableString("平");
                }
                else if("2".equalsIgnoreCase(tradeFlag)){
                    return new SpannableString("平今");
                }
            }
            //返回结果大部分字段不需要处理尖端情况，只需要返回
            return new SpannableString(tradeFlag == null ? "" : tradeFlag);
        }
        //设置前景色
        content.setSpan(foregroundColorSpan,0,content.length(), 17);
        return content;
    }

    /**
     * 获取实时展示的字段项目
     */
    protected abstract JSONArray getConfigJson();
}
