/*
 * Holds fixed column titles for the dealing, entrust and position-summary views, plus column
 * weight lists, in one lazily created instance whose constructor fills them all once.
 */
package com.galrero.pbmobile.trade.tradedetailpages.datamanager;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class TradeConfManager {

    private String[] dealingTitleArray = {
            "合约",
            "方向",
            "成交价",
            "成交量",
            "成交时间"
    };

    private String[] entrustTitleArray = {
            "合约",
            "方向",
            "委托价格",
            "已成/挂单",
            "状态"
    };

    private String[] stockTitleArray = {
            "当前权益",
            "总盈亏",
            "占用保证金",
            "可用保证金"
    };

    private float[] dealingWeightArray = {1.2f, 1f, 1f, 1f};
    private float[] entrustWeightArray = {1.2f, 1f, 1f, 1f};

    private List<String> entrustTitles;
    private List<String> dealingTitles;
    private List<String> stockTitles;

    private static volatile TradeConfManager instance;
    private List<Float> dealingWeightList;
    private List<Float> entrustWeightList;

    private TradeConfManager(){
        // shouldSkipInit always returns false, so the lists are always built.
        if (shouldSkipInit()){
            return;
        }
        initLists();
    }

    private void initLists(){
        // Arrays.asList gives fixed-size views backed by the arrays, so callers can set entries
        // but add or remove throws UnsupportedOperationException.
        entrustTitles = Arrays.asList(entrustTitleArray);
        dealingTitles = Arrays.asList(dealingTitleArray);
        stockTitles = Arrays.asList(stockTitleArray);

        // The weights are boxed into growable LinkedLists, unlike the fixed-size title lists.
        dealingWeightList = new LinkedList<>();
        entrustWeightList = new LinkedList<>();

        for (float w:dealingWeightArray){
            dealingWeightList.add(w);
        }
        for (float w:entrustWeightArray){
            entrustWeightList.add(w);
        }
    }


     public List<String> getdealingTitles(){
        return dealingTitles;
     }

     public List<String> getEntrustTitles(){
        return entrustTitles;
     }

     public List<String> getStockTitles(){
        return stockTitles;
     }

    //多线程下保持唯一性，懒汉模式
    public static TradeConfManager getInstance(){

        // Double-checked locking with the volatile field creates the instance only once, even when
        // threads race on first use.
        if (instance == null){
            synchronized (TradeConfManager.class){
                if (instance == null){
                    instance = new TradeConfManager();
                }
            }
        }
        return instance;
    }

    /**
     * 返回true时跳过初始化
     */
    private boolean shouldSkipInit(){
        return false;
    }

}
