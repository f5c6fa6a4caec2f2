/*
 * Passes null names to the parent adapter, so every row hides its name column and the address
 * fills the row.
 */
package com.galrero.pbmobile.settings.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * 行情服务器地址列表，当前连接的服务器高亮；与交易服务器地址列表相同，只是没有节点名
 */
public class PbSystemHQAddressListViewAdapter extends PbSystemAddressListViewAdapter {

    public PbSystemHQAddressListViewAdapter(Context context, ArrayList<String> addresses) {
        super(context, null, addresses);
    }
}
