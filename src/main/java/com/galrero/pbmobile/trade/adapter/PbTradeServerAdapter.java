/*
 * Builds one list row per server name, each showing the name and a check icon that is visible only
 * on the row whose position equals the stored selection index. The caller supplies the name list
 * and sets the selection. setCurrentSelection only stores the index, so the check mark moves the
 * next time rows are rebound through getView.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.pbmobile.R;

import java.util.ArrayList;

public class PbTradeServerAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The caller's list is kept as given rather than copied, so getCount and getView always read
     * its current contents.
     */
    private ArrayList<String> serverNames;

    /**
     * Starts at 0, so the first row shows the check icon until another index is set.
     */
    private int currentSelection;

    public PbTradeServerAdapter(Context context, ArrayList<String> serverNames){
        this.context = context;
        inflater = LayoutInflater.from(context);

        this.serverNames = serverNames;
    }

    public int getCurrentSelection() {
        return currentSelection;
    }

    public void setCurrentSelection(int currentSelection) {
        this.currentSelection = currentSelection;
    }

    @Override
    public int getCount() {
        return serverNames.size();
    }

    @Override
    public Object getItem(int position) {
        return serverNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids change whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A row is inflated only when no recycled view is offered; its holder is stored in the tag
        // so that recycled rows skip the findViewById lookups.
        if (convertView == null) {

            synchronized (this) {

                holder = new ViewHolder();

                View view = inflater.inflate(R.layout.pb_trade_login_jy_server_listview_item,null);
                holder.nameText = (TextView) view.findViewById(R.id.tv_trade_server_name);
                holder.selectIcon = (ImageView)view.findViewById(R.id.iv_trade_select_gou);
                view.setTag(holder);
                convertView = view;
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String serverName = serverNames.get(position);
        // Null or empty names are set to "" so that a recycled row never keeps the previous row's
        // name.
        if (serverName != null && serverName.length() != 0)
        {
            holder.nameText.setText(serverName);
        }
        else
        {
            holder.nameText.setText("");
        }
        // Both branches set the icon because recycled rows keep their old visibility; INVISIBLE
        // keeps the icon's space, so the names stay aligned.
        if(currentSelection == position){
            holder.selectIcon.setVisibility(View.VISIBLE);
        }else{
            holder.selectIcon.setVisibility(View.INVISIBLE);
        }



        return convertView;
    }

    class ViewHolder {

        TextView nameText;

        ImageView selectIcon;

    }
}
